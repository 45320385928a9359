package com.torsavio.avgchapters.imageUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Shown as soon as it is made: tells why a permission is needed and offers to open the app's page
 * in the system settings, where the player can grant it.
 */
public class DialogPermission {
    private final AlertDialog dialog;

    public DialogPermission(final Activity activity, String message) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Settings", (d, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }
}
