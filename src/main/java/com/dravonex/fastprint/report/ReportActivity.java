/*
 * Collects a description and up to MAX_PHOTOS picked images for the Task passed under "task", then
 * sends them with getApiClient().sendReport. Matisse picks the photos, and onActivityResult
 * replaces the list with each new pick. Each submit tap reads the photos into multipart parts,
 * passes any earlier report call to CallUtils.cancel and enqueues a new one. On success the screen
 * shows the server's message in a toast, sets RESULT_OK and finishes.
 */
package com.dravonex.fastprint.report;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.activity.AbstractProgressActivity;
import com.dravonex.fastprint.framework.task.ProgressCallback;
import com.dravonex.fastprint.framework.utils.CallUtils;
import com.dravonex.fastprint.models.data.Status;
import com.dravonex.fastprint.models.data.printer.Task;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Okio;
import retrofit2.Call;

/**
 * Reports a problem with a print job (extra "task"): a description and up to 3 photos, sent with
 * sendReport. The screen closes once the server has taken the report.
 */
public class ReportActivity extends AbstractProgressActivity {
    private static final String EXTRA_TASK = "task";
    /**
     * Identifies the Matisse result in onActivityResult.
     */
    private static final int REQUEST_PHOTOS = 100;
    /**
     * Limits the picker, and also trims the list that comes back.
     */
    private static final int MAX_PHOTOS = 3;

    private Task task;
    private EditText descriptionEditText;
    private TextView photoCountTextView;
    /**
     * The list is replaced on each successful pick and never appended to, so the last pick is what
     * gets sent.
     */
    private final List<Uri> photos = new ArrayList<>();

    private Call reportTask;

    public static Intent create(Context context, Task task) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra(EXTRA_TASK, task);
        return intent;
    }

    @Override
    protected String getScreenName() {
        return "report";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbarView));

        task = getIntent().getParcelableExtra(EXTRA_TASK);
        ((TextView) findViewById(R.id.reportTaskView)).setText(task.getOriFilename());
        descriptionEditText = findViewById(R.id.descriptionEditText);
        photoCountTextView = findViewById(R.id.photoCountTextView);
        findViewById(R.id.addPhotoView).setOnClickListener(v -> Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(MAX_PHOTOS)
                .imageEngine(new GlideEngine())
                .forResult(REQUEST_PHOTOS));
        findViewById(R.id.submitView).setOnClickListener(new OnSubmitClickListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result for another request, leaves the earlier photos and the
        // count unchanged.
        if (requestCode == REQUEST_PHOTOS && resultCode == RESULT_OK) {
            photos.clear();
            photos.addAll(Matisse.obtainResult(data));
            // Keeps the first three entries; a list of 5 URIs loses its last two.
            while (photos.size() > MAX_PHOTOS) {
                photos.remove(photos.size() - 1);
            }
            photoCountTextView.setText(getString(R.string.report_photo_count, photos.size()));
        }
    }

    private class OnSubmitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            getTracker().trackEvent("ui_action", "click", "send_report_button");
            sendReport();
        }
    }

    private void sendReport() {
        // Each photo is read whole into memory and sent as a part named "file". Its file name is
        // photo, then its 1-based index in the list, then .jpg, so index 0 gives photo1.jpg. A
        // skipped photo leaves a gap: if photo 2 is skipped, photos 1 and 3 give photo1.jpg and
        // photo3.jpg.
        List<MultipartBody.Part> files = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            Uri uri = photos.get(i);
            // A photo that can no longer be read is left out of the report.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                String type = getContentResolver().getType(uri);
                // The MIME type comes from the content resolver and falls back to image/jpeg when
                // the resolver reports none.
                RequestBody body = RequestBody.create(Okio.buffer(Okio.source(in)).readByteArray(), MediaType.parse(type != null ? type : "image/jpeg"));
                files.add(MultipartBody.Part.createFormData("file", "photo" + (i + 1) + ".jpg", body));
            } catch (IOException | RuntimeException ignored) {
            }
        }
        CallUtils.cancel(reportTask);
        // The description is sent exactly as typed, including empty text.
        reportTask = getApiClient().sendReport(task.getId(), descriptionEditText.getText().toString(), files);
        reportTask.enqueue(new ProgressCallback<Status>(getContext(), this) {
            @Override
            public void onSuccess(Status status) {
                Toast.makeText(ReportActivity.this, status.getMessage(), Toast.LENGTH_SHORT).show();
                // RESULT_OK tells the caller that the report was taken, and the screen then
                // closes.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A report still pending when the screen goes away is passed to CallUtils.cancel.
        CallUtils.cancel(reportTask);
        super.onDestroy();
    }
}
