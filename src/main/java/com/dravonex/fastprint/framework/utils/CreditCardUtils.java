package com.dravonex.fastprint.framework.utils;

import com.dravonex.fastprint.R;

import java.util.Locale;

public final class CreditCardUtils {

    private CreditCardUtils() {
    }

    /**
     * Logo drawable for a card brand as the payment gateway names it (e.g. "Visa", "MasterCard"),
     * or -1 when the app has no logo for that brand.
     */
    public static int getCardResource(String brand) {
        if (brand == null) {
            return -1;
        }
        switch (brand.replace(" ", "").toLowerCase(Locale.US)) {
            case "visa":
                return R.drawable.ic_card_visa;
            case "mastercard":
                return R.drawable.ic_card_mastercard;
            case "jcb":
                return R.drawable.ic_card_jcb;
            case "americanexpress":
            case "amex":
                return R.drawable.ic_card_amex;
            default:
                return -1;
        }
    }
}
