/*
 * Shows an AlertDialog that lists R.array.social_names and, when the user picks an entry, opens
 * the entry at the same index in R.array.social_addresses with an ACTION_VIEW intent.
 */
package com.ralrivio.walterabrasiveselector.UI.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ralrivio.walterabrasiveselector.R;

/**
 * Lists the social channels; the one picked opens in the browser or its app.
 */
public class SocialDialog {

    public static void showSocialDialog(final Activity activity) {
        // Read once before the dialog opens and declared final so the listener can capture it.
        // Picking item n opens addresses[n], so both arrays must keep the same order and length.
        final String[] addresses = activity.getResources().getStringArray(R.array.social_addresses);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.social_title)
                .setItems(R.array.social_names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(addresses[which])));
                    }
                })
                .show();
    }
}
