// Stand-in for zxing's Android client DecodeFormatManager: the formats a scan intent asks for.
package com.google.zxing;

import android.content.Intent;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public final class DecodeFormatManager {

	private static final List<BarcodeFormat> PRODUCT_FORMATS = Arrays.asList(BarcodeFormat.UPC_A,
			BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14);
	private static final List<BarcodeFormat> OTHER_ONE_D_FORMATS = Arrays.asList(BarcodeFormat.CODE_39,
			BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);

	private DecodeFormatManager() {
	}

	/** From "SCAN_FORMATS" (comma-separated names), else "SCAN_MODE"; null when the intent names neither. */
	public static Vector<BarcodeFormat> parseDecodeFormats(Intent intent) {
		Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
		String names = intent.getStringExtra("SCAN_FORMATS");
		if (names != null) {
			try {
				for (String name : names.split(",")) {
					formats.add(BarcodeFormat.valueOf(name.trim()));
				}
				return formats;
			} catch (IllegalArgumentException e) {
				formats.clear();
			}
		}
		String mode = intent.getStringExtra("SCAN_MODE");
		if ("QR_CODE_MODE".equals(mode)) {
			formats.add(BarcodeFormat.QR_CODE);
		} else if ("DATA_MATRIX_MODE".equals(mode)) {
			formats.add(BarcodeFormat.DATA_MATRIX);
		} else if ("PRODUCT_MODE".equals(mode)) {
			formats.addAll(PRODUCT_FORMATS);
		} else if ("ONE_D_MODE".equals(mode)) {
			formats.addAll(PRODUCT_FORMATS);
			formats.addAll(OTHER_ONE_D_FORMATS);
		} else {
			return null;
		}
		return formats;
	}
}
