package com.dravonex.fastprint.models.data.credit;

import java.util.Date;

/**
 * One line of the credit history: who sent the credit, how much and when.
 */
public class Credit {
    private String id;
    private String senderName;
    private float credit;
    private Date createdAt;

    public String getId() {
        return id;
    }

    public String getSenderName() {
        return senderName;
    }

    public float getCredit() {
        return credit;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
