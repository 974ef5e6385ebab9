/*
 * Part of the backend stand-in (see BackendStandIn): one user account kept in memory.
 * The non-transient fields carry the JSON names the app's User model reads
 * (com.dravonex.fastprint.models.data.user.User), so Gson writes the "me" answer straight from it.
 * Fields are public so tests can look at or adjust an account through BackendStandIn.account(email).
 */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Account {

    public String id;
    public String email;
    public transient String password;
    public String displayName;
    public float point;
    public float credit;
    public float walletCredit;
    public String profilePictureURL;
    public String inviteCode;
    public int inviteCount;
    /** Credit the inviter gets for each friend who verifies with their invite code. */
    public int inviteCredit = BackendStandIn.INVITE_CREDIT;
    @SerializedName("isAdmin")
    public boolean admin;
    public boolean verified;
    public Date createdAt;
    public Date updatedAt;
    public String phoneNumber;
    public String birthDate;
    /** The number the app's sign-up / profile forms send: 0 male, 1 female, 2 not specified. */
    public transient int gender;
    public String address;
    public String redeemTerm;
    public String redeemTermEN;
    public String redeemTermTH;
    /** Accepted terms / consent version; 0 = none yet, -1 = consent declined. */
    public int termsVersion;
    public int consentVersion;

    /** OTP issued by "GET me/verify" and the phone number it was sent to, until verified. */
    public transient String otp;
    public transient String otpPhoneNumber;

    JsonObject toJson() {
        JsonObject json = BackendStandIn.GSON.toJsonTree(this).getAsJsonObject();
        json.add("gender", BackendStandIn.genderJson(gender));
        return json;
    }
}
