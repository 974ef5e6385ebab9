/*
 * Shows a print task's PDF as a scrolling list of rendered pages before payment. onCreate reads
 * the task from the intent extra that create writes and, if the task has a file URL, downloads it
 * to previews/temp.pdf under the app's files directory while a progress dialog is shown. On
 * completion the file is opened read-only and wrapped in a PdfRenderer, and an adapter renders
 * each page to a bitmap as it is bound, while a scroll listener keeps a "current/total" page
 * label. The descriptor and renderer live in fields so onDestroy can close them, and the submit
 * button opens the payment screen with the same task.
 */
package com.dravonex.fastprint.payment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.activity.AbstractActivity;
import com.dravonex.fastprint.models.data.printer.Task;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;

import java.io.File;
import java.io.IOException;

public class PagePreviewActivity extends AbstractActivity {

    private Task task;
    private ProgressDialog mProgressDialog;
    private RecyclerView pdfView;

    /**
     * The "extra-task" key must match the one onCreate reads, and Task must be Parcelable for
     * putExtra and getParcelableExtra to carry it.
     */
    public static Intent create(Context context, Task task) {
        Intent intent = new Intent(context, PagePreviewActivity.class);
        intent.putExtra("extra-task", task);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_page_preview);

        Toolbar toolbar = findViewById(R.id.toolbarView);
        setSupportActionBar(toolbar);
        // Read before the download starts, because the completion callback and the submit listener
        // both use this field.
        this.task = getIntent().getParcelableExtra("extra-task");
        pdfView = findViewById(R.id.pdfView);
        // Set before any adapter exists, so the scroll listener's cast to LinearLayoutManager
        // holds.
        pdfView.setLayoutManager(new LinearLayoutManager(this));


        String preview = task.getFileURL();
        // With no URL nothing is downloaded and the list stays empty, but the submit button is
        // still wired below.
        if(preview != null) {
            downloadPDFFile(preview, this);
        }
        findViewById(R.id.submitView).setOnClickListener(new OnSubmitViewClickListener());
    }

    /**
     * Must name the same path that downloadPDFFile hands to PRDownloader (files dir, "/previews",
     * "temp.pdf"); if one changes without the other, the completed download can't be opened.
     */
    private File getSavedFile() {
        File previewDir = getFilesDir();
        return new File(previewDir.getAbsolutePath() + "/previews/temp.pdf");
    }


    private void downloadPDFFile(final String pdfUrl, final Context context) {
        // The dialog is dismissed only in onDownloadComplete or onError; the start, pause, cancel
        // and progress listeners below are empty and change nothing.
        this.showProgressDialog();
        PRDownloader.download(
                pdfUrl, getFilesDir().getAbsolutePath() + "/previews", "temp.pdf")
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {

                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {

                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // After onDestroy nothing would close the descriptor and renderer.
                        if (isDestroyed()) {
                            return;
                        }
                        // Dismissed before the file is opened, so the dialog is also gone when
                        // opening fails and the toast appears.
                        dismissProgressDialog();
                        final File pdfFile;
                        pdfFile = getSavedFile();
                        TextView fileNameView = findViewById(R.id.documentNameView);
                        fileNameView.setText(task.getFilename());
                        try {
                            // Kept in fields rather than locals because the adapter reads pages
                            // from the renderer for as long as the user scrolls, and onDestroy
                            // closes both.
                            parcelFileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
                            pdfRenderer = new PdfRenderer(parcelFileDescriptor);
                            SimplePdfPageAdapter adapter = new SimplePdfPageAdapter(pdfRenderer);
                            pdfView.setAdapter(adapter);

                            TextView numberOfPageView = findViewById(R.id.numberOfPageView);
                            // Starts at "1/N" because the list opens at its top; the scroll
                            // listener below replaces it after each scroll.
                            numberOfPageView.setText("1/" + pdfRenderer.getPageCount());

                            pdfView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                    super.onScrolled(recyclerView, dx, dy);

                                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                    if (layoutManager != null) {
                                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                                        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                                        // Defaults to the first visible item, so the label still
                                        // moves if no item view is found.
                                        int mostVisibleItemPosition = firstVisibleItemPosition;
                                        int maxVisibleHeight = 0;

                                        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                                            View itemView = layoutManager.findViewByPosition(i);

                                            if (itemView != null) {
                                                // Clips each item to the list's bounds: with a 1000
                                                // px list, an item from -300 to 700 shows 700 px and
                                                // the next from 700 to 1700 shows 1000 - 700 = 300
                                                // px, so the first wins.
                                                int visibleHeight = Math.min(itemView.getBottom(), recyclerView.getHeight())
                                                        - Math.max(itemView.getTop(), 0);

                                                // Strictly greater, so on a tie the earlier page
                                                // keeps the label.
                                                if (visibleHeight > maxVisibleHeight) {
                                                    mostVisibleItemPosition = i;
                                                    maxVisibleHeight = visibleHeight;
                                                }
                                            }
                                        }
                                        numberOfPageView.setText((mostVisibleItemPosition + 1) +"/"+ pdfRenderer.getPageCount());
                                    }
                                }
                            });

                        } catch (IOException e) {
                            // Only a toast; no adapter is set, so the list stays empty while the
                            // file name is already shown.
                            Toast.makeText(context, "Error loading PDF: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        // Dismissing first keeps the dialog from hiding the error toast.
                        dismissProgressDialog();
                        Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
                    }

                });
    }
    /**
     * Dismissing first means at most one dialog is referenced; cancelling only hides it, since
     * nothing in this class stops the download.
     */
    private void showProgressDialog() {
        this.dismissProgressDialog();
        this.mProgressDialog = ProgressDialog.show(this, "", "Loading...");
        this.mProgressDialog.setCancelable(true);

    }

    /**
     * Does nothing when no dialog is showing.
     */
    private void dismissProgressDialog() {
        if ((this.mProgressDialog != null) && (this.mProgressDialog.isShowing())) {
            this.mProgressDialog.dismiss();
            this.mProgressDialog = null;
        }
    }

    private PdfRenderer pdfRenderer;
    private ParcelFileDescriptor parcelFileDescriptor;
    @Override
    protected void onDestroy() {
        // Closes the renderer before the descriptor it reads from; either is still null if the
        // download never completed.
        super.onDestroy();
        try {
            if (pdfRenderer != null) {
                pdfRenderer.close();
            }
            if (parcelFileDescriptor != null) {
                parcelFileDescriptor.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    /**
     * One list item per PDF page; pages are rendered at bind time, not ahead.
     */
    private static class SimplePdfPageAdapter extends RecyclerView.Adapter<SimplePdfPageAdapter.PageViewHolder> {
        private final PdfRenderer pdfRenderer;

        SimplePdfPageAdapter(PdfRenderer pdfRenderer) {
            this.pdfRenderer = pdfRenderer;
        }

        @NonNull
        @Override
        public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Full width with wrapped height, and setAdjustViewBounds lets the view's height
            // follow the bitmap's aspect ratio.
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
            return new PageViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
            // PdfRenderer allows one open page at a time, so each bind closes its page before the
            // next bind opens another.
            PdfRenderer.Page page = pdfRenderer.openPage(position);
            // Sized to the page's own dimensions in points, at 4 bytes per pixel: an A4 page of
            // 595 x 842 takes about 2 MB for each bound page.
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
            // Null clip and transform render the whole page scaled to fill the bitmap.
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            holder.imageView.setImageBitmap(bitmap);
            page.close();
        }

        @Override
        public int getItemCount() {
            return pdfRenderer.getPageCount();
        }

        static class PageViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            PageViewHolder(@NonNull ImageView imageView) {
                super(imageView);
                this.imageView = imageView;
            }
        }
    }

    private class OnSubmitViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Passes the same task on; this activity is not finished, so back returns to the
            // preview.
            startActivity(PaymentActivity.create(getContext(), task));
        }
    }
}
