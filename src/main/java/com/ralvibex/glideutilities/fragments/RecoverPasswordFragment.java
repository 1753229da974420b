/*
 * Lets a user request a password reset by email. The submit handler checks that the trimmed
 * address is non-empty and valid, then calls forgotPassword on a worker thread while a
 * non-cancelable progress dialog is shown. Each outcome is posted to the UI thread, dismisses the
 * progress dialog and shows an alert whose Ok button goes back through the activity. An
 * options-menu item opens the reset-password screen in the logging container. onCreate must run
 * first, because it captures the activity and turns on the options menu.
 */
package com.ralvibex.glideutilities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.jackson.common.SuccessResult;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SystemApplicationServices;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.edittext.EditText;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class RecoverPasswordFragment extends Fragment  {

    private GlideApi glideApi= GlideApi.getInstance();
    private Activity activity = null;

    /**
     * Built in onCreateView, so each new view gets its own dialog. It exists before the submit
     * button can be pressed.
     */
    ProgressDialog prg;



    @Override
    public void onCreate(final Bundle savedInstanceState) {
        activity = getActivity();
        GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(getClass());
        // Without this call the framework would not call onCreateOptionsMenu for this fragment,
        // and the have-a-code action would not appear.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        prg = new ProgressDialog(activity);
        prg.setMessage(activity.getResources().getString(R.string.please_wait));
        prg.setCancelable(false);
        final ActionBar actionbar =
                ((ActionBarActivity) activity).getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(R.string.back);
        actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.show();
        final View rootView = inflater.inflate(R.layout.recover_password_fragment,
                container, false);
        //hide keyboad when touch
        rootView.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The tapped layout's window token is enough to close the keyboard for the whole
                // window.
                hideSoftKeyBoad(v);

            }


        });
        final EditText edtEmailaddress = (EditText) rootView.findViewById(R.id.edtEmailaddress);
        final Button btnSubmit = (Button) rootView.findViewById(R.id.submit);
        btnSubmit.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Trimmed first, so an address made only of spaces counts as empty.
                final String email = edtEmailaddress.getText().toString().trim();
                // Emptiness is checked before format, so a blank field shows the not-empty error
                // with "Email Address" as its argument rather than the invalid-email error. Both
                // error texts are string resources parsed as HTML.
                if (email.equals("")) {
                    edtEmailaddress.setError(Html
                            .fromHtml(activity.getResources().
                                    getString(R.string.error_edt_not_empty, "Email Address")));
                } else if (!SystemApplicationServices.validEmail(email)) {
                    edtEmailaddress.setError(Html
                            .fromHtml(activity.getResources().
                                    getString(R.string.error_invalid_email)));
                } else {
                    // Shown before the thread starts. Each of the five outcome runnables below
                    // dismisses it before showing its own dialog.
                    prg.show();
                    // The request runs on a worker thread. Every dialog change is posted back to
                    // the UI thread.
                    new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            try {
                                // A blocking network call, made here on the worker thread rather
                                // than in the click handler.
                                final SuccessResult successResult = glideApi.forgotPassword(email);
                                // There are three outcomes. Success shows the sent message. A
                                // non-null result that is not a success shows that something went
                                // wrong. A null result is shown as an unregistered email.
                                if (successResult != null) {
                                    if (successResult.isSuccess()) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                prg.dismiss();
                                                showSuccessMessageDialog(R.string.password_reset_sent_message);
                                            }
                                        });

                                    } else {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                prg.dismiss();
                                                showMessageDialog(R.string.something_went_wrong);
                                            }
                                        });
                                    }
                                } else {
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            prg.dismiss();
                                            showMessageDialog(R.string.email_not_registered);
                                        }
                                    });

                                }

                            } catch (final SocketTimeoutException e) {
                                // SocketTimeoutException is a subclass of IOException, so this
                                // catch must stay before the general one. A timeout shows the
                                // generic failure message rather than the connectivity message.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        prg.dismiss();
                                        showMessageDialog(R.string.something_went_wrong);
                                    }
                                });

                            } catch (final IOException e) {
                                // Any other IO failure is reported as a connectivity problem and
                                // its stack trace is printed.
                                activity.runOnUiThread(new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        prg.dismiss();
                                        showMessageDialog(R.string.internet_verify_msg);
                                        
                                    }
                                });

                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            }

        });

        return rootView;

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Inflates with the activity's menu inflater rather than the one passed in, then lets the
        // superclass add its own items.
        final MenuInflater menuInflater = activity
                .getMenuInflater();
        menuInflater.inflate(R.menu.menu_recovery, menu);
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The have-a-code action switches to the reset screen and consumes the event. Other items
        // go to the superclass, whose default returns false.
        if (item.getItemId() == R.id.action_have_code) {
            loadResetPasswordFragment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void hideSoftKeyBoad(final View v) {
        final InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard regardless of how it was opened.
        imm.hideSoftInputFromWindow(v.getWindowToken(),0);
    }

    /**
     * Shows the given string resource. Ok calls onBackPressed on the activity, so after any
     * failure the user leaves this form rather than staying on it to retry.
     */
    private void showMessageDialog(final int stringResourceId) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(
                activity);
        dialog.setMessage(stringResourceId);
        dialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        activity.onBackPressed();
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }
    /**
     * Follows the same steps as showMessageDialog and is used only for the sent message. Ok leaves
     * this form as well.
     */
    private void showSuccessMessageDialog(final int stringResourceId) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(
                activity);
        dialog.setMessage(stringResourceId);
        dialog.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        activity.onBackPressed();
                    	dialog.dismiss();
                    }
                });
        dialog.show();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    /**
	 * Loads the reset password fragment.
	 */
	private void loadResetPasswordFragment() {
		final ResetPassowordFragment resetPassowordFragment = new ResetPassowordFragment();
		// An empty arguments bundle; nothing is put into it here.
		final Bundle args = new Bundle();
		resetPassowordFragment.setArguments(args);
		final FragmentTransaction transaction = ((FragmentActivity) activity)
				.getSupportFragmentManager().beginTransaction();
		// Replaces the logging container and adds the transaction to the back stack, so pressing
		// back returns to this form.
		transaction.replace(R.id.logging_container, resetPassowordFragment);
		transaction.addToBackStack("resetPassowordFragment");
		transaction.commit();
	}
}
