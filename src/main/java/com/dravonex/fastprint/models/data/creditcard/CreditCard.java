package com.dravonex.fastprint.models.data.creditcard;

/**
 * A saved payment card. digits is the masked number shown to the user and brand the card network
 * name ("Visa", "MasterCard", ...).
 */
public class CreditCard {
    private String id;
    private String digits;
    private String brand;

    public String getId() {
        return id;
    }

    public String getDigits() {
        return digits;
    }

    public String getBrand() {
        return brand;
    }
}
