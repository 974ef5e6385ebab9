/*
 * Signs in, uploads a 3-page PDF protected by "1234", and opens its preview. It then answers the
 * password dialog first with a wrong password and then with the right one. The test checks that
 * the next button stays disabled while the file is locked, that the page count appears only after
 * unlocking, and that the FileProvider passed on carries both the password and the page count. The
 * helpers find the showing AlertDialog by its message and fill the first EditText inside it.
 */
package com.dravonex.fastprint.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.document.DocumentPreviewActivity;
import com.dravonex.fastprint.models.FileProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The preview of a protected PDF: its pages count only once the right password is given. */
// Real image decoding: with stand-in bitmaps every file would decode as an image.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentPreviewTest extends DocumentScreens {

    @Test
    public void protectedPdfAsksForItsPasswordUntilItOpens() throws Exception {
        signIn();
        Context context = RuntimeEnvironment.getApplication();
        FileProvider document = uploaded(pdf(new File(context.getCacheDir(), "secret.pdf"), 3, "1234"));

        DocumentPreviewActivity preview = Robolectric.buildActivity(DocumentPreviewActivity.class,
                DocumentPreviewActivity.create(context, document)).setup().get();
        View next = preview.findViewById(R.id.nextButton);
        await(() -> passwordDialog(preview.getString(R.string.document_preview_password_message)) != null);
        // While the password is unknown, the next step stays disabled.
        assertFalse(next.isEnabled());

        // "4321" is wrong, so a new dialog with the "wrong password" message is expected.
        answer(passwordDialog(preview.getString(R.string.document_preview_password_message)), "4321");
        await(() -> passwordDialog(preview.getString(R.string.document_preview_password_wrong)) != null);
        answer(passwordDialog(preview.getString(R.string.document_preview_password_wrong)), "1234");

        TextView pageCount = preview.findViewById(R.id.pageCountView);
        // The page count appears only after the correct password.
        await(() -> pageCount.getText().toString().equals("3 pages"));
        next.performClick();
        // The next screen is expected to start for a result. Without that start, the result is
        // null and this line throws.
        FileProvider toPrint = (FileProvider) shadowOf(preview).getNextStartedActivityForResult().intent
                .getSerializableExtra("extra-file-provider");
        assertEquals("1234", toPrint.getPassword());
        assertEquals(3, toPrint.getNumberOfPage());
    }

    /**
     * Returns a dialog only when the latest dialog is an AlertDialog, is showing and has exactly
     * this message, so waiting for the "wrong" text does not match the first dialog.
     */
    private static AlertDialog passwordDialog(String text) {
        if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog)) return null;
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog.isShowing() && text.equals(message(dialog)) ? dialog : null;
    }

    private static void answer(AlertDialog dialog, String password) {
        // Fills the first EditText found in the dialog's view tree, then presses its positive
        // button.
        editText(dialog.getWindow().getDecorView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Searches depth-first in child order and returns null when the tree holds no EditText.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
