/*
 * Lets the user take one photo or pick up to nine images, then turns picked images into a
 * FileProvider handed to a conversion dialog and a preview screen. The "bundle-type" extra picks
 * the path in onCreate: 1 opens the camera and 2 opens a gallery. A camera photo's path is
 * returned to the caller at once. Picker results on older systems go through RotateFileTask
 * (upright EXIF copies) and then CopyFileTask (downsampled JPEGs); system photo picker results go
 * straight to CopyFileTask. A successful copy opens ProcessFileDialog after a short delay;
 * onConvertSuccess starts DocumentPreviewActivity, and its return finishes this activity. The two
 * task fields keep at most one task of each kind alive; both are cancelled on restart and in
 * onDestroy.
 */
package com.dravonex.fastprint.drive;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import com.dravonex.fastprint.R;
import com.dravonex.fastprint.document.DocumentPreviewActivity;
import com.dravonex.fastprint.framework.activity.AbstractProgressActivity;
import com.dravonex.fastprint.framework.utils.AsyncTaskUtils;
import com.dravonex.fastprint.framework.utils.IOFileUtils;
import com.dravonex.fastprint.models.CreateFileProviderResult;
import com.dravonex.fastprint.models.FileProvider;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import pl.aprilapps.easyphotopicker.EasyImage;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class CameraActivity extends AbstractProgressActivity implements EasyImage.Callbacks, ProcessFileDialog.OnConvertFileSuccess, EasyPermissions.PermissionCallbacks {

    private static final int RC_IMAGE_PERMISSION = 367;
    private static final int RC_GALLERY_PERMISSION = 368;

    private File imageFile;
    private CopyFileTask copyFileTask;
    private RotateFileTask rotateFileTask;

    /**
     * Read from the "bundle-type" extra: 1 for camera, 2 for gallery, anything else (including -1
     * when the key is missing) makes onCreate finish the activity.
     */
    private int type;

    /**
     * Extras for starting this activity in camera mode; onCreate reads the value 1 and calls
     * openCamera.
     */
    public static Bundle createCamera() {
        Bundle bundle = new Bundle();
        bundle.putInt("bundle-type", 1);
        return bundle;
    }

    /**
     * Extras for starting this activity in gallery mode; onCreate reads the value 2 and calls
     * openGallery.
     */
    public static Bundle createGallery() {
        Bundle bundle = new Bundle();
        bundle.putInt("bundle-type", 2);
        return bundle;
    }

    private void extractExtra(){
        type = getIntent().getExtras().getInt("bundle-type",-1);
    }

    @Override
    protected String getScreenName() {
        return null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        extractExtra();
        switch (type){
            case 1: {
                openCamera();
                break;
            }
            case 2:{
                openGallery();
                break;
            }
            default: {
                closeActivity();
                break;
            }
        }
    }


    /**
     * On API 33 and up the system photo picker is used with request code 2226 and needs no storage
     * permission. On older systems Matisse needs read and write storage permissions and answers on
     * 2224. If those are missing they are requested, and the annotation re-runs this method after
     * a grant.
     */
    @AfterPermissionGranted(RC_GALLERY_PERMISSION)
    private void openGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent pickIntent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            pickIntent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 9);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, 2226);
        } else {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
            if (EasyPermissions.hasPermissions(getContext(), permissions)) {
                Matisse.from(
                                CameraActivity.this
                        )
                        .choose(MimeType.ofImage())
                        .countable(true)
                        .maxSelectable(9)
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .thumbnailScale(0.85f)
                        .theme(R.style.Matisse_Dracula)
                        .imageEngine(new GlideEngine())
                        .forResult(2224);
            } else {
                EasyPermissions.requestPermissions(
                        this,
                        getString(R.string.permission_storage),
                        RC_GALLERY_PERMISSION,
                        permissions);
            }
        }
    }

    @AfterPermissionGranted(RC_IMAGE_PERMISSION)
    private void openCamera() {
        String[] cameraPermission = {
                Manifest.permission.CAMERA
        };
        if (EasyPermissions.hasPermissions(getContext(), cameraPermission)) {
            EasyImage.openCamera(this, 2223);
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.permission_camera),
                    RC_IMAGE_PERMISSION, cameraPermission);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (EasyImage.willHandleActivityResult(requestCode, resultCode, data)) {
            EasyImage.handleActivityResult(requestCode, resultCode, data, this, this);
        }

        if (requestCode == 2224) {
            if (resultCode == RESULT_OK) {
                List<String> matisse = Matisse.obtainPathResult(data);
                if (matisse != null && matisse.size() > 0) {
                    rotateFile(matisse.toArray(new String[matisse.size()]));
                }
            } else {
                finish();
            }
        }
        if (requestCode == 2225) {
            if (resultCode == RESULT_OK) {
                setResult(resultCode, data);
                finish();
            } else {
                finish();
            }
        }
        if (requestCode == 2226) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<Uri> imageUris = new ArrayList<>();
                //PHOTO SELECTOR
                if (data.getClipData() != null) {
                    int count = data.getClipData().getItemCount();
                    int currentItem = 0;
                    while (currentItem < count) {
                        Uri imageUri = data.getClipData().getItemAt(currentItem).getUri();
                        imageUris.add(imageUri);
                        currentItem = currentItem + 1;
                    }
                }
                //SINGLE SELECTOR
                else if(data.getData() != null){
                    imageUris.add(data.getData());
                }
                if (imageUris.size() > 0) {
                    processFile(imageUris.toArray(new Uri[imageUris.size()]));
                }
            } else {
                finish();
            }
        }

        if(requestCode == 362){
            finish();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what triggers the @AfterPermissionGranted methods and
        // the granted or denied callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }

    @Override
    public void onImagePickerError(Exception e, EasyImage.ImageSource imageSource, int type) {
        finish();
    }

    @Override
    public void onImagePicked(File imageFile, EasyImage.ImageSource source, int type) {
        if (2223 == type) {
            this.imageFile = imageFile;
            if (imageFile != null) {
                Intent intent = new Intent();
                intent.putExtra("path", imageFile.getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onCanceled(EasyImage.ImageSource source, int type) {
        closeActivity();
    }

    private void closeActivity(){
        finish();
    }

    /**
     * The dialog is shown 200 ms later from a main-looper post. The activity may finish during
     * that delay, so performConvertFile checks isFinishing before touching the fragment manager.
     */
    protected void startConvertFile(final FileProvider fileProvider){
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                performConvertFile(fileProvider);
            }
        },200);
    }

    private void performConvertFile(FileProvider fileProvider) {
        if(!isFinishing()){
            // The dialog reports back through onConvertSuccess or onFileExceed, because this
            // activity registers itself as the listener.
            ProcessFileDialog dialog = ProcessFileDialog.newInstance(fileProvider);
            dialog.setOnConvertFileSuccess(CameraActivity.this);
            dialog.show(getSupportFragmentManager(), "process-file-dialog");
        }
    }

    @Override
    public void onConvertSuccess(FileProvider fileProvider) {
        // Started with 362 so that returning from the preview finishes this activity in
        // onActivityResult.
        startActivityForResult(DocumentPreviewActivity.create(getContext(),fileProvider),362);
    }

    @Override
    public void onFileExceed(FileProvider fileProvider) {
        showMessage(getString(R.string.file_limit_exceed_message));
    }

    /**
     * Cancels any running rotation first, so only the latest batch reaches processFile. A null or
     * empty input cancels without starting a new task.
     */
    private void rotateFile(String... path) {
        AsyncTaskUtils.cancel(rotateFileTask);
        if (path != null && path.length > 0) {
            rotateFileTask = new RotateFileTask();
            rotateFileTask.execute(path);
        }
    }

    /**
     * Same rule as rotateFile: a previous copy is cancelled before a new batch starts, and empty
     * input starts nothing.
     */
    private void processFile(Uri... uri) {
        AsyncTaskUtils.cancel(copyFileTask);
        if (uri != null && uri.length > 0) {
            copyFileTask = new CopyFileTask();
            copyFileTask.execute(uri);
        }
    }

    /**
     * Loads the full bitmap through MediaStore and re-encodes it as lossless PNG bytes, then frees
     * the original. It reads only the bounds from those bytes and decodes them again with a
     * power-of-two sample size. Any load failure is rethrown as IOException, which ends
     * CopyFileTask with an error result.
     */
    private Bitmap decodeSampledBitmapFromResource(Uri uri,
                                                   int reqWidth,
                                                   int reqHeight) throws IOException {

        Bitmap bitmap = null;

        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);
        }catch (Exception e){
            Log.e("#######", e.getMessage());
            throw new IOException(e.getMessage(), e);
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        bitmap.recycle();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

        // The sample size is worked out from the bounds just read; 1 means full size.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
    }


    /**
     * Returns the largest power of two that keeps both sampled sides at least the requested size.
     * For a 4000x3000 image and 1280x1280: the halves are 2000 and 1500; at 1 both are at least
     * 1280, so it doubles to 2; then 1000 is below 1280, so it returns 2 and decodes at 2000x1500.
     * An image of 1000x800 exceeds neither bound and stays at 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    @Override
    protected void onDestroy() {
        AsyncTaskUtils.cancel(copyFileTask);
        AsyncTaskUtils.cancel(rotateFileTask);
        super.onDestroy();
    }

    /**
     * Turns content or file URIs into downsampled JPEG files in the background, showing progress
     * before the work and hiding it after.
     */
    private class CopyFileTask extends AsyncTask<Uri, Void, CreateFileProviderResult> {

        @Override
        protected void onPreExecute() {
            onShowProgress();
        }

        @Override
        protected CreateFileProviderResult doInBackground(Uri... uri) {
            try {
                // A single image is reported through the single-file FileProvider, several through
                // the list form. Both turn a NullPointerException into an error result.
                if (uri.length == 1) {
                    Bitmap loadedImage = null;

                    try {
                        // The temp name is built from the URI path plus today's date stamp, and
                        // this name is handed to IOFileUtils.createTmp.
                        String format = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
                        File fileRename = IOFileUtils.createTmp(uri[0].getPath() + format);
                        FileOutputStream fos = new FileOutputStream(fileRename);
                        loadedImage = decodeSampledBitmapFromResource(uri[0], 1280, 1280);
                        // The bitmap, already limited by the 1280x1280 sampling, is written to the
                        // temp file as JPEG at quality 100.
                        loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        return new CreateFileProviderResult(FileProvider.create("Picture", fileRename),null);

                    } catch (IllegalArgumentException | NullPointerException e) {
                        return new CreateFileProviderResult(null,e.getMessage());

                    } finally {
                        if (loadedImage != null) {
                            loadedImage.recycle();
                        }
                    }
                } else {
                    List<File> fileList = new ArrayList<>();
                    for (Uri uris : uri) {
                        Bitmap loadedImage = null;
                        try {
                            String format = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
                            File fileRename = IOFileUtils.createTmp(uris.getPath() + format);
                            FileOutputStream fos = new FileOutputStream(fileRename);
                            loadedImage = decodeSampledBitmapFromResource(uris, 1280, 1280);
                            loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fileList.add(fileRename);
                        } catch (IllegalArgumentException | NullPointerException e) {
                            // The first image that fails ends the whole batch with an error, and
                            // files already written for earlier images are not added to any
                            // result.
                            return new CreateFileProviderResult(null,e.getMessage());
                        } finally {
                            if (loadedImage != null) {
                                loadedImage.recycle();
                            }
                        }
                    }
                    return new CreateFileProviderResult(FileProvider.create("Picture", fileList),null);
                }

            } catch (IOException e) {
                Log.d("ERROR : ", e.getMessage());
                return new CreateFileProviderResult(null,e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(CreateFileProviderResult result) {
            // Nothing happens if the activity is finishing. Otherwise a FileProvider opens the
            // conversion dialog, while an error shows its message as a toast and closes the
            // activity.
            if(isFinishing()){
                return;
            }
            onHideProgress();
            if(result.getFileProvider() != null){
                startConvertFile(result.getFileProvider());
            }else{
                Toast.makeText(getContext(),result.getErrorMessage(),Toast.LENGTH_SHORT).show();
                closeActivity();
            }
        }

        @Override
        protected void onCancelled() {
            onHideProgress();
        }
    }

    /**
     * Produces one Uri per input path, in input order. Each entry is either an upright JPEG copy
     * in the cache or the original file's Uri when reading, rotating or writing fails.
     */
    private class RotateFileTask extends AsyncTask<String, Void, ArrayList> {

        @Override
        protected void onPreExecute() {
            onShowProgress();
        }

        @Override
        protected ArrayList doInBackground(String... path) {
            ExifInterface exif;
            ArrayList listUri = new ArrayList<Uri>();

            // The tempImages folder under the cache directory is deleted and recreated on each
            // run, so copies from an earlier batch are removed. If mkdir fails, writing a copy
            // throws and the original file is used instead.
            File dir = new File(getContext().getCacheDir() + File.separator + "tempImages");
            //Delete on create
            if (dir.exists()) {
                deleteDir(dir);
            }

            //Create with check
            if (!dir.exists()) {
                if (dir.mkdir()) {
                    Log.d("######", "created Dir!!!");
                }
            }
            for (String filePath : path) {
                try {
                    exif = new ExifInterface(filePath);
                } catch (IOException e) {
                    // Unreadable metadata: keep the original file as is
                    listUri.add(getUriFromString(filePath));
                    continue;
                }
                // Images without an orientation tag count as normal: they are decoded unchanged
                // but still re-encoded into the temp folder.
                Bitmap fixedBitmap = getFixBitMapFromFile(filePath, exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                // A null here means the rotated bitmap could not be allocated, or a
                // normal-orientation decode failed; the original path is kept instead.
                if (fixedBitmap != null) {
                    try {
                        listUri.add(getImageUri(dir, fixedBitmap));
                    } catch (IOException e) {
                        listUri.add(getUriFromString(filePath));
                    } finally {
                        fixedBitmap.recycle();
                    }
                } else {
                    listUri.add(getUriFromString(filePath));
                }
            }
            return listUri;
        }

        @Override
        protected void onPostExecute(ArrayList listUri) {
            if(isFinishing()){
                return;
            }
            onHideProgress();
            // The cast is sound because doInBackground only adds Uri values to the list.
            processFile((Uri[]) listUri.toArray(new Uri[listUri.size()]));
        }

        @Override
        protected void onCancelled() {
            onHideProgress();
        }


        private Uri getUriFromString(@NonNull String fileString) {
            return Uri.fromFile(new File(fileString));
        }

        /**
         * Decodes the file at full size and maps the EXIF orientation to a matrix: 90 and 180 turn
         * clockwise, and 270 is written as -90. Vertical flip, transpose and transverse rotate
         * first and then mirror horizontally. Normal and unknown values return the decoded bitmap
         * untouched. If allocating the transformed bitmap runs out of memory, null is returned and
         * the source bitmap is not recycled.
         */
        private Bitmap getFixBitMapFromFile(@NonNull String path, int orientation) {
            File file = new File(path);
            BitmapFactory.Options options = new BitmapFactory.Options();

            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    return bitmap;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.setRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.setRotate(-90);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.setScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                default:
                    return bitmap;
            }
            try {
                // The filter flag smooths the resampling; the source bitmap is recycled only after
                // the transformed copy exists.
                Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                return bmRotated;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * A random UUID name keeps files from one batch from overwriting each other in the shared
         * folder. The bitmap is written as JPEG at quality 100, and a file-scheme Uri is returned
         * for CopyFileTask to read.
         */
        private Uri getImageUri(@NonNull File dir, @NonNull Bitmap bitmap) throws IOException {
            String uuid = UUID.randomUUID().toString();
            File finalFile = new File(dir.getAbsolutePath() + File.separator + uuid + ".jpeg");

            FileOutputStream fos = new FileOutputStream(finalFile.getPath());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            fos.write(bytes.toByteArray());
            fos.flush();
            fos.close();
            bytes.close();
            return Uri.fromFile(finalFile);
        }

        /**
         * Deletes depth-first. listFiles returns null for a plain file, so the recursion stops at
         * files and only deletes them, while folders are emptied before their own delete.
         */
        private void deleteDir(File dir) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDir(child);
                }
            }
            // The directory is now empty so delete it
            dir.delete();
        }
    }



}
