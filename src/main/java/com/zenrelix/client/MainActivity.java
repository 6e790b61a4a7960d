/*
 * Runs the entry screen. A user with no stored id signs in with Facebook or Google, or enters as a
 * guest; a stored user must instead pass a local access code dialog. Both social paths put email,
 * name, id and picture into shared fields, then loginSocial posts them with service code 2.
 * onTaskCompleted either opens MainDrawerActivity or, on the server's login error, calls
 * registerSocial with code 1, and logout from the dialog posts code 40. onResume asks for missing
 * permission groups one at a time, and onRequestPermissionsResult moves past denials.
 */
package com.zenrelix.client;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.firebase.auth.FirebaseAuth;
import com.zenrelix.client.component.ButtonAvenirRoman;
import com.zenrelix.client.models.User;
import com.zenrelix.client.parse.AsyncTaskCompleteListener;
import com.zenrelix.client.parse.HttpRequester;
import com.zenrelix.client.parse.MultiPartRequester;
import com.zenrelix.client.parse.ParseContent;
import com.zenrelix.client.utils.AndyUtils;
import com.zenrelix.client.utils.AppLog;
import com.zenrelix.client.utils.PreferenceHelper;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, HTTP-result and Google client callback interfaces itself, so every button,
 * every server reply and every connection event lands in a method of this class.
 */
public class MainActivity extends ActionBarBaseActivitiy implements View.OnClickListener, AsyncTaskCompleteListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    // Request code for resolving Google sign-in errors
    private static final int RC_SIGN_IN = 0;
    private ButtonAvenirRoman btnGoogle,  btnFacebook;
    private TextView tvVisitAsGuest;
    private ImageView ivProfileProfile;
    private PreferenceHelper pHelper;
    private ParseContent pContent;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last failure reported by the Google client, stored by onConnectionFailed and read by
     * resolveSignInError to launch its resolution.
     */
    private ConnectionResult mConnectionResult;
    private User dbUser;

    /**
     * Boolean variable to check user is pressed sign in button
     */
    private boolean mSignInClicked;

    /**
     * Set while the Google resolution screen is showing; onConnectionFailed ignores failures until
     * onActivityResult or a failed send clears it.
     */
    private boolean mIntentInProgress;

    /**
     * Profile data written by onConnected or the Facebook profile callback and read later by
     * loginSocial and registerSocial, so a registration after a failed login reuses exactly the
     * values the login sent.
     */
    private String personName, email, socialId, socialUrl;
    /**
     * Sent as login_by on registration; set to "facebook" or "google" before either social login
     * is sent.
     */
    private String type = "manual";
    /**
     * Loads the profile picture into ivProfileProfile; registerSocial later reads the same cached
     * file to upload it.
     */
    AQuery aQuery = new AQuery(this);
    Permission[] permissions = new Permission[] {
            Permission.EMAIL
    };
    /**
     * True only while mHandleMessageReceiver is registered, so onDestroy unregisters it once and
     * only when needed.
     */
    private boolean isReceiverRegister;
    private SimpleFacebook mSimpleFacebook;
    /**
     * Facebook setup that asks for the email permission; onCreate applies it only on the sign-in
     * path.
     */
    SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
            .setPermissions(permissions)
            .build();
    /**
     * Local path of the cached picture uploaded by registerSocial; left null when reading the
     * cache fails.
     */
    private String filePath;
    private Dialog accessCodeDialog;
    private EditText etAccessCode;
    private Button btnAccessCode, btnCreateCode, btnLogout;
    /**
     * Request codes of the permission groups denied in this run; requestRequiredPermission skips
     * them, so a denial is not asked again.
     */
    private final HashSet<Integer> deniedPermissionCodes = new HashSet<>();

    @Override
    protected boolean isValidate() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so a successful logout can also sign out of Firebase in onTaskCompleted.
        mFirebaseAuth = FirebaseAuth.getInstance();
        mFirebaseUser = mFirebaseAuth.getCurrentUser();

        pHelper = new PreferenceHelper(this);
        pContent = new ParseContent(this);
        actionBar.hide();
        Log.d("getUserId","********CREATE*********"+new PreferenceHelper(MainActivity.this).getUserId());
        // An empty stored user id means nobody is signed in, so the sign-in layout is built;
        // otherwise only the access code dialog is shown and the sign-in views are never looked
        // up.
        if (TextUtils.isEmpty(new PreferenceHelper(MainActivity.this).getUserId())) {

            isReceiverRegister = false;
            setContentView(R.layout.activity_main);
            ivProfileProfile = (ImageView) findViewById(R.id.ivProfile);
            tvVisitAsGuest=(TextView) findViewById(R.id.tvVisitAsGuest);
            btnGoogle = (ButtonAvenirRoman) findViewById(R.id.btnGoogle);
            btnFacebook = (ButtonAvenirRoman) findViewById(R.id.btnFacebook);

            tvVisitAsGuest.setOnClickListener(this);
            btnGoogle.setOnClickListener(this);
            btnFacebook.setOnClickListener(this);
            SimpleFacebook.setConfiguration(configuration);
            // Without a device token, GCM registration runs first: a non-cancelable progress
            // dialog stays up until mHandleMessageReceiver gets the result broadcast, and the
            // token is later sent with every login and registration.
            if (TextUtils.isEmpty(pHelper.getDeviceToken())) {

                Log.d("isReceiverRegister", "************true**************" + pHelper.getDeviceToken());
                AndyUtils.showCustomProgressDialog(this, getString(R.string.progress_loading), false, null);
                isReceiverRegister = true;
                // Registered before GCMRegistrar.register so the result broadcast cannot arrive
                // before a receiver exists; isReceiverRegister records it for onDestroy.
                registerReceiver(mHandleMessageReceiver, new IntentFilter("com.uberorg.REGISTER_GCM"));
                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");

            } else {
                AppLog.Log("TAG", "device already registerd with :" + new PreferenceHelper(MainActivity.this).getDeviceToken());

            }
        } else {

            showAccessCodeDialog();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched again on every resume so onClick and onActivityResult use a Facebook client
        // bound to this activity.
        mSimpleFacebook = SimpleFacebook.getInstance(MainActivity.this);
        // Asks for at most one missing permission group per call.
        requestRequiredPermission();
    }

    /**
     * method to show Access Code Dialog
     */
    private void showAccessCodeDialog() {
        accessCodeDialog = new Dialog(MainActivity.this);
        accessCodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        accessCodeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so back presses or taps outside cannot skip the code check.
        accessCodeDialog.setCancelable(false);
        accessCodeDialog.setContentView(R.layout.dialog_access_code);
        accessCodeDialog.getWindow().setLayout(
                ViewPager.LayoutParams.MATCH_PARENT,
                ViewPager.LayoutParams.WRAP_CONTENT);

        etAccessCode = (EditText) accessCodeDialog
                .findViewById(R.id.etAccessCode);

        btnAccessCode = (Button) accessCodeDialog
                .findViewById(R.id.btnAccessCode);
        btnCreateCode = (Button) accessCodeDialog
                .findViewById(R.id.btnCreateCode);
        btnLogout = (Button) accessCodeDialog
                .findViewById(R.id.btnLogout);


        // No stored code means first use: only the create button shows, and the first valid code
        // typed becomes the stored one. With a stored code, the typed code is checked and logout
        // is offered instead.
        if(pHelper.getAccessCode() == null){
            btnCreateCode.setVisibility(View.VISIBLE);
            btnAccessCode.setVisibility(View.GONE);
            btnLogout.setVisibility(View.GONE);
        }else{
            btnCreateCode.setVisibility(View.GONE);
            btnAccessCode.setVisibility(View.VISIBLE);
            btnLogout.setVisibility(View.VISIBLE);
        }



        btnAccessCode.setOnClickListener(this);
        btnLogout.setOnClickListener(this);
        btnCreateCode.setOnClickListener(this);
        accessCodeDialog.show();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Facebook login button click event

            case R.id.btnFacebook:

                // When not logged in, onLogin only shows a toast; the profile fetch follows in
                // onActivityResult once SimpleFacebook reports a login.
                if (!mSimpleFacebook.isLogin()) {

                    mSimpleFacebook.requestNewPermissions(new Permission[] {Permission.EMAIL}, null);

                    mSimpleFacebook.login(new OnLoginListener() {
                        @Override
                        public void onLogin(String userId, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
                            Toast.makeText(MainActivity.this, "success", Toast.LENGTH_SHORT).show();
                            Log.i("fbLogin", "------->>> onLogin called");

                        }

                        @Override
                        public void onCancel() {
                            Log.i("fbLogin", "------->>> onCancel called");
                        }

                        @Override
                        public void onException(Throwable throwable) {
                            Log.i("fbLogin", "------->>> onException called");
                            Log.i("fbLogin", throwable.getMessage());
                        }

                        @Override
                        public void onFail(String reason) {
                            Toast.makeText(MainActivity.this, "fb login failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    getProfile();
                }
                break;


            case R.id.btnGoogle:

                // Needs GET_ACCOUNTS; without it only the request with code 118 is made, and the
                // user must tap again after granting.
                checkPermissionForGoogleAccount();

                break;

            case R.id.tvVisitAsGuest:
                if (ActivityCompat.checkSelfPermission(MainActivity.this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    // Code 114 is shared with requestRequiredPermission, so a denial here is also
                    // remembered and stops the startup storage prompt. A grant does not open the
                    // guest screen; a later tap finds the permission granted.
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 114);
                } else {
                    startActivity(new Intent(MainActivity.this, MainDrawerActivity.class));
                }
                break;

            case R.id.btnLogout:
                logout();
                break;


            case R.id.btnAccessCode:
            case R.id.btnCreateCode:

                // Lengths are checked on trimmed text, while the saved and compared code is the
                // text as typed. Example: "12" gives the too-short toast; "1234" with no stored
                // code is saved and opens the drawer; "1234" against a stored "5678" gives the
                // mismatch toast.
                if (etAccessCode.getText().toString().trim().length() == 0) {
                    Toast.makeText(this,
                            getResources().getString(
                                    R.string.msg_enter_four_digit_code), Toast.LENGTH_LONG)
                            .show();

                } else if (etAccessCode.getText().toString().trim().length() < 4) {
                    Toast.makeText(
                            this,
                            getResources().getString(
                                    R.string.msg__must_enter_four_digit_code),
                            Toast.LENGTH_LONG).show();

                } else if (pHelper.getAccessCode() == null) {

                    if (accessCodeDialog != null) {
                        accessCodeDialog.dismiss();
                    }
                    pHelper.putAccessCode(etAccessCode.getText().toString());
                    startActivity(new Intent(this, MainDrawerActivity.class));
                    // finish removes this screen from the back stack, so back from the drawer does
                    // not return to the code dialog.
                    finish();

                } else if (etAccessCode.getText().toString().equals(pHelper.getAccessCode())) {

                    if (accessCodeDialog != null) {
                        accessCodeDialog.dismiss();
                    }
                    startActivity(new Intent(this, MainDrawerActivity.class));
                    finish();

                } else {
                    Toast.makeText(
                            this,
                            getResources().getString(
                                    R.string.msg_access_code_not_match),
                            Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    public void checkPermissionForGoogleAccount() {

        if (ContextCompat.checkSelfPermission(MainActivity.this, "android.permission.GET_ACCOUNTS") != PackageManager.PERMISSION_GRANTED) {
            Log.i("checkPermission", "------>> if called");
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{"android.permission.GET_ACCOUNTS"}, 118);
        }
        else {
            Log.i("checkPermission", "------>> else called");
            //connect with G+ account login
            mSignInClicked = true;
            Scope scope = new Scope("https://www.googleapis.com/auth/plus.login");
            // A new client is built on each call with the Plus API and login scope; its events go
            // to onConnected and onConnectionFailed.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Plus.API, Plus.PlusOptions.builder().build())
                    .addScope(scope)
                    .build();

            if (!mGoogleApiClient.isConnecting()) {
                Log.i("checkPermission", "------>> else if called");
                mGoogleApiClient.connect();
            }
        }
    }

    private void getProfile() {
        // The progress dialog shown here is removed by the first profile callback.
        AndyUtils.showCustomProgressDialog(this, getString(R.string.text_getting_info), true, null);

        // Two requests in a row: the first only confirms the session, the second fetches the
        // listed properties, including email and picture.
        mSimpleFacebook.getProfile(new OnProfileListener() {
            @Override
            public void onComplete(Profile profile) {
                AndyUtils.removeCustomProgressDialog();
                // get only properties that you need
                Profile.Properties properties = new Profile.Properties.Builder()
                        .add(Profile.Properties.ID)
                        .add(Profile.Properties.FIRST_NAME)
                        .add(Profile.Properties.GENDER)
                        .add(Profile.Properties.EMAIL)
                        .add(Profile.Properties.LAST_NAME)
                        .add(Profile.Properties.BIRTHDAY)
                        .add(Profile.Properties.EDUCATION)
                        .add(Profile.Properties.PICTURE)
                        .build();

                mSimpleFacebook.getProfile(properties, new OnProfileListener() {
                    @Override
                    public void onComplete(Profile profile) {
                        AndyUtils.removeCustomProgressDialog();
                        Log.i("Uber", "My profile id = " + profile.getId());
                        // Both social buttons stay disabled during the server exchange;
                        // showSignInFailed enables them again.
                        btnFacebook.setEnabled(false);
                        btnGoogle.setEnabled(false);
                        email = profile.getEmail();
                        personName = profile.getFirstName() + " " + profile.getLastName();
                        socialId = profile.getId();
                        type = "facebook";
                        // A missing picture or the literal text "null" leaves socialUrl null, so
                        // no picture is loaded or uploaded.
                        if (TextUtils.isEmpty(profile.getPicture()) || profile.getPicture().equalsIgnoreCase("null")) {
                            socialUrl = null;
                        } else {
                            socialUrl = profile.getPicture();
                            aQuery.id(ivProfileProfile).image(profile.getPicture(), getAqueryOption());
                        }
                        loginSocial(socialId, "facebook");

                        Log.i("Uber", "My profile id = " + profile.getId());
                        Log.i("Uber", "My profile name = " + profile.getName());
                        Log.i("Uber", "My profile email = " + profile.getEmail());
                    }
                });
            }
        });
    }

    private void loginSocial(String socialId, String loginBy) {

        // Without network nothing is sent and no progress dialog is shown.
        if (!AndyUtils.isNetworkAvailable(MainActivity.this)) {
            AndyUtils.showToast(getResources().getString(R.string.no_internet), this);
        } else {
            AndyUtils.showCustomProgressDialog(this, getResources().getString(R.string.text_signin), false, null);
            HashMap<String, String> map = new HashMap<>();
            // The target address travels in the map under "url" next to the form fields; the reply
            // comes back to onTaskCompleted with code 2.
            map.put("url", "https://api.lawdesk.example/user/login");
            map.put("email", email.trim());
            map.put("social_unique_id", socialId);
            map.put("device_type", "android");
            // Uses the token stored by GCM registration started in onCreate.
            map.put("device_token", new PreferenceHelper(MainActivity.this).getDeviceToken());
            map.put("login_by", loginBy);
            new HttpRequester(MainActivity.this, map, 2, this);
        }
    }

    /** A sign-in or registration that failed: says so and lets both social buttons be used again. */
    private void showSignInFailed() {
        AndyUtils.showToast(getResources().getString(R.string.signin_failed), MainActivity.this);
        btnFacebook.setEnabled(true);
        btnGoogle.setEnabled(true);
    }

    /**
     * this method is used to register the user
     * using social account data from google or facebook
     */
    private void registerSocial() {

        // The file exists only if AQuery cached the picture loaded earlier; any exception while
        // reading it leaves filePath null. When socialUrl is empty, filePath keeps whatever value
        // it already had.
        if (!TextUtils.isEmpty(socialUrl)) {
            filePath = null;
            try {
                filePath = aQuery.getCachedFile(socialUrl).getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("filePath","*****************"+filePath);
        HashMap<String, String> map = new HashMap<>();
        map.put("url", "https://api.lawdesk.example/user/register");
        map.put("first_name", personName.trim());
        map.put("email", email.trim());
        map.put("social_unique_id", socialId);
        map.put("picture", filePath);
        map.put("device_token", pHelper.getDeviceToken());
        map.put("device_type", "android");
        map.put("login_by", type);
        AndyUtils.showCustomProgressDialog(this, getString(R.string.text_registering), true, null);
        // Multipart upload with service code 1, so the picture file can be sent; onTaskCompleted
        // handles the reply.
        new MultiPartRequester(MainActivity.this, map, 1, this);
    }


    @Override
    public void onTaskCompleted(String response, int serviceCode) {

        // Service codes match the requests: 1 registration, 2 login, 40 logout.
        switch (serviceCode) {

            case 1:
                // Success stores the parsed user, then opens the drawer and closes this screen.
                if (pContent.isSuccessWithStoreId(response)) {
                    dbUser = pContent.parseUserAndStoreToDb(response);
                    AndyUtils.removeCustomProgressDialog();
                    Intent intent = new Intent(this, MainDrawerActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    AndyUtils.removeCustomProgressDialog();
                    showSignInFailed();
                }
                break;
            case 2:
                AndyUtils.removeCustomProgressDialog();
                if (pContent.isSuccessWithStoreId(response)) {
                    dbUser = pContent.parseUserAndStoreToDb(response);
                    Intent intent = new Intent(this, MainDrawerActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    try {

                        // an unknown social user gets registered, any other error is shown
                        JSONObject jObject = new JSONObject(response);
                        String error = jObject.getString("error");
                        // Only a login error equal to text_error_login starts registration, two
                        // seconds later, using the profile fields still held. Any other error
                        // enables the buttons again. Example: a first-time Google user gets that
                        // error on code 2, and registerSocial then sends code 1.
                        if (error.equals(getString(R.string.text_error_login))) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    registerSocial();
                                }
                            },2000);

                        } else {
                            showSignInFailed();

                        }
                        // Removes the dialog now; registerSocial shows its own when it runs.
                        AndyUtils.removeCustomProgressDialog();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not JSON or has no error key counts as a failed sign-in.
                        showSignInFailed();
                    }
                }
                break;
            case 40:
                if (pContent.isSuccess(response)) {
                    // Preferences are cleared and this activity restarted before the Firebase
                    // sign-out.
                    logoutToMainActivity();
                    mFirebaseAuth.signOut();
                } else
                    AndyUtils.removeCustomProgressDialog();
                break;
        }

    }

    private void logout() {

        if (!AndyUtils.isNetworkAvailable(MainActivity.this)) {
            AndyUtils.showToast(getResources().getString(R.string.no_internet), this);
        } else {
            AndyUtils.showCustomProgressDialog(this, getString(R.string.text_logging_out), false, null);
            HashMap<String, String> map = new HashMap<>();
            map.put("url", "https://api.lawdesk.example/user/logout");
            // Logout sends the stored user id and session token with code 40.
            map.put("id", pHelper.getUserId());
            map.put("token", pHelper.getSessionToken());
            new HttpRequester(MainActivity.this, map, 40, this);
        }
    }


    /**
     * Handling gcm message
     */
    private BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("isReceiverRegister", " mHandleMessageReceiver ************true**************" + pHelper.getDeviceToken());
            // Any broadcast received ends the progress dialog shown in onCreate.
            AndyUtils.removeCustomProgressDialog();
            String action = intent.getAction();

            if (action.equals("com.uberorg.REGISTER_GCM")) {

                Bundle bundle = intent.getExtras();
                // A missing extras bundle leaves the screen open with no message.
                if (bundle != null) {
                    int resultCode = bundle.getInt("result");
                    AppLog.Log("TAG", "Result code-----> " + resultCode);

                    // The result code is set on the broadcast itself; a failed registration shows
                    // a toast and closes the activity, since logins need the token.
                    if (resultCode == Activity.RESULT_OK) {
                        setResultCode(Activity.RESULT_OK);
                    } else {
                        Toast.makeText(MainActivity.this,
                                getString(R.string.register_gcm_failed),
                                Toast.LENGTH_SHORT).show();
                        setResultCode(Activity.RESULT_CANCELED);
                        finish();
                    }

                }

            }
        }
    };

    @Override
    public void onDestroy() {

        if (isReceiverRegister) {
            unregisterReceiver(mHandleMessageReceiver);
            isReceiverRegister = false;
        }
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of closing at once.
        openExitDialog();
    }

    /**
     * logout user
     */
    private void logoutToMainActivity() {
        AndyUtils.removeCustomProgressDialog();
        // Restarting MainActivity makes its onCreate choose the screen again from what Logout
        // leaves in preferences.
        pHelper.Logout();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * On connection failed
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {

        Log.i("onConnectionFailed", "------>> onConnectionFailed called");
        Log.i("onConnectionFailed", "------>> " + result.toString());

        // While a resolution screen is showing, further failures are ignored; the stored result is
        // resolved only when the user started this sign-in.
        if (!mIntentInProgress) {
            // Store the ConnectionResult for later usage
            mConnectionResult = result;
            if (mSignInClicked) {
                // The user has already clicked 'sign-in' so we attempt to
                // resolve all
                // errors until the user is signed in, or they cancel.
                resolveSignInError();
            }
        }
    }

    /**
     * On connected
     */
    @Override
    public void onConnected(Bundle arg0) {

        AndyUtils.removeCustomProgressDialog();
        // Clearing the flag stops later connection failures from starting resolution again.
        mSignInClicked = false;
        btnGoogle.setEnabled(false);
        btnFacebook.setEnabled(false);
        // The account name is used as the email sent to the server.
        email = Plus.AccountApi.getAccountName(mGoogleApiClient);
        Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
        personName = currentPerson.getDisplayName();

        // The image object's string form is parsed as JSON and its "url" field read; on a parse
        // error socialUrl keeps its earlier value, and the load below still runs with it.
        String personPhoto = currentPerson.getImage().toString();
        socialId = currentPerson.getId();
        type = "google";

        if (TextUtils.isEmpty(personPhoto) || personPhoto.equalsIgnoreCase("null")) {
            socialUrl = null;
        } else {
            try {
                AppLog.Log("Person photo-----", personPhoto + "-----");
                JSONObject jsonObj = new JSONObject(personPhoto);
                socialUrl = jsonObj.getString("url");
                AppLog.Log("Person photo-----", socialUrl + "-----");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            aQuery.id(ivProfileProfile).image(socialUrl, getAqueryOption());
        }
        loginSocial(socialId, "google");
    }

    /**
     * On stop
     */
    @Override
    public void onStop() {
        super.onStop();
        // Disconnects when the screen stops; a new client is built on the next Google tap.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Method to resolve any signin errors
     */
    private void resolveSignInError() {

        Log.i("resolveSignInError", "resolveSignInError called");

        // With no resolution nothing happens, and the user has to tap again.
        if (mConnectionResult.hasResolution()) {
            try {
                // Set before launching so failures during the intent are ignored; a send failure
                // clears it and reconnects.
                mIntentInProgress = true;
                startIntentSenderForResult(mConnectionResult.getResolution().getIntentSender(), RC_SIGN_IN, null, 0, 0, 0,
                        null);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {

        Log.d("requestCode", "**************" + requestCode);
        if (requestCode == RC_SIGN_IN) {
            Log.i("onActiResult", "------>> g+ login");
            // A cancelled or failed resolution clears mSignInClicked, so the reconnect below can
            // fail quietly without reopening the resolution screen.
            if (responseCode != RESULT_OK) {
                mSignInClicked = false;
                AndyUtils.removeCustomProgressDialog();
            }
            mIntentInProgress = false;
            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }

        } else {
            // Every other request code goes to SimpleFacebook; afterwards a logged-in session
            // fetches the profile, otherwise a failure toast shows.
            mSimpleFacebook.onActivityResult(requestCode, responseCode, intent);
            if (mSimpleFacebook.isLogin()) {
                getProfile();
            } else {
                Toast.makeText(this, "facebook login failed", Toast.LENGTH_SHORT).show();
            }
            super.onActivityResult(requestCode, responseCode, intent);

        }
    }

    /**
     * On connection suspended
     */
    @Override
    public void onConnectionSuspended(int arg0) {
        Log.i("connectionSuspended", "------>> onConnectionSuspended called");
    }

    /**
     * Request for required permission
     */
    private void requestRequiredPermission() {

        // Storage is asked only when neither read nor write is granted. Groups are asked one at a
        // time, in the order storage, camera, accounts, phone state; a group denied in this run is
        // skipped.
        if (ActivityCompat.checkSelfPermission(MainActivity.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(MainActivity.this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED && !deniedPermissionCodes.contains(114)) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 114);

        } else if (ActivityCompat.checkSelfPermission(MainActivity.this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED && !deniedPermissionCodes.contains(117)) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{"android.permission.CAMERA"}, 117);

        } else if (ActivityCompat.checkSelfPermission(MainActivity.this, "android.permission.GET_ACCOUNTS") != PackageManager.PERMISSION_GRANTED && !deniedPermissionCodes.contains(118)) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{"android.permission.GET_ACCOUNTS"}, 118);

        } else if (ActivityCompat.checkSelfPermission(MainActivity.this, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED && !deniedPermissionCodes.contains(115)) {
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{"android.permission.READ_PHONE_STATE"}, 115);


        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {

        // The codes are 114 storage, 115 phone state, 117 camera and 118 accounts. A denied group is
        // remembered, and the denial asks for the next missing group not yet denied.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            deniedPermissionCodes.add(requestCode);
        }
        // A grant asks nothing further here; the next missing group waits for the next onResume.
        switch (requestCode) {

            case 114://For storage
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    requestRequiredPermission();
                }
                break;

            case 115://For Phone state
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    requestRequiredPermission();
                }
                break;
            case 118://For account access
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    requestRequiredPermission();

                }
                break;

            case 117://For camera
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    requestRequiredPermission();
                }
                break;

            default:
                break;
        }
    }


}
