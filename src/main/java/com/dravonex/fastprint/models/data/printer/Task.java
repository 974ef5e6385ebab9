/*
 * Record of one print task, holding the document, copies, pages, pricing, payment and printer
 * details along with timestamps. It travels between Android components as a Parcelable, so
 * writeToParcel and the Parcel constructor must list the fields in the same order with matching
 * types, and dates use -1 for null. Helper methods derive display values from the fields: the
 * gateway's display name, the text saying until when printing is allowed, whether printing is
 * still allowed now, and a prefixed QR payload.
 */
package com.dravonex.fastprint.models.data.printer;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.utils.DateFormatUtils;
import com.dravonex.fastprint.models.KBankInformation;
import com.dravonex.fastprint.models.data.user.User;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Task implements Parcelable {
    /**
     * Values that priceGroupType may hold, kept as constants for callers; Task itself never reads
     * them.
     */
    public static final String PRICE_GROUP_TYPE_PRINTER = "printer";
    public static final String PRICE_GROUP_TYPE_USER = "user";

    private String id;

    /**
     * amount, discountAmount and payAmount are separate floats; this class stores and parcels them
     * but does no arithmetic between them.
     */
    private float amount;
    private int copies;

    /**
     * The page selection strings and numberOfPages are stored and parcelled independently of each
     * other.
     */
    private List<String> pages;
    private int numberOfPages;

    /**
     * Two name fields at different parcel positions: oriFilename comes early, and filename comes
     * after omiseAvailable.
     */
    private String oriFilename;
    private String filename;

    private String contentType;

    /**
     * Gives Gson the JSON key explicitly; the mapping stays the same even if the field is renamed.
     */
    @SerializedName("fileURL")
    private String fileURL;

    private String qrcode;
    private String state;

    /**
     * A null timestamp is parcelled as -1. A null canPrintAt means there is no print deadline, as
     * printAvailable shows.
     */
    private Date updatedAt;
    private Date createdAt;
    private Date canPrintAt;

    private String paymentGateway;

    private String amountString;

    private String printerLocationId;

    /**
     * Boxed so that a missing rating can be null; it is parcelled with writeValue to keep that
     * null.
     */
    private Integer rating;

    private boolean canReport;
    private User user;
    private Printer printer;
    private PaymentUrl paymentUrl;
    private EstimateTime estimateTime;
    private boolean omiseAvailable;

    private float discountAmount;
    private float payAmount;
    private boolean shouldShowPromoCode;
    private boolean duplex;

    /**
     * priceMono, priceColor, kbankInformation and priceGroupType have getters but no setters, so
     * they get their values only from the Parcel constructor or from reflection-based parsing such
     * as Gson.
     */
    private double priceMono;
    private double priceColor;
    private KBankInformation kbankInformation;

    private String priceGroupType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getOriFilename() {
        return oriFilename;
    }

    public void setOriFilename(String oriFilename) {
        this.oriFilename = oriFilename;
    }

    public int getCopies() {
        return copies;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public List<String> getPages() {
        return pages;
    }

    public void setPages(List<String> pages) {
        this.pages = pages;
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public void setNumberOfPages(int numberOfPages) {
        this.numberOfPages = numberOfPages;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getCanPrintAt() {
        return canPrintAt;
    }

    public void setCanPrintAt(Date canPrintAt) {
        this.canPrintAt = canPrintAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getPaymentGateway() {
        return paymentGateway;
    }

    public void setPaymentGateway(String paymentGateway) {
        this.paymentGateway = paymentGateway;
    }


    public PaymentUrl getPaymentUrl() {
        return paymentUrl;
    }

    public void setPaymentUrl(PaymentUrl paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    /**
     * Formats payAmount, not the amountString field, with Float.toString, so 25.5f gives "25.5"
     * and 30f gives "30.0".
     */
    public String getAmountString() {
        return Float.toString(payAmount);
    }

    public void setAmountString(String amountString) {
        this.amountString = amountString;
    }

    public boolean isOmiseAvailable() {
        return omiseAvailable;
    }

    public void setOmiseAvailable(boolean omiseAvailable) {
        this.omiseAvailable = omiseAvailable;
    }

    public boolean isShouldShowPromoCode() {
        return shouldShowPromoCode;
    }

    public void setShouldShowPromoCode(boolean shouldShowPromoCode) {
        this.shouldShowPromoCode = shouldShowPromoCode;
    }

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public String getPrinterLocationId() {
        return printerLocationId;
    }

    public void setPrinterLocationId(String printerLocationId) {
        this.printerLocationId = printerLocationId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }


    /**
     * Prefixes the QR string, so qrcode "ABC" gives "s3printing|ABC"; a null qrcode gives
     * "s3printing|null" through string concatenation.
     */
    public String generatePrintCode() {
        return "s3printing|" + qrcode;
    }

    public Printer getPrinter() {
        return printer;
    }

    public void setPrinter(Printer printer) {
        this.printer = printer;
    }

    public EstimateTime getEstimateTime() {
        return estimateTime;
    }

    public void setEstimateTime(EstimateTime estimateTime) {
        this.estimateTime = estimateTime;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public float getDiscountAmount() {
        return discountAmount;
    }

    public float getPayAmount() {
        return payAmount;
    }

    public void setDiscountAmount(float discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setPayAmount(float payAmount) {
        this.payAmount = payAmount;
    }

    public KBankInformation getKbankInformation() {
        return kbankInformation;
    }

    public double getPriceColor() {
        return priceColor;
    }

    public double getPriceMono() {
        return priceMono;
    }

    public String getPriceGroupType() {
        return priceGroupType;
    }

    public boolean isCanReport() {
        return canReport;
    }

    public void setCanReport(boolean canReport) {
        this.canReport = canReport;
    }

    public String getFileURL() {
        return fileURL;
    }

    public void setFileURL(String fileURL) {
        this.fileURL = fileURL;
    }

    public boolean isDuplex() {
        return duplex;
    }

    public void setDuplex(boolean duplex) {
        this.duplex = duplex;
    }

    public Task() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeFloat(this.amount);
        dest.writeInt(this.copies);
        dest.writeStringList(this.pages);
        dest.writeInt(this.numberOfPages);
        dest.writeString(this.oriFilename);
        dest.writeString(this.contentType);
        dest.writeString(this.qrcode);
        dest.writeString(this.state);
        dest.writeString(this.paymentGateway);
        dest.writeString(this.amountString);
        dest.writeString(this.printerLocationId);
        // writeValue tags the value's type, so a null rating survives and readValue restores it as
        // null.
        dest.writeValue(this.rating);
        // Nested parcelables are written with their class name, and readParcelable below needs
        // each class's loader to rebuild them.
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.printer, flags);
        dest.writeParcelable(this.paymentUrl, flags);
        // -1 stands in the parcel for a null date; the reader turns it back into null.
        dest.writeLong(this.updatedAt != null ? this.updatedAt.getTime() : -1);
        dest.writeLong(this.createdAt != null ? this.createdAt.getTime() : -1);
        dest.writeLong(this.canPrintAt != null ? this.canPrintAt.getTime() : -1);
        dest.writeParcelable(this.estimateTime, flags);
        // Booleans travel as a byte, 1 or 0; on reading, any non-zero byte becomes true.
        dest.writeByte(this.omiseAvailable ? (byte) 1 : (byte) 0);
        dest.writeString(this.filename);
        dest.writeFloat(this.discountAmount);
        dest.writeFloat(this.payAmount);
        dest.writeByte(this.shouldShowPromoCode ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.kbankInformation, flags);
        // Any field added here must also be read at the same point in Task(Parcel).
        dest.writeDouble(this.priceMono);
        dest.writeDouble(this.priceColor);
        dest.writeString(this.priceGroupType);
        dest.writeByte(this.canReport ? (byte) 1 : (byte) 0);
        dest.writeString(this.fileURL);
        dest.writeByte(this.duplex ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds a task by reading fields in exactly writeToParcel's order; fields with no setter,
     * such as priceMono and kbankInformation, get their values here.
     */
    protected Task(Parcel in) {
        this.id = in.readString();
        this.amount = in.readFloat();
        this.copies = in.readInt();
        // Rebuilds the list written by writeStringList; a list written as null reads back as null.
        this.pages = in.createStringArrayList();
        this.numberOfPages = in.readInt();
        this.oriFilename = in.readString();
        this.contentType = in.readString();
        this.qrcode = in.readString();
        this.state = in.readString();
        this.paymentGateway = in.readString();
        this.amountString = in.readString();
        this.printerLocationId = in.readString();
        // readValue returns Object, which is cast to Integer; a written null comes back as null.
        this.rating = (Integer) in.readValue(Integer.class.getClassLoader());
        this.user = in.readParcelable(User.class.getClassLoader());
        this.printer = in.readParcelable(Printer.class.getClassLoader());
        this.paymentUrl = in.readParcelable(PaymentUrl.class.getClassLoader());
        long tmpUpdatedAt = in.readLong();
        this.updatedAt = tmpUpdatedAt == -1 ? null : new Date(tmpUpdatedAt);
        long tmpCreatedAt = in.readLong();
        this.createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
        long tmpCanPrintAt = in.readLong();
        this.canPrintAt = tmpCanPrintAt == -1 ? null : new Date(tmpCanPrintAt);
        this.estimateTime = in.readParcelable(EstimateTime.class.getClassLoader());
        this.omiseAvailable = in.readByte() != 0;
        this.filename = in.readString();
        this.discountAmount = in.readFloat();
        this.payAmount = in.readFloat();
        this.shouldShowPromoCode = in.readByte() != 0;
        this.kbankInformation = in.readParcelable(KBankInformation.class.getClassLoader());
        priceMono = in.readDouble();
        priceColor = in.readDouble();
        priceGroupType = in.readString();
        this.canReport = in.readByte() != 0;
        this.fileURL = in.readString();
        this.duplex = in.readByte() != 0;
    }

    /**
     * Lets Parcel rebuild Task instances and arrays of them.
     */
    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel source) {
            return new Task(source);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

    /**
     * Switching directly on a null String would throw NullPointerException, so
     * StringUtils.defaultString first turns null into "", which matches no case and falls through.
     * Keys match case-sensitively, so "PromptPay" also gives "".
     */
    public String getPaymentName() {
        // Maps the gateway key to its display name. An unknown or missing key gives "".
        switch (StringUtils.defaultString(getPaymentGateway())) {
            case "promptpay":
                return "PromptPay";
            case "trueMoney":
                return "TrueMoney";
            case "line":
                return "Line Pay";
            case "omise":
                return "Credit & Debit card";
            case "kbank":
                return "KPlus";
            case "credit":
                return "Credit Fastprint";
            case "shopeepay":
                return "Shopeepay";
        }
        return "";
    }

    /**
     * Returns the localized "available until" text with canPrintAt formatted by
     * DateFormatUtils.formatDate, or null when there is no deadline, so callers must handle null.
     */
    public String canPrintUtilDate(Context context) {
        if (canPrintAt != null) {
            return context.getString(
                    R.string.history_print_available_until,
                    DateFormatUtils.formatDate(canPrintAt));
        }
        return null;
    }

    /**
     * A task without canPrintAt stays printable. Otherwise it is printable only while the deadline
     * is strictly later than now, so a deadline equal to the current millisecond gives false. The
     * result is a boxed Boolean but is never null.
     */
    public Boolean printAvailable() {
        if (canPrintAt == null) {
            return true;
        }
        // Calendar.getInstance().getTime().getTime() is the current epoch milliseconds, compared
        // directly with the deadline's milliseconds.
        return (canPrintAt.getTime() > Calendar.getInstance().getTime().getTime());
    }
}
