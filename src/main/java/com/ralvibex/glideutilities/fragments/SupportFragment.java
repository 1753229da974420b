/*
 * Shows the message thread of one support ticket and lets the user add a reply while the ticket is
 * open. onCreate must run before onCreateView: it captures the host activity, the cookie, the
 * progress dialog and the list adapter that the view code and background requests rely on. Both
 * network requests run on their own threads and post every UI change back with runOnUiThread. They
 * share the responses list, which the adapter reads, and the single progress dialog. A send that
 * succeeds starts a reload, so the list always reflects the server after a reply.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralvibex.glideutilities.HomeActivity;
import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.jackson.common.Success;
import com.ralvibex.glideutilities.jackson.tenant.support.Response;
import com.ralvibex.glideutilities.jackson.tenant.support.Ticket;
import com.ralvibex.glideutilities.jackson.tenant.support.TicketRespons;
import com.ralvibex.glideutilities.services.Cookie;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SharedPreferencesService;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.edittext.EditText;
import com.neopixl.pixlui.components.textview.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SupportFragment extends Fragment {

    private GlideApi glideApi;
    private Cookie cookie;
    private ProgressDialog prg;
    private RowListAdapter rowListAdapter;
    /**
     * Starts empty, so the adapter reports zero rows until the first load returns. It is
     * reassigned rather than mutated, and only inside runOnUiThread blocks.
     */
    private List<Response> responses = new ArrayList<Response>();
    /**
     * Assigned in onCreateView. The send click handler reads it, and the success path of
     * sendResponse clears it.
     */
    EditText edtMessage = null;

    private Activity activity = null;
    /**
     * Its id keys both API calls, its subject becomes the screen title, and its status decides
     * whether the reply controls are shown.
     */
    private Ticket ticket;

    public SupportFragment(Ticket ticket) {
        this.ticket = ticket;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Kept in a field because the background threads need it later to post results back to the
        // UI thread.
        activity = getActivity();
        glideApi = GlideApi.getInstance();
        // Read once here and passed to every request this fragment makes.
        cookie = SharedPreferencesService.getInstance(activity).getApplicationServiceCookie(null);
        // One dialog serves both loading and sending. It is not cancelable, so the user cannot
        // dismiss it while a request is in flight; each finishing UI path must dismiss it.
        prg = new ProgressDialog(activity);
        prg.setMessage(activity.getResources().getString(R.string.please_wait));
        prg.setCancelable(false);

        // Created here, before the view exists, so onCreateView can attach it to the list.
        rowListAdapter = new RowListAdapter();
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The cast requires the host to be an ActionBarActivity; any other host throws
        // ClassCastException here.
        ActionBar actionbar = ((ActionBarActivity) activity).getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(R.string.back);
        actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowCustomEnabled(false);
        actionbar.show();
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The drawer is locked closed for as long as this screen is shown. Nothing in this class
        // unlocks it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        View rootView = inflater.inflate(R.layout.support_fragment, container, false);

        // Tapping anywhere on the background hides the soft keyboard.
        rootView.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyBoad(v);
            }
        });

        TextView ttlSupport = (TextView) rootView.findViewById(R.id.support_ttl);
        ttlSupport.setText(ticket.getSubject());

        ListView rowContainer = (ListView) rootView.findViewById(R.id.list_row_container);
        rowContainer.setAdapter(rowListAdapter);

        edtMessage = (EditText) rootView.findViewById(R.id.message);
        Button sendMessage = (Button) rootView.findViewById(R.id.send_message);
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimming makes a message of only spaces count as empty. For example, "   "
                // becomes "", the field shows an error, and nothing is sent.
                String message = edtMessage.getText().toString().trim();
                if (message.equals("")) {
                    // The resource string is formatted with "Message" as its argument and rendered
                    // as HTML for the field's error popup.
                    edtMessage.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty, "Message")));
                    return;
                }
                sendResponse(message);
            }
        });

        // The comparison ignores case, so "OPEN" also counts as open. Any other status hides the
        // reply box and the send button.
        if (!ticket.getStatus().equalsIgnoreCase("open")){
            sendMessage.setVisibility(View.GONE);
            edtMessage.setVisibility(View.GONE);

            // With the reply controls gone, the list gets a fixed height from a dimension
            // resource. Setting layout params here takes effect because the view has not been laid
            // out yet.
            rowContainer.getLayoutParams().height = activity.getResources().getDimensionPixelSize(R.dimen.ticket_list_table_body_height);
        }

        // A fresh load starts every time the view is created, for example when returning from the
        // back stack.
        loadResponse();

        return rootView;
    }

    /**
     * ********************** Send Response *********************
     */
    private void sendResponse(final String message) {
        prg.show();

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Blocking network call. It throws IOException on a transport failure, which
                    // the catch below handles.
                    final Success success = glideApi.addTicketResponse(ticket.getId(), message, cookie);
                    if (success.isSuccess()) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                edtMessage.setText("");
                                // The progress dialog shown when sending is not dismissed on this
                                // path. The reload that follows, started here on the UI thread,
                                // dismisses it once the refreshed list has been posted.
                                loadResponse();
                            }
                        });
                    } else if (success.isError()) {
                        // A reported error empties the list, shows the server's message, and logs
                        // out through HomeActivity when the OK button is pressed, if the result
                        // says authentication is required. That cast needs the host to be a
                        // HomeActivity.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                responses = new ArrayList<Response>();
                                rowListAdapter.notifyDataSetChanged();
                                prg.dismiss();
                                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                                dialog.setMessage(success.getMessage());
                                dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (success.isRequiresAuthentication())
                                            ((HomeActivity) activity).logout();
                                    }
                                });
                                dialog.show();
                            }
                        });
                    } else {
                        // With neither the success nor the error flag set, the current list is
                        // kept and only the message is shown. The same authentication check runs
                        // on OK.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                prg.dismiss();
                                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                                dialog.setMessage(success.getMessage());
                                dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (success.isRequiresAuthentication())
                                            ((HomeActivity) activity).logout();
                                    }
                                });
                                dialog.show();
                            }
                        });
                    }
                } catch (IOException e) {
                    // A transport failure empties the list and shows a connectivity message from
                    // resources. No logout happens on this path.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            responses = new ArrayList<Response>();
                            rowListAdapter.notifyDataSetChanged();
                            prg.dismiss();
                            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                            dialog.setMessage(R.string.internet_verify_msg);
                            dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    });
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * ********************** Load Response **********************
     */
    private void loadResponse() {
        // Shown again even when sendResponse already showed it; showing a dialog that is already
        // visible leaves a single dialog on screen.
        prg.show();

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Blocking fetch of all responses for this ticket.
                    final TicketRespons ticketRespons = glideApi.getTicketsResponse(ticket.getId(), cookie);
                    if (!ticketRespons.isError()) {
                        // The whole list is replaced by the server's list rather than merged, on
                        // the UI thread with notifyDataSetChanged, since the adapter reads this field.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                responses = ticketRespons.getResponses();
                                rowListAdapter.notifyDataSetChanged();
                                prg.dismiss();
                            }
                        });
                    } else {
                        // The error path clears the list before showing the server's message, so
                        // no earlier responses stay on screen next to the error.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                responses = new ArrayList<Response>();
                                rowListAdapter.notifyDataSetChanged();
                                prg.dismiss();
                                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                                dialog.setMessage(ticketRespons.getMessage());
                                dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Logs out only after the user acknowledges the dialog,
                                        // and only when the server marked the call as needing
                                        // authentication.
                                        if (ticketRespons.isRequiresAuthentication())
                                            ((HomeActivity) activity).logout();
                                    }
                                });
                                dialog.show();
                            }
                        });
                    }
                } catch (IOException e) {
                    // Same handling as the send path: empty list, connectivity message, no logout.
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            responses = new ArrayList<Response>();
                            rowListAdapter.notifyDataSetChanged();
                            prg.dismiss();
                            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                            dialog.setMessage(R.string.internet_verify_msg);
                            dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    });
                    e.printStackTrace();
                }

            }
        }).start();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * ******************* Add New Ticket Fragment ************************
     */
    public void loadAddTicketsFragment() {
        // Replaces the content of home_container with a new AddNewTicketsFragment and records the
        // transaction on the back stack, so Back returns here. Any exception from building or
        // committing the transaction is caught, and the current screen stays.
        try {
            AddNewTicketsFragment addNewTicketsFragment = new AddNewTicketsFragment();

            FragmentTransaction transaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.home_container, addNewTicketsFragment);
            transaction.addToBackStack("addNewTicketsFragment");
            // Commit the transaction
            transaction.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Uses the window token of the view passed in, so any view in this window works, such as the
     * tapped background layout.
     */
    public void hideSoftKeyBoad(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * ************************* List Row Adpater *******************
     */
    private class RowListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return responses.size();
        }

        @Override
        public Object getItem(int position) {
            return responses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id comes from the Response object's hashCode rather than from its position.
            return getItem(position).hashCode();
        }

        /**
         * Rows are inflated with a null parent, which is why the lint warning is suppressed.
         */
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when the list provides one and inflates a new row only when it
            // does not.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.support_table_row, null);
            }
            TextView txtRow = (TextView) convertView.findViewById(R.id.col_1);

            Response response = (Response) getItem(position);
            // Each response body is treated as HTML, so markup in it is rendered rather than shown
            // as text.
            txtRow.setText(Html.fromHtml(response.getBody()));

            return convertView;
        }
    }
}
