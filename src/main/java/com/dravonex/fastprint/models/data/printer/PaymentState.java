/*
 * String constants for the created, paying and paid payment states; the class cannot be
 * instantiated.
 */
package com.dravonex.fastprint.models.data.printer;

public class PaymentState {
    public static final String STATE_CREATED = "created";
    public static final String STATE_PAYING = "paying";
    public static final String STATE_PAID = "paid";

    private PaymentState() {
    }
}
