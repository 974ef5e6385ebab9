/*
 * Parcelable pair of an estimated time and a queue count, passed between Android components.
 * writeToParcel and the Parcel constructor move the two fields in the same fixed order, queue
 * first and then the time as a long.
 */
package com.dravonex.fastprint.models.data.printer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class EstimateTime implements Parcelable {

    private Date estimateTime;
    private int queue;

    public EstimateTime() {
    }

    public Date getEstimateTime() {
        return estimateTime;
    }

    public void setEstimateTime(Date estimateTime) {
        this.estimateTime = estimateTime;
    }

    public int getQueue() {
        return queue;
    }

    public void setQueue(int queue) {
        this.queue = queue;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.queue);
        // -1 marks a null date, and the reader turns -1 back into null.
        dest.writeLong(this.estimateTime != null ? this.estimateTime.getTime() : -1);
    }

    /**
     * Reads in the same order writeToParcel wrote, int then long; changing one order without the
     * other corrupts both fields.
     */
    protected EstimateTime(Parcel in) {
        this.queue = in.readInt();
        long tmpEstimateTime = in.readLong();
        this.estimateTime = tmpEstimateTime == -1 ? null : new Date(tmpEstimateTime);
    }

    /**
     * Lets Parcel rebuild EstimateTime instances and arrays of them.
     */
    public static final Parcelable.Creator<EstimateTime> CREATOR = new Parcelable.Creator<EstimateTime>() {
        @Override
        public EstimateTime createFromParcel(Parcel source) {
            return new EstimateTime(source);
        }

        @Override
        public EstimateTime[] newArray(int size) {
            return new EstimateTime[size];
        }
    };
}
