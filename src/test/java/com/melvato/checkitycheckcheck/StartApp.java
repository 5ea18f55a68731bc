/*
 * Launches the activity the manifest names as launcher, through the package manager's launch
 * intent. It grants whatever permissions that activity asks for, replays a granted answer to its
 * request, and prints the text of every shown TextView in the window, depth first. Buttons are
 * TextViews, so the checklist rows print too.
 */
package com.melvato.checkitycheckcheck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host here, Robolectric: the manifest's launcher activity, with the
 * permission request answered as a user who allows it, then prints what its list shows.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The launcher is looked up from the manifest rather than named here.
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Grants in the shadow application so later permission checks pass. The replayed results
        // hold two grants, one for each of the two permissions the list screen asks for, in the
        // order asked.
        shadowOf(application).grantPermissions(asked);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        System.out.println("Started " + launch.getComponent().getShortClassName() + "; it shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            // Newlines become " | " so that each view prints on one line.
            System.out.println("[" + ((TextView) view).getText().toString().replace("\n", " | ") + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
