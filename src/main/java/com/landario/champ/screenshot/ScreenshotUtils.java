package com.landario.champ.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a picture of a view and saves it in the app's own pictures folder.
 */
public class ScreenshotUtils {

    private static final String TAG = "ScreenshotUtils";

    /**
     * Draws the view, as laid out now, into a new Bitmap on a white background. Returns null when
     * the view has no size yet.
     */
    public static Bitmap getScreenShot(View view) {
        // Before layout the width and height are 0, and createBitmap throws for a zero size.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // At 4 bytes per pixel, a 1080x1920 view takes 1080 * 1920 * 4 = 8,294,400 bytes, about
        // 8.3 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // JPEG has no transparency: without a background the empty parts would come out black.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * The app-specific "Screenshots" folder under its pictures directory (internal storage when
     * no external storage is mounted), created if missing.
     */
    public static File getMainDirectoryName(Context context) {
        // getExternalFilesDir gives null when external storage is not available. The fallback sits
        // under the app's internal files.
        File base = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (base == null) {
            base = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        File dir = new File(base, "Screenshots");
        // A failed mkdirs is only logged, and the folder is returned anyway. store then gives null
        // when it cannot write.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.d(TAG, "could not create " + dir);
        }
        return dir;
    }

    /**
     * Writes the bitmap to dir/fileName, as PNG when the name ends in ".png", else as JPEG, and
     * returns the file; null when it could not be written.
     */
    public static File store(Bitmap bm, String fileName, File saveFilePath) {
        // The mkdirs result is not checked. If the folder still does not exist, opening the stream
        // throws and store returns null.
        if (!saveFilePath.exists()) {
            saveFilePath.mkdirs();
        }
        File file = new File(saveFilePath, fileName);
        Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        // try-with-resources closes the stream on both success and failure.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 applies to JPEG only; PNG is lossless and ignores it.
            bm.compress(format, 90, out);
            out.flush();
            return file;
        } catch (IOException e) {
            Log.d(TAG, "store failed: " + e);
            return null;
        }
    }
}
