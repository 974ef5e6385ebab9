package com.dravonex.fastprint.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.activity.AbstractActivity;
import com.dravonex.fastprint.framework.preference.UserPreference;

import org.apache.commons.lang3.StringUtils;

/**
 * Chooses the address printed on e-receipts: one of the addresses saved before, or a new one,
 * which is saved too. The chosen one becomes the default address that DoubleA.getUser() reads,
 * and the screen closes with RESULT_OK.
 */
public class EreceiveAddressSelectionActivity extends AbstractActivity {

    private UserPreference userPreference;
    private EditText addressEditText;

    public static Intent create(Context context) {
        return new Intent(context, EreceiveAddressSelectionActivity.class);
    }

    @Override
    protected String getScreenName() {
        return "ereceive_address";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ereceive_address_selection);
        setSupportActionBar(findViewById(R.id.toolbarView));

        userPreference = new UserPreference(this);
        addressEditText = findViewById(R.id.addressEditText);
        ListView addressListView = findViewById(R.id.addressListView);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, userPreference.getAddressList());
        addressListView.setAdapter(adapter);
        addressListView.setOnItemClickListener((parent, view, position, id) -> select(adapter.getItem(position)));
        findViewById(R.id.saveAddressView).setOnClickListener(new OnSaveAddressClickListener());
    }

    private class OnSaveAddressClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            getTracker().trackEvent("ui_action", "click", "save_ereceive_address_button");
            String address = addressEditText.getText().toString().trim();
            if (StringUtils.isEmpty(address)) {
                addressEditText.setError(getString(R.string.ereceive_address_required));
                return;
            }
            // The saved list keeps at most 3 addresses; a new one beyond that is still used.
            userPreference.addAddress(address);
            select(address);
        }
    }

    private void select(String address) {
        userPreference.setDefaultAddress(address);
        setResult(RESULT_OK);
        finish();
    }
}
