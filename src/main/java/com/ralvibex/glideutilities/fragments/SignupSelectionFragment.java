/*
 * Runs inside LoggingActivity's logging_container. onCreate captures the host activity and an
 * arguments bundle, initializes the Facebook SDK and creates the CallbackManager. onCreateView
 * turns the action bar into a back control and binds the two buttons. The e-mail button sets the
 * flag and moves on at once. The Facebook button starts a login whose result comes back through
 * onActivityResult into callbackManager and the registered callback; on success a "me" Graph
 * request adds the user id and token to the bundle before moving on. The bundle is changed in
 * place and handed to the next fragment.
 */
package com.ralvibex.glideutilities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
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

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Sign-up type: with e-mail, or with Facebook. Either way the arguments gathered so far go on to
 * SignupCreateYourAccountFragment, with "signup_with_fb" telling which.
 */
public class SignupSelectionFragment extends Fragment {

    /**
     * Set in onCreate and used for the action bar, the SDK context and the fragment manager, so it
     * assumes the fragment is attached.
     */
    private Activity activity;
    /**
     * This is the same bundle the fragment was created with, when there is one, so the writes
     * below also change that bundle.
     */
    private Bundle args;
    /**
     * Receives the login results that onActivityResult forwards.
     */
    private CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        args = getArguments() != null ? getArguments() : new Bundle();
        GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(getClass());
        // The SDK is initialized before the CallbackManager is created and before LoginManager is
        // used.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast assumes the host is an ActionBarActivity, as LoggingActivity is.
        ActionBar actionbar = ((ActionBarActivity) activity).getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(R.string.back);
        // With the up indicator and "back" title and no home icon, the bar reads as a back button;
        // LoggingActivity maps android.R.id.home to onBackPressed.
        actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.show();
        View rootView = inflater.inflate(R.layout.signup_selection_fragment, container, false);
        Button btnEmail = (Button) rootView.findViewById(R.id.signup_email);
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The e-mail path sets only this flag and adds no Facebook keys.
                args.putBoolean(ArgsKeys.SIGNUP_WITH_FB, false);
                loadCreateYourAccountFragment();
            }
        });
        Button btnFacebook = (Button) rootView.findViewById(R.id.signup_fb);
        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting the login with this fragment sends its result to this fragment's
                // onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(SignupSelectionFragment.this, Arrays.asList("user_friends", "basic_info"));
                // The callback is registered right after the login starts. It still fires, because
                // the result only arrives later through onActivityResult and callbackManager.
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        final AccessToken accessToken = loginResult.getAccessToken();
                        // executeAsync runs the request in the background and reports to
                        // onCompleted; navigation waits for this reply.
                        GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                args.putBoolean(ArgsKeys.SIGNUP_WITH_FB, true);
                                // optString gives "" when the reply has no "id" key.
                                args.putString(ArgsKeys.FB_USER_ID, object.optString("id"));
                                // The token is stored next to the user id so the next screen can
                                // complete a Facebook signup.
                                args.putString(ArgsKeys.FB_ACCESS_TOKEN, accessToken.getToken());
                                loadCreateYourAccountFragment();
                            }
                        }).executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error are only logged; the user stays on this screen and can
                        // tap again.
                        Log.d("cancel", "");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.d("error", e.toString());
                    }
                });
            }
        });
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded, and callbackManager picks out the Facebook login
        // one.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the logging container and adds a named back stack entry, so Back returns here with
     * the same args bundle.
     */
    private void loadCreateYourAccountFragment() {
        SignupCreateYourAccountFragment fragment = new SignupCreateYourAccountFragment();
        fragment.setArguments(args);
        FragmentTransaction fragmentTransaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.logging_container, fragment);
        fragmentTransaction.addToBackStack("signupCreateYourAccountFragment");
        fragmentTransaction.commit();
    }
}
