/*
 * Gives every screen a custom action bar and one shared set of Firebase handles. onCreate
 * refreshes the static Firebase fields, hides the stock home and title, inflates custom_action_bar
 * to fill the bar and binds its four views. Only the menu button gets a listener, and that
 * listener is this activity, so its clicks reach the subclass's onClick. Subclasses must call
 * super.onCreate before they use the bound views or the icon setters, because those views are null
 * until then.
 */
package com.zenrelix.client;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.androidquery.callback.ImageOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zenrelix.client.parse.AsyncTaskCompleteListener;
import com.zenrelix.client.utils.AppLog;

/**
 * Base of every screen: an action bar showing custom_action_bar (menu button, title, notification
 * button and a place-request text). Clicks on the menu button go to the subclass's onClick. Holds
 * the one set of Firebase handles that all screens share.
 */
public abstract class ActionBarBaseActivitiy extends Activity implements View.OnClickListener, AsyncTaskCompleteListener {

    /**
     * Static, so every screen reads the same handles; each screen's onCreate overwrites them with
     * the current instances.
     */
    public static FirebaseAuth mFirebaseAuth;
    /**
     * A snapshot from the latest onCreate. It is null when nobody was signed in at that moment,
     * and it is not refreshed on a later sign-in or sign-out until another screen is created.
     */
    public static FirebaseUser mFirebaseUser;
    public static DatabaseReference mFirebaseDb;

    protected ActionBar actionBar;
    public TextView tvTitle;
    public ImageButton btnNotification;
    protected TextView tvPlaceRequest;
    private ImageButton btnActionMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAuth = FirebaseAuth.getInstance();
        mFirebaseUser = mFirebaseAuth.getCurrentUser();
        mFirebaseDb = FirebaseDatabase.getInstance().getReference();

        // getActionBar returns null when the theme has no action bar, so every screen needs a
        // theme that provides one.
        actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // Inflated with no parent, so the layout's own root params are dropped; the MATCH_PARENT
        // params passed to setCustomView are what make it fill the bar.
        View customView = LayoutInflater.from(this).inflate(R.layout.custom_action_bar, null);
        actionBar.setCustomView(customView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        btnActionMenu = (ImageButton) customView.findViewById(R.id.btnActionMenu);
        tvTitle = (TextView) customView.findViewById(R.id.tvTitle);
        btnNotification = (ImageButton) customView.findViewById(R.id.btnActionNotification);
        tvPlaceRequest = (TextView) customView.findViewById(R.id.tvPlaceRequest);
        // Only the menu button is wired here; the notification button and the place-request text
        // get no listener in this class.
        btnActionMenu.setOnClickListener(this);
    }

    /**
     * Image of the menu button at the left of the action bar.
     */
    public void setIconMenu(int resId) {
        btnActionMenu.setImageResource(resId);
    }

    /**
     * Image of the notification button at the right of the action bar.
     */
    public void setIcon(int resId) {
        btnNotification.setImageResource(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        // tvTitle is bound only in onCreate, so the null check keeps an earlier setTitle call from
        // throwing; in that case only the activity's own title is stored.
        super.setTitle(title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    protected ImageOptions getAqueryOption() {
        // Images are cached on disk and in memory, and default_user is shown when a load fails;
        // each call builds a new options object.
        ImageOptions options = new ImageOptions();
        options.fileCache = true;
        options.memCache = true;
        options.fallback = R.drawable.default_user;
        return options;
    }

    /**
     * Asks whether to leave the app and closes this screen when the user agrees.
     */
    public void openExitDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.text_exit))
                .setMessage(getString(R.string.msg_exit))
                .setPositiveButton(getString(R.string.text_exit_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Finishes only this screen; any other screens in the back stack stay
                        // open.
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.text_exit_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onTaskCompleted(String response, int serviceCode) {
        // The default handler only logs the service code and the raw response; override it to act
        // on the result.
        AppLog.Log(getClass().getSimpleName(), "service " + serviceCode + " response : " + response);
    }

    protected abstract boolean isValidate();
}
