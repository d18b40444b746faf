/*
 * Shows a five-page image tutorial that advances on touch, with a row of page indicator buttons
 * and a checkbox that stores whether to show the tutorial at launch. onCreate loads the checkbox
 * state from shared preferences, with true as the default, and writes each change back through
 * onCheckedChanged. initTutorial fills the image list and creates one ButtonControl indicator per
 * page. onTouch moves index forward, wrapping to the first page, and keeps exactly one indicator
 * selected.
 */
package com.drarirex.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarirex.R;

import java.util.ArrayList;

public class TutorialActivity extends NeoActivity implements CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
	
	private ArrayList<Button> ctrls;
	private ArrayList<Integer> images;
	private ArrayList<String> imagesUrl;
	private ImageView image;
	/**
	 * Position of the page shown, kept in the range 0 to images.size() - 1.
	 */
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tutorial);
		super.onCreate(savedInstanceState);
		notifEnable(true);
		CheckBox showAtLaunch = (CheckBox)findViewById(R.id.tutorialCheck);
		SharedPreferences pref = getSharedPreferences("sharedPreferences", MODE_PRIVATE);
		boolean isChecked = pref.getBoolean(getString(R.string.show_tutorial), true);
		showAtLaunch.setChecked(isChecked);
		showAtLaunch.setOnCheckedChangeListener(this);
		initTutorial();
	}
	
	private void initTutorial(){
		ctrls = new ArrayList<Button>();
		images = new ArrayList<Integer>();
		images.add(Integer.valueOf(R.drawable.tutorial1));
		images.add(Integer.valueOf(R.drawable.tutorial2));
		images.add(Integer.valueOf(R.drawable.tutorial3));
		images.add(Integer.valueOf(R.drawable.tutorial4));
		images.add(Integer.valueOf(R.drawable.tutorial5));
		
		LinearLayout layoutPageCtrl = (LinearLayout)findViewById(R.id.layoutPageCtrl);
		// The fixed count of 5 matches the five images added above; onTouch indexes ctrls with
		// image positions, so both lists must stay the same length.
		for(int i=0; i<5; ++i){
			ButtonControl btn = new ButtonControl(this);
			ctrls.add(btn);
			layoutPageCtrl.addView(btn);
		}
		
		image = (ImageView)findViewById(R.id.tutorialImage);
		image.setOnTouchListener(this);
		image.setImageResource(images.get(0));
		ctrls.get(0).setSelected(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences pref = getSharedPreferences("sharedPreferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(getString(R.string.show_tutorial), isChecked);
		editor.commit();
	}
	
	/**
	 * Page indicator: a 25dp square button with 10dp side margins, drawn with the tutorial_ctrl
	 * background.
	 */
	private class ButtonControl extends Button{

		public ButtonControl(Context context) {
			super(context);
			int px = getPxFromDp(25); // 25dp input
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px,px);
			px = getPxFromDp(10); // 10dp input
			params.setMargins(px, 0, px, 0);
			setBackgroundResource(R.drawable.tutorial_ctrl);
			setLayoutParams(params);
		}
		
		/**
		 * The float result of applyDimension is truncated to whole pixels.
		 */
		private int getPxFromDp(int dp){
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	                dp, getResources().getDisplayMetrics());
			return px;
		}
		 
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
			// Every touch event received advances the page, whatever its action.
			++index;
			// Past the last page it wraps: with 5 images, index 4 becomes 5, which is above 4, so
			// index resets to 0 and the indicator at 4 is cleared.
			if(index >images.size()-1){
				index = 0;
				ctrls.get(images.size()-1).setSelected(false);
			}
			else{
				ctrls.get(index-1).setSelected(false);
			}
			ctrls.get(index).setSelected(true);
			image.setImageResource(images.get(index));
		// Returning false leaves the event unconsumed.
		return false;
	}
}
