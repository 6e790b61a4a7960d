/*
 * Static helpers shared by the screens: one progress dialog kept in a static field, short toasts,
 * a connectivity check and a builder for chat group names. The two dialog methods work as a pair:
 * showCustomProgressDialog always calls removeCustomProgressDialog first, so at most one dialog is
 * tracked, and any screen can close the current one without holding a reference to it. The request
 * variant only forwards to the general one. Apart from that dialog field, nothing here keeps
 * state.
 */
package com.zenrelix.client.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrelix.client.interfaces.OnProgressCancelListener;

/**
 * Small helpers shared by the screens: toasts, the network check, the progress dialog and the
 * names of chat groups.
 */
public class AndyUtils {

    /**
     * The only dialog these helpers can reach; null when none is tracked. Being static, it
     * outlives the screen whose context built it until removeCustomProgressDialog runs.
     */
    private static Dialog mDialog;

    /**
     * Shows a progress dialog with the given text, replacing one that is already shown. When it
     * is cancelled the listener, if any, is told.
     */
    public static void showCustomProgressDialog(Context context, String title,
            boolean iscancelable, final OnProgressCancelListener cancelListener) {
        // Closing the previous dialog first keeps the field pointing at the one on screen; without
        // it an earlier dialog would stay up with nothing left to dismiss it.
        removeCustomProgressDialog();
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp turned into pixels, e.g. a density of 2.0 gives 32 px of padding on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView tvTitle = new TextView(context);
        tvTitle.setPadding(padding, 0, 0, 0);
        tvTitle.setText(title);
        layout.addView(tvTitle);
        mDialog.setContentView(layout);

        mDialog.setCancelable(iscancelable);
        // Fires only on a cancel, such as the back key when cancelable; a dismiss through
        // removeCustomProgressDialog does not reach the listener.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onProgressCancel();
                }
            }
        });
        mDialog.show();
    }

    /**
     * The progress dialog shown while a request is being placed.
     */
    public static void showCustomProgressRequestDialog(Context context, String title,
            boolean iscancelable, OnProgressCancelListener cancelListener) {
        showCustomProgressDialog(context, title, iscancelable, cancelListener);
    }

    public static void removeCustomProgressDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // Cleared even when the dialog was no longer showing, so a second call does nothing.
            mDialog = null;
        }
    }

    public static void showToast(String msg, Context ctx) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // With no active network getActiveNetworkInfo gives null, which yields false here.
        return info != null && info.isConnected();
    }

    /**
     * Name of the chat group between the user and an attorney for one request: the part before
     * "@" of each email, both ids and the digits of the request time, joined by "_". Screens pick
     * the user's groups by the leading part of the user's own email.
     */
    public static String quickBloxGroupName(String email, String otherEmail, String userId,
            String otherId, String time) {
        // Example: emails whose parts before "@" are pat and lee, ids 7 and 1 and a time of
        // "10:30:15" give "pat_lee_7_1_103015". An email without "@" is used whole, and a null
        // argument throws NullPointerException.
        return email.split("@")[0] + "_" + otherEmail.split("@")[0] + "_" + userId + "_"
                + otherId + "_" + time.replaceAll("[^0-9]", "");
    }
}
