package com.landario.champ;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the stand-in school server comes up, the app is pointed at it,
 * FlashScreen starts and the screen it opens is drawn to target/screen.png. With
 * -Dschool, -Dmobile and -Dpassword it signs in first and draws the home screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch extends ServerTestBase {

    @Test
    public void launch() throws Exception {
        // The sign-in step runs only when a mobile is given. The school and password are then
        // passed as they are, even if null.
        if (System.getProperty("mobile") != null) {
            signIn(System.getProperty("school"), System.getProperty("mobile"), System.getProperty("password"));
        }
        start(FlashScreen.class, new Intent());
        Intent next = nextStarted();
        Activity screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        waitFor("the screen to settle", () -> true);
        // The sleep between the two waits gives the requests the screen started time to answer
        // before it is drawn.
        Thread.sleep(1500);
        waitFor("the answers to arrive", () -> true);
        View v = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A zero width or height would make
        // createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The target directory must already exist.
        try (FileOutputStream o = new FileOutputStream("target/screen.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Started " + screen.getClass().getSimpleName() + "; its screen is in target/screen.png");
    }
}
