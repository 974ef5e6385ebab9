/*
 * Profile screen showing the signed-in user's details, with ways to edit the profile, change the
 * password or phone number, redeem, and replace the profile picture. The form is filled right away
 * from the user held by DoubleA and then filled again when getMe returns the server copy, which is
 * also stored back into DoubleA. Results from the child screens are routed by request code in
 * onActivityResult. A picture change goes from a storage-permission check, to the image picker, to
 * a square crop, to a multipart upload. In-flight calls are cancelled before they are replaced and
 * when the activity is destroyed.
 */
package com.dravonex.fastprint.user;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.activity.AbstractProgressActivity;
import com.dravonex.fastprint.framework.task.ProgressCallback;
import com.dravonex.fastprint.framework.utils.CallUtils;
import com.dravonex.fastprint.framework.view.SimpleToolbarNavigationClickListener;
import com.dravonex.fastprint.models.data.user.User;
import com.dravonex.fastprint.redeem.RedeemActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;

public class UserProfileActivity extends AbstractProgressActivity {

    private TextView redeemButton;
    private TextView displayNameView;
    private ImageView profileImageView;
    private TextView emailView;
    private TextView creditView;
    private TextView pointView;
    private TextView phoneView;
    private TextView birthDateView;
    private TextView genderView;
    private TextView topUpcreditView;
    private View changePhoneNumberLayout;

    /**
     * The user most recently shown by fillForm; showChangePhoneNumber reads its phone number.
     */
    private User user;

    private Call editProfileTask;
    private Call userTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_profile);
        Toolbar toolbar = findViewById(R.id.toolbarView);
        toolbar.setNavigationOnClickListener(new SimpleToolbarNavigationClickListener(this));
        setSupportActionBar(toolbar);

        redeemButton = findViewById(R.id.redeemButton);
        displayNameView = findViewById(R.id.displayNameView);
        profileImageView = findViewById(R.id.profileImageView);
        emailView = findViewById(R.id.emailView);
        creditView = findViewById(R.id.creditView);
        pointView = findViewById(R.id.pointView);
        phoneView = findViewById(R.id.phoneView);
        birthDateView = findViewById(R.id.birthDateView);
        genderView = findViewById(R.id.genderView);
        topUpcreditView = findViewById(R.id.topUpcreditView);
        changePhoneNumberLayout = findViewById(R.id.changePhoneNumberLayout);

        findViewById(R.id.changePasswordView).setOnClickListener(new OnChangePasswordClickListener());

        // Shows the cached user at once so the screen is not blank while getMe runs.
        fillForm(DoubleA.getInstance().getUser(), false);

        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserProfileActivity.this, RedeemActivity.class));
            }
        });

        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeProfile();
            }
        });

        changePhoneNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangePhoneNumber();
            }
        });

        getMe();
    }

    private class OnChangePasswordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            getTracker().trackEvent("ui_action", "click", "change_password_button");
            startActivity(new Intent(getContext(), ChangePasswordActivity.class));
        }
    }

    @Override
    protected String getScreenName() {
        return "profile";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            getTracker().trackEvent("ui_action", "click", "edit_profile_button");
            // Request code 100 sends the editor's result to the branch in onActivityResult that
            // refills the form from the cached user.
            startActivityForResult(new Intent(this, UserProfileEditorActivity.class), 100);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void fillForm(User user, boolean fromServer) {
        this.user = user;
        displayNameView.setText(user.getDisplayName());
        emailView.setText(user.getEmail());
        creditView.setText(String.format(Locale.getDefault(), getString(R.string.common_price_format), user.getCredit()));
        // Points are rounded to the nearest whole number, with halves going up: 12.5 is shown as
        // "13" and 12.4 as "12".
        pointView.setText(Long.toString(Math.round(user.getPoint())));
        phoneView.setText(user.getPhoneNumber());
        // A user with no gender set shows an empty field rather than failing on the null.
        genderView.setText(user.getGender() == null ? "" : user.getGender().getName());
        birthDateView.setText(user.getBirthDateString());
        topUpcreditView.setText(String.format(Locale.getDefault(), getString(R.string.common_price_format), user.getWalletCredit()));
        // The server picture is loaded over the default image; without one the default stays.
        Glide.with(this).load(user.getProfilePictureURL()).placeholder(R.drawable.default_profile_image).into(profileImageView);
    }

    private void getMe() {
        // Cancelling any earlier request keeps an older response from arriving later and
        // overwriting newer data.
        CallUtils.cancel(userTask);
        userTask = getApiClient().getMe();
        userTask.enqueue(new ProgressCallback<User>(getContext()) {
            @Override
            public void onSuccess(User user) {
                DoubleA.getInstance().setUser(user);
                fillForm(user, true);
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked image is cropped at a 1:1 ratio; the crop shape is rectangular on API 28 and
        // above and oval on older versions. A pick with no data URI is ignored.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                CropImage.activity(data.getData())
                        .setCropShape(Build.VERSION.SDK_INT >= 28 ? CropImageView.CropShape.RECTANGLE : CropImageView.CropShape.OVAL)
                        .setAspectRatio(1, 1)
                        .start(this);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            // A finished crop is uploaded straight away from the URI the cropper returns.
            Uri resultUri = CropImage.getActivityResult(data).getUri();
            editProfilePicture(resultUri);
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                // The editor result refills the form from the user held by DoubleA without a
                // network request.
                fillForm(DoubleA.getInstance().getUser(), false);
            }
        } else if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                // After a phone number change, the full user is fetched again from the server.
                getMe();
            }
        }
    }

    private void editProfilePicture(Uri uri) {
        // The crop URI's path is read as a local file and sent as a form field named "picture"
        // with type image/jpeg.
        File file = new File(uri.getPath());
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
        MultipartBody.Part multipartBody = MultipartBody.Part.createFormData("picture", file.getName(), fileBody);

        // Cancelling a previous upload before starting a new one means only the latest picture's
        // response updates the screen.
        CallUtils.cancel(editProfileTask);
        editProfileTask = getApiClient().editProfilePicture(multipartBody);
        editProfileTask.enqueue(new ProgressCallback<User>(getContext(), this) {
            @Override
            public void onSuccess(User user) {
                onEditSuccess(user);
            }
        });
    }

    /**
     * Stores the returned user in DoubleA as well, so other screens that read it see the new
     * picture.
     */
    private void onEditSuccess(User user) {
        DoubleA.getInstance().setUser(user);
        fillForm(user, true);
    }

    private void showChangePhoneNumber() {
        // Request code 101 makes the result trigger a fresh getMe.
        startActivityForResult(UpdatePhoneNumberActivity.Companion.create(this, user.getPhoneNumber()), 101);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions lets it run the method annotated with the matching request
        // code once permission is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Both the annotation and requestPermissions use 5789, so after the user grants storage access
     * this method runs again and opens the picker.
     */
    @AfterPermissionGranted(5789)
    private void changeProfile() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            CropImage.startPickImageActivity(this);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_storage), 5789, perms);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the profile fetch and any picture upload so their callbacks do not update views
        // after destroy.
        CallUtils.cancel(editProfileTask, userTask);
        super.onDestroy();
    }
}
