/*
 * Static helper that builds a NotificationChannel by passing an id, name and importance straight
 * to its constructor.
 */
package com.dravonex.fastprint.firebase;

import android.app.NotificationChannel;

public abstract class NotificationChannelFactory {

    public static NotificationChannel create(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

}
