package com.zenmebex.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zenmebex.android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An ImageView that loads its image from a URL off the main thread.
 */
public class WebImageView extends ImageView {
    private AsyncTask<String, Void, Bitmap> task;

    public WebImageView(Context context) {
        super(context);
    }

    /**
     * Clears the current image and starts loading the new one. A load still running for an
     * earlier URL is cancelled, so its image never replaces the new one.
     */
    public void setImageURL(String url) {
        if (task != null) {
            task.cancel(false);
        }
        setImageDrawable(null);
        task = new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... urls) {
                try {
                    InputStream in = new URL(urls[0]).openStream();
                    try {
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    Log.printStackTrace(e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                setImageBitmap(bitmap);
            }
        };
        task.execute(url);
    }
}
