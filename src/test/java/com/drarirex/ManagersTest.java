/*
 * Calls AccountManager, ProductManager and the other managers directly, with Object arrays and
 * Struct maps shaped as the screens pass them. It checks the maps the shop returns, whose "error"
 * entry is 0 on success and 1 on refusal and whose "return" entry carries the result. Each test
 * starts from AppRun.fresh, so accounts, points and notifications do not carry over between tests.
 * The helpers build forms and codes, create an account and read its balance back through
 * autoLogIn.
 */
package com.drarirex;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarirex.data.*;
import com.drarirex.services.*;

import host.AppRun;

import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import briveren.Struct;
import shop.ShopServer;

/** The managers' calls, with the argument shapes the screens give them, against the shop stand-in. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ManagersTest {

	private final AccountManager accounts = AccountManager.getInstance();
	private final ProductManager products = ProductManager.getInstance();
	/**
	 * Default zone captured when the class loads and restored after each test, because one test
	 * changes it.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(ZONE);
	}

	/**
	 * Pairs alternate key and value; an odd count fails on the last key.
	 */
	private static Struct struct(String... pairs) {
		Struct s = new Struct();
		for (int i = 0; i < pairs.length; i += 2)
			s.put(pairs[i], pairs[i + 1]);
		return s;
	}

	/** CreateAccountActivity's form. */
	private static Struct form(String email, String password) {
		return struct("first_name", "Ann", "last_name", "Lee", "email", email, "password", password, "birthday",
				"01/02/1980", "street", "", "suite_number", "", "city", "", "state", "", "zip", "", "country", "US");
	}

	/** Checks the answer's error code; gives its "return" (or the return's entry for key). */
	private static <T> T ret(Object answer, int error, String... key) {
		assertEquals(error, ((Map<String, Object>) answer).get("error"));
		Object r = ((Map<String, Object>) answer).get("return");
		// Only the first key is used; with none, the whole return value is given.
		return (T) (key.length == 0 ? r : ((Map<String, Object>) r).get(key[0]));
	}

	private Map<String, Object> create(String email) {
		return ret(accounts.createAccount(new Object[] { form(email, "secret") }), 0);
	}

	@Test
	public void accountCreateLogInUpdateAndForgotPassword() {
		AppRun.fresh();
		Map<String, Object> account = create("ann@example.com");
		// The same mail in different letter case is refused as a duplicate.
		ret(accounts.createAccount(new Object[] { form("ANN@example.com", "x") }), 1);
		assertEquals(account.get("id"), ret(accounts.logIn(new Object[] { "ann@example.com", "secret" }), 0, "id"));
		// Passwords are compared with case, so Secret fails.
		ret(accounts.logIn(new Object[] { "ann@example.com", "Secret" }), 1);
		// The stored reference alone is enough to log in again.
		assertEquals("Ann", ret(accounts.autoLogIn(new Object[] { account.get("ref") }), 0, "first_name"));

		Struct changes = form("ann.lee@example.com", "newpass");
		changes.put("city", "Boston");
		// The id goes as a string with the full form, which also changes the mail and password.
		assertEquals("Boston", ret(accounts.updateAccount(new Object[] { account.get("id").toString(), changes }),
				0, "city"));
		ret(accounts.logIn(new Object[] { "ann.lee@example.com", "newpass" }), 0);
		// The old credentials no longer work after the update.
		ret(accounts.logIn(new Object[] { "ann@example.com", "secret" }), 1);

		assertTrue(ret(accounts.forgotPassword(new Object[] { "ann.lee@example.com" }), 0).toString()
				.contains("ann.lee@example.com"));
		// The old mail no longer has an account.
		ret(accounts.forgotPassword(new Object[] { "ann@example.com" }), 1);
	}

	@Test
	public void surveyIsFilledOnceSent() {
		AppRun.fresh();
		Integer id = Integer.valueOf(create("ann@example.com").get("id").toString());
		Object[] surveys = accounts.getSurvey(new Object[] { id });
		assertEquals(2, surveys.length);
		// Second question of the first section, a select with four values.
		Map<?, ?> select = (Map<?, ?>) ((Object[]) ((Map<?, ?>) surveys[0]).get("questions"))[1];
		assertEquals(4, ((Object[]) select.get("values")).length);
		assertFalse(accounts.isSurveyFilled(new Object[] { id }));
		Object[] answers = { struct("question_id", "1", "value", "yes") };
		// sendSurvey returns the thank-you text itself, not an answer map.
		assertEquals("Thank you for your answers.", accounts.sendSurvey(new Object[] { id, answers }));
		assertTrue(accounts.isSurveyFilled(new Object[] { id }));
	}

	@Test
	public void contactMailAndPushTokenReachTheShop() {
		ShopServer shop = AppRun.fresh();
		Struct mail = struct("first_name", "Ann", "last_name", "Lee", "email", "a@example.com", "message", "Hi");
		ret(accounts.sendContactMessage(new Object[] { mail }), 0);
		assertEquals("Hi", shop.contactMails().get(0).get("message"));
		// The user is set first, because the token call passes only the token.
		UserAccount.getInstance().initUser(create("ann@example.com"));
		ret(accounts.registerNotificationToken("token-1"), 0);
		assertEquals(asList("token-1"), shop.pushTokens());
	}

	@Test
	public void notificationsCountAfterTheStoredReferenceAndListNewestFirst() {
		ShopServer shop = AppRun.fresh();
		// A zone far from GMT, so a reference written in local time would be caught.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")); // the reference must still be GMT
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences pref = context.getSharedPreferences("sharedPreferences", 0);
		// first use: "now" (GMT, to the minute) becomes the reference; notifications after it count
		assertEquals(0, accounts.getNotificationCount(context));
		String reference = pref.getString("notificationDate", "");
		assertTrue(reference, reference.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// Formatted in the default zone, now Tokyo, like the dates the list shows; before and
		// after cover a minute change during the posts.
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy 'at' HH:mm");
		String before = format.format(new Date());
		shop.postNotification("First");
		shop.postNotification("Second");
		String after = format.format(new Date());
		assertEquals(2, accounts.getNotificationCount(context));
		// Counting does not move the reference.
		assertEquals(reference, pref.getString("notificationDate", ""));
		// A reference in the far future leaves nothing newer to count.
		pref.edit().putString("notificationDate", "2999-01-01 00:00").commit();
		assertEquals(0, accounts.getNotificationCount(context));

		List<Notification> list = accounts.getAllNotifications();
		assertEquals("Second", list.get(0).getMessage());
		assertEquals("First", list.get(1).getMessage());
		String date = list.get(1).getDate();
		assertTrue(date, date.equals(before) || date.equals(after));
	}

	@Test
	public void contentPagesAndTutorial() {
		AppRun.fresh();
		ContentManager content = ContentManager.getInstance();
		assertTrue(content.getLegalInformation().startsWith("<h1>Legal information</h1>"));
		assertTrue(content.getTerms().startsWith("<h1>Terms and conditions</h1>"));
		// The loyalty page comes with a stylesheet link ahead of its heading.
		assertTrue(content.getLoyalty().startsWith(
				"<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" /><h1>Loyalty program</h1>"));
		assertEquals("Welcome to the Shop loyalty app.", content.getTutorial()[0]);
	}

	@Test
	public void newsListAndIndex() {
		AppRun.fresh();
		List<News> news = NewsManager.getInstance().getNews();
		assertEquals(3, news.size());
		assertEquals("New cleanser in store", news.get(0).getPublicationName());
		assertEquals("Dr. Anna Reyes", news.get(0).getAuthor());
		// Dates come as month/day/year.
		assertEquals("03/04/2013", news.get(0).getDate());
		assertEquals("05/20/2013", news.get(2).getDate());
		assertEquals("Winter skin tips", NewsManager.getInstance().getNewsWithIndex(1).getPublicationName());
	}

	private static List<String> names(List<Physician> list) {
		List<String> names = new ArrayList<>();
		for (Physician p : list)
			names.add(p.getName());
		return names;
	}

	@Test
	public void physiciansByDistanceAndKeyword() {
		AppRun.fresh();
		PhysiciansManager manager = PhysiciansManager.getInstance();
		String lat = String.valueOf(34.0522), lon = String.valueOf(-118.2437); // Los Angeles
		// Coordinates and radius go as strings; a radius of 5 holds only the nearest physician.
		List<Physician> near = manager.getPhysiciansByCoord(new Object[] { lat, lon, String.valueOf(5) });
		assertEquals(asList("Downtown Skin Clinic"), names(near));
		List<Physician> far = manager.getPhysiciansByCoord(new Object[] { lat, lon, String.valueOf(1000) });
		// Results come sorted nearest first.
		assertEquals(asList("Downtown Skin Clinic", "Sunset Dermatology", "Bay Aesthetic Center"), names(far));
		Physician bay = far.get(2);
		// The third result is about 559 from the search point, within 5.
		assertEquals(559, Double.parseDouble(bay.getDistance()), 5);
		// Compared as sets, so their order does not matter.
		assertEquals(new HashSet<>(asList("Laser Skin Tightening", "Jetpeel")), new HashSet<>(bay.getServices()));
		assertEquals(new HashSet<>(asList("Cosmetic dermatology", "Plastic surgery")),
				new HashSet<>(bay.getSpecialties()));

		// A lower-case keyword still matches, and a city with no physician gives an empty list.
		assertEquals(asList("Sunset Dermatology"), names(manager.getPhysiciansByKeyword("reyes")));
		assertTrue(manager.getPhysiciansByKeyword("Chicago").isEmpty());
	}

	@Test
	public void productCatalogueSheetsAndSearch() {
		AppRun.fresh();
		List<Category> categories = products.getAllProductsInfos();
		Category skin = categories.get(0), sun = categories.get(1);
		assertEquals(2, categories.size());
		assertEquals("Moisturizers", skin.getSubCategoryList().get(1).getName());
		// A category with sub-categories has an empty product list, while one without them has a
		// null sub-category list.
		assertTrue(skin.getProductList().isEmpty());
		assertNull(sun.getSubCategoryList());
		assertEquals("104", sun.getProductList().get(0).getId());

		ProductDetails sheet = products.getProductById("101");
		assertEquals("Daily cleanser for all skin types.", sheet.getLightDescription());
		// Joined so both values are checked together: burn 10, redeem 30.
		assertEquals("10/30", sheet.getBurnPoints() + "/" + sheet.getRedeemPoints());
		assertEquals("03/04/2013", sheet.getNews().getDate());
		// A product without news gives null.
		assertNull(products.getProductById("103").getNews());

		// Keyword search ignores case.
		assertEquals("Hydrating Night Cream", products.getProductsByKeyword("CREAM").get(0).getName());
		assertTrue(products.getProductsByKeyword("shampoo").isEmpty());
	}

	/** ScanPortraitActivity's code struct, with a location. */
	private static Struct code(String code) {
		// Every code carries the same location.
		return struct("code", code, "latitude", "34.05", "longitude", "-118.24");
	}

	private Map<String, Object> earn(String id, String code) {
		// The codes go as an array of structs after the account id.
		return products.earnPoints(new Object[] { id, new Object[] { code(code) } });
	}

	private int points(Map<String, Object> account) {
		// Reads the balance again from the shop by logging in with the reference.
		return ret(accounts.autoLogIn(new Object[] { account.get("ref") }), 0, "points");
	}

	@Test
	public void pointsAreEarnedOnceAndRedeemedWithinTheBalance() {
		AppRun.fresh();
		Map<String, Object> account = create("ann@example.com");
		String id = account.get("id").toString();
		Map<String, Object> earned = earn(id, "SHOP-EARN-104");
		// The first earn with this code gives 25 points.
		assertEquals(25, earned.get("total"));
		assertEquals("Mineral Sunscreen SPF 50", ((Map<?, ?>) ((Object[]) ret(earned, 0))[0]).get("name"));
		// Each earn code counts only once for an account.
		ret(earn(id, "SHOP-EARN-104"), 1);
		ret(earn(id, "SHOP-EARN-102"), 0);
		// The second code adds 20: 25 + 20 = 45.
		assertEquals(45, points(account));

		Object[] check = { id, new Object[] { "SHOP-REDEEM-101" } };
		// redeemPoints with plain codes only looks up the product, worth 30 points, and leaves the
		// balance alone.
		Map<?, ?> product = ret(products.redeemPoints(check), 0);
		assertEquals("30 Gentle Foaming Cleanser", product.get("redeem_points") + " " + product.get("name"));
		assertEquals(45, points(account));
		ret(products.validateRedeemPoints(new Object[] { id, code("SHOP-REDEEM-101") }), 0);
		// Validation deducts the points: 45 - 30 = 15.
		assertEquals(15, points(account));
		// With 15 points left, redeeming product 104 is refused, and validating 101 again is
		// refused as well; the balance stays unchanged.
		ret(products.redeemPoints(new Object[] { id, new Object[] { "SHOP-REDEEM-104" } }), 1);
		ret(products.validateRedeemPoints(new Object[] { id, code("SHOP-REDEEM-101") }), 1);
		assertEquals(15, points(account));
	}
}
