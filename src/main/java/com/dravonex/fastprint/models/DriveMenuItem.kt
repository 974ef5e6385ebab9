/*
 * Models one remote-configured menu entry that can travel through an Android Parcel and be turned
 * into a RemoteUiDrive for display. The Parcel constructor and writeToParcel read and write the
 * six nullable fields in one fixed order, and the CREATOR companion rebuilds instances from that
 * stream. toDriveMenuItem maps the numeric type to an activity class, an optional CameraActivity
 * extra, a request-code constant and a tag string. getMenutitle picks which title to show by
 * comparing DoubleA's locale with a string resource.
 */
package com.dravonex.fastprint.models

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.dravonex.fastprint.DoubleA
import com.dravonex.fastprint.R
import com.dravonex.fastprint.dashboard.view.RemoteUiDrive
import com.dravonex.fastprint.drive.CameraActivity
import com.dravonex.fastprint.drive.DropboxActivity
import com.dravonex.fastprint.drive.FormsActivity
import com.dravonex.fastprint.drive.GoogleDriveActivity
import com.dravonex.fastprint.drive.ImagePdfCreatorActivity
import com.dravonex.fastprint.drive.NewOneDriveActivity
import com.dravonex.fastprint.invite.InviteActivity
import com.dravonex.fastprint.promotion.PromotionListActivity
import com.dravonex.fastprint.redeem.RedeemActivity
import com.dravonex.fastprint.topup.TopupActivity

/**
 * Every field is nullable, so a source that lacks any value still builds an item, and
 * toDriveMenuItem falls back to defaults for icon, isNew and unknown types.
 */
data class DriveMenuItem(val id: String?,
                         val type: Int?,
                         val weight: Int?,
                         val icon: String?,
                         val title: AATitle?,
                         val isNew: Boolean?): Parcelable{

    /**
     * Reads in exactly the order writeToParcel writes: id, type, weight, icon, title, isNew.
     * Changing one side without the other shifts every later field. The as? casts turn a missing
     * or differently typed value into null instead of throwing.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readParcelable(AATitle::class.java.classLoader),
            parcel.readValue(Boolean::class.java.classLoader) as? Boolean) {
    }

    /**
     * writeValue stores a type marker with each value, so a null Int or Boolean survives the round
     * trip; writeInt could not carry null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeValue(type)
        parcel.writeValue(weight)
        parcel.writeString(icon)
        // title is written as a nested Parcelable and read back with AATitle's class loader in the
        // Parcel constructor.
        parcel.writeParcelable(title, flags)
        parcel.writeValue(isNew)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Thai title when the app locale is the default language, English otherwise
    private fun getMenutitle(context: Context): String? {
        val locale = DoubleA.getInstance().getLocale()
        // A null title yields null whichever language matches; the locale test is exact string
        // equality.
        var title: String? = title?.en
        if(context.getString(R.string.default_language_code) == locale) title = this.title?.th
        return title
    }

    fun toDriveMenuItem(context: Context): RemoteUiDrive {

        // isNew == true maps both null and false to false, so the flag passed on is never null; a
        // null icon becomes an empty string.
        val showNewImage = if(this.isNew == true) true else false
        val imageUrl = if(this.icon != null) this.icon else ""


        // Each known type code chooses the routing values. For example, type 2 gives
        // CameraActivity with createCamera() and REQ_CAM (101), while type 3 uses the same
        // activity with createGallery() and no request code.
        if(type == 1){
            // Type 1 has no activity class or extra, only the REQ_DOCUMENT code (105).
            return RemoteUiDrive(
                    imageUrl,
                    getMenutitle(context),
                    null,
                    null,
                    REQ_DOCUMENT,
                    "doucument_button",
                    showNewImage)

        }else if(type == 2){

            return RemoteUiDrive(
                    imageUrl,
                    getMenutitle(context),
                    CameraActivity::class.java,
                    CameraActivity.createCamera(),
                    REQ_CAM,
                    "camera_button",
                    showNewImage)
        }else if(type == 3){
            return RemoteUiDrive(
                    imageUrl,
                    getMenutitle(context),
                    CameraActivity::class.java,
                    CameraActivity.createGallery(),
                    null,
                    "library_button",
                    showNewImage)
        }else if(type == 4){

            // Types 4, 5, 6, 9, 10, 11 and 13 pass only an activity class and a tag, with a null
            // extra and request code.
            return RemoteUiDrive(
                    imageUrl,
                    getMenutitle(context),
                    GoogleDriveActivity::class.java,
                    null,
                    null,
                    "google_drive_button",
                    showNewImage)
        }else if(type == 5){
            return RemoteUiDrive(
                    imageUrl,
                    getMenutitle(context),
                    DropboxActivity::class.java,
                    null,
                    null,
                    "dropbox_button",
                    showNewImage)
        }else if(type == 6){
            return RemoteUiDrive(
                    imageUrl,
                    getMenutitle(context),
                    NewOneDriveActivity::class.java,
                    null,
                    null,
                    "one_drive_button",
                    showNewImage)
        }else if(type == 7){
            // Types 7 and 8 carry REQ_PDF (100) and REQ_FORMS (110) and share the same tag string.
            return RemoteUiDrive(
                    imageUrl,
                    getMenutitle(context),
                    ImagePdfCreatorActivity::class.java,
                    null,
                    REQ_PDF,
                    "photo_editor_button",
                    showNewImage)
        }else if(type == 8){
            return RemoteUiDrive(
                    imageUrl,
                    getMenutitle(context),
                    FormsActivity::class.java,
                    null,
                    REQ_FORMS,
                    "photo_editor_button",
                    showNewImage)
        }else if(type == 9){
            return RemoteUiDrive(
                    imageUrl,
                    getMenutitle(context),
                    InviteActivity::class.java,
                    null,
                    null,
                    "invite_friends_button",
                    showNewImage)
        }else if(type == 10){
            return RemoteUiDrive(
                    imageUrl,
                    getMenutitle(context),
                    RedeemActivity::class.java,
                    null,
                    null,
                    "redeem_button",
                    showNewImage)
        }else if(type == 11){
            return RemoteUiDrive(
                    imageUrl,
                    getMenutitle(context),
                    TopupActivity::class.java,
                    null,
                    null,
                    "topup_button",
                    showNewImage)
        }else if(type == 13){
            return RemoteUiDrive(
                    imageUrl,
                    getMenutitle(context),
                    PromotionListActivity::class.java,
                    null,
                    null,
                    "promotions_button",
                    showNewImage)
        }
        else{


            // Any other value, including null, 0, 12 or anything above 13, keeps the icon, title
            // and new flag but leaves every routing field null.
            return RemoteUiDrive(
                    imageUrl,
                    getMenutitle(context),
                    null,
                    null,
                    null,
                    null,
                    showNewImage)
        }

    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable looks
     * up. It also holds the request codes that toDriveMenuItem uses.
     */
    companion object CREATOR : Parcelable.Creator<DriveMenuItem> {
        const val REQ_PDF = 100
        const val REQ_CAM = 101
        const val REQ_LIB = 102
        const val REQ_INVITE = 104
        const val REQ_DOCUMENT = 105
        const val REQ_FORMS = 110

        override fun createFromParcel(parcel: Parcel): DriveMenuItem {
            // Delegates to the Parcel constructor, so the stream order is defined there.
            return DriveMenuItem(parcel)
        }

        override fun newArray(size: Int): Array<DriveMenuItem?> {
            return arrayOfNulls(size)
        }
    }
}
