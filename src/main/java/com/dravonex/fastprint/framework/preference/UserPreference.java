/*
 * Keeps the signed-in user's session state in the "ZON_PREFS" shared preferences: three kinds of
 * token, the Dropbox and Google Drive links, the S3 key and secret, the User and PrintToken
 * objects, and a short address list. Each value is cached in a field. Setters write the field and
 * storage together, and getters go to storage only when the cache is empty. The address list is
 * stored as a JSON array of at most three strings, and clear() wipes storage but restores the
 * addresses and the default address.
 */
package com.dravonex.fastprint.framework.preference;

import android.content.Context;

import com.dravonex.fastprint.models.PrintToken;
import com.dravonex.fastprint.models.data.user.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UserPreference {

    private String accessToken;
    private String token;
    private String refreshToken;
    private String dropboxToken;
    private String googleDriveAccount;
    private String s3Key;
    private String s3Secret;
    private String omisePublic;
    private Integer driveView;
    private User user;
    private PrintToken printToken;

    private final SimplePreference pref;

    public UserPreference(Context context) {
        pref = new SimplePreference(context, "ZON_PREFS");
    }

    public String getAccessToken() {
        // Uses an empty check rather than a null check, so a cached empty string sends every call
        // back to storage; a missing key yields null.
        if (StringUtils.isEmpty(accessToken)) {
            accessToken = pref.getString("new_access_token", null);
        }
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        pref.setString("new_access_token", accessToken);
    }

    public String getToken() {
        if (StringUtils.isEmpty(token)) {
            token = pref.getString("access_token", null);
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        pref.setString("access_token", token);
    }

    public String getRefreshToken() {
        if (StringUtils.isEmpty(refreshToken)) {
            refreshToken = pref.getString("refresh_token", null);
        }
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
        pref.setString("refresh_token", refreshToken);
    }

    public User getUser() {
        if (user == null) {
            user = (User) pref.getObject("user", User.class);
        }
        return user;
    }

    public void setUser(User user) {
        this.user = user;
        pref.setObject("user", user);
    }

    public String getDropboxToken() {
        if (StringUtils.isEmpty(dropboxToken)) {
            dropboxToken = pref.getString("dropbox-token", null);
        }
        return dropboxToken;
    }

    public void setDropboxToken(String dropboxToken) {
        this.dropboxToken = dropboxToken;
        pref.setString("dropbox-token", dropboxToken);
    }

    public String getGoogleDriveAccount() {
        if (StringUtils.isEmpty(googleDriveAccount)) {
            googleDriveAccount = pref.getString("google-drive-account", null);
        }
        return googleDriveAccount;
    }

    public void setGoogleDriveAccount(String account) {
        this.googleDriveAccount = account;
        pref.setString("google-drive-account", account);
    }

    public String getS3Key() {
        // Uses a null check, unlike the token getters, so a stored empty string is cached and
        // returned without further reads.
        if (s3Key == null) {
            s3Key = pref.getString("s3-key", null);
        }
        return s3Key;
    }

    public void setS3Key(String s3Key) {
        this.s3Key = s3Key;
        pref.setString("s3-key", s3Key);
    }

    public String getS3Secret() {
        if (s3Secret == null) {
            s3Secret = pref.getString("s3-secret", null);
        }
        return s3Secret;
    }

    public void setS3Secret(String s3Secret) {
        this.s3Secret = s3Secret;
        pref.setString("s3-secret", s3Secret);
    }

    public void setOmisePublic(String omisePublic) {
        this.omisePublic = omisePublic;
        pref.setString("omise-key", omisePublic);
    }

    public PrintToken getPrintToken() {
        if (printToken == null) {
            printToken = (PrintToken) pref.getObject("print-token-key", PrintToken.class);
        }
        return printToken;
    }

    public void setPrintToken(PrintToken printToken) {
        this.printToken = printToken;
        pref.setObject("print-token-key", printToken);
    }

    /**
     * Returns a new list on each call, parsed with a fresh Gson rather than the locator's. A
     * missing entry or unparseable JSON gives an empty list, so callers can add to the result.
     */
    public List<String> getAddressList() {
        String json = pref.getString("address-list", null);
        if (StringUtils.isNotEmpty(json)) {
            try {
                Type listType = new TypeToken<List<String>>() {
                }.getType();
                return new Gson().fromJson(json, listType);
            } catch (Exception e) {
                return new ArrayList<String>();
            }
        }
        return new ArrayList<String>();
    }

    public void saveAddressList(List<String> addressList) {
        // Keeps only the first three entries; for example, five addresses become the first three.
        // After one subList call the size is 3, so the loop ends.
        while (addressList.size() > 3) {
            addressList = addressList.subList(0, 3);
        }
        String json = new Gson().toJson(addressList);
        pref.setString("address-list", json);
    }

    public void addAddress(String address) {
        List<String> addressList = getAddressList();
        // A duplicate, or any address once three are stored, is ignored silently and nothing is
        // written.
        if (!addressList.contains(address)
                && addressList.size() < 3) {
            addressList.add(address);
            saveAddressList(addressList);
        }
    }

    public void removeAddress(String address) {
        List<String> addressList = getAddressList();
        // remove(Object) drops the first equal entry; the list is rewritten even if the address
        // was not present.
        addressList.remove(address);
        saveAddressList(addressList);
    }

    public String getDefaultAddress() {
        return pref.getString("default-address", null);
    }

    /**
     * Also copies the address into the stored User and saves it, so the cached user and the
     * default-address key agree.
     */
    public void setDefaultAddress(String address) {
        pref.setString("default-address", address);
        User user = getUser();
        if (user != null) {
            user.setAddress(address);
            setUser(user);
        }
    }

    public void clear() {
        // Both are read before the wipe, because pref.clear() below removes them along with
        // everything else.
        List<String> addressList = getAddressList();
        String defaultAddress = getDefaultAddress();

        dropboxToken = null;
        googleDriveAccount = null;
        driveView = null;
        accessToken = null;
        user = null;
        printToken = null;

        // Removes every key in ZON_PREFS, including all tokens, the S3 keys and the saved objects.
        pref.clear();

        // the saved addresses and default address survive a clear
        if (!addressList.isEmpty()) {
            // Written back only when non-empty, so a cleared account with no addresses leaves no
            // address-list key.
            saveAddressList(addressList);
        }
        if (defaultAddress != null) {
            pref.setString("default-address", defaultAddress);
        }
    }
}
