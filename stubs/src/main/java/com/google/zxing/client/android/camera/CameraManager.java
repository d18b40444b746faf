// Stand-in for zxing's Android client CameraManager: the camera is a device; its frames are a picture put before it.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

	private static final long FRAME_INTERVAL_MS = 50;
	private static final int BLANK_SIZE = 240;
	private static CameraManager cameraManager;
	private static byte[] frame;
	private static int frameWidth;
	private static int frameHeight;

	private volatile boolean open;
	private volatile boolean previewing;

	private CameraManager() {
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/** Puts a picture (luminance bytes, one a pixel) before the camera; null takes it away. */
	public static synchronized void setFrame(byte[] luminance, int width, int height) {
		frame = luminance;
		frameWidth = width;
		frameHeight = height;
	}

	public void openDriver(SurfaceHolder holder, boolean portrait) throws IOException {
		// Opens no hardware, so it never throws, unlike the real driver when the camera cannot be
		// opened.
		open = true;
	}

	public void closeDriver() {
		stopPreview();
		open = false;
	}

	public void startPreview() {
		if (open) {
			previewing = true;
		}
	}

	public void stopPreview() {
		previewing = false;
	}

	/** Sends one frame to the handler as (message, width, height, luminance) after a frame interval. */
	public void requestPreviewFrame(final Handler handler, final int message) {
		handler.postDelayed(new Runnable() {
			public void run() {
				if (!previewing) {
					return;
				}
				byte[] data;
				int width;
				int height;
				synchronized (CameraManager.class) {
					data = frame == null ? new byte[BLANK_SIZE * BLANK_SIZE] : frame.clone();
					width = frame == null ? BLANK_SIZE : frameWidth;
					height = frame == null ? BLANK_SIZE : frameHeight;
				}
				handler.obtainMessage(message, width, height, data).sendToTarget();
			}
		}, FRAME_INTERVAL_MS);
	}
}
