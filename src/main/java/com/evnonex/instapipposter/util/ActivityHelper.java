package com.evnonex.instapipposter.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonex.instapipposter.R;

/**
 * The editors' hint toast, and the names under which a promo notification hands the home screen
 * its package and image.
 */
public class ActivityHelper {

    public static final String EXTRA_PACKAGE_NAME = "package_name";
    public static final String EXTRA_IMAGE_URL = "image_url";
    public static final String PREFS_NAME = "fcm_prefs";

    /** Shows "Use fingers to adjust image" in the middle of the screen. */
    public void run(Activity activity) {
        View toastView = activity.getLayoutInflater().inflate(R.layout.designtoast,
                (ViewGroup) activity.findViewById(R.id.toastcustom));
        ((TextView) toastView.findViewById(R.id.texttoast)).setText("Use fingers to adjust image");
        Toast toast = new Toast(activity);
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
