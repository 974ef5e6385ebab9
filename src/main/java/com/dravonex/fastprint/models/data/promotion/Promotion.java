package com.dravonex.fastprint.models.data.promotion;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A promotion banner: its id and the URL of its image. Carried as a Parcelable in the banner list
 * handed to the full-screen viewer.
 */
public class Promotion implements Parcelable {
    private String id;
    private String image;

    public Promotion() {
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.image);
    }

    protected Promotion(Parcel in) {
        this.id = in.readString();
        this.image = in.readString();
    }

    public static final Creator<Promotion> CREATOR = new Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel source) {
            return new Promotion(source);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };
}
