/*
 * Holds a printer's identity, status, coordinates, feature flags, image URLs and price group. Only
 * id and favorite have setters; every other field is set by Gson or by the Parcel constructor.
 * getDistance measures from a given Location to the stored latitude and longitude with
 * Location.distanceBetween. writeToParcel and the Parcel constructor share one fixed order of
 * thirteen values, so a field added to one must be added at the same position in the other.
 */
package com.dravonex.fastprint.models.data.printer;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A self-service printer, mapped from JSON by Gson and carried between screens as a Parcelable.
 * The parcel layout is defined by writeToParcel and must match the Parcel constructor.
 */
public class Printer implements Parcelable {
    private String id;
    private String name;
    private String locationId;
    private String status;
    private double latitude;
    private double longitude;
    private boolean favorite;
    private boolean haveParking;
    private boolean open24Hours;
    private boolean haveTopup;
    private List<String> imageURLs;
    private String priceGroupId;
    private boolean canNotChangeGroup;

    /**
     * Public no-argument constructor. Fields left unset keep their Java defaults: null, 0.0 or
     * false.
     */
    public Printer() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getLocationId() {
        return locationId;
    }

    /**
     * "Ready" when the printer can take a job.
     */
    public String getStatus() {
        return status;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isHaveParking() {
        return haveParking;
    }

    public boolean isOpen24Hours() {
        return open24Hours;
    }

    public boolean isHaveTopup() {
        return haveTopup;
    }

    public List<String> getImageURLs() {
        return imageURLs;
    }

    public String getPriceGroupId() {
        return priceGroupId;
    }

    public boolean isCanNotChangeGroup() {
        return canNotChangeGroup;
    }

    /**
     * Distance in metres from the given location to this printer.
     */
    public float getDistance(Location location) {
        // distanceBetween writes the distance into results[0]. A one-element array receives only
        // that value and no bearings.
        float[] results = new float[1];
        // The location argument must not be null. Equal coordinates give 0, and the result is a
        // float in metres.
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, results);
        return results[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.locationId);
        dest.writeString(this.status);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        // Each boolean is written as one byte, 1 for true and 0 for false. The constructor reads
        // it back as true for any non-zero byte.
        dest.writeByte(this.favorite ? (byte) 1 : (byte) 0);
        dest.writeByte(this.haveParking ? (byte) 1 : (byte) 0);
        dest.writeByte(this.open24Hours ? (byte) 1 : (byte) 0);
        dest.writeByte(this.haveTopup ? (byte) 1 : (byte) 0);
        // The list sits between the four flag bytes and priceGroupId. Moving it shifts every later
        // read.
        dest.writeStringList(this.imageURLs);
        dest.writeString(this.priceGroupId);
        // This is the last value written. Any new field appended after it must also be read after
        // canNotChangeGroup in the constructor.
        dest.writeByte(this.canNotChangeGroup ? (byte) 1 : (byte) 0);
    }

    /**
     * Mirror of writeToParcel. Each read must match the write at the same position.
     */
    protected Printer(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.locationId = in.readString();
        this.status = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.favorite = in.readByte() != 0;
        this.haveParking = in.readByte() != 0;
        this.open24Hours = in.readByte() != 0;
        this.haveTopup = in.readByte() != 0;
        // Pairs with writeStringList, so a null list is restored as null.
        this.imageURLs = in.createStringArrayList();
        this.priceGroupId = in.readString();
        this.canNotChangeGroup = in.readByte() != 0;
    }

    /**
     * Android looks this public static field up by name to rebuild a Printer from a parcel.
     */
    public static final Creator<Printer> CREATOR = new Creator<Printer>() {
        @Override
        public Printer createFromParcel(Parcel source) {
            return new Printer(source);
        }

        @Override
        public Printer[] newArray(int size) {
            return new Printer[size];
        }
    };
}
