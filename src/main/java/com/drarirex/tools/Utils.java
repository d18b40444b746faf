package com.drarirex.tools;

import java.io.InputStream;
import java.net.URL;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.Html;

import com.drarirex.R;

/**
 * Static helpers shared by the screens: device name, web view scale, images, alerts and HTML.
 */
public class Utils {

	/** Manufacturer and model, or the model alone when it already names the manufacturer. */
	public static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Case-sensitive: manufacturer "Foo" with model "Foo X1" gives "Foo X1", and with model
		// "X1" it also gives "Foo X1".
		if (model.startsWith(manufacturer))
			return model;
		return manufacturer + " " + model;
	}

	/** The web view initial scale, in percent, that fits width pixels to the screen's width. */
	public static int getScale(Context context, int width) {
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Integer math with the multiply first: a 720 px screen and a width of 960 give 100 * 720
		// / 960 = 75. A width of 0 throws ArithmeticException.
		return 100 * screenWidth / width;
	}

	/** Downloads and decodes the picture at url; null on any failure. */
	public static Bitmap convertUrlToBitmap(String url) {
		try {
			// This blocks on the network and must run off the UI thread.
			InputStream in = new URL(url).openStream();
			try {
				// decodeStream returns null for data it cannot decode.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** A copy of bitmap with corners rounded by pixels; null when bitmap is null. */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		if (bitmap == null)
			return null;
		// ARGB_8888 keeps alpha, so the corners outside the rounded rect stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// The opaque rounded rect acts as a mask. SRC_IN then draws the bitmap only where the mask
		// is.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static void showAlert(Context context, String message) {
		showAlert(context, message, context.getString(R.string.ok));
	}

	/** Shows message with one button that dismisses it. */
	public static void showAlert(Context context, String message, String button) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	public static String stripHtml(String html) {
		// Tags are dropped and entities decoded. Block tags become line breaks in the text.
		return Html.fromHtml(html).toString();
	}
}
