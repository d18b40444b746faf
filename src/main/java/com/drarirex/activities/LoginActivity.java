/*
 * Signs a user in with e-mail and password through AccountManager.logIn, and requests a password
 * reset through forgotPassword. On success, the static signIn loads the returned account map into
 * UserAccount and, if requested, stores the account's ref in the "sharedPreferences" file under
 * the accountRef string key. CreateAccountActivity also calls signIn after a sign-up.
 */
package com.drarirex.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.drarirex.R;
import com.drarirex.data.UserAccount;
import com.drarirex.services.AccountManager;

import java.util.Map;

/**
 * Sign-in form; a signed-in account can be remembered for the next start's auto login.
 */
public class LoginActivity extends NeoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.login);
		super.onCreate(savedInstanceState);
		notifEnable(true);

		if (neoApp.m_GATracker != null) {
			neoApp.m_GATracker.trackPageview(getApplicationContext(), R.string.tagMyAccount);
		}
	}

	@SuppressWarnings("unchecked")
	public void clickSubmit(View v) {
		String email = text(R.id.mailLogin);
		String password = text(R.id.passwordLogin);
		// Neither value is trimmed, so spaces count as input.
		if (email.length() == 0 || password.length() == 0) {
			alertDisplay(getString(R.string.missing_field));
			return;
		}
		Map<String, Object> answer = (Map<String, Object>) AccountManager.getInstance().logIn(
				new Object[] { email, password });
		if (answer == null) {
			alertDisplay(getString(R.string.problem_ws));
		}
		else if (String.valueOf(answer.get("error")).equals("0")) {
			signIn(this, (Map<String, Object>) answer.get("return"),
					((CheckBox) findViewById(R.id.remember)).isChecked());
			// finish() in a child makes MyActivityGroup destroy this screen and resume the one
			// below it.
			finish();
		}
		else {
			alertDisplay(String.valueOf(answer.get("return")));
		}
	}

	public void clickForgotPassword(View v) {
		String email = text(R.id.mailLogin);
		if (email.length() == 0) {
			alertDisplay(getString(R.string.missing_field));
			return;
		}
		Map<String, Object> answer = AccountManager.getInstance().forgotPassword(new Object[] { email });
		// The server's "return" text is shown whether or not the request succeeded.
		alertDisplay(answer == null ? getString(R.string.problem_ws) : String.valueOf(answer.get("return")));
	}

	/**
	 * Signs the account in; when remembered, its ref is saved where SplashActivity reads it.
	 */
	static void signIn(Context context, Map<String, Object> account, boolean remember) {
		UserAccount user = UserAccount.getInstance();
		// initUser must run first, so getRef returns the new account's ref and not the previous
		// one's.
		user.initUser(account);
		if (remember) {
			// commit() writes synchronously, so the ref is stored before this method returns.
			context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE).edit()
					.putString(context.getString(R.string.accountRef), user.getRef()).commit();
		}
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}
}
