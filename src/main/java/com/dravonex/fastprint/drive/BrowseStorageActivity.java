/*
 * Lists the device's storage roots as tiles in a two-column grid once both external storage
 * permissions are granted, asking for them first when they are missing. Primary storage becomes a
 * phone tile and every other existing directory a numbered SD card tile, each opening
 * LocalDriveActivity on its path. When the storage utility returns no paths, the list is skipped
 * and LocalDriveActivity opens straight on primary storage. An OK result from a screen started
 * here closes this one.
 */
package com.dravonex.fastprint.drive;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.dashboard.view.UiDrive;
import com.dravonex.fastprint.framework.activity.AbstractActivity;
import com.dravonex.fastprint.framework.storage.StorageUtils;
import com.dravonex.fastprint.framework.view.ItemViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class BrowseStorageActivity extends AbstractActivity {

  private ListStorageAdapter adapter;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_browse_storage);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbarView));
    RecyclerView recyclerView = findViewById(R.id.recyclerView);
    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
    recyclerView.setAdapter(adapter = new ListStorageAdapter());
    displayDirectories();
  }

  /**
   * EasyPermissions calls this again after the permissions requested with code 232 are granted, so
   * one method both checks and resumes; this relies on onRequestPermissionsResult forwarding
   * results below.
   */
  @AfterPermissionGranted(232)
  private void displayDirectories() {
    if (EasyPermissions.hasPermissions(getContext(),
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      listExternalStorageDirectories();
    } else {
      EasyPermissions.requestPermissions(this,
          getString(R.string.permission_request_write_external),
          232,
          Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 242 is used for every drive screen started here, so an OK from any of them
    // closes this chooser too.
    if (requestCode == 242 && resultCode == RESULT_OK) {
      finish();
    }
  }

  @Override
  public void onRequestPermissionsResult(
      int requestCode,
      @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  public void listExternalStorageDirectories() {
    String[] externalStorageDirectories = StorageUtils.getExternalStorageDirectories(getContext());
    // The SD card preference is set true whenever at least one path comes back, even if it is only
    // primary storage.
    if (externalStorageDirectories.length >= 1) { // has SD CARd
      DoubleA.getInstance().getAppPreference().setSdCard(true);
      int sdCardNumber = 1;
      // The set drops duplicate paths and adds primary storage in case the utility left it out;
      // its iteration order is unspecified, so SD card numbers follow set order, not the utility's
      // order.
      Set<String> pathSet = new HashSet<>();
      pathSet.addAll(Arrays.asList(externalStorageDirectories));
      pathSet.add(Environment.getExternalStorageDirectory().getPath());

      File dir;
      for (String path : pathSet) {
        dir = new File(path);
        // Paths that no longer exist or are not directories get no tile and no number; for two
        // existing paths, one equal to primary storage, the grid shows My Phone and SD Card 1.
        if (dir.exists() && dir.isDirectory()) {
          if (dir.getPath().equals(Environment.getExternalStorageDirectory().getPath())) {
            adapter.add(new UiDrive(
                R.drawable.ic_storage_phone,
                "My Phone",
                LocalDriveActivity.class,
                LocalDriveActivity.createBundle(dir), null, "", false));
          } else {
            adapter.add(new UiDrive(
                R.drawable.ic_storage_sd_card,
                "SD Card " + sdCardNumber,
                LocalDriveActivity.class,
                LocalDriveActivity.createBundle(dir), null, "", false));
            sdCardNumber++;
          }
        }
      }
    } else { // has no SD card
      skipBrowseStorage();
    }
  }

  /**
   * Opens primary storage directly and finishes, so back from the drive screen does not return to
   * an empty chooser.
   */
  private void skipBrowseStorage() {
    DoubleA.getInstance().getAppPreference().setSdCard(false);
    Intent intent = new Intent(getContext(), LocalDriveActivity.class);
    intent.putExtras(LocalDriveActivity.createBundle(Environment.getExternalStorageDirectory()));
    startActivityForResult(intent, 242);
    finish();
  }

  @Override
  protected String getScreenName() {
    return null;
  }

  private class ListStorageAdapter extends RecyclerView.Adapter<StorageViewHolder> {

    private List<UiDrive> items = new ArrayList<>();

    /**
     * Each add redraws the whole list, since no item range is reported.
     */
    private void add(UiDrive drive) {
      items.add(drive);
      notifyDataSetChanged();
    }

    @Override
    public StorageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return new StorageViewHolder(LayoutInflater
          .from(getContext())
          .inflate(R.layout.view_item_storage, parent, false));
    }

    @Override
    public void onBindViewHolder(StorageViewHolder holder, int position) {
      holder.bindData(items.get(position));
    }

    @Override
    public int getItemCount() {
      return items.size();
    }
  }

  private class StorageViewHolder extends ItemViewHolder {

    private final ImageView imageView;
    private final TextView textView;

    private UiDrive uiDrive;

    private StorageViewHolder(View itemView) {
      super(itemView);
      imageView = findViewById(R.id.imageView);
      textView = findViewById(R.id.textView);
      // One listener per holder reads uiDrive at click time, so it follows whatever item the
      // recycled holder was last bound to.
      itemView.setOnClickListener(new OnDriveItemClickListener());
    }

    public void bindData(UiDrive driveItem) {
      this.uiDrive = driveItem;
      textView.setText(uiDrive.getTitle());
      imageView.setImageResource(uiDrive.getIconRes());
    }

    private class OnDriveItemClickListener implements View.OnClickListener {

      @Override
      public void onClick(View view) {
        Intent intent = new Intent(BrowseStorageActivity.this.getContext(), uiDrive.getaClass());
        if (uiDrive.getBundle() != null) intent.putExtras(uiDrive.getBundle());
        startActivityForResult(intent, 242);
      }
    }
  }
}
