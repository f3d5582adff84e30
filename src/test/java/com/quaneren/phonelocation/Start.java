/*
 * Resolves the manifest's launcher activity and starts it the way Robolectric's setup drives an
 * activity. It prints every visible text of its window, and of a dialog if one is showing, then
 * draws both into one PNG. start does the launching, printing and saving. draw measures, lays out
 * and renders a view into a bitmap of its own. printTexts walks the view tree depth first.
 */
package com.quaneren.phonelocation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: with the backend stand-in running, opens the app as a user does
 * (the manifest's launcher activity, through MyApplication), prints the texts of the first screen
 * and writes target/start.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws a ClassCastException if the launcher class is not an Activity.
        Class<? extends android.app.Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(android.app.Activity.class);
        // setup carries the activity through create, start, resume and visible, so its window has
        // a decor view to print and draw.
        android.app.Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + launcher.getSimpleName());
        printTexts(screen);
        Bitmap bitmap = draw(screen, Color.WHITE);
        // Only the newest dialog is checked. An earlier dialog that is still showing is not
        // printed or drawn.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            System.out.println("== dialog");
            printTexts(dialog);
            Bitmap over = draw(dialog, Color.TRANSPARENT);
            // The dialog is centred on the screen image. For example, a 600 by 400 dialog on 720
            // by 1280 is drawn at 60, 440.
            new Canvas(bitmap).drawBitmap(over, (bitmap.getWidth() - over.getWidth()) / 2f,
                    (bitmap.getHeight() - over.getHeight()) / 2f, null);
        }
        // The path is relative to the working directory. FileOutputStream throws if the target
        // folder does not exist.
        File out = new File("target/start.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("== screenshot: " + out.getAbsolutePath());
    }

    private static Bitmap draw(View view, int background) {
        // A view that has not been laid out gets 720 by 1280 pixels, which is 360 by 640 dp at
        // xhdpi's factor of two.
        int width = view.getWidth() > 0 ? view.getWidth() : 720;
        int height = view.getHeight() > 0 ? view.getHeight() : 1280;
        // EXACTLY specs force the view to the chosen size before it is drawn.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The screen is drawn on white, the dialog on transparent, so the overlay covers only the
        // dialog's own pixels.
        bitmap.eraseColor(background);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped. Buttons and other TextView subclasses are printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
