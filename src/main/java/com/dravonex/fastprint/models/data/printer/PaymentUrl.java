/*
 * Parcelable holding two payment URL strings, web and app, that Android can pass between
 * components. Both strings are written and read in the same order, web first.
 */
package com.dravonex.fastprint.models.data.printer;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentUrl implements Parcelable {
    private String web;
    private String app;

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }


    public PaymentUrl() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Either string may be null; writeString and readString carry null through.
        dest.writeString(this.web);
        dest.writeString(this.app);
    }

    /**
     * Reads web then app to match the write order; swapping one side would exchange the two URLs.
     */
    protected PaymentUrl(Parcel in) {
        this.web = in.readString();
        this.app = in.readString();
    }

    /**
     * Lets Parcel rebuild PaymentUrl objects and arrays of them.
     */
    public static final Parcelable.Creator<PaymentUrl> CREATOR = new Parcelable.Creator<PaymentUrl>() {
        @Override
        public PaymentUrl createFromParcel(Parcel source) {
            return new PaymentUrl(source);
        }

        @Override
        public PaymentUrl[] newArray(int size) {
            return new PaymentUrl[size];
        }
    };
}
