// Stand-in for ParaCamera (com.mindorks.paracamera, not served by any registry): only the members this app calls.
// PLAIN stand-in for a device camera: there is no camera, so no photo is ever taken.
package com.mindorks.paracamera;

import android.graphics.Bitmap;

public class Camera {
    /** Request code of the photo intent; distinct from the app's own codes 4 to 7. */
    public static final int REQUEST_TAKE_PHOTO = 1234;

    /** The last photo taken: always null, as there is no device camera. */
    public Bitmap getCameraBitmap() {
        return null;
    }
}
