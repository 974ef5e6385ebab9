/*
 * Exercises the profile screens against a signed-up account: the values shown, the editor opened
 * from the edit menu, and picking, cropping and uploading a picture. signUp and text here are
 * shared with ChangePasswordTest, ChangePhoneTest and CreditCardsTest. Values set straight on the
 * account reach the screen because the profile loads the user from the server; activities started
 * for a result are run separately and their results delivered back with receiveResult.
 */
package com.dravonex.fastprint.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dravonex.fastprint.AppTestCase;
import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import backend.Account;
import okhttp3.OkHttpClient;

/** J10: the profile shows the stand-in user; edit the name; pick, crop and upload a picture. */
public class ProfileTest extends AppTestCase {

    /** A new user signed up and signed in through the stand-in; its password is "secret1". */
    static Account signUp(String email) throws Exception {
        // Display name "Tester" and password "secret1" are fixed; other tests check against both.
        return signUp(email, "Tester", "secret1");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsStandInUserAndEditedNameIsSaved() throws Exception {
        String email = "profile" + System.nanoTime() + "@example.com";
        Account account = signUp(email);
        account.phoneNumber = "+66811112222";
        account.credit = 42.5f;
        account.point = 12.5f;

        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        // The point value 12.5 is shown as the whole number "13"; waiting on it means the user has
        // loaded before the other fields are read.
        await(() -> text(profile, R.id.pointView).equals("13"));
        assertEquals("Tester", text(profile, R.id.displayNameView));
        assertEquals(email, text(profile, R.id.emailView));
        // Credit 42.5 is shown with two decimals, "42.50".
        assertEquals("42.50", text(profile, R.id.creditView));
        assertEquals("+66811112222", text(profile, R.id.phoneView));
        // The birth date is not set in this test, so it comes from the sign-up.
        assertEquals("1990-01-01", text(profile, R.id.birthDateView));

        shadowOf(profile).clickMenuItem(R.id.action_edit);
        ShadowActivity.IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
        // The editor is started with request code 100, the code its result is later delivered
        // under.
        assertEquals(100, edit.requestCode);
        UserProfileEditorActivity editor = Robolectric.buildActivity(UserProfileEditorActivity.class, edit.intent).setup().get();
        assertEquals("Tester", text(editor, R.id.displayNameView));
        ((EditText) editor.findViewById(R.id.displayNameView)).setText("Renamed");
        ((RadioButton) editor.findViewById(R.id.femaleView)).performClick();
        editor.findViewById(R.id.submitView).performClick();
        // The editor finishing marks a completed save.
        await(editor::isFinishing);
        assertEquals("Renamed", account.displayName);
        // Gender 1 is female in the form numbering; the birth date staying "1990-01-01" shows the
        // editor sent the existing date back.
        assertEquals(1, account.gender);
        assertEquals("1990-01-01", account.birthDate);

        // The editor's own result code is passed back, so the profile refreshes the way it would
        // after a real return.
        shadowOf(profile).receiveResult(edit.intent, shadowOf(editor).getResultCode(), null);
        assertEquals("Renamed", text(profile, R.id.displayNameView));
        assertEquals("Female", text(profile, R.id.genderView));
    }

    @Test
    public void pickedPictureIsCroppedSquareUploadedAndShown() throws Exception {
        Account account = signUp("avatar" + System.nanoTime() + "@example.com");
        // Storage permissions are granted first, so tapping the picture opens the chooser rather
        // than a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();

        profile.findViewById(R.id.profileImageView).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        // A 300 by 200 PNG in the cache dir is returned as the chooser's result.
        File photo = new File(profile.getCacheDir(), "photo.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // After receiving the picked image the profile starts the cropper for a result.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ArrayList<View> cropButton = new ArrayList<>();
        // The crop button is found by its visible text "Crop" and the first match is clicked.
        cropper.getWindow().getDecorView().findViewsWithText(cropButton, "Crop", View.FIND_VIEWS_WITH_TEXT);
        cropButton.get(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent cropped = shadowOf(cropper).getResultIntent();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getData().getPath(), bounds);
        // Cropping 300 by 200 to a square keeps the shorter side, 200 by 200; only the bounds are
        // decoded, not the pixels.
        assertEquals(200, bounds.outWidth);
        assertEquals(200, bounds.outHeight);

        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        // The upload is asynchronous; the account gets its picture URL once the server has stored
        // the file.
        await(() -> account.profilePictureURL != null);
        View image = profile.findViewById(R.id.profileImageView);
        // Glide tags the image view with its request, so the tag naming the URL shows the view
        // loads the uploaded picture.
        await(() -> String.valueOf(image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)).contains(account.profilePictureURL));
        // Fetching the URL with a plain OkHttp client and comparing with the cropped file shows
        // the server serves the upload byte for byte.
        byte[] served = new OkHttpClient().newCall(new okhttp3.Request.Builder().url(account.profilePictureURL).build())
                .execute().body().bytes();
        assertArrayEquals(Files.readAllBytes(new File(cropped.getData().getPath()).toPath()), served);
        // The app's cached user must carry the new URL too, not only the account on the server.
        assertEquals(account.profilePictureURL, DoubleA.getInstance().getUser().getProfilePictureURL());
    }
}
