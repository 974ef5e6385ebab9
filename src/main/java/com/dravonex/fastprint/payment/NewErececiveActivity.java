/*
 * Fills the receipt views from the Task in the launching Intent and from the current user in
 * DoubleA. Number, price and detail texts are built through string resources with format
 * arguments.
 */
package com.dravonex.fastprint.payment;

import android.os.Bundle;
import android.widget.TextView;

import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.activity.AbstractActivity;
import com.dravonex.fastprint.framework.utils.DateFormatUtils;
import com.dravonex.fastprint.models.data.printer.Printer;
import com.dravonex.fastprint.models.data.printer.Task;
import com.dravonex.fastprint.models.data.user.User;

/**
 * The e-receipt of the task in the extra "task": the job, where and how it was paid, and the
 * user's receipt address.
 */
public class NewErececiveActivity extends AbstractActivity {

    @Override
    protected String getScreenName() {
        return "ereceive";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_ereceive);
        setSupportActionBar(findViewById(R.id.toolbarView));

        // The launching Intent must carry the Task under the key "task". The user comes from
        // DoubleA, which holds the signed-in user.
        Task task = getIntent().getParcelableExtra("task");
        User user = DoubleA.getInstance().getUser();
        ((TextView) findViewById(R.id.receiptNumberView)).setText(getString(R.string.ereceive_number, task.getId()));
        ((TextView) findViewById(R.id.receiptDateView)).setText(DateFormatUtils.format(task.getCreatedAt()));
        ((TextView) findViewById(R.id.receiptNameView)).setText(user.getDisplayName());
        ((TextView) findViewById(R.id.receiptAddressView)).setText(user.getAddress());
        ((TextView) findViewById(R.id.receiptDocumentView)).setText(task.getOriFilename());
        // Only the exact value "mono" picks the mono label. Any other content type, null included,
        // shows the colour label.
        String type = "mono".equals(task.getContentType()) ? getString(R.string.e_receive_type_mono) : getString(R.string.e_receive_type_color);
        ((TextView) findViewById(R.id.receiptDetailView)).setText(getString(R.string.ereceive_detail, task.getNumberOfPages(), task.getCopies(), type));
        // When the task has no printer, the printer view keeps whatever text the layout gives it.
        Printer printer = task.getPrinter();
        if (printer != null) {
            ((TextView) findViewById(R.id.receiptPrinterView)).setText(printer.getName() + " (" + printer.getLocationId() + ")");
        }
        ((TextView) findViewById(R.id.receiptPaymentView)).setText(task.getPaymentName());
        ((TextView) findViewById(R.id.receiptAmountView)).setText(getString(R.string.common_price_format, task.getPayAmount()));
    }
}
