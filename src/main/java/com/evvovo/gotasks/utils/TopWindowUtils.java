package com.evvovo.gotasks.utils;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

/**
 * A short tip at the top of the screen, such as "Moved To: Project Work" after a move. A toast
 * needs no window token, so it is safe from onResume.
 */
public class TopWindowUtils {

    /**
     * Shows text for about 2 s without blocking; a null or finishing activity shows nothing.
     */
    public static void show(Activity activity, String text) {
        if (activity == null || activity.isFinishing()) return;
        Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }
}
