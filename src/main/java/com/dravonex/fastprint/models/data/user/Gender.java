package com.dravonex.fastprint.models.data.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The user's gender. The server sends and takes it as a number (the "gender" field of the user
 * and of the sign-up and profile forms): 0 male, 1 female, 2 not specified. Gson reads the number
 * through the SerializedName of each constant.
 */
public enum Gender implements Parcelable {
    @SerializedName("0")
    MALE(0, "Male"),
    @SerializedName("1")
    FEMALE(1, "Female"),
    @SerializedName("2")
    NOT_SPECIFIED(2, "Not specified");

    private final int value;
    private final String name;

    Gender(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * The number the server uses for this gender.
     */
    public int getValue() {
        return value;
    }

    /**
     * Display name.
     */
    public String getName() {
        return name;
    }

    /**
     * The gender for a server number, or null for an unknown one.
     */
    private static Gender fromValue(int value) {
        for (Gender gender : values()) {
            if (gender.value == value) {
                return gender;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }

    public static final Creator<Gender> CREATOR = new Creator<Gender>() {
        @Override
        public Gender createFromParcel(Parcel source) {
            return fromValue(source.readInt());
        }

        @Override
        public Gender[] newArray(int size) {
            return new Gender[size];
        }
    };
}
