/*
 * Starts the app the way a launcher would: the package manager supplies the launch intent, and
 * Robolectric builds the activity it names. The test then builds whichever activity that one
 * started, so it follows the app's own routing and not a class named in the test. After each start
 * the main looper is idled, so posted work has run before anything is checked. Buttons come from a
 * depth-first walk of the decor view, and the drawn window is saved as a PNG.
 */
package com.symezo.app.ledscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: launches the manifest's launcher activity in Robolectric, follows the activity
 * it starts to the Welcome menu, prints the menu's buttons and writes target/welcome.png.
 * Robolectric plays the host's part. Run alone with: mvn -B test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startReachesWelcomeMenu() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity;
        // start would then fail on the null intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(launch);
        assertEquals(SplashActivity.class, splash.getClass());

        // Taken from what the first activity started, so a change in the app's start flow shows up
        // here.
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity welcome = start(next);
        assertEquals(WelcomeActivity.class, welcome.getClass());

        List<String> buttons = new ArrayList<>();
        collectButtons(welcome.getWindow().getDecorView(), buttons);
        System.out.println("Welcome menu: " + buttons);
        // Only Buttons that are themselves VISIBLE count toward the six.
        assertTrue(buttons.size() >= 6);

        View root = welcome.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so this relies on visible() having laid
        // the window out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; under Maven that is the module
        // root.
        File png = new File("target/welcome.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Loads the class named in the intent's component and takes it through create, start, resume
     * and visible. The unchecked cast holds only if that class is an Activity.
     */
    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        // Runs work posted during start-up, which may include the next startActivity, before the
        // caller reads the started intents.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Walks children depth-first, in order. A visible Button is recorded but not descended into,
     * and only the button's own visibility is checked, not its parents'.
     */
    private static void collectButtons(View view, List<String> out) {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            out.add(((Button) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectButtons(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
