/*
 * Holds the fields of a sign-up request, with setters for the typed values. validate checks them
 * in a fixed order and throws a ValidateException carrying the first failure's message. The form
 * is Parcelable, writing all eight fields in declaration order, so it crosses screens complete,
 * passwordAgain included. facebookId and lineId have getters but no setters in this class.
 */
package com.dravonex.fastprint.models.data.user.form;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravonex.fastprint.framework.exception.ValidateException;

import org.apache.commons.lang3.StringUtils;

/**
 * What the sign-up screen sends. A Facebook or LINE login that finds no account passes a form
 * prefilled with the name, email and social id. gender is the server number (2, not specified,
 * unless set).
 */
public class SignUpForm implements Parcelable {
    private String displayName;
    private String email;
    private String password;
    private String passwordAgain;
    private String birthDate;
    private String facebookId;
    private String lineId;
    /**
     * No setter exists for gender, so a form built with the no-argument constructor keeps 2 until
     * it is restored from a parcel.
     */
    private int gender = 2;

    public SignUpForm() {
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * passwordAgain has no getter. It is read only by validate and writeToParcel.
     */
    public void setPasswordAgain(String passwordAgain) {
        this.passwordAgain = passwordAgain;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getLineId() {
        return lineId;
    }

    public int getGender() {
        return gender;
    }

    /**
     * Checks the fields the user types. The email format is checked by the screen itself.
     */
    public void validate() throws ValidateException {
        // Name and email use isBlank, so whitespace-only values are rejected. The password uses
        // isEmpty, so a password of spaces passes.
        if (StringUtils.isBlank(displayName)) {
            throw new ValidateException("Please fill out your name.");
        }
        if (StringUtils.isBlank(email)) {
            throw new ValidateException("Please fill out your email.");
        }
        if (StringUtils.isEmpty(password)) {
            throw new ValidateException("Please fill out your password.");
        }
        // password is non-null here because the check above rejected null. A null passwordAgain
        // therefore fails equals and is reported as a mismatch, and so are "abc" and "abc ".
        if (!password.equals(passwordAgain)) {
            throw new ValidateException("Passwords do not match.");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.displayName);
        dest.writeString(this.email);
        dest.writeString(this.password);
        dest.writeString(this.passwordAgain);
        dest.writeString(this.birthDate);
        dest.writeString(this.facebookId);
        dest.writeString(this.lineId);
        // Gender is written last as an int, and the constructor reads it last with readInt.
        dest.writeInt(this.gender);
    }

    /**
     * Mirror of writeToParcel. Each read must match the write at the same position.
     */
    protected SignUpForm(Parcel in) {
        this.displayName = in.readString();
        this.email = in.readString();
        this.password = in.readString();
        this.passwordAgain = in.readString();
        this.birthDate = in.readString();
        this.facebookId = in.readString();
        this.lineId = in.readString();
        this.gender = in.readInt();
    }

    /**
     * Android looks this public static field up by name to rebuild the form, for example when
     * SignUpActivity receives it.
     */
    public static final Creator<SignUpForm> CREATOR = new Creator<SignUpForm>() {
        @Override
        public SignUpForm createFromParcel(Parcel source) {
            return new SignUpForm(source);
        }

        @Override
        public SignUpForm[] newArray(int size) {
            return new SignUpForm[size];
        }
    };
}
