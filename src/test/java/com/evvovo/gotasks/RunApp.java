/*
 * start opens one activity after another until no start request is left, then passes the front
 * window's decor view to printTexts before measuring, laying out and drawing it into a bitmap.
 * printTexts walks the view tree depth first, parents before children.
 */
package com.evvovo.gotasks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvovo.gotasks.ui.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: the host's part only. It launches StartActivity on Robolectric with
 * fresh app data, lets the app's handlers run and starts each activity the app asks for, then
 * prints the activity in front with the texts it shows and writes a PNG of its window, on a
 * phone-sized screen (the app draws some sizes in pixels for that density).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RunApp {

    @Test
    public void start() throws Exception {
        Activity front = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next;
        do {
            // Moves the main looper's clock forward one second, so tasks posted with up to that
            // delay run before the started intents are read.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // getNextStartedActivity removes the intent it returns, so each request is built once,
            // and the loop ends when none is queued.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // asSubclass throws ClassCastException if the named component is not an Activity.
                Class<? extends Activity> type =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // Earlier activities are not finished; only the newest becomes front.
                front = Robolectric.buildActivity(type, next).setup().get();
            }
        } while (next != null);
        // One more second, so work the front activity posts while starting runs before its views
        // are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View window = front.getWindow().getDecorView();
        System.out.println("In front: " + front.getClass().getSimpleName());
        printTexts(window, "  ");

        DisplayMetrics metrics = front.getResources().getDisplayMetrics();
        // EXACTLY specs make the decor view fill the configured screen: 360dp by 640dp at xxhdpi
        // (density 3) gives 1080 by 1920 pixels.
        window.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and a rerun for the same
        // activity overwrites its file.
        File png = new File("target/screens/" + front.getClass().getSimpleName() + ".png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
    }

    private static void printTexts(View view, String indent) {
        // A view that is not VISIBLE is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts print nothing, and the indent is the same at every depth, so the output is a
        // flat list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
