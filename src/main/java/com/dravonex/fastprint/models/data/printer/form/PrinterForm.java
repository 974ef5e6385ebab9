/*
 * Holds the options for one print job (selected pages, content type, file names, printer, paper
 * size, password, pages per sheet, copies, page count, duplex and upside-down flags) and passes
 * them between Android components as a Parcelable. Setters store values as given, except
 * setContentType, which accepts only the two mode constants. validate checks only that a printer
 * is set. writeToParcel and the Parcel constructor handle the fields in one fixed order, and
 * CREATOR rebuilds the form through that constructor.
 */
package com.dravonex.fastprint.models.data.printer.form;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravonex.fastprint.framework.exception.ValidateException;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class PrinterForm implements Parcelable {
    /**
     * These are the only two values setContentType accepts; getContentType returns one of them, or
     * null if it was never set.
     */
    public static final String COLOR = "color";
    public static final String BLACK_AND_WHITE = "mono";

    /**
     * Stays null until getPage or setPage is called, and it is parcelled as a Serializable, which
     * is why the field is typed HashSet.
     */
    private HashSet<String> page;
    private String contentType;
    private String oriFileName;
    private String fileName;
    private String printerId;
    private int paperSize;
    private String password;
    private String pagePerSheet;
    private int copies;
    private int numberOfPage;
    private boolean duplex;
    private boolean upSideDown;

    public int getNumberOfPage() {
        return numberOfPage;
    }

    public void setNumberOfPage(int numberOfPage) {
        this.numberOfPage = numberOfPage;
    }

    public PrinterForm() {
    }

    /**
     * Creates the set on the first call, so callers can add pages to the returned set without a
     * null check; a null passed to setPage is replaced here on the next call.
     */
    public Set<String> getPage() {
        if (page == null) {
            page = new HashSet<>();
        }
        return page;
    }

    public void setPage(HashSet<String> page) {
        this.page = page;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        // StringUtils.isNotEmpty rejects null and empty strings before equals runs. Any other
        // value, such as "Mono" with a capital, also throws, and the previous value is kept.
        if (StringUtils.isNotEmpty(contentType) && (contentType.equals(BLACK_AND_WHITE) || contentType.equals(COLOR))) {
            this.contentType = contentType;
        } else {
            throw new IllegalArgumentException("Content type should be blackAndWhite or color");
        }
    }

    public int getCopies() {
        return copies;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public String getOriFileName() {
        return oriFileName;
    }

    public void setOriFileName(String oriFileName) {
        this.oriFileName = oriFileName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPrinterId() {
        return printerId;
    }

    public void setPrinterId(String printerId) {
        this.printerId = printerId;
    }

    /**
     * Only printerId is checked: null or empty throws ValidateException, while a blank string such
     * as " " passes.
     */
    public void validate() throws ValidateException {
        if (StringUtils.isEmpty(printerId)) {
            throw new ValidateException("Please choose printer.");
        }
    }

    public int getPaperSize() {
        return paperSize;
    }

    public void setPaperSize(int paperSize) {
        this.paperSize = paperSize;
    }

    public boolean isDuplex() {
        return duplex;
    }

    public void setDuplex(boolean duplex) {
        this.duplex = duplex;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPagePerSheet() {
        return pagePerSheet;
    }

    public void setPagePerSheet(String pagePerSheet) {
        this.pagePerSheet = pagePerSheet;
    }

    public boolean isUpSideDown() {
        return upSideDown;
    }

    public void setUpSideDown(boolean upSideDown) {
        this.upSideDown = upSideDown;
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding or moving a field on only one side
     * makes every later read take the wrong bytes. A null page set that was written comes back as
     * null here.
     */
    protected PrinterForm(Parcel in) {
        page = (HashSet<String>) in.readSerializable();
        contentType = in.readString();
        oriFileName = in.readString();
        fileName = in.readString();
        printerId = in.readString();
        paperSize = in.readInt();
        password = in.readString();
        pagePerSheet = in.readString();
        copies = in.readInt();
        numberOfPage = in.readInt();
        // Booleans travel as one byte each, written as 1 or 0, and any non-zero byte reads back as
        // true.
        duplex = in.readByte() != 0;
        upSideDown = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(page);
        dest.writeString(contentType);
        dest.writeString(oriFileName);
        dest.writeString(fileName);
        dest.writeString(printerId);
        dest.writeInt(paperSize);
        dest.writeString(password);
        dest.writeString(pagePerSheet);
        dest.writeInt(copies);
        dest.writeInt(numberOfPage);
        dest.writeByte((byte) (duplex ? 1 : 0));
        dest.writeByte((byte) (upSideDown ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this static field to rebuild a PrinterForm from a Parcel and to create typed
     * arrays of it.
     */
    public static final Creator<PrinterForm> CREATOR = new Creator<PrinterForm>() {
        @Override
        public PrinterForm createFromParcel(Parcel in) {
            return new PrinterForm(in);
        }

        @Override
        public PrinterForm[] newArray(int size) {
            return new PrinterForm[size];
        }
    };
}
