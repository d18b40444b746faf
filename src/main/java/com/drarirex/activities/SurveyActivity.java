package com.drarirex.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drarirex.R;
import com.drarirex.data.UserAccount;
import com.drarirex.services.AccountManager;

import java.util.ArrayList;
import java.util.Map;

import briveren.Struct;

/**
 * Display the survey at the profil panel.
 * This activity displays the survey round collapsable cells.
 * It will be designed to look different according to the kind of field.
 * These different kind of fields are:
 * <br>*boolean: represented by a toggle button
 * <br>*select: represented by a spinner
 * <br>*integrated: represented by grouped radio buttons
 */
public class SurveyActivity extends NeoActivity implements View.OnClickListener{

	private AccountManager manager; 
	private LayoutInflater inflater; 
	private ArrayList<ToggleButton> toggleButtonList;//list of the toggle button currently generated
	private ArrayList<Spinner> spinnerList;//list of the spinners currently generated
	private ArrayList<RadioButton> radioBtnList; //list of the radiobuttons currently generated
	private RadioGroup radioGroup;			
	private ArrayList<RadioGroup> radioGroupList; //one radio group per integrated question

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.survey);
		super.onCreate(savedInstanceState);
		notifEnable(true);
		manager = AccountManager.getInstance();
		// parameters of the HTTP request
		UserAccount user = UserAccount.getInstance();
		String idInString = user.getAccountId();
		// Throws NumberFormatException if the account id is not numeric. The survey therefore
		// expects a logged-in user with a numeric id.
		Integer idUser = Integer.valueOf(idInString);
		Log.d("tag", "param = "+idUser);
		// inflater used to build the interface
		inflater = (LayoutInflater) getParent().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout surveyLayout = (LinearLayout)findViewById(R.id.layoutSurvey);
		//getting the survey cells to generate
		Object[] hashMapList = manager.getSurvey(new Object[]{idUser});
		//initialize variables
		toggleButtonList = new ArrayList<ToggleButton>();
		spinnerList = new ArrayList<Spinner>();
		radioBtnList = new ArrayList<RadioButton>();
		radioGroupList = new ArrayList<RadioGroup>();
				
		for(Object hashMap : hashMapList){
			//will go through every element of the survey, cell as "a group of items"
			LinearLayout layoutCell = (LinearLayout)inflater.inflate(R.layout.survey_cell, null);
			String htmlCellHeader = ((Map<String,Object>)hashMap).get("name").toString();
			TextView textView = (TextView)layoutCell.findViewById(R.id.cellHeader);
			textView.setText(htmlCellHeader);
			//display all the questions for each "cell"
			Object[] hashMapListQuestion = ((Map<String,Object[]>)hashMap).get("questions");
			setToggleQuestion(layoutCell, hashMapListQuestion);
			surveyLayout.addView(layoutCell);
		}
	}
	
	/**
	 * add rows to the tableLayout, according to the kind and the characteristics
	 * @param layoutCell
	 * @param hashMapListQuestion
	 */
	private void setToggleQuestion(LinearLayout layoutCell, Object[] hashMapListQuestion) {
		for(Object hashMap : hashMapListQuestion){
			LinearLayout rowQuestion = null;
			boolean integratedQuestion = false;
			String qId = ((Map<String,Object>)hashMap).get("id").toString();
			String kind = ((Map<String,Object>)hashMap).get("kind").toString();
			String question = (String)((Map<String,Object>)hashMap).get("name");
			if(kind.matches("boolean")){
				// if boolean, show toggle button
				rowQuestion = (LinearLayout)inflater.inflate(R.layout.survey_row_boolean, null);
				TextView questionText = (TextView)rowQuestion.findViewById(R.id.question);
				questionText.setText(question);
				ToggleButton toggleButton = (ToggleButton)rowQuestion.findViewById(R.id.answer);
				toggleButton.setTag(qId);
				toggleButtonList.add(toggleButton);
			}
			else if(kind.matches("select")){
				// if select, show spinner
				rowQuestion = (LinearLayout)inflater.inflate(R.layout.survey_row_select, null);
				TextView questionText = (TextView)rowQuestion.findViewById(R.id.question);
				questionText.setText(question);
				Object[] values = ((Map<String,Object[]>)hashMap).get("values");
				ArrayAdapter<Object> arrayAdapter = new ArrayAdapter<Object>(this,android.R.layout.simple_spinner_item, values);
				Spinner spinner = (Spinner)rowQuestion.findViewById(R.id.answer);
				spinner.setAdapter(arrayAdapter);
				spinner.setTag(qId);
				spinnerList.add(spinner);
				
			}
			else if(kind.matches("integrated")){
				// if integrated show radio button(s).
				TextView questionText = (TextView)layoutCell.findViewById(R.id.radioQuestion);
				questionText.setText(question);
				layoutCell.findViewById(R.id.radioLayout).setVisibility(View.VISIBLE);
				// An "integrated" question replaces the table for its whole cell. The row is
				// therefore not added to the table, and the integratedQuestion flag skips that
				// step.
				layoutCell.findViewById(R.id.surveyTable).setVisibility(View.GONE);
				// Each integrated question's group is kept; getAnswers reads them all.
				radioGroup = (RadioGroup)layoutCell.findViewById(R.id.radioGroup);
				radioGroupList.add(radioGroup);
				Object[] values = ((Map<String,Object[]>)hashMap).get("values");
				radioGroup.setTag(qId);
				int i = 0;
				for(Object value:values){
					RadioButton btn = (RadioButton)inflater.inflate(R.layout.survey_row_integrated, radioGroup, false);
					btn.setText(value.toString());
					// Ids are the value indexes, starting at 0. They are unique only inside this
					// group, and findViewById below relies on searching within the group.
					btn.setId(i);
					btn.setTag(i++);
					radioGroup.addView(btn);
					radioBtnList.add(btn);
				}
				// Checking and then clearing the first button leaves the group with nothing
				// selected. The empty group depends on this; an empty "values" array makes
				// getChildAt(0) null and throws.
				RadioButton fakeBtn = (RadioButton)radioGroup.getChildAt(0);
				fakeBtn.setChecked(true);
				radioGroup.clearCheck();
				integratedQuestion = true;
			}
			if(!integratedQuestion){
				TableLayout tableLayout = (TableLayout)layoutCell.findViewById(R.id.surveyTable);
				tableLayout.addView(rowQuestion);
			}
		}
	}
	
	/**
	 * loop on every toggle button and spinner to get their values
	 * @return parameters to be used in the HTTP request
	 */
	private Object[] getAnswers(){
		ArrayList<Struct> answersList = new ArrayList<Struct>();
		for(ToggleButton toggleButton:toggleButtonList){
			Struct hash = new Struct();
			hash.put("question_id", toggleButton.getTag().toString());
			hash.put("value", toggleButton.isChecked()? "yes":"no");
			answersList.add(hash);
		}
		for(Spinner spinner:spinnerList){
			Struct hash = new Struct();
			hash.put("question_id", spinner.getTag().toString());
			// getSelectedItem returns null for a spinner with no values, which would throw here.
			hash.put("value", spinner.getSelectedItem().toString());
			answersList.add(hash);
		}
		for(RadioGroup radioGroup:radioGroupList){
			Struct hash = new Struct();
			hash.put("question_id", radioGroup.getTag().toString());
			int selectedId = radioGroup.getCheckedRadioButtonId();
			// Returning null makes clickSubmit send nothing; the user has already been shown the
			// alert.
			if(selectedId == -1){
				//no radio button is checked
				alertDisplay(getString(R.string.missing_checked_value));
				return null;
			}
			View radioButton = radioGroup.findViewById(selectedId);
			String selectedValue = ((RadioButton) radioButton).getText().toString();
			hash.put("value", selectedValue);
			answersList.add(hash);
		}
		
		return answersList.toArray();
	
	}
	
	/**
	 * send the request to the server to update the user info's
	 * @param v the view clicked
	 */
	public void clickSubmit(View v){
		final Object[] parameters = getAnswers();
		if(parameters != null){
			UserAccount user = UserAccount.getInstance();
			String idInString = user.getAccountId();
			final Integer idUser = Integer.valueOf(idInString);
			// The call runs on a worker thread; the activity finishes once the server response is
			// shown.
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					return manager.sendSurvey(new Object[]{idUser, parameters});
				}

				@Override
				protected void onPostExecute(String response) {
					alertDisplay(response);
					finish();
				}
			}.execute();
		}
	}
	
	/**
	 * Action made when a radiobutton is clicked
	 * @param radioBtn the view clicked
	 */
	@Override
	public void onClick(View radioBtn) {
		// Clearing first keeps exactly one button checked, even for buttons that are not direct
		// RadioGroup children in the layout.
		radioGroup.clearCheck();
		radioGroup.check(radioBtn.getId());
		super.onClick(radioBtn);
	}
}
