/*
 * A fragment for the signed-in user's account screen. It fills the contact fields from stored
 * preferences, hides the password section and the Facebook prompt when the stored account has a
 * Facebook id, and sends contact, bank and password changes through GlideApi in background tasks.
 * Each task shows the shared progress dialog, dismisses it afterwards and reports through
 * showMessageDialog. Facebook linking goes through LoginManager, then a Graph "me" request, then a
 * server link call, then setProfilePicture. onCreate must run first, because everything else
 * relies on the fields it sets.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.jackson.common.Account;
import com.ralvibex.glideutilities.jackson.common.Success;
import com.ralvibex.glideutilities.jackson.multisite.dashboard.MultisiteDashboardDetails;
import com.ralvibex.glideutilities.jackson.tenant.AccountLoginAssociated;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.TenantDashboardDetails;
import com.ralvibex.glideutilities.services.Cookie;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SharedPreferencesService;
import com.ralvibex.glideutilities.services.SystemApplicationServices;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.edittext.EditText;
import com.neopixl.pixlui.components.textview.TextView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MyAccountFragment extends Fragment {

    /**
     * Shared client for every server call on this screen: the password, contact, bank and Facebook
     * link requests.
     */
    private GlideApi glideApi = GlideApi.getInstance();
    /**
     * Read once in onCreate and passed to the password, contact and bank calls. The Facebook link
     * call reads the cookie from preferences again when it runs.
     */
    private Cookie cookie = null;
    /**
     * One dialog shared by all three update tasks and the Facebook connect flow. It is
     * non-cancelable, so each path that shows it must also hide or dismiss it.
     */
    private ProgressDialog prg = null;
    private Activity activity = null;
    private SharedPreferencesService sharedPreferencesService = null;
    private boolean pendingRequest = false;
    /**
     * The downloaded Facebook picture is set as this view's background, not as an image source.
     */
    private TextView userPicture = null;
    private EditText edtEmailAddrss = null;
    private EditText edtPhoneNumber = null;
    private EditText edtOldPassword = null;
    private EditText edtNewPassword = null;
    private EditText edtNewPasswordRepeated = null;

    /**
     * Created in onCreate. It receives the Facebook login result that onActivityResult forwards to
     * it.
     */
    private CallbackManager callbackManager;

    AccountLoginAssociated  accountLoginAssociated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cached for later use by callbacks and background threads, which use it for resources,
        // dialogs and runOnUiThread.
        activity = getActivity();
        GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(getClass());
        sharedPreferencesService = SharedPreferencesService.getInstance(activity);
        // A null default means a missing cookie stays null and is passed to the API calls as null.
        cookie = sharedPreferencesService.getApplicationServiceCookie(null);
        callbackManager = CallbackManager.Factory.create();

        // The SDK is initialised here, before connectToFacebook can reach LoginManager.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
        // Built against the activity and reused for every request. onCreateView and the tasks
        // assume it already exists.
        prg = new ProgressDialog(activity);
        prg.setMessage(activity.getResources().getString(R.string.please_wait));
        prg.setCancelable(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast requires the host to be an ActionBarActivity; any other host throws
        // ClassCastException here.
        ActionBar actionbar = ((ActionBarActivity) activity).getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(R.string.back);
        actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowCustomEnabled(false);
        actionbar.show();

        // The drawer is looked up in the activity's layout, not this fragment's, and is locked
        // closed while this screen is shown.
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        View rootView = inflater.inflate(R.layout.my_account_fragment, container, false);
        userPicture = (TextView) rootView.findViewById(R.id.profilePicture);
        final View passwordContainer = rootView.findViewById(R.id.password_container);
        final View msgFbConnect = rootView.findViewById(R.id.msg_password_connect);
        final View accContainerDetails = rootView.findViewById(R.id.acc_detail_container);
        final Button btnFbConncect = (Button) rootView.findViewById(R.id.fb_connect);
        // The dialog is shown before login starts. It is hidden in onCancel, in onError, or when
        // the server link call finishes.
        btnFbConncect.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prg.show();
                connectToFacebook();
            }
        });

        try
        {
            // With a default of "tenant", an account with no stored type takes the tenant branch.
            if(sharedPreferencesService.getAccountType("tenant").equals("tenant")){

                TenantDashboardDetails tenantDashboardDetails = null;
                try {
                    // A JSONException is logged and leaves the details null, so none of the
                    // Facebook views change and they keep their layout visibility.
                    tenantDashboardDetails = sharedPreferencesService.getDashboardDetails("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A non-empty Facebook id loads the picture and hides the password, message and
                // connect views. A null or "" id shows only the message and button. The password
                // container is never shown by this code.
                if (tenantDashboardDetails != null) {
                    Account account = tenantDashboardDetails.getAccount();
                    String fbAccId = account.getFbId();
                    if (fbAccId != null) {
                        if (!fbAccId.equals("")) {
                            setProfilePicture(account.getFbId());
                            passwordContainer.setVisibility(View.GONE);
                            msgFbConnect.setVisibility(View.GONE);
                            btnFbConncect.setVisibility(View.GONE);
                        } else {
                            msgFbConnect.setVisibility(View.VISIBLE);
                            btnFbConncect.setVisibility(View.VISIBLE);
                        }
                    } else {
                        msgFbConnect.setVisibility(View.VISIBLE);
                        btnFbConncect.setVisibility(View.VISIBLE);
                    }
                }

            }else{
                // Accounts that are not tenants never see the account detail container, whatever
                // the Facebook state.
                accContainerDetails.setVisibility(View.GONE);
                MultisiteDashboardDetails multisiteDashboardDetails = sharedPreferencesService.getMultisiteDashboardDetails("");
                if(multisiteDashboardDetails != null){
                    Account account = multisiteDashboardDetails.getAccount();
                    String fbAccId = account.getFbId();
                    if(fbAccId != null){
                        if(!fbAccId.equals("")){
                            setProfilePicture(account.getFbId());
                            passwordContainer.setVisibility(View.GONE);
                            msgFbConnect.setVisibility(View.GONE);
                            btnFbConncect.setVisibility(View.GONE);
                        }else{
                            msgFbConnect.setVisibility(View.VISIBLE);
                            btnFbConncect.setVisibility(View.VISIBLE);
                        }
                    }else{
                        msgFbConnect.setVisibility(View.VISIBLE);
                        btnFbConncect.setVisibility(View.VISIBLE);
                    }
                 }
            }
        }catch (JsonParseException e)
        {
            e.printStackTrace();
        }catch (JsonMappingException e)
        {
            e.printStackTrace();
        }catch (IOException e)
        {
            e.printStackTrace();
        }

        LinearLayout mainContainer = (LinearLayout) rootView.findViewById(R.id.main_container);
        mainContainer.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyBoad(view);
            }
        });

        edtEmailAddrss = (EditText) rootView.findViewById(R.id.email_address);
        edtPhoneNumber = (EditText) rootView.findViewById(R.id.phone_number);
        // Both fields are prefilled from preferences, and "" is used when nothing is stored.
        edtEmailAddrss.setText(sharedPreferencesService.getLastLoginUserName(""));
        edtPhoneNumber.setText(sharedPreferencesService.getAccountUserContactNumber(""));

        // Checks every field before deciding, so all failing fields show their error at once. The
        // task starts only when no check failed, with email at index 0 and phone at index 1, as
        // doInBackground reads them.
        final View.OnClickListener contactUpdateListner = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String emailAddressValue = edtEmailAddrss.getText().toString().trim();
                final String phoneNumberValue = edtPhoneNumber.getText().toString().trim();

                boolean error = false;

                // Trimmed first, so an input of only spaces counts as empty and gets the not-empty
                // error.
                if(emailAddressValue.equals("")){
                    error = true;
                    edtEmailAddrss.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty,"Email Address")));
                }else
                if(!SystemApplicationServices.validEmail(emailAddressValue)){
                    error = true;
                    edtEmailAddrss.setError(Html.fromHtml(activity.getResources().getString(R.string.error_invalid_email)));
                }
                if(phoneNumberValue.equals("")){
                    error = true;
                    edtPhoneNumber.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty,"Phone Number")));
                }else
                if(SystemApplicationServices.validateUkPhoneNumber(phoneNumberValue)){
                    edtPhoneNumber.setError(Html.fromHtml(activity.getResources().getString(R.string.error_invalid_uk_number)));
                    error = true;
                }
                if(!error){
                    new UpdateContactTask().execute(
                        new String[]{
                                emailAddressValue,phoneNumberValue
                        }
                    );
                }
            }
        };
        Button updateContactButton = (Button) rootView.findViewById(R.id.update_contact);
        updateContactButton.setOnClickListener(contactUpdateListner);

        // Enter or the Done action hides the keyboard and runs the same validation. A null view is
        // passed, which that listener never reads. Returning false leaves the default editor
        // handling in place.
        edtPhoneNumber.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView textView, int actionId, KeyEvent keyEvent) {
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    contactUpdateListner.onClick(null);
                }
                return false;
            }
        });


        /*
        * Update the bank details
        * */

        final EditText edtAccountNumber = (EditText) rootView.findViewById(R.id.account_number);
        final EditText edtSortCode = (EditText) rootView.findViewById(R.id.sortCode);

        // The bank fields go to the task without any check. The third array element, always "",
        // becomes the forwarding address.
        Button saveButton = (Button) rootView.findViewById(R.id.save_bank_details);
        saveButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String accontNumber = edtAccountNumber.getText().toString().trim();
                String sortCode = edtSortCode.getText().toString().trim();
                new UpdateBankDetailLoader().execute(
                    new String[]{
                        accontNumber,sortCode,""
                    }
                );
            }
        });
        edtOldPassword = (EditText) rootView.findViewById(R.id.old_password);
        edtNewPassword = (EditText) rootView.findViewById(R.id.new_password);
        edtNewPasswordRepeated = (EditText) rootView.findViewById(R.id.repeated_new_password);

        // Takes old, new and repeated passwords in that order, matching the task's indexes. The
        // new password must be at least 6 characters after trimming: "abc12" has 5 and is
        // rejected. The repeated value is only checked for emptiness here.
        final View.OnClickListener updatePasswordListner = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String oldPasswordValue = edtOldPassword.getText().toString().trim();
                final String newPasswordValue = edtNewPassword.getText().toString().trim();
                final String newPasswordRepeatedValue = edtNewPasswordRepeated.getText().toString().trim();
                boolean error = false;

                if(oldPasswordValue.equals("")){
                    error = true;
                    edtOldPassword.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty,"Old password")));
                }
                if(newPasswordValue.equals("")){
                    error = true;
                    edtNewPassword.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty,"New password")));
                }else
                if(newPasswordValue.length() < 6){
                    edtNewPassword.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_password_character_length)));
                    error = true;
                }
                if(newPasswordRepeatedValue.equals("")){
                    error = true;
                    edtNewPasswordRepeated.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty,"Repeated password")));
                }
                if(!error){
                    new UpdatePasswordTask().execute(
                        new String[]{
                                oldPasswordValue,newPasswordValue,newPasswordRepeatedValue
                        }
                    );
                }

            }
        };
        // The Done or Enter handler on the repeated-password field calls this same listener, so
        // both paths run the same checks.
        Button updatePassword = (Button) rootView.findViewById(R.id.update_password);
        updatePassword.setOnClickListener(updatePasswordListner);

        edtNewPasswordRepeated.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(android.widget.TextView textView, int actionId, KeyEvent keyEvent) {
                if((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    updatePasswordListner.onClick(null);
                }
                return false;
            }
        });

        return rootView;
    }
    /**
     * Hides the keyboard for the window of the given view. It is called when the main container is
     * tapped.
     */
    public void hideSoftKeyBoad(View v)
    {
            InputMethodManager imm =  (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { callbackManager.onActivityResult(requestCode, resultCode, data);}


    /**
     * Starts login with read permissions, then registers the callback on the shared
     * callbackManager. Each button press registers the callback again.
     */
    private void connectToFacebook(){
        LoginManager.getInstance().logInWithReadPermissions(MyAccountFragment.this, Arrays.asList("user_friends", "basic_info"));
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    /**
     * On success, requests id, name and link for the token's user. When that completes, a
     * background task sends the token to the server. The Graph id is used for the picture only
     * after the server reports success.
     */
    private FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            final AccessToken accessToken =  loginResult.getAccessToken();
            final GraphRequest meRequest = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(final JSONObject jsonObject, GraphResponse graphResponse) {
                    new AsyncTask<String, Void, Success>(){
                        @Override
                        protected Success doInBackground(String... strings) {
                            Success success = null;
                            // Index 0 holds the access token passed to execute below. The call
                            // itself reads the token from accessToken, not from this string.
                            String fbCred = strings[0];
                            if(fbCred != null){
                                try{
                                    // The cookie is read from preferences at call time, not from
                                    // the cookie field cached in onCreate.
                                    success = glideApi.connectToFacebook(accessToken.getToken(), sharedPreferencesService.getApplicationServiceCookie(null));
                                }catch(IOException e){
                                    e.printStackTrace();
                                }
                            }
                            return success;
                        }

                        @Override
                        protected void onPostExecute(Success result) {
                            // The link call has ended, so the connect button's dialog is hidden
                            // whatever its result. The picture is updated only when the server
                            // reports success. A null or failed result changes nothing else on screen.
                            prg.hide();
                            if(result != null && result.isSuccess()){
                                try {
                                    // The picture id comes from the Graph response, not from the
                                    // server's reply. A missing "id" is logged and the picture
                                    // stays unchanged.
                                    setProfilePicture(jsonObject.getString("id"));
                                } catch ( JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            super.onPostExecute(result);
                        }
                    }.execute(new String[]{
                            accessToken.getToken()
                        }
                    );
                }
            });
            // The fields must be set before executeAsync, which sends the request and later calls
            // onCompleted above.
            final Bundle meParams = new Bundle();
            meParams.putString("fields", "id,name,link");
            meRequest.setParameters(meParams);
            meRequest.executeAsync();

        }
        @Override
        public void onCancel() {
            // Login was dismissed, so only the dialog opened by the connect button needs undoing.
            prg.hide();
        }
        @Override
        public void onError(FacebookException error) {
            error.printStackTrace();
            prg.hide();
        }
    };

    /**
     * Loads the picture on a new thread, because the network read cannot run on the UI thread. It
     * builds the Graph picture URL from the id, decodes the stream into a bitmap, then posts the
     * drawable back to the UI thread. Errors are logged and leave the current picture as it is.
     */
    public void setProfilePicture(final String id) {
        new Thread(){
            @Override
            public void run() {
                try {
                    URL aURL = new URL("https://graph.facebook.com/" + id + "/picture?type=large");
                    URLConnection conn = aURL.openConnection();
                    // Allows a cached copy of the picture to satisfy the request.
                    conn.setUseCaches(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    Bitmap bm = BitmapFactory.decodeStream(bis);
                    // The buffered stream is closed before the raw one. An exception thrown before
                    // these lines skips both closes.
                    bis.close();
                    is.close();
                    final Drawable d = new BitmapDrawable(bm);
                    // Views may only be changed on the UI thread, so the drawable is applied
                    // through the activity.
                    activity.runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            // The Facebook connect button's dialog is already hidden when its link
                            // call ends, and it is not showing on the picture load from
                            // onCreateView; this only hides one still showing.
                            prg.hide();
                           if(d != null){
                               userPicture.setBackground(d);
                           }
                        }
                    });

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Changes the password on the server using the cookie cached in onCreate. The three values are
     * read by index, in the order the listener built them.
     */
    private class UpdatePasswordTask extends AsyncTask<String, Void, Success>{
        @Override
        protected void onPreExecute() {
            prg.show();
            super.onPreExecute();
        }

        @Override
        protected Success doInBackground(String... strings) {
            Success success = null;
            final String oldPasswordValue = strings[0];
            final String newPasswordValue = strings[1];
            final String newPasswordRepeatedValue = strings[2];
            try{
                // An IOException is logged and leaves success null, which onPostExecute reports
                // with the connectivity message.
                success = glideApi.changePassword(oldPasswordValue, newPasswordValue, newPasswordRepeatedValue, cookie);
            }catch (IOException e){
                e.printStackTrace();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Success result) {
            // The dialog is dismissed first, so every outcome below is shown with the progress
            // dialog gone.
            prg.dismiss();
            // On success, the three fields are cleared before the confirmation appears. On an
            // error, the server's message is shown. A result with neither flag set shows nothing
            // at all.
            if(result != null){
                if(result.isSuccess()){
                    edtOldPassword.setText("");
                    edtNewPassword.setText("");
                    edtNewPasswordRepeated.setText("");
                    showMessageDialog(R.string.password_updated_success);
                }else
                if(result.isError()){
                    showMessageDialog(result.getMessage());
                }
            }else{
                showMessageDialog(R.string.internet_verify_msg);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Shows a message from a string resource. Pressing Ok calls the activity's back action before
     * dismissing, so acknowledging any result, errors included, also navigates back.
     */
    private void showMessageDialog(int stringResourceId){
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(stringResourceId);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.onBackPressed();
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same as the resource overload, but for text such as a server error message. Ok also triggers
     * the back action.
     */
    private void showMessageDialog(String message){
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(message);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.onBackPressed();
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only delegates to the superclass; no fragment field is written to the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Sends the trimmed email and phone to the server with the cached cookie and reports the
     * outcome in a dialog.
     */
    private class UpdateContactTask extends AsyncTask<String, Void, Success>{
        @Override
        protected void onPreExecute() {
            prg.show();
            super.onPreExecute();
        }

        @Override
        protected Success doInBackground(String... strings) {
            Success success = null;
            String emailAddressValue = strings[0];
            String phoneNumberValue = strings[1];
            try{
                success = glideApi.changeContactDetails(emailAddressValue, phoneNumberValue, cookie);
            }catch (IOException e){
                e.printStackTrace();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Success result) {
            prg.dismiss();
            // Success shows the update confirmation and an error shows the server's text. A null
            // result, from an IOException or no response, shows the initation_sent_msg resource.
            if(result != null){
                if(result.isSuccess()){
                    showMessageDialog(R.string.contact_detail_updated_success);
                }else
                if(result.isError()){
                    showMessageDialog(result.getMessage());
                }
            }else{
                showMessageDialog(R.string.initation_sent_msg);
            }
            super.onPostExecute(result);
        }
    }


    /* UpdateBankDetailLoader  To update the bank details
     * */

    private class UpdateBankDetailLoader extends AsyncTask<String, Void, Success>{
        /**
         * Shows the shared dialog on the UI thread before the request starts. onPostExecute
         * dismisses it whatever the outcome.
         */
        @Override
        protected void onPreExecute() {
            prg.show();
            super.onPreExecute();
        }

        @Override
        protected Success doInBackground(String... strings) {
            Success success = null;
            String accountNumber = strings[0];
            String sortCode = strings[1];
            // Always "" when started from the save button, which passes no forwarding address.
            String forwardingAddress = strings[2];
            try{
                success = glideApi.saveBankDetails(accountNumber, sortCode, forwardingAddress,cookie);

            }catch (IOException e){
                e.printStackTrace();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Success result) {
            // The same outcome rules as the other tasks apply. Here the messages are resolved to
            // strings first, so the text overload of showMessageDialog is used for every case.
            prg.dismiss();
            if(result != null){
                if(result.isSuccess()){
                    showMessageDialog(getResources().getString(R.string.bank_deatils_uploaded_msg));
                }else
                if(result.isError()){
                    showMessageDialog(result.getMessage());
                }
            }else{
                showMessageDialog(getResources().getString(R.string.internet_verify_msg));
            }
            super.onPostExecute(result);
        }
    }
}
