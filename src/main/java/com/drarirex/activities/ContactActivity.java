/*
 * Collects the four contact fields into a Struct, refuses to send if any is empty, and passes it
 * to AccountManager.sendContactMessage; the server's "return" text is always shown, and the
 * message box is cleared only when "error" is "0".
 */
package com.drarirex.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.drarirex.R;
import com.drarirex.services.AccountManager;

import java.util.Map;

import briveren.Struct;

/**
 * Contact form: the message goes to the shop by e-mail.
 */
public class ContactActivity extends NeoActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.contact);
		super.onCreate(savedInstanceState);
		// notifEnable reads neoApp, which NeoActivity.onCreate sets, and looks up the badge button
		// in the layout, so it must follow both calls above.
		notifEnable(true);
	}

	@SuppressWarnings("unchecked")
	public void clickSend(View v) {
		Struct mail = new Struct();
		mail.put("first_name", text(R.id.firstname));
		mail.put("last_name", text(R.id.lastname));
		mail.put("email", text(R.id.email));
		mail.put("message", text(R.id.message));
		// Fields are not trimmed, so a field holding only spaces counts as filled.
		if (mail.containsValue("")) {
			alertDisplay(getString(R.string.missing_field));
			return;
		}
		Map<String, Object> answer = AccountManager.getInstance().sendContactMessage(new Object[] { mail });
		if (answer == null) {
			alertDisplay(getString(R.string.problem_ws));
			return;
		}
		// String.valueOf turns a missing "error" into "null", which counts as a failure; an
		// Integer 0 gives "0" and counts as success.
		if (String.valueOf(answer.get("error")).equals("0")) {
			((EditText) findViewById(R.id.message)).setText("");
		}
		alertDisplay(String.valueOf(answer.get("return")));
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString();
	}
}
