/*
 * Shows an image whose URL arrives in the IMAGE_PATH intent extra, loaded through Volley's shared
 * image loader into a NetworkImageView. DownloadImagesTask is a separate path: it reads a URL from
 * an ImageView's tag and downloads the bitmap off the main thread. Meanwhile a cancelable progress
 * dialog is shown, and it stops the task on cancel. On completion the task either sets the bitmap
 * or shows a failure toast.
 */
package com.zenrirel.chat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zenrirel.R;
import com.zenrirel.utils.VolleySingleton;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ShowImage extends Activity {
    private NetworkImageView img;
    private ImageLoader imageLoader;
    private String path = "";
    private DownloadImagesTask downloadImagesTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_loader);
        img = (NetworkImageView) findViewById(R.id.img_IMage);
        imageLoader = VolleySingleton.getInstance(this).getImageLoader();
        path = getIntent().getStringExtra("IMAGE_PATH");
        // A null or empty extra leaves the view without a URL, so nothing is requested.
        if (path != null && path.length() > 0) {
            img.setImageUrl(path, imageLoader);
        }

    }


    /**
     * Returns null on an IOException or when the stream cannot be decoded, and callers treat null
     * as a failed load.
     */
    private Bitmap download_Image(String url) {

        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (IOException e) {
        }
        return bm;
    }


    public class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {

        ImageView imageView = null;
        private ProgressDialog pdialog;

        @Override
        protected void onPreExecute() {
            pdialog = new ProgressDialog(ShowImage.this);
            pdialog.setMessage("Loading...");
            pdialog.setCanceledOnTouchOutside(false);
            // The dialog cannot be dismissed by touching outside it, but the back key cancels it
            // and fires the listener below, which also cancels the task.
            pdialog.setCancelable(true);
            pdialog.show();
            pdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (pdialog != null
                            && pdialog.isShowing()) {
                        pdialog.dismiss();
                    }
                    // This cancels this running task.
                    DownloadImagesTask.this.cancel(true);
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(ImageView... imageViews) {

            // Only the first view is used, and its tag must be a String URL or the cast fails.
            this.imageView = imageViews[0];
            return download_Image((String) imageView.getTag());
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                imageView.setImageBitmap(result);
            } else if (!isCancelled()) {
                Toast.makeText(ShowImage.this, getResources().getString(R.string.txt_failed_to_load_image_please_try_again_later_), Toast.LENGTH_SHORT).show();

            }

            // The dialog is closed whether or not the image loaded.
            if (pdialog != null && pdialog.isShowing()) {

                pdialog.dismiss();
            }
        }
    }
}
