/*
 * Walks the app's launch inside Robolectric, one screen at a time. start() picks the launcher
 * intent, or an intent built from the start.action and start.data system properties. It starts
 * that activity, runs the main looper until the activity or the application context starts another
 * one, and passes each screen to show(). show() calls collect() to print the visible texts in
 * layout order, then renders the decor view into a PNG. The walk ends when a screen starts nothing
 * within its wait, or after ten screens.
 */
package com.cyvatro.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as its host does: Robolectric creates the Application, starts the launcher activity
 * (or the intent given by -Dstart.action / -Dstart.data), follows every activity the app starts, and
 * prints each screen's title and visible texts and writes a PNG of it to target/screens.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String action = System.getProperty("start.action"), data = System.getProperty("start.data");
        if (action != null || data != null) {
            // With only data given, the action defaults to ACTION_VIEW. With only an action given,
            // the intent carries no data URI.
            intent = new Intent(action == null ? Intent.ACTION_VIEW : action, data == null ? null : Uri.parse(data));
            intent.setPackage(app.getPackageName());
            // The component is filled in only when the package manager finds an activity for the
            // intent; otherwise it is left null.
            intent.setComponent(app.getPackageManager().resolveActivity(intent, 0) == null ? null
                    : intent.resolveActivity(app.getPackageManager()));
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // The cap of ten screens ends the test even when the app keeps starting activities, for
        // example when two screens keep bouncing back and forth.
        for (int step = 1; intent != null && step <= 10; step++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            // Cleared here so that the wait loop below only sees an activity started by this
            // screen.
            intent = null;
            // Up to 20 rounds of 500 ms give each screen 10 s of app time to start its successor.
            // Starts made by the activity are checked before starts made through the application
            // context.
            for (int wait = 0; wait < 20 && intent == null; wait++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent == null)
                    intent = shadowOf(app).getNextStartedActivity();
            }
            // The capture happens after the wait, so the picture and texts show the screen once
            // splash delays and background work have run.
            show(step, activity);
        }
    }

    private static void show(int step, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== Screen " + step + ": " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        for (String text : texts)
            System.out.println("   " + text);
        // A decor view that was never laid out reports 0×0, and createBitmap rejects a zero width
        // or height. Clamping gives at least a 1×1 picture.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file name is the step number, a dash and the activity's simple class name. For
        // example, step 2 of an activity class Foo is written to 2-Foo.png.
        File png = new File("target/screens", step + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (picture: " + png.getPath() + ")");
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false if this view or any of its ancestors is not visible, so a hidden branch
        // is skipped as a whole.
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text takes precedence over the hint. The hint is printed in brackets only when the
            // text is empty; for example, an empty field with hint Email prints as [Email].
            if (text != null && text.length() > 0)
                texts.add(text.toString());
            else if (hint != null && hint.length() > 0)
                texts.add("[" + hint + "]");
        }
        // The walk is depth-first with children in index order, so the printed texts follow the
        // layout order.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
