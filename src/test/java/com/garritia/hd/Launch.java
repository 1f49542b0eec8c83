package com.garritia.hd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches the app the way Android does (FunApp, then the launcher
 * activity and the screens it hands on to) against the stand-in server, lets the screen settle,
 * prints which screen is showing and saves a screenshot of it as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppHarness {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        // The launcher screen may finish itself and start the next one, so follow the chain until
        // a screen stays open or nothing more was started.
        while (activity.isFinishing()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
            activity = next();
        }
        // About one second of wall time (50 × 20 ms), idling between naps, so replies arriving off
        // the main thread can post back and draw.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        // Real pixels need the NATIVE graphics mode set on the class. The bitmap takes the decor
        // view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing " + activity.getClass().getName() + ", screenshot " + file.getAbsolutePath());
    }
}
