/*
 * Launches the app the way the Android launcher would and reports which screen appears after the
 * splash. The launcher activity is resolved from the package manager instead of being named. The
 * looper is then idled two seconds so the splash starts its successor. That intent is launched by
 * hand, because Robolectric only records started activities. Native graphics mode lets the decor
 * view be drawn into a bitmap and written out as PNG.
 */
package com.drasalin.hiboy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import scooter.Scooter;

/**
 * The README's start command: puts one scooter (the stand-in) in range, launches the app's launcher activity as
 * Android would, lets the splash pass, prints which screen shows and saves a picture of it to
 * target/start-screen.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Scooter scooter = Scooter.inRange(Scooter.newEntry("Hi_01_"));
        System.out.println("In range: scooter " + scooter.name() + " (" + scooter.mac() + ")");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(BuildConfig.APPLICATION_ID);
        ResolveInfo info = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launcher, 0);
        // Setting the resolved class makes the intent explicit, the way the system delivers it.
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity splash = launch(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher);
        System.out.println("Launched " + splash.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent started = shadowOf(splash).getNextStartedActivity();
        // The recorded intent is launched with its own extras, so the next screen sees what the
        // splash sent it.
        Activity shown = launch(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
        System.out.println("Screen shown: " + shown.getClass().getSimpleName());

        View root = shown.getWindow().getDecorView();
        // The decor view already has its laid-out size, so the picture matches the screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory and made absolute for the printed line.
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png);
    }
}
