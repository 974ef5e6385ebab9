/*
 * Stand-in for EasyImage 1.x (pl.aprilapps:easyphotopicker), the camera/gallery helper, which is not served here.
 * Only the members the app calls: openCamera starts the platform's image capture intent writing into a new file in
 * the app cache, shared through the app's androidx FileProvider (authority <package>.easyphotopicker.fileprovider);
 * handleActivityResult hands that file back. The file and the caller's type are kept in preferences, so a result
 * still finds them after the process was restarted while the camera app ran.
 */
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public final class EasyImage {

    /** Request code of the capture intent; the caller's own number travels as the type. */
    private static final int TAKE_PICTURE = 0b1101 << 8 | 0b100;

    private static final String PREFERENCES = "pl.aprilapps.easyphotopicker";
    private static final String KEY_PHOTO_FILE = "last-photo";
    private static final String KEY_TYPE = "type";

    private EasyImage() {
    }

    public enum ImageSource {
        GALLERY, DOCUMENTS, CAMERA_IMAGE, CAMERA_VIDEO
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagePicked(File imageFile, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    public static void openCamera(Activity activity, int type) {
        try {
            File dir = new File(activity.getCacheDir(), "EasyImage");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            File file = File.createTempFile("photo", ".jpg", dir);
            Uri uri = FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".easyphotopicker.fileprovider", file);
            preferences(activity).edit()
                    .putString(KEY_PHOTO_FILE, file.getPath())
                    .putInt(KEY_TYPE, type)
                    .apply();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, TAKE_PICTURE);
        } catch (IOException e) {
            if (activity instanceof Callbacks) {
                ((Callbacks) activity).onImagePickerError(e, ImageSource.CAMERA_IMAGE, type);
            }
        }
    }

    public static boolean willHandleActivityResult(int requestCode, int resultCode, Intent data) {
        return requestCode == TAKE_PICTURE;
    }

    /**
     * An OK result with a non-empty photo file gives onImagePicked; a cancelled one onCanceled (the empty file is
     * removed); an OK result whose file stayed empty is an error.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity,
                                            Callbacks callbacks) {
        if (requestCode != TAKE_PICTURE) {
            return;
        }
        SharedPreferences preferences = preferences(activity);
        int type = preferences.getInt(KEY_TYPE, 0);
        String path = preferences.getString(KEY_PHOTO_FILE, null);
        File file = path == null ? null : new File(path);
        if (resultCode == Activity.RESULT_OK) {
            if (file != null && file.length() > 0) {
                callbacks.onImagePicked(file, ImageSource.CAMERA_IMAGE, type);
            } else {
                callbacks.onImagePickerError(new IOException("The camera wrote no photo"), ImageSource.CAMERA_IMAGE, type);
            }
        } else {
            if (file != null && file.length() == 0) {
                file.delete();
            }
            callbacks.onCanceled(ImageSource.CAMERA_IMAGE, type);
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
