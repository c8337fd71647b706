package com.landario.champ;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;

/**
 * Picks a picture from the gallery or the camera, centre-crops it to the "setCustomRatioa" :
 * "setCustomRatiob" aspect, scales it to fit within "width" x "hight" and returns it as the Bitmap
 * extra "imageUri". Cancel (or Back) finishes with RESULT_CANCELED and no data.
 */
public class ImagePickerActivity extends AppCompatActivity {
    private static final String TAG = "ImagePickerActivity";
    static final int REQUEST_GALLERY = 1;
    static final int REQUEST_CAMERA = 2;

    int ratioA, ratioB, width, hight;
    Button gallery, camera, cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);

        // Defaults: a 1:1 crop and a 300 x 300 output. The extra is spelled "hight" here and in
        // the callers.
        ratioA = getIntent().getIntExtra("setCustomRatioa", 1);
        ratioB = getIntent().getIntExtra("setCustomRatiob", 1);
        width = getIntent().getIntExtra("width", 300);
        hight = getIntent().getIntExtra("hight", 300);

        gallery = findViewById(R.id.btn_gallery);
        camera = findViewById(R.id.btn_camera);
        cancel = findViewById(R.id.btn_cancel_pick);

        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_PICK is tried first. If no app handles it, ACTION_GET_CONTENT is tried,
                // and only then is the user told.
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                try {
                    startActivityForResult(pick, REQUEST_GALLERY);
                } catch (ActivityNotFoundException e) {
                    Intent content = new Intent(Intent.ACTION_GET_CONTENT);
                    content.setType("image/*");
                    try {
                        startActivityForResult(content, REQUEST_GALLERY);
                    } catch (ActivityNotFoundException e2) {
                        Toast.makeText(getApplicationContext(), "No gallery app found", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent take = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    startActivityForResult(take, REQUEST_CAMERA);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "No camera app found", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled gallery or camera leaves the choice open; Cancel or Back ends the picker.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap picked = null;
        try {
            // Only a gallery result with a content Uri is decoded. Any other combination leaves
            // picked null and shows the toast.
            if (requestCode == REQUEST_GALLERY && data.getData() != null) {
                picked = decodeUri(data.getData());
            } else if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
                // The camera app returns a small thumbnail in the "data" extra.
                picked = (Bitmap) data.getExtras().get("data");
            }
        } catch (Exception e) {
            Log.d(TAG, "onActivityResult: " + e);
        }
        if (picked == null) {
            Toast.makeText(getApplicationContext(), "Could not read the picture", Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap result = cropAndScale(picked, ratioA, ratioB, width, hight);
        // The bitmap itself travels as a Parcelable extra in the result Intent, so width x hight
        // bounds its size.
        setResult(RESULT_OK, new Intent().putExtra("imageUri", result));
        finish();
    }

    /**
     * Reads the picked picture, decoding it no larger than needed for the output size.
     */
    private Bitmap decodeUri(Uri uri) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the picture's size. It consumes the stream, so the stream is
        // opened again for the real decode.
        bounds.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, bounds);
        if (in != null) {
            in.close();
        }
        // Halves the picture while both sides stay at or above the target. Example: 4000 x 3000
        // with a 300 x 300 target gives 2, 4 and 8, then stops because 4000/16 = 250 < 300. Sample
        // 8 decodes at 500 x 375. Unreadable bounds (-1) leave sample at 1.
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= hight) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        in = getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
        if (in != null) {
            in.close();
        }
        return bitmap;
    }

    /**
     * Cuts the largest centred a:b area out of the bitmap and scales it, keeping that shape, to fit
     * within w x h.
     */
    static Bitmap cropAndScale(Bitmap src, int a, int b, int w, int h) {
        // A non-positive ratio part falls back to a square crop.
        if (a <= 0 || b <= 0) {
            a = 1;
            b = 1;
        }
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        int cropW = srcW;
        int cropH = srcH;
        // Compares srcW/srcH with a/b by cross-multiplying, in long so the products cannot
        // overflow int.
        if ((long) srcW * b > (long) srcH * a) {
            // Too wide: keep the height, trim the sides.
            cropW = Math.max(1, Math.round((float) srcH * a / b));
        } else {
            // Too tall: keep the width, trim top and bottom.
            cropH = Math.max(1, Math.round((float) srcW * b / a));
        }
        // Centres the crop. With an odd remainder, the extra pixel is left on the right or bottom.
        int x = (srcW - cropW) / 2;
        int y = (srcH - cropH) / 2;
        Bitmap cropped = Bitmap.createBitmap(src, x, y, cropW, cropH);
        // A non-positive target size returns the crop unscaled.
        if (w <= 0 || h <= 0) {
            return cropped;
        }
        // The smaller factor makes both sides fit, and it may enlarge. For the 480 x 480 crop into
        // 300 x 300, scale is 0.625, giving 300 x 300. A small camera thumbnail is scaled up.
        float scale = Math.min((float) w / cropW, (float) h / cropH);
        return Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropW * scale)),
                Math.max(1, Math.round(cropH * scale)), true);
    }
}
