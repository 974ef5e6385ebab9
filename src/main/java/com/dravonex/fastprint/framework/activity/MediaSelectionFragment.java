package com.dravonex.fastprint.framework.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.dravonex.fastprint.drive.BrowseStorageActivity;
import com.dravonex.fastprint.framework.fragment.AbstractFragment;
import com.dravonex.fastprint.framework.task.CopyFileToAppDirTask;
import com.dravonex.fastprint.models.DriveMenuItem;

import java.io.File;

import kotlin.Unit;

/**
 * Base of the screens that let the user pick a document to print. From Android 13 the app cannot
 * browse shared storage for documents, so the system document picker is used and the picked file
 * is copied into the app's own folder before it is handed to receiveDocumentFile. Older phones get
 * the app's storage browser, whose drive screens upload and preview the file themselves.
 */
public abstract class MediaSelectionFragment extends AbstractFragment {

    /**
     * Same code as the dashboard's document menu entry (DriveMenuItem.REQ_DOCUMENT).
     */
    private static final int REQUEST_DOCUMENT = DriveMenuItem.REQ_DOCUMENT;

    /**
     * Called with the copy of the document the user picked in the system picker.
     */
    protected abstract void receiveDocumentFile(File file);

    public void openDocument() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(intent, REQUEST_DOCUMENT);
        } else {
            startActivityForResult(new Intent(getContext(), BrowseStorageActivity.class), REQUEST_DOCUMENT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the system picker answers with a Uri; the storage browser ends with no data.
        if (requestCode == REQUEST_DOCUMENT && resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            copyDocument(data.getData());
        }
    }

    private void copyDocument(Uri uri) {
        new CopyFileToAppDirTask(requireContext(), file -> {
            // The task calls back only when the copy succeeded.
            receiveDocumentFile(file);
            return Unit.INSTANCE;
        }).execute(uri);
    }
}
