/*
 * Starts the launcher activity in Robolectric the way the home screen would, then prints the first
 * screen. If a dialog is open, it prints the dialog's title and content. Otherwise it prints the
 * class of the activity that was started next. PrivacyActivityTest reuses launch() so that both go
 * through the same manifest lookup.
 */
package com.solrozo.idlefishing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric as the launcher does and prints what it shows:
 * mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** Launches the activity named by the manifest's launch intent. */
    static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // If the manifest declares no launcher activity, this intent is null and the next
        // statement throws NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume, so a dialog shown during
        // startup already exists when this returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void start() throws ClassNotFoundException {
        Activity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            for (String name : new String[] {"tv_title", "tv_content"}) {
                // A showing dialog is taken to mean that the launcher is PrivacyActivity. Its
                // getResID turns the view name into an id.
                int id = ((PrivacyActivity) activity).getResID(name, "id");
                System.out.println(((TextView) dialog.findViewById(id)).getText());
            }
        } else {
            // If the activity started nothing, getNextStartedActivity gives null and this line
            // throws.
            System.out.println("Started " + shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
