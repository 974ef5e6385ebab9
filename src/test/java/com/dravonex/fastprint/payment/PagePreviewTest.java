/*
 * Opens the page preview for a task and checks the result once its PDF is downloaded. The counter
 * must read 1/4, the file name must show, the page list must hold four rows, and submit must open
 * payment for the same task. The @Config line replaces the platform PdfRenderer and its page with
 * ShadowPdfRenderer and its ShadowPage.
 */
package com.dravonex.fastprint.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.models.data.printer.Task;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** J26: the task's PDF is downloaded and its pages listed with the "1/n" counter; submit goes to payment. */
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class PagePreviewTest extends PrintJobScreens {

    @Test
    public void downloadedPagesAreShownAndSubmitOpensPayment() throws Exception {
        signIn(0);
        // The 1/4 counter and the four rows checked below match the 4 passed here.
        Task task = task(4, "mono", "P002");
        PagePreviewActivity preview = Robolectric.buildActivity(PagePreviewActivity.class,
                PagePreviewActivity.create(RuntimeEnvironment.getApplication(), task)).setup().get();

        // The counter stays empty until the pages are listed, so the test waits for its first
        // non-empty text.
        await(() -> !text(preview, R.id.numberOfPageView).isEmpty());
        assertEquals("1/4", text(preview, R.id.numberOfPageView));
        assertEquals(task.getFilename(), text(preview, R.id.documentNameView));
        assertEquals(4, rows(preview.findViewById(R.id.pdfView)).size());

        preview.findViewById(R.id.submitView).performClick();
        // Payment must receive the task under extra-task, and it is compared by id.
        Intent payment = shadowOf(preview).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(task.getId(), ((Task) payment.getParcelableExtra("extra-task")).getId());
    }
}
