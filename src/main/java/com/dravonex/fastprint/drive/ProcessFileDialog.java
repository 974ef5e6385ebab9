/*
 * Uploads one file or a list of files, taken from the serialized FileProvider argument, as a
 * multipart POST to the converts/upload endpoint while a progress dialog shows, and reports the
 * outcome through OnConvertFileSuccess. onActivityCreated reads the argument, images are
 * normalized, each file is checked against a 50 MB limit, and a ConvertFileTask runs the call off
 * the main thread. The task stores the parsed response on the FileProvider and the dialog
 * dismisses itself; onDismiss then cancels the task and calls onConvertSuccess only when the
 * success flag was set. The listener must be set before showing, because the size check calls
 * onFileExceed on it directly.
 */
package com.dravonex.fastprint.drive;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.ioc.ServiceLocator;
import com.dravonex.fastprint.framework.utils.AsyncTaskUtils;
import com.dravonex.fastprint.framework.utils.BitmapUtils;
import com.dravonex.fastprint.framework.utils.NameUtils;
import com.dravonex.fastprint.framework.utils.ThreadUtils;
import com.dravonex.fastprint.models.ConvertsUploadResponse;
import com.dravonex.fastprint.models.FileProvider;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ProcessFileDialog extends DialogFragment implements DialogInterface.OnDismissListener {


    private FileProvider fileProvider;
    private OnConvertFileSuccess onConvertFileSuccess;
    /**
     * Null until an upload starts; cancelled through AsyncTaskUtils in both onDismiss and
     * onDestroyView.
     */
    private ConvertFileTask convertFileTask;

    /**
     * Set only in fillFileDataAndFinish when a response was parsed, and read by onDismiss to
     * decide whether to report success.
     */
    private boolean success;

    /**
     * The provider is stored under "extra-file-provider", the same key extractExtra reads, so it
     * is restored with the fragment's arguments.
     */
    public static ProcessFileDialog newInstance(FileProvider file) {
        ProcessFileDialog f = new ProcessFileDialog();
        Bundle args = new Bundle();
        args.putSerializable("extra-file-provider", file);
        f.setArguments(args);
        return f;
    }

    private View createView() {
        return LayoutInflater.from(getContext())
                .inflate(R.layout.view_dialog_process_file, null, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
        builder.setMessage(getString(R.string.processing_file));
        builder.setOnDismissListener(this);
        // Together with setCanceledOnTouchOutside(false), neither back nor an outside tap closes
        // the dialog, so only the code paths below dismiss it.
        builder.setCancelable(false);
        builder.setView(createView());
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public void setOnConvertFileSuccess(OnConvertFileSuccess onConvertFileSuccess) {
        this.onConvertFileSuccess = onConvertFileSuccess;
    }

    /**
     * commitAllowingStateLoss lets the dialog be added after the host has saved its state; if the
     * transaction still throws IllegalStateException, it is logged and the dialog is not shown.
     */
    @Override
    public void show(@NonNull FragmentManager fragmentManager, @Nullable String tag) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException ex) {
            Log.d("#####", "Exception", ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        extractExtra();
        if (fileProvider == null) {
            dismiss();
            return;
        }

        // A non-null file list selects the multi-file upload; otherwise the single file from
        // getFile is used.
        if (fileProvider.getFileList() != null) {
            convertFiles();
        } else {
            convertFile();
        }
    }

    /**
     * Runs on every dismissal, including the size-limit and failed-response paths; since success
     * stays false there, onConvertSuccess fires only after a parsed response.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        AsyncTaskUtils.cancel(convertFileTask);
        if (onConvertFileSuccess != null && success) {
            onConvertFileSuccess.onConvertSuccess(fileProvider);
        }
    }

    private void extractExtra() {
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            fileProvider = (FileProvider) arguments.getSerializable("extra-file-provider");
        }

        if (fileProvider == null) {
            Toast.makeText(getContext(), "Cannot open this file.", Toast.LENGTH_SHORT).show();
            getDialog().dismiss();
        }
    }

    /**
     * Called from onPostExecute on the main thread; a null response, which covers every failure in
     * doInBackground, shows a toast but still dismisses.
     */
    private void fillFileDataAndFinish() {
        if (fileProvider.getConvertsUploadResponse() != null) {
            Log.d("Dismiss dialog ", "dismiss");
            success = true;
        } else {
            Toast.makeText(getContext(), "Cannot open this file.", Toast.LENGTH_SHORT).show();
        }
        dismissDialogIfNeeded();
    }

    /**
     * When the dialog is not yet showing, the dismissal is retried through
     * ThreadUtils.runInUiThread with a delay of 1000, and getDialog is checked for null because
     * the fragment may be gone by then.
     */
    private void dismissDialogIfNeeded() {
        if (getDialog().isShowing()) {
            getDialog().dismiss();
        } else {
            ThreadUtils.runInUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getDialog() != null) {
                        getDialog().dismiss();
                    }
                }
            }, 1000);
        }
    }


    /**
     * Integer division truncates twice, so a file must reach 51 MiB to exceed: 53,000,000 bytes
     * gives 51,757 then 50, which is not over, while 53,477,376 bytes gives 51.
     */
    private boolean isFileExceedLimit(File file) {
        long length = file.length();
        return (length / 1024) / 1024 > 50;//kb - mb
    }

    /**
     * Returns null for a null file or one within the limit; callers only test the result for null.
     */
    private String getFileExceedMessage(File file) {
        if (file != null) {
            if (isFileExceedLimit(file)) {
                return getContext().getString(R.string.file_limit_exceed_message);
            }
        }
        return null;
    }

    /**
     * Images are replaced by the file BitmapUtils.normalizeImageForUri returns; other files pass
     * through unchanged.
     */
    private File processFile(File file) {

        if (BitmapUtils.isImage(file)) {
            Uri uri = Uri.fromFile(file);
            file = BitmapUtils.normalizeImageForUri(getContext(), uri);
        }

        return file;
    }

    private void convertFile() {

        File file = fileProvider.getFile();

        file = processFile(file);

        // The single-file path checks the size of the processed file, and when it is over the
        // limit checkFileExceedLimit has already dismissed and notified, so no request is made.
        if (!checkFileExceedLimit(file)) {
            Call call = getOkHttpClient().newCall(createConvertFileRequest(file));
            convertFileTask = new ConvertFileTask();
            convertFileTask.execute(call);
        }

    }

    /**
     * Stops at the first oversized file, checked before processing, and then sends nothing;
     * otherwise all processed files go in one request.
     */
    private void convertFiles() {
        List<File> fileList = new ArrayList<>();
        boolean isFileExeedLimit = false;
        for (File file : fileProvider.getFileList()) {
            isFileExeedLimit = checkFileExceedLimit(file);
            if (isFileExeedLimit) {
                break;
            }
            fileList.add(processFile(file));
        }
        if (!isFileExeedLimit) {
            Call call = getOkHttpClient().newCall(createConvertFilesRequest(fileList));
            convertFileTask = new ConvertFileTask();
            convertFileTask.execute(call);
        }
    }

    /**
     * Returns true when the file is over the limit, after dismissing the dialog (at once if
     * showing, else after the delayed retry) and calling onFileExceed in every branch.
     */
    private boolean checkFileExceedLimit(File file) {
        if (getFileExceedMessage(file) != null) {
            if (getDialog().isShowing()) {
                getDialog().dismiss();
                onConvertFileSuccess.onFileExceed(fileProvider);
            } else {
                ThreadUtils.runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getDialog() != null) {
                            getDialog().dismiss();
                            onConvertFileSuccess.onFileExceed(fileProvider);
                        } else {
                            onConvertFileSuccess.onFileExceed(fileProvider);
                        }
                    }
                }, 1000);
            }

            return true;
        } else {
            return false;
        }
    }

    private Request createConvertFileRequest(File file) {

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The part uses the field name "files" and the file's own name as the filename.
        builder.addFormDataPart("files", file.getName(), RequestBody.create(MediaType.parse(""), file));
        // The two string resources and the path are joined with no separator added, so the
        // resources must supply any slashes.
        return new Request.Builder()
                .post(builder.build())
                .url(getString(R.string.baseUrl) + getString(R.string.apiVersion) + "converts/upload")
                .build();

    }

    private Request createConvertFilesRequest(List<File> fileList) {

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // Every file is sent under the same "files" field, in list order.
        for (File file : fileList) {
            builder.addFormDataPart("files", file.getName(), RequestBody.create(MediaType.parse(""), file));
        }
        return new Request.Builder()
                .post(builder.build())
                .url(getString(R.string.baseUrl) + getString(R.string.apiVersion) + "converts/upload")
                .build();

    }

    /**
     * The client is taken from ServiceLocator on each call rather than held by the dialog.
     */
    private OkHttpClient getOkHttpClient() {
        return ServiceLocator.getInstance().getService(OkHttpClient.class);
    }

    /**
     * Cancelling here as well as in onDismiss covers the view being destroyed without a dismissal.
     */
    @Override
    public void onDestroyView() {
        AsyncTaskUtils.cancel(convertFileTask);
        super.onDestroyView();
    }

    /**
     * For a given upload, either onFileExceed is called or the upload runs; onConvertSuccess
     * follows only a parsed response.
     */
    public interface OnConvertFileSuccess {
        /***
         * Method called when convert the file success
         *
         * @param file the file that was converted
         */
        void onConvertSuccess(FileProvider file);

        void onFileExceed(FileProvider fileProvider);
    }


    /**
     * Only calls[0] is executed. The result is null on a non-2xx status, a missing body, a body
     * that is not the expected JSON or an IOException.
     */
    private class ConvertFileTask extends AsyncTask<Call, Void, ConvertsUploadResponse> {


        @Override
        protected ConvertsUploadResponse doInBackground(Call... calls) {

            try {
                File.createTempFile(NameUtils.generate(), ".pdf");
                // try-with-resources closes the response, and with it the body stream, after Gson
                // has read it as JSON through charStream.
                try (Response response = calls[0].execute()) {
                    if (response.isSuccessful()) {
                        Gson gson = new Gson();
                        if (response.body() != null) {
                            ConvertsUploadResponse convertsUploadResponse = gson.fromJson(response.body().charStream(), ConvertsUploadResponse.class);
                            Log.d("LOGGER ", "Finish convert file");
                            return convertsUploadResponse;
                        }
                    }
                }
                return null;
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
                return null;
            }

        }

        /**
         * Runs on the main thread and stores the response, which may be null, before
         * fillFileDataAndFinish reads it from the provider.
         */
        @Override
        protected void onPostExecute(ConvertsUploadResponse response) {
            fileProvider.setConvertsUploadResponse(response);
            fillFileDataAndFinish();
        }
    }

}
