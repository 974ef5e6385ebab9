/*
 * Singleton that sizes A4-proportioned page views from the screen dimensions and renders the pages
 * of a CreatorFragment.PagerAdapter into a PDF. initScreenSize must run before the layout-param
 * methods or create, because width and height start at 0. createPdf runs create on an AsyncTask
 * behind a progress dialog and reports the file path or an error message to the listener. create
 * snapshots each page view to PNG and adds it as an image to an iText Document. The document's
 * page size in points equals the pixel size used for the on-screen page.
 */
package melvonor.imagepdfcreator.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melvonor.imagepdfcreator.fragment.CreatorFragment;

public class PdfManager {
    private static final PdfManager ourInstance = new PdfManager();

    public interface OnCreatePdfListener {
        void onCreateFailed(String msg);

        void onCreateSuccess(String path);
    }

    /**
     * Defaults to 1, so all size calculations use the landscape branch until setOreintation(0) is
     * called.
     */
    private int oreintation = 1;
    /**
     * Screen size in pixels, set by initScreenSize; both are 0 before that.
     */
    private int width, height;
    private AsyncTask<Void, Void, String> asyncTask;
    private ProgressDialog dialog;

    public static PdfManager getInstance() {
        return ourInstance;
    }

    private PdfManager() {

    }

    public void initScreenSize(AppCompatActivity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
    }

    /**
     * Example on a 1080x1920 screen in portrait: width 880, height 880*1.4142 = 1244. That exceeds
     * max 1152, so height becomes 1152 and width 1152/1.4142 = 814. In landscape the result is 880
     * by 880/1.4142 = 622.
     */
    public FrameLayout.LayoutParams getA4paramWrapper() {
        int a4height, a4width;
        float max = (float) (height * 0.6);
        // 1.4142 is the A4 side ratio; orientation 0 is portrait, capped at 60% of screen height
        if (oreintation == 0) {
            a4width = width - 200;
            a4height = (int) (a4width * 1.4142);
            if (a4height > max) {
                a4height = (int) (max);
                a4width = (int) (max / 1.4142);
            }
        } else {
            a4width = width - 200;
            a4height = (int) (a4width / 1.4142);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(a4width, a4height);
        // Centres the page inside its FrameLayout parent.
        params.gravity = Gravity.CENTER;
        return params;
    }

    /**
     * Same size calculation as getA4paramWrapper but without gravity; create repeats it so the PDF
     * page matches the view exactly.
     */
    public RelativeLayout.LayoutParams getA4param() {
        int a4height, a4width;
        float max = (float) (height * 0.6);
        if (oreintation == 0) {
            a4width = width - 200;
            a4height = (int) (a4width * 1.4142);
            if (a4height > max) {
                a4height = (int) (max);
                a4width = (int) (max / 1.4142);
            }
        } else {
            a4width = width - 200;
            a4height = (int) (a4width / 1.4142);
        }

        return new RelativeLayout.LayoutParams(a4width, a4height);
    }

    public void createPdf(
            Context context,
            final CreatorFragment.PagerAdapter adapter,
            final File file, final OnCreatePdfListener listener) {
        // Cancels any previous task so only one conversion runs at a time.
        cancel();

        asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is kept in a field so onPostExecute can dismiss it, and it is
                // non-cancelable so the user cannot close it mid-run.
                dialog = ProgressDialog.show(context, "Creating", "Please wait...");
                dialog.setCancelable(false);
            }

            @Override
            protected String doInBackground(Void... voids) {
                Exception exception = null;
                // With a null adapter or file nothing is written, and the null result is reported
                // as success.
                if (adapter != null && file != null) {
                    exception = create(adapter, file);
                    // Removes a partly written file when creation failed.
                    if (exception != null && file.exists()) {
                        file.delete();
                    }
                }

                return exception != null ? exception.getMessage() : null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                if (dialog != null) {
                    dialog.dismiss();
                }

                // A null result means create returned no exception.
                if (s == null) {
                    listener.onCreateSuccess(file.getAbsolutePath());
                } else {
                    listener.onCreateFailed(s);
                }

            }
        };
        asyncTask.execute();
    }

    /**
     * cancel(true) may interrupt the worker thread; AsyncTask does not run onPostExecute for a
     * cancelled task, so the listener is not called.
     */
    public void cancel() {
        if (asyncTask != null && !asyncTask.isCancelled()) {
            asyncTask.cancel(true);
        }
    }

    /**
     * Returns the first exception instead of throwing it, and null on success. The size
     * calculation repeats getA4param so the page matches the rendered views.
     */
    public Exception create(CreatorFragment.PagerAdapter adapter, File file) {
        List<View> viewList = getViews(adapter);
        Document document = new Document();
        int a4height, a4width;
        float max = (float) (height * 0.6);
        if (oreintation == 0) {
            a4width = width - 200;
            a4height = (int) (a4width * 1.4142);
            if (a4height > max) {
                a4height = (int) (max);
                a4width = (int) (max / 1.4142);
            }
        } else {
            a4width = width - 200;
            a4height = (int) (a4width / 1.4142);
        }

        // Pixel sizes are used directly as points, so one pixel of the view maps to one point of
        // the page.
        Rectangle rectangle = new Rectangle(a4width, a4height);
        document.setPageSize(rectangle);
        document.setMargins(0, 0, 0, 0);

        try {
            // FileOutputStream truncates an existing file, so creating it is needed only when it
            // is missing.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return e;
                }
            }

            PdfWriter.getInstance(document, new FileOutputStream(file));
            document.open();

            // Adds one image per view, in adapter order.
            for (View view : viewList) {
                try {
                    addImage(document, view);
                } catch (IOException e) {
                    e.printStackTrace();
                    return e;
                } catch (DocumentException e) {
                    e.printStackTrace();
                    return e;
                }
            }

            document.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return e;
        } catch (DocumentException e) {
            e.printStackTrace();
            return e;
        }

        return null;
    }

    private void addImage(Document document, View view) throws DocumentException, IOException {
        Bitmap bitmap = loadBitmapFromView(view);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value 85.
        bitmap.compress(Bitmap.CompressFormat.PNG, 85, stream);
        Image image = Image.getInstance(stream.toByteArray());
        document.add(image);
    }

    /**
     * Exceptions are swallowed, so any page whose fragment cannot be fetched is simply left out of
     * the PDF.
     */
    private List getViews(CreatorFragment.PagerAdapter adapter) {
        List list = new ArrayList();
        if (adapter.getCount() > 0) {
            for (int i = 0; i < adapter.getCount(); i++) {
                try {
                    list.add(adapter.getRegisteredFragment(i).getA4PageView());
                } catch (Exception ignored) {
                }

            }
        }

        return list;
    }


    /**
     * The bitmap is sized from the layout params, so it needs positive explicit sizes such as
     * those set from getA4param. It is filled white and the view is drawn at its current bounds.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap returnedBitmap = Bitmap.createBitmap(
                v.getLayoutParams().width,
                v.getLayoutParams().height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE);
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(canvas);
        return returnedBitmap;
    }

    /**
     * Affects only later size calculations; views that already have layout params keep their old
     * size.
     */
    public void setOreintation(int oreintation) {
        this.oreintation = oreintation;
    }
}
