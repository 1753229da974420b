/*
 * Lets a user who is signing up choose which utilities go into a custom package, and passes that
 * choice on to the quote screen. The argument Bundle received at creation is the shared state: the
 * postcode is read from it, the broadband type and the chosen services are written into it, and
 * the same Bundle becomes the arguments of SignupGetQuoteFragment. Checkbox listeners keep gas
 * paired with electricity and telephone paired with broadband. A background fibre check, started
 * once per fragment instance, decides whether the standard/fibre choice can appear. The quote
 * button turns the checked boxes into an ordered list of service names and validates it before
 * navigating.
 */
package com.ralvibex.glideutilities.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.jackson.common.FibreAvailability;
import com.ralvibex.glideutilities.services.GlideApi;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.textview.TextView;

import java.io.IOException;

public class SignupCustomPackageFragment extends Fragment {

    private Activity activity;
    private ProgressDialog prg;
    /**
     * Set only from the fibre check's result. Until that result arrives it stays false, so ticking
     * telephone or broadband does not show the type buttons.
     */
    private boolean isfibreAvailable = false;
    private GlideApi glideApi = GlideApi.getInstance();
    private Button getQuote;

    /**
     * Assigned in onCreateView and read by the listeners and by the show/hide methods, so those
     * must only run after the view is inflated.
     */
    private RadioButton chkStandard = null;
    private RadioButton chkFibre = null;

    /**
     * The fragment's own argument Bundle, changed in place. The keys added here travel with it to
     * the next fragment.
     */
    private Bundle args;
    /**
     * True only until the first onCreateView of this instance, so rebuilding the view after
     * returning from the back stack does not repeat the fibre check.
     */
    private boolean isLoaded = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        args = getArguments();
        activity = getActivity();
        GlideGoogleAnalytic.getInstance(activity)
                .sendTrackerFrgmentScreenName(SignupCustomPackageFragment.this.getClass());
        // Built once here and then shown and dismissed by FibreAvailabilityCheck. It is not
        // cancelable, so the user waits for the check to finish.
        prg = new ProgressDialog(activity);
        prg.setMessage(activity.getResources().getString(R.string.please_wait));
        prg.setCancelable(false);
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.signup_custome_package_fragment, container, false);
        // The resource text is parsed as HTML so any markup in it is rendered.
        TextView txtMsg1 = (TextView) rootView.findViewById(R.id.msg_1);
        txtMsg1.setText(Html.fromHtml(getActivity().getResources().getString(R.string.custom_package_msg_1)));

        final CheckBox chkGas = (CheckBox) rootView.findViewById(R.id.chk_gas);
        final CheckBox chkElec = (CheckBox) rootView.findViewById(R.id.chk_electricity);
        final CheckBox chkTel = (CheckBox) rootView.findViewById(R.id.chk_telephone);
        final CheckBox chkBroadBand = (CheckBox) rootView.findViewById(R.id.chk_broadband);
        final CheckBox chkWater = (CheckBox) rootView.findViewById(R.id.chk_water);
        final CheckBox chkTv = (CheckBox) rootView.findViewById(R.id.chk_tv);
        chkStandard = (RadioButton) rootView.findViewById(R.id.chk_standard);
        chkFibre = (RadioButton) rootView.findViewById(R.id.chk_fibre);

        // Keeps the two broadband type buttons exclusive and records the chosen type code
        RadioButton.OnCheckedChangeListener chkBrabandTypeCHeckListner = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the other button inside this call runs the listener for that button
                // before the put below, so the outer write wins. For example, checking fibre while
                // standard is on first writes adsls from the nested standard call, then fttcbt,
                // which leaves fttcbt.
                switch (buttonView.getId()) {
                    case R.id.chk_standard:
                        if (chkStandard.isChecked()) {
                            chkFibre.setChecked(false);
                        }
                        args.putString("broadbandType", "adsls");
                        break;
                    case R.id.chk_fibre:
                        if (chkFibre.isChecked()) {
                            chkStandard.setChecked(false);
                        }
                        args.putString("broadbandType", "fttcbt");
                        break;
                    default:
                        break;
                }

            }

        };
        chkStandard.setOnCheckedChangeListener(chkBrabandTypeCHeckListner);
        chkFibre.setOnCheckedChangeListener(chkBrabandTypeCHeckListner);
        // Gas/electricity and telephone/broadband are always selected together
        CheckBox.OnCheckedChangeListener chkChangeListner = new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each pair mirrors its partner with setChecked. The partner's listener then calls
                // back with the same value, which CompoundButton ignores because the state is
                // unchanged, so the mirroring stops after one round trip.
                switch (buttonView.getId()) {
                    case R.id.chk_gas:

                        chkElec.setChecked(isChecked);
                        break;
                    case R.id.chk_telephone:

                        // The type buttons are toggled only once fibre has been reported
                        // available. Otherwise the broadband type stays at the adsls value set
                        // when the fibre check finished.
                        if (isfibreAvailable) {
                            if (isChecked) {
                                showBroadBandTypeView();
                            } else {
                                hideBroadbandTypeView();
                            }

                        }
                        chkBroadBand.setChecked(isChecked);
                        break;
                    case R.id.chk_electricity:

                        chkGas.setChecked(isChecked);
                        break;
                    case R.id.chk_broadband:
                        // Same handling as the telephone case, so the type buttons follow the
                        // pair's shared state whichever of the two boxes the user taps.
                        if (isfibreAvailable) {
                            if (isChecked) {
                                showBroadBandTypeView();
                            } else {
                                hideBroadbandTypeView();
                            }
                        }


                        chkTel.setChecked(isChecked);
                        break;
                    default:
                        break;
                }
            }

        };

        chkGas.setOnCheckedChangeListener(chkChangeListner);
        chkElec.setOnCheckedChangeListener(chkChangeListner);
        chkTel.setOnCheckedChangeListener(chkChangeListner);
        chkBroadBand.setOnCheckedChangeListener(chkChangeListner);

        // Tapping a label toggles its checkbox, which fires the same listeners as tapping the box.
        // Label taps on gas, electricity, telephone or broadband therefore also mirror to their
        // partners, while water and tv have no partner.
        TextView txtGas = (TextView) rootView.findViewById(R.id.lbl_gas);
        txtGas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkGas.isChecked()) {
                    chkGas.setChecked(false);
                } else {
                    chkGas.setChecked(true);
                }
            }
        });

        TextView txtElec = (TextView) rootView.findViewById(R.id.lbl_electricity);
        txtElec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkElec.isChecked()) {
                    chkElec.setChecked(false);
                } else {
                    chkElec.setChecked(true);
                }
            }
        });

        TextView txtWater = (TextView) rootView.findViewById(R.id.lbl_water);
        txtWater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkWater.isChecked()) {
                    chkWater.setChecked(false);
                } else {
                    chkWater.setChecked(true);
                }
            }
        });

        TextView txtTelephone = (TextView) rootView.findViewById(R.id.lbl_telephone);
        txtTelephone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkTel.isChecked()) {
                    chkTel.setChecked(false);
                } else {
                    chkTel.setChecked(true);
                }
            }
        });

        TextView txtBroadband = (TextView) rootView.findViewById(R.id.lbl_broadband);
        txtBroadband.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkBroadBand.isChecked()) {
                    chkBroadBand.setChecked(false);
                } else {
                    chkBroadBand.setChecked(true);
                }
            }
        });

        TextView txtTv = (TextView) rootView.findViewById(R.id.lbl_tv);
        txtTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chkTv.isChecked()) {
                    chkTv.setChecked(false);
                } else {
                    chkTv.setChecked(true);
                }
            }
        });

        // Shows the type buttons if broadband is already checked when the view is built. On the
        // first build, the fibre check's completion hides them again.
        if (chkBroadBand.isChecked()) {
            showBroadBandTypeView();
        }

        getQuote = (Button) rootView.findViewById(R.id.get_quote);

        getQuote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first pass counts the checked boxes so that the array can be sized exactly.
                // The second pass fills it.
                boolean gas = false, telephone = false, water = false, electricity = false, broadband = false, tvlicence = false;
                int countItem = 0;
                if (chkGas.isChecked()) {
                    countItem++;
                    gas = true;
                }
                if (chkTel.isChecked()) {
                    countItem++;
                    telephone = true;
                }
                if (chkWater.isChecked()) {
                    countItem++;
                    water = true;
                }
                if (chkElec.isChecked()) {
                    countItem++;
                    electricity = true;
                }
                if (chkBroadBand.isChecked()) {
                    countItem++;
                    broadband = true;
                }
                if (chkTv.isChecked()) {
                    countItem++;
                    tvlicence = true;
                }

                if (countItem != 0) {
                    // Entries are written in a fixed order (gas, electricity, water, telephone,
                    // broadband, tv licence), which differs from the counting order. For example,
                    // checking gas, electricity and tv gives [gas, electricity, tv licence].
                    String[] packageItems = new String[countItem];
                    countItem = 0;

                    if (gas) {
                        packageItems[countItem] = "gas";
                        countItem++;
                    }
                    if (electricity) {
                        packageItems[countItem] = "electricity";
                        countItem++;
                    }
                    if (water) {
                        packageItems[countItem] = "water";
                        countItem++;
                    }
                    if (telephone) {
                        packageItems[countItem] = "telephone";
                        countItem++;

                    }
                    if (broadband) {
                        // Standard broadband is the label whenever fibre is not checked. That
                        // includes the case where the type buttons were never shown because fibre
                        // is unavailable.
                        if (chkFibre.isChecked()) {

                            packageItems[countItem] = "fibre broadband";
                        } else {

                            packageItems[countItem] = "standard broadband";
                        }
                        countItem++;
                    }
                    if (tvlicence) {
                        packageItems[countItem] = "tv licence";
                        countItem++;
                    }

                    // When fibre is available and broadband is chosen, one of the two types must
                    // be picked before moving on. When fibre is unavailable, no choice is needed.
                    if (isfibreAvailable && broadband && !chkStandard.isChecked() && !chkFibre.isChecked()) {
                        showMessage(R.string.select_broadband_type);
                    } else {

                        // The same args Bundle, now holding package_services and broadbandType,
                        // becomes the quote fragment's arguments. The transaction goes on the back
                        // stack so that Back returns to this instance.
                        args.putStringArray("package_services", packageItems);
                        SignupGetQuoteFragment signupGetQuoteFragment = new SignupGetQuoteFragment();
                        signupGetQuoteFragment.setArguments(args);
                        FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager()
                                .beginTransaction();
                        transaction.replace(R.id.logging_container, signupGetQuoteFragment);
                        transaction.addToBackStack("signupGetQuoteFragment");
                        transaction.commit();
                    }


                } else {
                    // Reached when no box is checked. The dialog is not cancelable, so it must be
                    // closed with its button.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setCancelable(false);
                    dialog.setMessage(R.string.error_msg_custom_package_selection);
                    dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }


            }
        });
        // The check reads the postcode from args in the background and sets isfibreAvailable when
        // it finishes.
        if (isLoaded) {
            new FibreAvailabilityCheck().execute();
            isLoaded = false;
        }
        return rootView;

    }

    /**
     * Visibility is set on each button's parent, so the whole container holding the button
     * appears, not just the button.
     */
    public void showBroadBandTypeView() {
        ((View) chkStandard.getParent()).setVisibility(View.VISIBLE);
        ((View) chkFibre.getParent()).setVisibility(View.VISIBLE);

    }

    /**
     * Called whenever telephone or broadband is unticked while fibre is available, and each time
     * the fibre check completes.
     */
    public void hideBroadbandTypeView() {
        ((View) chkStandard.getParent()).setVisibility(View.GONE);
        ((View) chkFibre.getParent()).setVisibility(View.GONE);

    }

    private void showMessage(String message) {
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

    /**
     * Shows an alert for a string resource; here it carries the missing broadband type message.
     */
    private void showMessage(int resStrId) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        dialog.setMessage(resStrId);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs one fibre lookup for the postcode in args. The progress dialog covers the screen during
     * the call, and the result is applied on the UI thread.
     */
    private class FibreAvailabilityCheck extends AsyncTask<Void, Void, FibreAvailability> {

        @Override
        protected void onPreExecute() {
            prg.show();
            super.onPreExecute();
        }

        @Override
        protected FibreAvailability doInBackground(Void... params) {
            FibreAvailability fibreAvailability;
            String postcode = args.getString("postcode");
            try {
                // An IOException yields a freshly constructed FibreAvailability rather than null,
                // so onPostExecute can read it without a null check.
                fibreAvailability = glideApi.broadbandAvailability(postcode);
            } catch (IOException e) {
                e.printStackTrace();
                fibreAvailability = new FibreAvailability();
            }

            return fibreAvailability;
        }

        @Override
        protected void onPostExecute(FibreAvailability result) {
            isfibreAvailable = result.isFibreAvailable();
            prg.dismiss();
            // Without fibre the type buttons are never shown, so the broadband type is fixed to
            // adsls here. With fibre available it is left to the user's choice.
            if (!isfibreAvailable) {
                args.putString("broadbandType", "adsls");
            }
            // After the check the type buttons start hidden, whatever the result. They appear only
            // once broadband is ticked and fibre is available.
            hideBroadbandTypeView();
            super.onPostExecute(result);
        }
    }
}
