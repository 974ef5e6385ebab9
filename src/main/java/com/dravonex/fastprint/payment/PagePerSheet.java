package com.dravonex.fastprint.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How many document pages are printed on one sheet. The page-per-sheet screen returns it under
 * "extra-page" and the print settings read it back with getParcelableExtra, so it is Parcelable
 * and deliberately not Serializable (an enum would be both, and putExtra would then store it as
 * Serializable). A parcelled value comes back as the matching constant.
 */
public final class PagePerSheet implements Parcelable {

    public static final PagePerSheet PAGE_1 = new PagePerSheet(1);
    public static final PagePerSheet PAGE_2 = new PagePerSheet(2);
    public static final PagePerSheet PAGE_3 = new PagePerSheet(3);
    public static final PagePerSheet PAGE_4 = new PagePerSheet(4);
    public static final PagePerSheet PAGE_6 = new PagePerSheet(6);
    public static final PagePerSheet PAGE_9 = new PagePerSheet(9);

    private static final PagePerSheet[] VALUES = {PAGE_1, PAGE_2, PAGE_3, PAGE_4, PAGE_6, PAGE_9};

    private final int value;

    private PagePerSheet(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value gives PAGE_1.
     */
    private static PagePerSheet of(int value) {
        for (PagePerSheet pagePerSheet : VALUES) {
            if (pagePerSheet.value == value) {
                return pagePerSheet;
            }
        }
        return PAGE_1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(value);
    }

    public static final Creator<PagePerSheet> CREATOR = new Creator<PagePerSheet>() {
        @Override
        public PagePerSheet createFromParcel(Parcel in) {
            return of(in.readInt());
        }

        @Override
        public PagePerSheet[] newArray(int size) {
            return new PagePerSheet[size];
        }
    };
}
