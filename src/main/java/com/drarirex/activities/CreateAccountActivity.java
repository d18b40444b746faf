/*
 * Serves both sign-up and account editing, chosen by whether UserAccount is logged in. onCreate
 * fills the country spinner with sorted English country names and, when signed in, hides the
 * confirmation fields and prefills the form, while onResume shows the survey bonus. clickSubmit
 * runs checkFields, builds a Struct from the fields and calls createAccount or updateAccount. A
 * successful sign-up signs the new account in through LoginActivity.signIn and closes the screen;
 * an update reloads UserAccount from the returned map.
 */
package com.drarirex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarirex.R;
import com.drarirex.adapter.CountryAdapter;
import com.drarirex.data.UserAccount;
import com.drarirex.services.AccountManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import briveren.Struct;

/**
 * Sign-up form when signed out; when signed in, the account screen (update, and the survey bonus
 * until the survey is sent).
 */
public class CreateAccountActivity extends NeoActivity {

	private Spinner country;
	private final ArrayList<String> countries = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.create_account);
		super.onCreate(savedInstanceState);
		notifEnable(true);

		// Names are built in English, so the list and the country string sent to the server do not
		// depend on the device language.
		for (String code : Locale.getISOCountries()) {
			countries.add(new Locale("", code).getDisplayCountry(Locale.ENGLISH));
		}
		// Sorting happens before the adapter is built, so the indexOf lookup below and the spinner
		// positions agree.
		Collections.sort(countries);
		CountryAdapter adapter = new CountryAdapter(this, countries);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		country = (Spinner) findViewById(R.id.country);
		country.setAdapter(adapter);

		UserAccount user = UserAccount.getInstance();
		if (user.isLoggedIn()) {
			((TextView) findViewById(R.id.title)).setText(R.string.my_account);
			((Button) findViewById(R.id.btn_submit)).setText(R.string.save_changes);
			// No confirmations on the account screen; the password is changed only when typed.
			for (int id : new int[] { R.id.textMailConfirmation, R.id.mailConfirmation,
					R.id.textPasswordConfirmation, R.id.passwordConfirmation }) {
				findViewById(id).setVisibility(View.GONE);
			}
			setText(R.id.firstName, user.getFirstName());
			setText(R.id.lastName, user.getLastName());
			setText(R.id.mail, user.getEmail());
			setText(R.id.birthday, user.getBirthday());
			setText(R.id.street, user.getStreet());
			setText(R.id.apt, user.getSuiteNumber());
			setText(R.id.city, user.getCity());
			setText(R.id.state, user.getState());
			setText(R.id.zip, user.getZip());
			// indexOf gives -1 for a country not in the list, such as "" before any is saved, and
			// Math.max turns that into 0, the first entry.
			country.setSelection(Math.max(0, countries.indexOf(user.getCountry())));
		}
	}

	/** The survey bonus shows while the account's survey is not filled. */
	@Override
	protected void onResume() {
		super.onResume();
		UserAccount user = UserAccount.getInstance();
		// The && short-circuits, so the survey service is called only when signed in;
		// Integer.valueOf parses the id string, so "42" becomes 42.
		boolean bonus = user.isLoggedIn() && !AccountManager.getInstance().isSurveyFilled(
				new Object[] { Integer.valueOf(user.getAccountId()) });
		findViewById(R.id.layoutBonus).setVisibility(bonus ? View.VISIBLE : View.GONE);
	}

	/**
	 * Checks the form; returns the message's string id, or 0 when it can be sent.
	 */
	public int checkFields() {
		// Checks run in order and the first failure wins: a form with an empty e-mail and a bad
		// birthday gets missing_field, not date_format_error.
		boolean signUp = !UserAccount.getInstance().isLoggedIn();
		String email = text(R.id.mail);
		// The account screen needs only four fields; the confirmations and password are required
		// only on sign-up, where they are visible.
		if (missing(R.id.firstName, R.id.lastName, R.id.mail, R.id.birthday)
				|| (signUp && missing(R.id.mailConfirmation, R.id.password, R.id.passwordConfirmation))) {
			return R.string.missing_field;
		}
		// String.matches must match the whole text, so the regex from resources has to cover the
		// full address.
		if (!email.matches(getString(R.string.regex_mail))) {
			return R.string.email_format;
		}
		if (signUp && !email.equals(text(R.id.mailConfirmation))) {
			return R.string.email_confirmation_error;
		}
		if (signUp && !text(R.id.password).equals(text(R.id.passwordConfirmation))) {
			return R.string.password_confirmation_error;
		}
		if (!text(R.id.birthday).matches(getString(R.string.regex_date))) {
			return R.string.date_format_error;
		}
		return 0;
	}

	@SuppressWarnings("unchecked")
	public void clickSubmit(View v) {
		int error = checkFields();
		if (error != 0) {
			alertDisplay(getString(error));
			return;
		}
		Struct account = new Struct();
		account.put("first_name", text(R.id.firstName));
		account.put("last_name", text(R.id.lastName));
		account.put("email", text(R.id.mail));
		// An empty password is left out of the map altogether rather than sent as "".
		if (text(R.id.password).length() > 0) {
			account.put("password", text(R.id.password));
		}
		account.put("birthday", text(R.id.birthday));
		account.put("street", text(R.id.street));
		account.put("suite_number", text(R.id.apt));
		account.put("city", text(R.id.city));
		account.put("state", text(R.id.state));
		account.put("zip", text(R.id.zip));
		// The selected item is the English display name, the same form that onCreate looks up when
		// prefilling.
		account.put("country", String.valueOf(country.getSelectedItem()));

		UserAccount user = UserAccount.getInstance();
		boolean signUp = !user.isLoggedIn();
		AccountManager manager = AccountManager.getInstance();
		// updateAccount takes the account id string before the map; createAccount takes the map
		// alone.
		Map<String, Object> answer = (Map<String, Object>) (signUp
				? manager.createAccount(new Object[] { account })
				: manager.updateAccount(new Object[] { user.getAccountId(), account }));
		if (answer == null) {
			alertDisplay(getString(R.string.problem_ws));
		}
		else if (!String.valueOf(answer.get("error")).equals("0")) {
			alertDisplay(String.valueOf(answer.get("return")));
		}
		else if (signUp) {
			// Sign-up passes true for remember, so a new account's ref is always saved for auto
			// login.
			LoginActivity.signIn(this, (Map<String, Object>) answer.get("return"), true);
			alertDisplay(getString(R.string.account_created));
			finish();
		}
		else {
			// Reloading UserAccount makes other screens, and this form when next prefilled, see
			// the saved values.
			user.initUser((Map<String, Object>) answer.get("return"));
			alertDisplay(getString(R.string.account_updated));
		}
	}

	public void clickSurvey(View v) {
		Intent i = new Intent(getParent(), SurveyActivity.class);
		((MyActivityGroup) getParent()).startChildActivity("survey", i);
	}

	/**
	 * Returns true at the first empty field; with no ids it returns false.
	 */
	private boolean missing(int... ids) {
		for (int id : ids) {
			if (text(id).length() == 0) {
				return true;
			}
		}
		return false;
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}

	private void setText(int id, String text) {
		((EditText) findViewById(id)).setText(text);
	}
}
