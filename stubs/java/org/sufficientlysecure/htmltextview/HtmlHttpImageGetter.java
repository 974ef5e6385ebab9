/*
 * Stand-in for org.sufficientlysecure.htmltextview.HtmlHttpImageGetter (library
 * org.sufficientlysecure:html-textview, not served here): an Html.ImageGetter that loads each img src
 * over HTTP(S) on a background thread. The span gets an empty drawable at once; when the image has
 * arrived it is scaled to the container's width (never up) and the container's text is laid out again.
 * Only the member the app calls: the constructor taking the TextView.
 */
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HtmlHttpImageGetter implements Html.ImageGetter {

    private static final String TAG = "HtmlHttpImageGetter";
    private static final ExecutorService LOADER = Executors.newCachedThreadPool();

    private final TextView container;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HtmlHttpImageGetter(TextView textView) {
        this.container = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final UrlDrawable urlDrawable = new UrlDrawable();
        LOADER.execute(() -> {
            Bitmap bitmap;
            try (InputStream in = new URL(source).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "Cannot load image " + source, e);
                return;
            }
            if (bitmap == null) {
                return;
            }
            mainHandler.post(() -> show(urlDrawable, bitmap));
        });
        return urlDrawable;
    }

    private void show(UrlDrawable urlDrawable, Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(container.getResources(), bitmap);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int available = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
        if (available > 0 && width > available) {
            height = height * available / width;
            width = available;
        }
        drawable.setBounds(0, 0, width, height);
        urlDrawable.setBounds(0, 0, width, height);
        urlDrawable.drawable = drawable;
        // Setting the same text again makes the layout measure the image span with its new bounds.
        container.setText(container.getText());
    }

    private static class UrlDrawable extends BitmapDrawable {
        private Drawable drawable;

        @Override
        public void draw(@NonNull Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
