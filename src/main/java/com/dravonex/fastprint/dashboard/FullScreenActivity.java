/*
 * Shows a list of promotions full screen and lets the user share the image of the one on screen.
 * Callers build the launch intent with create(); onCreate reads the promotion list and start index
 * from it and hands them to a PromotionPagerFragment. The toolbar's share action goes through
 * shareIfCan, which asks for storage permission with EasyPermissions if needed. share then loads
 * the current promotion image as a Bitmap with Glide and saves it as a JPEG in a public Pictures
 * folder. It then announces the file to the media scanner and opens a share chooser. share reads
 * both promotions and promotionPagerFragment, so it depends on onCreate having set them.
 */
package com.dravonex.fastprint.dashboard;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.framework.activity.AbstractActivity;
import com.dravonex.fastprint.framework.utils.FileUtils;
import com.dravonex.fastprint.models.data.promotion.Promotion;
import com.dravonex.fastprint.promotion.PromotionPagerFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class FullScreenActivity extends AbstractActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Intent extra key for the parcelable promotion list; create() and onCreate must use the same
     * key.
     */
    public static String DATA = "DATA";

    /**
     * Intent extra key for the index of the promotion to show first.
     */
    public static String POSITION = "POSITION";

    /**
     * Builds the intent that launches this activity, packing the promotions and start index under
     * DATA and POSITION so onCreate can read them back.
     */
    public static Intent create(Context context, ArrayList<Promotion> promotions, int position) {
        Intent intent = new Intent(context, FullScreenActivity.class);
        intent.putExtra(DATA, promotions);
        intent.putExtra(POSITION, position);
        return intent;
    }
    /**
     * Kept so share() can ask which page is visible when the user taps share.
     */
    private PromotionPagerFragment promotionPagerFragment;

    /**
     * Read from the intent in onCreate; its indices line up with the pager's pages, so the pager's
     * current position selects the image to share.
     */
    private ArrayList<Promotion> promotions;

    @Override
    protected String getScreenName() {
        return "promotion";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        initToolbar();
        promotions = getIntent().getParcelableArrayListExtra(DATA);
        // If the launching intent has no POSITION extra, -1 is passed to the pager unchanged.
        int position = getIntent().getIntExtra(POSITION, -1);
        promotionPagerFragment = PromotionPagerFragment.newInstance(promotions, position);
        // The pager is added to the layout's fragment container; commitAllowingStateLoss lets the
        // commit go through even after state has been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment, promotionPagerFragment).commitAllowingStateLoss();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbarView);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fullscreen, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share starts the permission-checked flow, and the toolbar home button acts like Back;
        // either way the item is still passed on to super.
        if (item.getItemId() == R.id.actionShare) {
            shareIfCan();
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private final int RC_WRITE_STORAGE = 1010;

    /**
     * After the user grants the request with code RC_WRITE_STORAGE, EasyPermissions calls this
     * method again, and this time the check passes and share() runs.
     */
    @AfterPermissionGranted(RC_WRITE_STORAGE)
    private void shareIfCan() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Only write permission decides whether sharing goes ahead, while the request asks for
        // both read and write.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            share();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_request_write_external), RC_WRITE_STORAGE, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions so it can call the PermissionCallbacks and rerun
        // the annotated shareIfCan.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void share() {
        ProgressDialog progressDialog = ProgressDialog.show(this, "", "Loading...");
        Glide.with(this)
                .asBitmap()
                .load(promotions.get(promotionPagerFragment.getCurrentPosition()).getImage())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        progressDialog.dismiss();
                        // The image is saved under a Fastprint folder inside the shared Pictures
                        // directory, which is created if it does not exist yet.
                        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Fastprint");
                        if (!directory.exists()) {
                            directory.mkdir();
                        }

                        // Named by the current time in milliseconds, for example
                        // 1700000000000.jpg, so each share writes a new file; an existing file
                        // with that name is deleted first.
                        File file = new File(directory.getAbsolutePath(), System.currentTimeMillis() + ".jpg");

                        if (file.exists()) {
                            file.delete();
                        }

                        FileUtils.save(resource, file, new FileUtils.ImageListener() {
                            @Override
                            public void onComplete(String path) {
                                // Asks the media scanner to index the saved file so it shows up in
                                // gallery apps.
                                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri contentUri = Uri.fromFile(new File(path));
                                mediaScanIntent.setData(contentUri);
                                sendBroadcast(mediaScanIntent);

                                File imageFile = new File(path);

                                // Other apps get a content Uri from the app's FileProvider with
                                // read access, since a file Uri cannot leave the app.
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("image/jpeg");
                                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(FullScreenActivity.this,
                                        getPackageName() + ".easyphotopicker.fileprovider", imageFile));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(Intent.createChooser(intent, "Share Image"));
                            }
                        });
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // On a failed load only the progress dialog is closed, so nothing is saved
                        // or shared.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }
}
