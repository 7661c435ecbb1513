/*
 * Scales bitmaps down to a maximum side, and reads and applies EXIF rotation.
 */
package cn.norletro.dp.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ImageTailorUtil {

    //按比例缩小，最长边不超过maxSide
    public static Bitmap resizeImage(Bitmap bitmap, int maxSide) {
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // An image already small enough is returned as the same object, not copied.
        if (longSide <= maxSide) {
            return bitmap;
        }
        // One factor scales both sides, keeping the aspect ratio: 1600x1200 with maxSide 800 gives
        // scale 0.5 and 800x600.
        float scale = (float) maxSide / longSide;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    //图片的EXIF旋转角度
    public static int getBitmapDegree(String path) {
        try {
            // Orientations other than the three plain rotations, including the mirrored ones, fall
            // through to 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A read failure also yields 0, so the image is left unrotated.
        return 0;
    }

    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Rotating by 90 or 270 swaps the width and height of the new bitmap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
