/*
 * Runs the app's launcher screen against a local StoreServer and prints every visible text, as a
 * way to look at the start screen without a device. The store address is committed under
 * "storeurl" before the activity is built, so the screen created during setup can find it.
 */
package fr.brivavio.dydjyz.apprankandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import store.StoreServer;

/**
 * The app's start under Robolectric (not one of the tests): opens the launcher activity that the
 * manifest names, with the store setting pointed at the stand-in, and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StoreServer store = new StoreServer(Paths.get("stubs", "catalogue.tsv"));
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("storeurl", store.url()).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher is taken from the launch intent that the manifest declares, not from a
        // fixed class, so this follows whichever activity is marked as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling the main looper runs the messages queued on it so far, before the views are
        // printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + launcher.getSimpleName());
        print(activity.getWindow().getDecorView());
        store.stop();
    }

    static void print(View view) {
        // isShown also requires every ancestor to be visible, so texts inside hidden containers
        // are skipped. The walk is depth first, in child order.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
