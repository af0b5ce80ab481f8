/*
 * Launches one of the app's activities in a single Robolectric test and reports what it shows. The
 * test picks a target class from system properties or from a package-manager query limited to the
 * app's own package. It builds and resumes that activity, drains the main looper, then walks the
 * decor view's tree to print visible texts. Finally it draws the root view into a bitmap and saves
 * it as a PNG. The recursive printTexts helper does the tree walk.
 */
package com.lge.qmemoplus;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: does a launcher's part and no more. Starts the app's Application, builds the manifest's
 * LAUNCHER activity (or -Dlaunch=&lt;class&gt;, or the activity the manifest resolves for -Daction=&lt;action&gt;),
 * brings it to resumed, prints the texts on the screen and writes target/launch.png.
 * Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A non-empty -Daction replaces the launcher intent entirely, so the LAUNCHER category is
        // dropped and only the given action is matched.
        String action = System.getProperty("action");
        if (action != null && !action.isEmpty()) {
            intent = new Intent(action);
        }
        // Limiting the intent to this package keeps the query to the app's own manifest, so
        // another installed app's activity is never chosen.
        intent.setPackage(app.getPackageName());
        String target = System.getProperty("launch");
        if (target == null || target.isEmpty()) {
            // With several matches, the first one the package manager returns is the one launched.
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                System.out.println("No activity in the manifest answers " + intent);
                return;
            }
            // Only the class name is taken; the intent that found it still carries its action and
            // category.
            target = found.get(0).activityInfo.name;
        }
        Class<? extends Activity> cls;
        // A name that no loaded class has stops the run with a message rather than a failure.
        try {
            cls = Class.forName(target).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("The activity " + target + " is not in the build yet.");
            return;
        }
        // Setting the class makes the intent explicit while keeping its action, so the activity
        // sees the intent a launcher would deliver.
        intent.setClassName(app, target);
        // setup() takes the activity through create, start, post-create, resume and visible.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs work the activity posted during its start-up before the screen is read.
        ShadowLooper.idleMainLooper();
        System.out.println("Resumed: " + target);

        View root = activity.getWindow().getDecorView().getRootView();
        printTexts(root, "");
        // Bitmap.createBitmap throws on a zero width or height, so a root that was never laid out
        // still gives a 1x1 image.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory the test runs in.
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // For PNG the quality argument is ignored; the format is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath() + " (" + w + "x" + h + ")");
    }

    private static void printTexts(View view, String indent) {
        // Returning here skips the whole subtree, so children of a hidden group are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextView subclasses, so their texts print too.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The indent is passed on unchanged, so every printed line has the same indent and
                // order follows a depth-first walk.
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
