/*
 * Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo:android-image-cropper, not served
 * here): the CropShape the app passes, and the view CropImageActivity shows, which crops the largest centred
 * frame of the asked ratio out of the picked image (masked to an oval for CropShape.OVAL) and shows it.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum CropShape {
        RECTANGLE,
        OVAL
    }

    private Bitmap croppedImage;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * Crops the source to the ratio aspectX:aspectY (the whole image when either is 0), centred, and
     * shows the result.
     */
    void setImage(Bitmap source, CropShape shape, int aspectX, int aspectY) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                width = Math.max(1, height * aspectX / aspectY);
            } else {
                height = Math.max(1, width * aspectY / aspectX);
            }
        }
        Bitmap frame = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        croppedImage = shape == CropShape.OVAL ? toOval(frame) : frame;
        setImageBitmap(croppedImage);
    }

    Bitmap getCroppedImage() {
        return croppedImage;
    }

    private static Bitmap toOval(Bitmap frame) {
        Bitmap oval = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(frame, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(oval).drawOval(new RectF(0, 0, frame.getWidth(), frame.getHeight()), paint);
        return oval;
    }
}
