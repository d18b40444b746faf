/*
 * Loads one image off the UI thread into the ImageView given as the first execute argument,
 * reading the URL from the view's tag. When roundCorner is set, the bitmap's corners are rounded
 * with roundPx, 45 by default.
 */
package com.drarirex.tools;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

public class ImageLoader extends AsyncTask<Object, Void, Bitmap> {


    private ImageView imageView;
    private String url;
    private boolean roundCorner = true;
    private int roundPx = 45;

    public ImageLoader(boolean roundCorner){
        this.roundCorner = roundCorner;
    }

    public ImageLoader(boolean roundCorner, int roundPx){
        this.roundCorner = roundCorner;
        this.roundPx = roundPx;
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        imageView = (ImageView)params[0];
        Bitmap bitmap = null;
        // Any failure, such as a missing tag, returns null, and onPostExecute then leaves the view
        // as it was.
        try{
            url = imageView.getTag().toString();
            bitmap = roundCorner ? Utils.getRoundedCornerBitmap(Utils.convertUrlToBitmap(url),roundPx):Utils.convertUrlToBitmap(url);


        } catch (Exception e){
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if(result!=null){
            imageView.setImageBitmap(result);
            imageView.setVisibility(View.VISIBLE);
        }

    }
}
