/*
 * Holds a user's profile and account figures (identity, contact details, point, credit and wallet
 * balances, invite data, redeem terms, and terms and consent versions), with the admin flag mapped
 * to a JSON key for Gson, and passes it between Android components as a Parcelable. Apart from the
 * parcel code and getBirthDateString, members only store and return fields. The Parcel constructor
 * and writeToParcel must list the fields in the same order, which differs from the declaration
 * order, and CREATOR rebuilds the object through that constructor.
 */
package com.dravonex.fastprint.models.data.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class User implements Parcelable {
    private String id;
    private String email;
    private String priceString;
    private String displayName;
    private float point;
    private float credit;
    private String profilePictureURL;
    private String inviteCode;
    private int inviteCount;

    /**
     * Gson maps this field to the JSON key isAdmin; without the annotation it would use the key
     * admin.
     */
    @SerializedName("isAdmin")
    private boolean admin;
    private boolean verified;
    /**
     * Both dates are parcelled as epoch milliseconds, with -1 standing for null.
     */
    private Date updatedAt;
    private Date createdAt;
    private String phoneNumber;
    private String birthDate;
    /**
     * Written with writeParcelable, so Gender must itself be Parcelable; a null gender survives
     * the round trip as null.
     */
    private Gender gender;
    private String address;
    private int inviteCredit;
    private String redeemTerm;
    private String redeemTermEN;
    private String redeemTermTH;
    private int consentVersion;
    private int termsVersion;
    private float walletCredit;

    public String getInviteCode() {
        return inviteCode;
    }

    public int getInviteCount() {
        return inviteCount;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setInviteCount(int inviteCount) {
        this.inviteCount = inviteCount;
    }

    public User() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public float getPoint() {
        return point;
    }

    public void setPoint(float point) {
        this.point = point;
    }

    public float getCredit() {
        return credit;
    }

    public void setCredit(float credit) {
        this.credit = credit;
    }

    public String getProfilePictureURL() {
        return profilePictureURL;
    }

    public void setProfilePictureURL(String profilePictureURL) {
        this.profilePictureURL = profilePictureURL;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPriceString() {
        return priceString;
    }

    public void setPriceString(String priceString) {
        this.priceString = priceString;
    }

    public int getInviteCredit() {
        return inviteCredit;
    }

    public void setInviteCredit(int inviteCredit) {
        this.inviteCredit = inviteCredit;
    }

    /**
     * The three redeem term fields are stored independently; no getter chooses between redeemTerm,
     * redeemTermEN and redeemTermTH.
     */
    public String getRedeemTerm() {
        return redeemTerm;
    }

    public void setRedeemTermEN(String redeemTermEN) {
        this.redeemTermEN = redeemTermEN;
    }

    public void setRedeemTermTH(String redeemTermTH) {
        this.redeemTermTH = redeemTermTH;
    }

    public String getRedeemTermEN() {
        return redeemTermEN;
    }

    public String getRedeemTermTH() {
        return redeemTermTH;
    }

    public void setRedeemTerm(String redeemTerm) {
        this.redeemTerm = redeemTerm;
    }

    public int getConsentVersion() {
        return consentVersion;
    }

    public void setConsentVersion(int consentVersion) {
        this.consentVersion = consentVersion;
    }

    public int getTermsVersion() {
        return termsVersion;
    }

    public void setTermsVersion(int termsVersion) {
        this.termsVersion = termsVersion;
    }

    public float getWalletCredit() {
        return walletCredit;
    }

    public void setWalletCredit(float walletCredit) {
        this.walletCredit = walletCredit;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them, which is not the declaration
     * order, and inviteCount comes last. A new field needs a read here and a write there at the
     * same position, or every later value is read from the wrong bytes.
     */
    protected User(Parcel in) {
        id = in.readString();
        email = in.readString();
        displayName = in.readString();
        point = in.readFloat();
        credit = in.readFloat();
        phoneNumber = in.readString();
        profilePictureURL = in.readString();
        admin = in.readByte() != 0;
        verified = in.readByte() != 0;
        // A stored -1 becomes null; any other value becomes a Date, so 0, for example, gives the
        // start of the epoch.
        long tmpUpdatedAt = in.readLong();
        updatedAt = tmpUpdatedAt == -1 ? null : new Date(tmpUpdatedAt);
        long tmpCreatedAt = in.readLong();
        createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
        birthDate = in.readString();
        // Passing Gender's class loader lets the parcel find the Gender class when unmarshalling.
        gender = in.readParcelable(Gender.class.getClassLoader());
        address = in.readString();
        inviteCode = in.readString();
        priceString = in.readString();
        redeemTerm = in.readString();
        redeemTermEN = in.readString();
        redeemTermTH = in.readString();
        inviteCredit = in.readInt();
        consentVersion = in.readInt();
        termsVersion = in.readInt();
        walletCredit = in.readFloat();
        inviteCount = in.readInt();
    }

    /**
     * Writes all 24 fields; the flags argument is used only for the nested gender parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(email);
        dest.writeString(displayName);
        dest.writeFloat(point);
        dest.writeFloat(credit);
        dest.writeString(phoneNumber);
        dest.writeString(profilePictureURL);
        // Each boolean is written as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte((byte) (admin ? 1 : 0));
        dest.writeByte((byte) (verified ? 1 : 0));
        // A null date is written as -1 so the reader can tell it apart from a real time.
        dest.writeLong(updatedAt != null ? updatedAt.getTime() : -1);
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1);
        dest.writeString(birthDate);
        dest.writeParcelable(gender, flags);
        dest.writeString(address);
        dest.writeString(inviteCode);
        dest.writeString(priceString);
        dest.writeString(redeemTerm);
        dest.writeString(redeemTermEN);
        dest.writeString(redeemTermTH);
        dest.writeInt(inviteCredit);
        dest.writeInt(consentVersion);
        dest.writeInt(termsVersion);
        dest.writeFloat(walletCredit);
        dest.writeInt(inviteCount);
    }

    /**
     * Returns 0 because no field carries a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this static field to rebuild a User from a Parcel and to create User arrays.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Returns the stored string unchanged when it is present, including an empty one, and "-" only
     * when birthDate is null.
     */
    public String getBirthDateString() {
        if (birthDate != null) {
            return birthDate;
        } else {
            return "-";
        }
    }
}
