package com.dravonex.fastprint.dashboard;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.activity.AbstractActivity;
import com.dravonex.fastprint.models.data.user.User;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

/**
 * Shows the signed-in user's QR code, which holds the user's id, with the user's name under it.
 * Started from the settings tab with no extras.
 */
public class MyQRCodeActivity extends AbstractActivity {

    private static final int QR_CODE_SIZE = 512;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qr_code);

        Toolbar toolbarView = findViewById(R.id.toolbarView);
        setSupportActionBar(toolbarView);

        ImageView qrCodeView = findViewById(R.id.qrCodeView);
        TextView userNameView = findViewById(R.id.userNameView);

        User user = DoubleA.getInstance().getUser();
        // Without a signed-in user there is nothing to encode and the screen closes.
        if (user == null || user.getId() == null) {
            finish();
            return;
        }

        userNameView.setText(user.getDisplayName());
        try {
            Bitmap bitmap = new BarcodeEncoder().encodeBitmap(user.getId(), BarcodeFormat.QR_CODE, QR_CODE_SIZE, QR_CODE_SIZE);
            qrCodeView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            showMessage(e.getLocalizedMessage());
        }
    }

    @Override
    protected String getScreenName() {
        return "myQRCode";
    }
}
