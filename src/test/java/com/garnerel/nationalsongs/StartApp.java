/*
 * Starts the home screen once and waits about half a second for background image loads. It then
 * draws the decor view into a bitmap, saves it as a PNG, and walks the view tree to print every
 * visible text. Native graphics mode makes the drawing produce real pixels, and the @Config
 * qualifiers fix the screen at 360 by 640 dp at xhdpi.
 */
package com.garnerel.nationalsongs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnerel.nationalsongs.music_player.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: runs the app's launcher in Robolectric, the Android host here, writes
 * the screen to target/screen.png and prints the texts it shows. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Host.startMain().get();
        // Glide loads the album images in the background.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            Host.idle();
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the @Config qualifiers set.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote target/screen.png; the screen shows:");
        printTexts(screen);
    }

    private static void printTexts(View view) {
        // getGlobalVisibleRect is false for views that are off screen or hidden, such as the tab
        // page that is not showing.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // A depth-first walk, so texts print in the order of the view tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
