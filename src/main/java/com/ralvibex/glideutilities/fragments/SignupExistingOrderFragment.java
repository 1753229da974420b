/*
 * Takes the unique code an invited tenant enters and looks up the matching tenant details in the
 * background. On success it opens SignupInvitedTenantGetQuoteFragment, prefilled with the client's
 * name, email, mobile and the code. A fresh Bundle created in onCreate carries those values and is
 * reused by every successful lookup of this instance. A failure ends in an alert instead: the
 * server's message when the response flags an error, or a connectivity message when the request
 * threw.
 */
package com.ralvibex.glideutilities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.jackson.invitedtenant.Client;
import com.ralvibex.glideutilities.jackson.invitedtenant.InvitedTenantTenantDetails;
import com.ralvibex.glideutilities.services.GlideApi;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.edittext.EditText;
import com.neopixl.pixlui.components.textview.TextView;

import java.io.IOException;

public class SignupExistingOrderFragment extends Fragment {

    private Activity activity;
    private ProgressDialog prg;
    private GlideApi glideApi = GlideApi.getInstance();
    private Bundle args;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        GlideGoogleAnalytic.getInstance(activity)
                .sendTrackerFrgmentScreenName(SignupExistingOrderFragment.this.getClass());
        prg = new ProgressDialog(activity);
        prg.setMessage(activity.getResources().getString(R.string.please_wait));
        prg.setCancelable(false);
        // Created here rather than taken from getArguments, so this screen starts the
        // invited-tenant flow with an empty Bundle. Repeated successful lookups overwrite the same
        // keys.
        args = new Bundle();
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.existing_order_fragment, container, false);
        // Tapping the background hides the soft keyboard left open by the code field.
        rootView.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoad(v);
            }
        });
        TextView txtSubDesciption = (TextView) rootView.findViewById(R.id.existing_order_descr);
        // Parsed as HTML so any markup in the string resource is rendered.
        txtSubDesciption.setText(Html.fromHtml(getResources().getString(R.string.existing_order_msg)));

        final EditText edtUniqueCode = (EditText) rootView.findViewById(R.id.unique_code);
        Button continueBtn = (Button) rootView.findViewById(R.id.continue_btn);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap starts a new lookup with the field's current text, empty text included,
                // and the progress dialog covers the screen while it runs.
                new InvitedTenantInfoLoader().execute(edtUniqueCode.getText().toString());
            }
        });

        return rootView;
    }

    private class InvitedTenantInfoLoader extends AsyncTask<String, Void, InvitedTenantTenantDetails> {

        /**
         * Set in doInBackground and read in onPostExecute, so the code handed to the next screen
         * is the one actually looked up. AsyncTask makes writes made in the background visible to
         * onPostExecute.
         */
        private String invitedCode = "";

        @Override
        protected void onPreExecute() {
            prg.show();
            super.onPreExecute();
        }

        @Override
        protected InvitedTenantTenantDetails doInBackground(String... params) {
            InvitedTenantTenantDetails tenantDetails;
            try {
                invitedCode = params[0];
                tenantDetails = glideApi.getTenantDetails(invitedCode);
            } catch (IOException e) {
                // A null result marks a request that threw, as distinct from a response whose
                // error flag is set.
                tenantDetails = null;
                e.printStackTrace();
            }

            return tenantDetails;
        }

        @Override
        protected void onPostExecute(InvitedTenantTenantDetails result) {
            prg.dismiss();
            if (result != null) {
                // A response flagged as an error is shown with its own message and keeps the user
                // on this screen to try another code.
                if (result.isError()) {
                    showAlertDialog(result.getMessage());
                } else {
                    loadInvitedTenantQuote(result, invitedCode);
                }
            } else {
                // A null result means the request itself failed
                showAlertDialog(getResources().getString(R.string.internet_verify_msg));

            }
            super.onPostExecute(result);
        }
    }

    /**
     * The details go to the next fragment both through its constructor and, for the contact fields
     * and the code, through the arguments Bundle.
     */
    private void loadInvitedTenantQuote(InvitedTenantTenantDetails invitedTenantTenantDetails, String code) {
        SignupInvitedTenantGetQuoteFragment signupInvitedTenantGetQuoteFragment = new SignupInvitedTenantGetQuoteFragment(invitedTenantTenantDetails);
        Client client = invitedTenantTenantDetails.getClient();
        args.putString("firstName", client.getFirstName());
        args.putString("lastName", client.getSurname());
        args.putString("email", client.getEmail());
        args.putString("mobile", client.getMobile());
        args.putString("invited_tenant_code", code);
        signupInvitedTenantGetQuoteFragment.setArguments(args);
        FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.logging_container, signupInvitedTenantGetQuoteFragment);
        transaction.addToBackStack("signupInvitedTenantGetQuoteFragment");
        transaction.commit();

    }

    private void showAlertDialog(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setMessage(message);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void hideSoftKeyBoad(View v) {
        // Uses the given view's window token, so any view in this window can be passed in.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
