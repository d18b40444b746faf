/*
 * Runs a barcode scan as a loop between the activity's thread and a worker thread. The handler
 * asks the camera for one preview frame at a time, routed to the worker's DecodeHandler, which
 * tries a ZXing decode and posts decode_succeeded or decode_failed back here. A failure requests
 * the next frame at once, while a success stops the loop until a restart_preview message arrives.
 * The state field gates restarts so that frames are requested only from SUCCESS, and
 * quitSynchronously stops the worker and drops results still queued.
 */
package fr.tallano.fidme;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarirex.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * Drives the scanner's preview-and-decode loop: frames are decoded on a DecodeThread and the
 * outcome comes back here, on the activity's thread.
 */
public final class ScanPortraitActivityHandler extends Handler {

	/**
	 * Loop phase: PREVIEW while a frame is out for decoding, SUCCESS after a hit or before the
	 * first request, and DONE once shut down, when restarts are ignored.
	 */
	private enum State {
		PREVIEW,
		SUCCESS,
		DONE
	}

	private final ScanPortraitActivity activity;
	private final DecodeThread decodeThread;
	private State state;

	public ScanPortraitActivityHandler(ScanPortraitActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		this.activity = activity;
		decodeThread = new DecodeThread(this, decodeFormats, characterSet);
		decodeThread.start();
		// Set to SUCCESS first so the guard in restartPreviewAndDecode passes and the first frame
		// is requested right away.
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			// Stays SUCCESS until a restart_preview message, so no new frame is requested while
			// the activity handles the result.
			state = State.SUCCESS;
			activity.handleDecode((Result) message.obj, null);
		} else if (message.what == R.id.decode_failed) {
			// Nothing found in this frame: ask for the next one.
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
	}

	/**
	 * Blocks the calling thread until the decode thread's looper has quit and the thread has
	 * ended.
	 */
	public void quitSynchronously() {
		// DONE comes first, so a restart_preview arriving later no longer requests frames.
		state = State.DONE;
		CameraManager.get().stopPreview();
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// continue
		}
		// Results the worker posted before quitting are removed, so the activity gets none after
		// shutdown.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	/**
	 * Only a SUCCESS state starts a new round; in PREVIEW a frame is already pending, so a second
	 * request is skipped.
	 */
	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			activity.drawViewfinder();
		}
	}

	/** Thread with its own Looper, on which the frames are decoded. */
	static final class DecodeThread extends Thread {
		private final Handler resultHandler;
		private final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(3);
		/**
		 * Released once run() has created the handler; getHandler waits on it.
		 */
		private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
		private Handler handler;

		DecodeThread(Handler resultHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
			this.resultHandler = resultHandler;
			// A null or empty format list falls back to QR codes and the four UPC and EAN formats.
			if (decodeFormats == null || decodeFormats.isEmpty()) {
				decodeFormats = new Vector<BarcodeFormat>();
				decodeFormats.add(BarcodeFormat.QR_CODE);
				decodeFormats.add(BarcodeFormat.UPC_A);
				decodeFormats.add(BarcodeFormat.UPC_E);
				decodeFormats.add(BarcodeFormat.EAN_13);
				decodeFormats.add(BarcodeFormat.EAN_8);
			}
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
			if (characterSet != null) {
				hints.put(DecodeHintType.CHARACTER_SET, characterSet);
			}
		}

		/**
		 * Blocks until run() has set handler; if interrupted while waiting, it can return null.
		 */
		Handler getHandler() {
			try {
				handlerInitLatch.await();
			} catch (InterruptedException ie) {
				// continue
			}
			return handler;
		}

		@Override
		public void run() {
			// The handler must be built after Looper.prepare so that it binds to this thread's
			// looper.
			Looper.prepare();
			handler = new DecodeHandler(resultHandler, hints);
			handlerInitLatch.countDown();
			Looper.loop();
		}
	}

	static final class DecodeHandler extends Handler {
		private final Handler resultHandler;
		private final MultiFormatReader multiFormatReader = new MultiFormatReader();

		DecodeHandler(Handler resultHandler, Hashtable<DecodeHintType, Object> hints) {
			this.resultHandler = resultHandler;
			multiFormatReader.setHints(hints);
		}

		@Override
		public void handleMessage(Message message) {
			if (message.what == R.id.decode) {
				decode((byte[]) message.obj, message.arg1, message.arg2);
			} else if (message.what == R.id.quit) {
				Looper.myLooper().quit();
			}
		}

		/**
		 * Reads data as a YUV frame whose luminance plane of width by height comes first; the
		 * whole frame is the crop, unmirrored.
		 */
		private void decode(byte[] data, int width, int height) {
			Result rawResult = null;
			PlanarYUVLuminanceSource source =
					new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			try {
				rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException re) {
				// not found in this frame
			} finally {
				// Reset after every frame, found or not, so no reader state carries into the next
				// decode.
				multiFormatReader.reset();
			}
			if (rawResult != null) {
				Message.obtain(resultHandler, R.id.decode_succeeded, rawResult).sendToTarget();
			} else {
				Message.obtain(resultHandler, R.id.decode_failed).sendToTarget();
			}
		}
	}
}
