/*
 * Runs a camera barcode scanner and turns a decoded code into an earn-points or redeem-points
 * request for the current account. onCreate reads the required "mode" extra. onResume opens the
 * camera at once if a preview surface exists, or waits for surfaceCreated; initCamera then creates
 * the decode handler. onPause stops the handler and closes the camera driver. handleDecode sends
 * the code along with any nonzero location, and in redeem mode a successful reply leads to a
 * confirm dialog whose positive button calls validateRedeemPoints.
 */
package fr.tallano.fidme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeFormatManager;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ViewfinderView;
import com.google.zxing.client.android.camera.CameraManager;
import com.drarirex.R;
import com.drarirex.activities.NeoActivity;
import com.drarirex.data.UserAccount;
import com.drarirex.services.ProductManager;
import com.drarirex.tools.Utils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import briveren.Struct;

/**
 * Barcode reader activity used to earn or redeem points from a scanned code.
 */
public class ScanPortraitActivity extends NeoActivity implements SurfaceHolder.Callback, View.OnClickListener{
	
	private static final long INTENT_RESULT_DURATION = 150L;
	
	private SurfaceView m_surfaceView=null;
	private Button m_buttonSaisie=null;


	/**
	 * Records where the scan request came from: onResume sets NATIVE_APP_INTENT for the ZXing scan
	 * action and NONE when the intent has no action.
	 */
	private enum Source {
		NATIVE_APP_INTENT,
		PRODUCT_SEARCH_LINK,
		ZXING_LINK,
		NONE
	}


	/**
	 * The last decoded text, kept so validateRedeemPoints can send the same code after the user
	 * confirms.
	 */
	private String qrCode = null;
  /**
   * The coordinates captured at decode time; a value of exactly 0 counts as unknown and is left
   * out of requests.
   */
  private double latitude = 0;
  private double longitude = 0;
	private ProductManager manager = null;
	
	private static final Set<ResultMetadataType> DISPLAYABLE_METADATA_TYPES =
		      new HashSet<ResultMetadataType>(5);
	
	static {
	    DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.ISSUE_NUMBER);
	    DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.SUGGESTED_PRICE);
	    DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.ERROR_CORRECTION_LEVEL);
	    DISPLAYABLE_METADATA_TYPES.add(ResultMetadataType.POSSIBLE_COUNTRY);
	  }
	
	ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * The handler is null until initCamera succeeds, and it is null again after onPause.
	 */
	public Handler getHandler() {
		return handler;
	}

	private ScanPortraitActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Tracks whether the preview surface exists, so the camera is opened only once per surface.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private Source source;
	private Result result;
	private boolean copyToClipboard;

	/**
	 * The mode extra, "earn" or "redeem", decides which points call is made after a decode.
	 */
	private String mode;
	private boolean sendQRCode = false;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		sendQRCode = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.earn_points);
		// The intent must carry extras with a non-null "mode", or this line throws;
		// matches("redeem") is true only when the whole string equals "redeem".
		mode = getIntent().getExtras().getString("mode");
		if(mode.matches("redeem")){
			TextView tooltip = (TextView)findViewById(R.id.tooltipScan);
			tooltip.setText(R.string.redeem_points_scan);
		}

		// CameraManager is set up here, before onResume or surfaceCreated can call
		// CameraManager.get().
		CameraManager.init(getApplicationContext());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		handler = null;
		hasSurface = false;
	}


	@Override
	protected void onResume() {
		super.onResume();
		m_surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = m_surfaceView.getHolder();
		// If the surface survived the pause, the camera opens now; otherwise the holder's
		// surfaceCreated callback opens it later.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
    Intent intent = getIntent();
    String action = intent == null ? null : intent.getAction();
    // An action other than the ZXing scan action keeps the previous source and formats and only
    // updates characterSet.
    if (intent != null && action != null) {
      if (action.equals("com.google.zxing.client.android.SCAN")) {
        // Scan the formats the intent requested.
        source = Source.NATIVE_APP_INTENT;
        decodeFormats = DecodeFormatManager.parseDecodeFormats(intent);
      } 
      characterSet = intent.getStringExtra("CHARACTER_SET");
    } else {
      source = Source.NONE;
      decodeFormats = null;
      characterSet = null;
    }
	}

	@Override
	protected void onPause() {
		super.onPause();
		 // The handler is stopped and cleared before the driver closes, so the next initCamera
		 // builds a new handler.
		 if (handler != null) {
		      handler.quitSynchronously();
		      handler = null;
		    }
		    if (CameraManager.get() != null) {
		      CameraManager.get().closeDriver();
		    }
	}


	  public void surfaceCreated(SurfaceHolder holder) {
		    if (!hasSurface) {
		      hasSurface = true;
		      initCamera(holder);
		    }
		  }

		  public void surfaceDestroyed(SurfaceHolder holder) {
		    // Cleared so that onResume waits for a new surface instead of opening the camera on a
		    // destroyed one.
		    hasSurface = false;
		  }

		  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		  }




		  public void handleDecode(Result rawResult, Bitmap barcode) {
		    sendQRCode = true;
		    result = rawResult;
        // With no known location both coordinates become 0, and the checks below leave them out of
        // params.
        if (neoApp.myLocation != null) {
          latitude = neoApp.myLocation.getLatitude();
          longitude = neoApp.myLocation.getLongitude();
        } else {
          latitude = 0;
          longitude = 0;
        }
        Struct params = new Struct();
        qrCode = result.getText();
        params.put("code", qrCode);
        if (Double.compare(latitude, 0) != 0) {
          params.put("latitude", Double.toString(latitude));
        }
        if (Double.compare(longitude, 0) != 0) {
          params.put("longitude", Double.toString(longitude));
        }
        UserAccount userAccount = UserAccount.getInstance();
        String accountId = userAccount.getAccountId();

        manager = ProductManager.getInstance();
        Map<String, Object> response = null;

      // Redeem sends only the raw code, while earn sends the params struct holding the code and
      // any location.
      if(mode.matches("redeem")){
    	  response = manager.redeemPoints(new Object[] { accountId, new Object[]{qrCode} });
    	  }else{
    	response = manager.earnPoints(new Object[] { accountId, new Object[] { params } });
    	  }

        // Any error value whose text is not exactly "0" shows the server's "return" text and
        // closes the scanner.
        if(!response.get("error").toString().matches("0")){
      	  Utils.showAlert(getParent(), response.get("return").toString(), getString(R.string.ok));
      	  this.finish();
        }
        else if(mode.matches("earn")) {
        	// In earn mode the "total" field supplies the points shown, and "return" must be an
        	// array whose first entry is a Hashtable with a name.
        	String earnPoints = response.get("total").toString();
      		String productName = ((Hashtable)((Object[])response.get("return"))[0]).get("name").toString();

      		String message = Utils.stripHtml(getString(R.string.earn_congrats)+" "+earnPoints+" "+getString(R.string.neo_points));
      		sendQRCode = false;
      		// pop up with congrats
      		Utils.showAlert(getParent(), message, (getString(R.string.ok)));
      		this.finish();
        }
        else{
        	// pop up with recap
        	String redeemPoints = ((Hashtable)response.get("return")).get("redeem_points").toString();
        	String productName = ((Hashtable)response.get("return")).get("name").toString();
        	String message = Utils.stripHtml(getString(R.string.redeem_congrats_1)+" "+redeemPoints+" "+getString(R.string.redeem_congrats_2)+" "+productName)+".";
        	sendQRCode = false;
        	showAlertValidate(getParent(), message, Utils.stripHtml(getString(R.string.confirm)), Utils.stripHtml(getString(R.string.cancel)));
        }
		  }


		  /**
		   * Buttons are set after create(); confirm dismisses the dialog and then validates, and
		   * cancel only dismisses it, leaving the scanner open.
		   */
		  private void showAlertValidate(Context context, String message, String btnMsg1, String btnMsg2) {

				AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
				alt_bld.setMessage(message);
        AlertDialog alert = alt_bld.create();

        alert.setButton(AlertDialog.BUTTON_POSITIVE, btnMsg1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Action for 'YES' Button
						dialog.dismiss();
						validateRedeemPoints();
					}
				});

		        alert.setButton(AlertDialog.BUTTON_NEGATIVE, btnMsg2,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Action for 'NO' Button
						dialog.dismiss();
					}
				});
		        alert.show();
			}

    private void showAlert(Context context, String message, String btnMsg1) {
      AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
      alt_bld.setMessage(message);
      AlertDialog alert = alt_bld.create();
      alert.setButton(AlertDialog.BUTTON_POSITIVE, btnMsg1,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            // Action for 'YES' Button
            dialog.dismiss();
            ScanPortraitActivity.this.finish();
          }
        });
      alert.show();
    }
      /**
       * Sends the stored code and the location captured at decode time again; manager was set by
       * handleDecode, which runs before the confirm dialog can call this method.
       */
      private void validateRedeemPoints() {
          Struct params = new Struct();
    		params.put("code", qrCode);
        if (Double.compare(latitude, 0) != 0) {
          params.put("latitude", Double.toString(latitude));
        }
        if (Double.compare(longitude, 0) != 0) {
          params.put("longitude", Double.toString(longitude));
        }
    		UserAccount userAccount = UserAccount.getInstance();
    		String accountId = userAccount.getAccountId();
    		Map<String, Object> response = manager.validateRedeemPoints(new Object[]{accountId, params});
    		// Only an error value of exactly "0" shows the confirmation and finishes; any other
    		// reply shows nothing and keeps the activity open.
    		if(response.get("error").toString().matches("0")){

    			String redeemPoints = ((Hashtable)response.get("return")).get("redeem_points").toString();
    			String productName = ((Hashtable)response.get("return")).get("name").toString();
    			String message =  getString(R.string.validate_congrats_1)+" "+redeemPoints+" "+getString(R.string.redeem_congrats_2)+" "+productName+"."+getString(R.string.validate_congrats_2);

    			message = Utils.stripHtml(message);

    			Utils.showAlert(getParent(), message);
    			finish();
    		}
  	}

		  private static void drawLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b) {
		    canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), paint);
		  }

	/**
	 * If opening the camera fails the stack trace is printed and no handler is created.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// The null check only logs, so a null CameraManager still makes the next call throw.
			if ( CameraManager.get() ==null)
				Log.d("account","HOLDER IS NULL");
			CameraManager.get().openDriver(surfaceHolder, true);
		} catch (IOException ioe) {
			// Cannot open the camera
			ioe.printStackTrace();
			return;
		}

		// An existing handler is kept, so repeated camera opens between pauses do not create a
		// second handler.
		if (handler == null) {
			handler = new ScanPortraitActivityHandler(this, decodeFormats, characterSet);
		}
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	@Override
	public void onClick(View v) {
		if(m_buttonSaisie !=null && v.getId() == (m_buttonSaisie.getId()) ){
		}
	}
}
