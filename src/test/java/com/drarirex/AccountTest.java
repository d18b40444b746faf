/*
 * Drives the app's account features end to end under Robolectric. Each test resets the app and its
 * shop server with AppRun.fresh, then taps through screens or calls AccountManager directly, and
 * checks alerts, stored preferences and what the shop received. The screen helpers share the
 * tabbar field: startOnCard and informationItem set it when they start the app, and open then
 * waits on it for the next screen, so one of them must run before open. Accounts made through the
 * manager skip the sign-up form, so those tests start logged out or log in through
 * UserAccount.initUser.
 */
package com.drarirex;

import static host.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.drarirex.activities.CreateAccountActivity;
import com.drarirex.activities.NeoCardActivity;
import com.drarirex.activities.TabbarActivity;
import com.drarirex.data.UserAccount;
import com.drarirex.services.AccountManager;
import com.google.gson.Gson;

import host.AppRun;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import briveren.Struct;
import shop.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class AccountTest {

	/**
	 * Credentials shared by the form, the direct creation helper and the login checks, so each
	 * test finds the account it made.
	 */
	private static final String MAIL = "ann@example.com", PASSWORD = "secret1";
	/**
	 * One survey section in Gson's lenient JSON, holding a yes/no question and a two-value select;
	 * both survey tests reuse it.
	 */
	private static final String SKIN = "{name: 'Your skin', questions: [{id: 1, kind: 'boolean', name: 'Sunscreen?'},"
			+ " {id: 2, kind: 'select', name: 'Skin type?', values: ['Normal', 'Dry']}]}";
	/**
	 * Set by startOnCard and informationItem; open and the waits read it to find the screen on
	 * top.
	 */
	private TabbarActivity tabbar;

	@Test
	public void createsAnAccountThenTheCardOffersEarnAndRedeem() {
		AppRun.fresh();
		Activity form = open(startOnCard(), R.id.btn_become_member);
		fillSignUp(form);
		click(form, R.id.btn_submit);
		// The card screen replaces the form once the shop has answered.
		AppRun.waitUntil(() -> AppRun.screen(tabbar) instanceof NeoCardActivity);
		assertEquals(string(R.string.account_created), AppRun.alertText());
		Activity card = AppRun.screen(tabbar);
		// Once the user is logged in, the card's two buttons keep their ids but switch to the earn
		// and redeem labels.
		assertEquals(string(R.string.earn_points), text(card, R.id.btn_signin));
		assertEquals(string(R.string.redeem_points), text(card, R.id.btn_become_member));
		// The reference saved locally must match the one the shop gives for the same login.
		assertEquals(((Map<String, Object>) login(MAIL, PASSWORD)).get("ref"), savedRef());
	}

	@Test
	public void signInWithRememberMeLogsInAgainAtTheNextStart() {
		AppRun.fresh();
		// The account is created through the manager, so the app still starts logged out and shows
		// the login button.
		String ref = (String) createAccount().get("ref");
		Activity login = open(startOnCard(), R.id.btn_signin);
		fill(login, R.id.mailLogin, MAIL);
		View submit = login.findViewById(R.id.btn_submitLogin);
		ViewGroup buttons = (ViewGroup) submit.getParent();
		// The forgot-password button is not looked up by id here; the test takes the view right
		// after submit in the same parent.
		buttons.getChildAt(buttons.indexOfChild(submit) + 1).performClick(); // forgot password
		assertEquals("The instructions to reset your password have been sent to " + MAIL + ".", AppRun.alertText());
		fill(login, R.id.passwordLogin, PASSWORD);
		((CheckBox) login.findViewById(R.id.remember)).setChecked(true);
		submit.performClick();
		AppRun.waitUntil(() -> AppRun.screen(tabbar) instanceof NeoCardActivity);
		assertEquals(ref, savedRef());

		// Clearing the singleton forces the next start to rebuild the user from what the remember
		// option saved, not from memory.
		ReflectionHelpers.setStaticField(UserAccount.class, "instance", null);
		AppRun.start();
		assertEquals(MAIL, UserAccount.getInstance().getEmail());
	}

	@Test
	public void updatesTheAccountFromTheAccountScreen() {
		AppRun.fresh();
		// The user is logged in directly, so the Information tab's account entry opens the account
		// screen instead of the login.
		UserAccount.getInstance().initUser(createAccount());
		Activity screen = informationItem(R.id.account);
		assertEquals(MAIL, text(screen, R.id.mail));
		fill(screen, R.id.city, "Geneva");
		fill(screen, R.id.mail, "ann.new@example.com");
		click(screen, R.id.btn_submit);
		assertEquals(string(R.string.account_updated), AppRun.alertText());
		assertEquals("ann.new@example.com", UserAccount.getInstance().getEmail());
		// Logging in with the new mail checks the city change, and also shows that the mail change
		// reached the shop.
		assertEquals("Geneva", ((Map<String, Object>) login("ann.new@example.com", PASSWORD)).get("city"));
	}

	/** Each integrated question's choice is sent, from a worker once submit is tapped. */
	@Test
	public void fillsTheSurveyFromTheAccountScreen() throws IOException {
		// Three sections: SKIN, then two that each hold one integrated question.
		ShopServer shop = shopWithSurvey("[" + SKIN + ", {name: 'Your visits', questions: [{id: 3, kind: 'integrated',"
				+ " name: 'How often?', values: ['Never', 'Once a year']}]}, {name: 'Your care', questions: [{id: 4,"
				+ " kind: 'integrated', name: 'Where do you buy?', values: ['Pharmacy', 'Online']}]}]");
		UserAccount.getInstance().initUser(createAccount());
		Activity account = informationItem(R.id.account);
		assertEquals(View.VISIBLE, account.findViewById(R.id.layoutBonus).getVisibility());
		Activity survey = open(account, R.id.survey);
		ViewGroup cells = (ViewGroup) survey.findViewById(R.id.layoutSurvey);
		// The cells touched are question 1's answer, then the radio groups of questions 3 and 4,
		// where indexes 1 and 0 pick Once a year and Pharmacy. Question 2 is never touched and is
		// expected with its first value.
		cells.getChildAt(0).findViewById(R.id.answer).performClick();
		((ViewGroup) cells.getChildAt(1).findViewById(R.id.radioGroup)).getChildAt(1).performClick();
		((ViewGroup) cells.getChildAt(2).findViewById(R.id.radioGroup)).getChildAt(0).performClick();
		// The work posted by the click is held back so the test can check that the shop has no
		// answers yet, then run it.
		List<Runnable> held = AppRun.holding(() -> click(survey, R.id.submitSurvey));
		String id = UserAccount.getInstance().getAccountId();
		assertNull(shop.surveyAnswers(id));
		held.forEach(Runnable::run);
		// Submitting returns to the same account screen instance.
		AppRun.waitUntil(() -> AppRun.screen(tabbar) == account);
		List<String> sent = new ArrayList<>();
		for (Object answer : shop.surveyAnswers(id))
			sent.add(((Map<String, Object>) answer).get("question_id") + "=" + ((Map<String, Object>) answer).get("value"));
		// Answers follow the question ids, and the tapped boolean question is sent as yes.
		assertEquals(Arrays.asList("1=yes", "2=Normal", "3=Once a year", "4=Pharmacy"), sent);
		assertEquals("Thank you for your answers.", AppRun.alertText());
		assertTrue(AccountManager.getInstance().isSurveyFilled(new Object[] { Integer.valueOf(UserAccount.getInstance().getAccountId()) }));
		// Once the survey is filled, the bonus block on the account screen is hidden.
		assertEquals(View.GONE, account.findViewById(R.id.layoutBonus).getVisibility());
	}

	/** A survey with no integrated question is sent as well. */
	@Test
	public void sendsASurveyWithoutIntegratedQuestion() throws IOException {
		// Submitting with nothing touched must still reach the thank-you alert.
		shopWithSurvey("[" + SKIN + "]");
		UserAccount.getInstance().initUser(createAccount());
		Activity survey = open(informationItem(R.id.account), R.id.survey);
		click(survey, R.id.submitSurvey);
		AppRun.waitUntil(() -> "Thank you for your answers.".equals(AppRun.alertText()));
	}

	/** A new install against a fresh shop whose catalogue holds this survey. */
	private static ShopServer shopWithSurvey(String survey) throws IOException {
		// Starts from the default catalogue file and replaces only its survey entry.
		Map<String, Object> catalogue = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/shop/catalogue.json")),
				StandardCharsets.UTF_8), Map.class);
		catalogue.put("survey", new Gson().fromJson(survey, List.class));
		Path copy = Files.createTempFile("catalogue", ".json");
		Files.write(copy, new Gson().toJson(catalogue).getBytes(StandardCharsets.UTF_8));
		// The property points the shop built by AppRun.fresh at the copy. It is cleared afterwards
		// so that later fresh calls use the default catalogue again.
		System.setProperty("shop.catalogue", copy.toString());
		try {
			return AppRun.fresh();
		} finally {
			System.clearProperty("shop.catalogue");
		}
	}

	@Test
	public void sendsAContactMail() {
		ShopServer shop = AppRun.fresh();
		Activity contact = informationItem(R.id.contact);
		fill(contact, R.id.firstname, "Ann");
		fill(contact, R.id.lastname, "Lee");
		fill(contact, R.id.email, MAIL);
		// Every field but the message is set, so this first send is refused.
		click(contact, R.id.btn_send);
		assertEquals(string(R.string.missing_field), AppRun.alertText());
		fill(contact, R.id.message, "Where is my card?");
		click(contact, R.id.btn_send);
		assertEquals("Your message has been sent.", AppRun.alertText());
		// Only the complete second send reaches the shop.
		assertEquals(1, shop.contactMails().size());
		assertEquals("Where is my card?", shop.contactMails().get(0).get("message"));
	}

	@Test
	public void showsTheRefusals() {
		AppRun.fresh();
		createAccount();
		Activity card = startOnCard();
		Activity login = open(card, R.id.btn_signin);
		fill(login, R.id.mailLogin, MAIL);
		click(login, R.id.btn_submitLogin);
		assertEquals(string(R.string.missing_field), AppRun.alertText());
		fill(login, R.id.passwordLogin, "wrong");
		click(login, R.id.btn_submitLogin);
		assertEquals("Wrong e-mail or password.", AppRun.alertText());

		// Closing the login screen returns to the card, where the sign-up button can be reached.
		login.finish();
		Activity form = open(card, R.id.btn_become_member);
		fillSignUp(form);
		click(form, R.id.btn_submit);
		// createAccount above already took this mail, so sign-up is refused and nobody is logged
		// in.
		assertEquals("An account already exists with this e-mail.", AppRun.alertText());
		assertFalse(UserAccount.getInstance().isLoggedIn());
	}

	@Test
	public void checksTheSignUpForm() {
		AppRun.fresh();
		CreateAccountActivity form = (CreateAccountActivity) open(startOnCard(), R.id.btn_become_member);
		fillSignUp(form);
		fill(form, R.id.lastName, "");
		click(form, R.id.btn_submit);
		assertEquals(string(R.string.missing_field), AppRun.alertText());
		// A failed login returns the error text, which shows that the refused form created no
		// account.
		assertEquals("Wrong e-mail or password.", login(MAIL, PASSWORD)); // nothing created
		fill(form, R.id.lastName, "Lee");
		// checkFields returns 0 when every field passes, and otherwise a string resource id.
		assertEquals(0, form.checkFields());
		check(form, R.id.passwordConfirmation, "", R.string.missing_field);
		check(form, R.id.mail, "ann@example", R.string.email_format);
		check(form, R.id.mailConfirmation, "anne@example.com", R.string.email_confirmation_error);
		check(form, R.id.passwordConfirmation, "secret2", R.string.password_confirmation_error);
		// The birthday must be given as in fillSignUp, month/day/year; a year-first date is
		// refused.
		check(form, R.id.birthday, "1990-03-14", R.string.date_format_error);
	}

	/** The field set to a wrong value gives that message; then set back. */
	private static void check(CreateAccountActivity form, int id, String wrong, int message) {
		// Each check restores its field, so only one field is wrong at a time and the checks stay
		// independent.
		String right = text(form, id);
		fill(form, id, wrong);
		assertEquals(form.getString(message), form.getString(form.checkFields()));
		fill(form, id, right);
	}

	/** The app started and the first launch's tutorial closed: the card screen. */
	private Activity startOnCard() {
		tabbar = AppRun.start();
		// The first launch puts the tutorial on top of the card, and finishing it reveals the
		// card.
		AppRun.screen(tabbar).finish();
		AppRun.waitUntil(() -> AppRun.screen(tabbar) instanceof NeoCardActivity);
		return AppRun.screen(tabbar);
	}

	/** The screen that the Information tab's item opens. */
	private Activity informationItem(int item) {
		tabbar = AppRun.start();
		// Tab index 4 is the Information tab.
		tabbar.getTabHost().setCurrentTab(4);
		return open(AppRun.screen(tabbar), item);
	}

	private Activity open(Activity screen, int button) {
		click(screen, button);
		// Waits for a different activity on top, so the button must open a new screen or the
		// condition is never met.
		AppRun.waitUntil(() -> AppRun.screen(tabbar) != screen);
		return AppRun.screen(tabbar);
	}

	private static void fillSignUp(Activity form) {
		String[][] values = { { "firstName", "Ann" }, { "lastName", "Lee" }, { "mail", MAIL },
				{ "mailConfirmation", MAIL }, { "password", PASSWORD }, { "passwordConfirmation", PASSWORD },
				{ "birthday", "03/14/1990" } };
		for (String[] v : values) {
			// Field ids are looked up by name in R.id, so each name must match a view id on the
			// form.
			fill(form, ReflectionHelpers.getStaticField(R.id.class, v[0]), v[1]);
		}
	}

	private static Map<String, Object> createAccount() {
		Struct account = new Struct();
		String[] values = { "first_name", "Ann", "last_name", "Lee", "email", MAIL, "password", PASSWORD,
				"birthday", "03/14/1990" };
		for (int i = 0; i < values.length; i += 2) {
			account.put(values[i], values[i + 1]);
		}
		// The shop's answer map holds the account under "return".
		return (Map<String, Object>) shop(AccountManager.getInstance().createAccount(new Object[] { account }));
	}

	private static Object login(String mail, String password) {
		return shop(AccountManager.getInstance().logIn(new Object[] { mail, password }));
	}

	private static Object shop(Object answer) {
		return ((Map<String, Object>) answer).get("return");
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static void fill(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String savedRef() {
		// Returns an empty string when no reference has been saved.
		return RuntimeEnvironment.getApplication().getSharedPreferences("sharedPreferences", 0).getString("accountRef", "");
	}
}
