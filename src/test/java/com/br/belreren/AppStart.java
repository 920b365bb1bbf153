/*
 * Runs one JUnit test as a program, only to get a Robolectric Android environment. main passes the
 * class to JUnitCore and turns the outcome into the exit code. start declares one service action
 * unbindable, opens MainActivity, then keeps replacing a finishing activity with the one it
 * started. It gives each screen about three seconds of looper and background time, and finally
 * draws the last screen's window at a fixed 480 by 800.
 */
package com.br.belreren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start: Robolectric is its host here. Launches MainActivity as a device would, follows
 * the activities it starts, lets their looper and background work run, prints the title and texts
 * of the screen it lands on and saves it as target/screen.png. Not a test: it asserts nothing.
 * The server is the one the system property belreren.urlServer names (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        // Each failure's stack trace is printed, and the exit code is 0 only for a successful run,
        // so a calling script can check it.
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Makes bindService fail for this action, so binding to that service gets a refusal at
        // once.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Activity activity = open(MainActivity.class, null);
        Intent next;
        // Follows only while the current activity is finishing: a screen that starts the next one
        // and finishes is replaced by it, and one that stays open ends the chain. The class is
        // taken from the intent's component, so each followed intent must be explicit.
        while (activity.isFinishing() && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " - " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Measuring with EXACTLY specs and laying out at the same 480 by 800 gives every view its
        // size; without them the tree would draw at zero size. NATIVE graphics mode makes the draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(bitmap));
        // Writes relative to the working directory; FileOutputStream throws if target does not
        // exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        // An activity that finishes during onCreate is left only created, and the chain in start
        // moves on past it.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        settle();
        return controller.get();
    }

    private static void settle() throws InterruptedException {
        // 30 rounds of running main-looper tasks and then sleeping 100 ms, about three seconds in
        // all, so background threads can finish and post results that the next round runs.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /**
     * Depth-first walk that stops at any view not VISIBLE, so a hidden parent hides its whole
     * subtree. Buttons and EditTexts print too, since they extend TextView.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
