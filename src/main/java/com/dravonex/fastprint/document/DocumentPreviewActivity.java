package com.dravonex.fastprint.document;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.activity.AbstractProgressActivity;
import com.dravonex.fastprint.framework.api.ExternalApiClient;
import com.dravonex.fastprint.framework.ioc.ServiceLocator;
import com.dravonex.fastprint.framework.task.ProgressCallback;
import com.dravonex.fastprint.framework.utils.CallUtils;
import com.dravonex.fastprint.framework.utils.IOFileUtils;
import com.dravonex.fastprint.models.FileProvider;
import com.dravonex.fastprint.payment.PrinterSettingActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Shows the pages of a converted document before it is printed. The PDF the upload produced is
 * downloaded, its page count (and, for a protected PDF, the password the user types) is stored in
 * the FileProvider, and Next goes on to the print settings. The caller gets RESULT_OK once a print
 * task was made from there.
 */
public class DocumentPreviewActivity extends AbstractProgressActivity {

    private static final String TAG = "DocumentPreview";
    private static final int REQUEST_PRINT_SETTING = 363;

    private FileProvider fileProvider;
    private File pdfFile;
    private Call<ResponseBody> downloadTask;

    private TextView pageCountView;
    private RecyclerView recyclerView;
    private Button nextButton;

    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;

    public static Intent create(Context context, FileProvider fileProvider) {
        Intent intent = new Intent(context, DocumentPreviewActivity.class);
        intent.putExtra("extra-file-provider", fileProvider);
        return intent;
    }

    @Override
    protected String getScreenName() {
        return "preview";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_preview);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbarView));

        fileProvider = (FileProvider) getIntent().getSerializableExtra("extra-file-provider");
        setTitle(fileProvider.getOriFileName());

        pageCountView = findViewById(R.id.pageCountView);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        nextButton = findViewById(R.id.nextButton);
        // Usable only once the pages are known, since the print settings need the page count.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(PrinterSettingActivity.create(getContext(), fileProvider),
                        REQUEST_PRINT_SETTING);
            }
        });

        downloadDocument();
    }

    /**
     * The upload answered with the URL of the converted PDF; it is fetched into a temp file named
     * after the server's file name.
     */
    private void downloadDocument() {
        CallUtils.cancel(downloadTask);
        downloadTask = getExternalApiClient().downloadFileWithDynamicUrlSync(
                fileProvider.getConvertsUploadResponse().getUrl());
        downloadTask.enqueue(new ProgressCallback<ResponseBody>(getContext(), this) {
            @Override
            public void onSuccess(ResponseBody body) {
                if (body == null) return;
                try {
                    pdfFile = IOFileUtils.createTmp(fileProvider.getConvertsUploadResponse().getFilename());
                    try (InputStream in = body.byteStream();
                         FileOutputStream out = new FileOutputStream(pdfFile)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                    openDocument(null);
                } catch (IOException ex) {
                    Log.e(TAG, "Cannot save the document", ex);
                    Toast.makeText(getContext(), R.string.document_preview_open_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reads the page count. A PDF with a user password cannot be read without it, so the user is
     * asked for it; the password that opens the document goes to the printer with the task.
     */
    private void openDocument(String password) {
        try {
            PdfReader reader = password == null
                    ? new PdfReader(pdfFile.getPath())
                    : new PdfReader(pdfFile.getPath(), password.getBytes());
            int numberOfPage = reader.getNumberOfPages();
            reader.close();
            fileProvider.setNumberOfPage(numberOfPage);
            fileProvider.setPassword(password);
            showPages(numberOfPage);
        } catch (BadPasswordException ex) {
            askPassword(password != null);
        } catch (IOException ex) {
            Log.e(TAG, "Cannot read the document", ex);
            Toast.makeText(getContext(), R.string.document_preview_open_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void askPassword(boolean wrongPassword) {
        final EditText passwordView = new EditText(getContext());
        passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new MaterialAlertDialogBuilder(getContext())
                .setTitle(R.string.document_preview_password_title)
                .setMessage(wrongPassword ? R.string.document_preview_password_wrong : R.string.document_preview_password_message)
                .setView(passwordView)
                .setCancelable(false)
                .setPositiveButton(R.string.common_ok, (dialog, which) -> openDocument(passwordView.getText().toString()))
                .setNegativeButton(R.string.common_cancel, (dialog, which) -> finish())
                .show();
    }

    private void showPages(int numberOfPage) {
        pageCountView.setText(getResources().getQuantityString(R.plurals.document_preview_page_count,
                numberOfPage, numberOfPage));
        renderer = openRenderer();
        recyclerView.setAdapter(new PageAdapter(numberOfPage));
        nextButton.setEnabled(true);
    }

    /**
     * The platform renderer draws the page images. It opens a protected PDF only from Android 15;
     * before that the pages of such a document are listed without images. Null when it cannot open
     * the file.
     */
    private PdfRenderer openRenderer() {
        try {
            descriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            if (fileProvider.getPassword() == null) {
                return new PdfRenderer(descriptor);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                return new PdfRenderer(descriptor,
                        new LoadParams.Builder().setPassword(fileProvider.getPassword()).build());
            }
        } catch (IOException | RuntimeException | LinkageError ex) {
            // A protected PDF, or a host without the platform's PDF engine: the pages are listed
            // without images.
            Log.w(TAG, "Cannot render the pages", ex);
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The print settings end with OK once the task is made; the source screen then closes too.
        if (requestCode == REQUEST_PRINT_SETTING && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        CallUtils.cancel(downloadTask);
        if (renderer != null) {
            renderer.close();
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ex) {
                Log.w(TAG, "Cannot close the document", ex);
            }
        }
        super.onDestroy();
    }

    private ExternalApiClient getExternalApiClient() {
        return ServiceLocator.getInstance().getService(ExternalApiClient.class);
    }

    private class PageAdapter extends RecyclerView.Adapter<PageViewHolder> {

        private final int count;

        private PageAdapter(int count) {
            this.count = count;
        }

        @NonNull
        @Override
        public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PageViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_document_page, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return count;
        }
    }

    private class PageViewHolder extends RecyclerView.ViewHolder {

        private final ImageView pageImageView;
        private final TextView pageNumberView;

        private PageViewHolder(View itemView) {
            super(itemView);
            pageImageView = itemView.findViewById(R.id.pageImageView);
            pageNumberView = itemView.findViewById(R.id.pageNumberView);
        }

        private void bind(int position) {
            pageNumberView.setText(getString(R.string.document_preview_page_number, position + 1));
            pageImageView.setImageBitmap(renderer != null ? renderPage(position) : null);
        }

        /**
         * Draws the page on white at the width of the list, keeping its proportions.
         */
        private Bitmap renderPage(int position) {
            try (PdfRenderer.Page page = renderer.openPage(position)) {
                int width = Math.max(recyclerView.getWidth(), getResources().getDisplayMetrics().widthPixels);
                int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                return bitmap;
            }
        }
    }
}
