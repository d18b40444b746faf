/*
 * Runs the loyalty-code scanner end to end. `signedInOnCard` creates and signs in an account,
 * starts the app and shows the card screen, and stores the tab bar that every later helper reads,
 * so it must run first. `show` places a QR frame before the camera, which can happen before or
 * after `scanner` opens the scan screen. `scanUntil` then advances the main looper until the
 * screen or alert changes. Points are always read back from the shop by logging in again.
 */
package com.drarirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.SurfaceView;

import com.drarirex.activities.NeoCardActivity;
import com.drarirex.activities.TabbarActivity;
import com.drarirex.data.UserAccount;
import com.drarirex.services.AccountManager;
import com.drarirex.services.ProductManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import fr.tallano.fidme.ScanPortraitActivity;
import host.AppRun;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import briveren.Struct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ScannerTest {

	/** SHOP-REDEEM-101 is for product 101 of the catalogue. */
	private static final String PRODUCT = "Gentle Foaming Cleanser";
	/**
	 * This pair creates the account and is reused by `points()` to log in, so the two values must
	 * stay the same.
	 */
	private static final String MAIL = "ann@example.com", PASSWORD = "secret1";
	private TabbarActivity tabbar;

	@Test
	public void earnKeepsScanningBlankFramesThenAddsTheCodesPoints() {
		Activity card = signedInOnCard();
		Activity scanner = scanner(card, R.id.btn_signin);
		// A one-element array lets the lambda count its calls. It turns true on the ninth call, so
		// the frames go blank for 9 × 50 ms = 450 ms of looper time.
		int[] frames = { 0 };
		scanUntil(() -> ++frames[0] > 8); // several frames with nothing before the camera
		assertSame(scanner, AppRun.screen(tabbar));
		assertNull(AppRun.alertText());

		// The shop grants 20 points for this code, which is the balance asserted below on a new
		// account.
		show("SHOP-EARN-102");
		scanUntil(() -> AppRun.screen(tabbar) == card);
		assertEquals("Congratulations! You have earned 20 points", AppRun.alertText());
		assertEquals(20, points());
	}

	@Test
	public void redeemShowsTheRecapThenConfirmSubtractsThePoints() {
		Activity card = signedInOnCard();
		// Codes 101 and 104 are earned through the shop without scanning, which makes 35 points.
		// Redeeming 30 then leaves 35 − 30 = 5.
		earn("SHOP-EARN-101");
		earn("SHOP-EARN-104");
		// The frame is set before the scanner opens, so the first frame it decodes already holds
		// the redeem code.
		show("SHOP-REDEEM-101");
		Activity scanner = scanner(card, R.id.btn_become_member);
		// Until the recap dialog is confirmed the scanner stays on screen and no points are taken.
		scanUntil(() -> AppRun.alertText() != null);
		assertEquals("You are about to redeem 30 points for " + PRODUCT + ".", AppRun.alertText());
		assertEquals(35, points());
		assertSame(scanner, AppRun.screen(tabbar));

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		scanUntil(() -> AppRun.screen(tabbar) == card);
		assertEquals("You have redeemed 30 points for " + PRODUCT + ". Thank you!", AppRun.alertText());
		assertEquals(5, points());
	}

	@Test
	public void aSpentOrUnknownCodeShowsTheServersMessage() {
		Activity card = signedInOnCard();
		earn("SHOP-EARN-101");
		// Code 101 was already spent by `earn` just above, so scanning it must report it as used.
		show("SHOP-EARN-101");
		scanner(card, R.id.btn_signin);
		scanUntil(() -> AppRun.screen(tabbar) == card);
		assertEquals("This code has already been used.", AppRun.alertText());

		show("SHOP-GIFT-999");
		scanner(card, R.id.btn_become_member);
		scanUntil(() -> AppRun.screen(tabbar) == card);
		assertEquals("This code is not a valid redeem code.", AppRun.alertText());
		// Only the first earn of 101 counted, so the balance is 10.
		assertEquals(10, points());
	}

	/** Lets the camera's frames come (their interval on the host's clock) until the condition holds. */
	private static void scanUntil(Callable<Boolean> condition) {
		AppRun.waitUntil(() -> {
			// Each poll moves the main looper's clock 50 ms, so camera frame callbacks posted with
			// a delay get to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.call();
		});
	}

	/** A new account signed in, the app started and the first launch's tutorial closed: the card screen. */
	private Activity signedInOnCard() {
		AppRun.fresh();
		// Clears the static camera frame before the app starts, so the scanner sees nothing until
		// `show` is called.
		CameraManager.setFrame(null, 0, 0);
		Struct account = new Struct();
		account.put("first_name", "Ann");
		account.put("last_name", "Lee");
		account.put("email", MAIL);
		account.put("password", PASSWORD);
		Map<String, Object> answer = (Map<String, Object>) AccountManager.getInstance().createAccount(
				new Object[] { account });
		// The `return` entry of the shop's answer is the new account. It fills `UserAccount`,
		// whose account id `earn` sends.
		UserAccount.getInstance().initUser((Map<String, Object>) answer.get("return"));
		tabbar = AppRun.start();
		// On a first launch the tutorial covers the card screen, so finishing it reveals the card.
		AppRun.screen(tabbar).finish();
		AppRun.waitUntil(() -> AppRun.screen(tabbar) instanceof NeoCardActivity);
		return AppRun.screen(tabbar);
	}

	/** The scanner that the card's button opens, its camera surface created. */
	private Activity scanner(Activity card, int button) {
		card.findViewById(button).performClick();
		AppRun.waitUntil(() -> AppRun.screen(tabbar) instanceof ScanPortraitActivity);
		ScanPortraitActivity scanner = (ScanPortraitActivity) AppRun.screen(tabbar);
		// Without a created surface there is no handler, so `surfaceCreated` is called directly
		// with the preview's holder.
		if (scanner.getHandler() == null) {
			scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
		}
		return scanner;
	}

	/** Puts the QR code of the text before the camera: black 0, white 255, with a quiet zone. */
	private static void show(String text) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
			byte[] luminance = new byte[240 * 240];
			for (int y = 0; y < 240; y++) {
				for (int x = 0; x < 240; x++) {
					// The buffer is row-major, so module (x=5, y=2) lands at 2 × 240 + 5 = 485.
					// Set modules become 0 and the rest 255, stored as the byte −1.
					luminance[y * 240 + x] = (byte) (matrix.get(x, y) ? 0 : 255);
				}
			}
			CameraManager.setFrame(luminance, 240, 240);
		} catch (Exception e) {
			// The encoder's checked exception becomes an assertion failure, so the calling test
			// fails at this point.
			throw new AssertionError(e);
		}
	}

	private static void earn(String code) {
		Struct params = new Struct();
		params.put("code", code);
		// The shop takes the account id, then an array of one `Struct` that holds the code.
		ProductManager.getInstance().earnPoints(new Object[] { UserAccount.getInstance().getAccountId(),
				new Object[] { params } });
	}

	private static int points() {
		Map<String, Object> answer = (Map<String, Object>) AccountManager.getInstance().logIn(
				new Object[] { MAIL, PASSWORD });
		return (Integer) ((Map<String, Object>) answer.get("return")).get("points");
	}
}
