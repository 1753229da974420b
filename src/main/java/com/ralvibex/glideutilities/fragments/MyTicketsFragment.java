/*
 * Shows support tickets in a list that is filled by a worker thread and updated only through
 * runnables posted to the UI thread. onCreate must run before onCreateView, because it captures
 * the activity, builds the progress dialog and reads the cookie that setInitData uses. The fetched
 * list is kept in allTickets, while tickets holds what the adapter shows. At first that is only
 * tickets whose status is "open"; the toggle button switches between that filter and the full
 * list. Tapping a row, or the create button, replaces the home container with a detail or
 * new-ticket fragment and puts it on the back stack.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralvibex.glideutilities.HomeActivity;
import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.googleanalytics.GlideGoogleAnalytic;
import com.ralvibex.glideutilities.jackson.tenant.support.Ticket;
import com.ralvibex.glideutilities.jackson.tenant.support.Tickets;
import com.ralvibex.glideutilities.services.Cookie;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SharedPreferencesService;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.textview.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyTicketsFragment extends Fragment {
	private Activity activity;
	private GlideApi glideApi = GlideApi.getInstance();
	/**
	 * The adapter's backing list. It is reassigned to a fresh list, or to allTickets itself, and
	 * every reassignment is followed by notifyDataSetChanged on the UI thread.
	 */
	private List<Ticket> tickets = new ArrayList<Ticket>();
	/**
	 * The full result of the last fetch. setInitData assigns it from the worker thread and falls
	 * back to an empty list when the response carries none.
	 */
	private List<Ticket> allTickets = new ArrayList<Ticket>();
	private TicketsDataAdapter ticketsDataAdapter = null;
	private boolean isLoading = true;
	/**
	 * The session cookie passed to getTickets. It is read once here, with null as the default
	 * argument.
	 */
	private Cookie cookie;
	/**
	 * A progress dialog that cannot be cancelled. setInitData shows it, and the UI-thread
	 * runnables that end the load dismiss it.
	 */
	private ProgressDialog prg;
	private TextView txtNotickets = null;
	private ListView rowContainer = null;
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// The activity is kept in a field because the worker threads and dialogs use it later, so
		// this has to run before setInitData.
		activity = getActivity();
		GlideGoogleAnalytic.getInstance(activity).sendTrackerFrgmentScreenName(getClass());
		prg = new ProgressDialog(activity);
		prg.setMessage(activity.getResources().getString(R.string.please_wait));
		prg.setCancelable(false);
		final SharedPreferencesService sharedPreferencesService = SharedPreferencesService.getInstance(activity);
		cookie = sharedPreferencesService.getApplicationServiceCookie(null);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			@Nullable final ViewGroup container,
			@Nullable final Bundle savedInstanceState) {
		// The fetch starts before the views exist. This is still correct because its results reach
		// rowContainer and txtNotickets only through runOnUiThread, and those posted runnables
		// cannot run until this method has returned and assigned both fields.
		setInitData();
		final ActionBar actionbar = ((ActionBarActivity) activity).getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setTitle(R.string.back);
		actionbar.setHomeAsUpIndicator(R.drawable.home_up_indicator);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowCustomEnabled(false);
		actionbar.show();
		final DrawerLayout drawerLayout = (DrawerLayout) activity
				.findViewById(R.id.drawer_layout);
		// Locks the navigation drawer closed while this screen is shown. Nothing in this class
		// unlocks it.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		final View rootView = inflater.inflate(R.layout.my_tickets_fragment, container, false);
		txtNotickets = (TextView) rootView.findViewById(R.id.no_tickets);
		rowContainer = (ListView) rootView.findViewById(R.id.list_row_container);
		// The adapter reads the tickets field on every call, so reassigning that field and
		// notifying is enough to change what the list shows.
		ticketsDataAdapter= new TicketsDataAdapter();
		rowContainer.setAdapter(ticketsDataAdapter);
		rowContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view,
					final int position, final long id) {
				// getItemAtPosition goes through TicketsDataAdapter.getItem, so this is the ticket
				// from whichever list is currently shown.
				final Ticket ticket =	(Ticket) parent.getItemAtPosition(position);
				loadSuportFragment(ticket);
			}
		});
		final Button btnDisplayAll = (Button) rootView.findViewById(R.id.display_all);
		btnDisplayAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// The button's own label stores the toggle state. The label "Display all" switches
				// to the full list and flips the label; any other label rebuilds the open-only
				// list. For example, statuses open, closed and OPEN give two rows in the open view
				// and three in the all view.
				if (((Button) v).getText().toString().equals("Display all")) {
					((Button) v).setText("Display open");
					// tickets now refers to the same list object as allTickets, not a copy.
					tickets = allTickets;
					ticketsDataAdapter.notifyDataSetChanged();
				} else {
					((Button) v).setText("Display all");
					tickets = new ArrayList<Ticket>();
					for (Ticket it_ticket : allTickets) {
						if (it_ticket.getStatus().equalsIgnoreCase("open")) {
							tickets.add(it_ticket);
						}
					}
					ticketsDataAdapter.notifyDataSetChanged();
				}
				
			}
		});
		final Button btnCreate = (Button) rootView.findViewById(R.id.btn_create);
		btnCreate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				loadAddTicketsFragment();
			}
		});
		return rootView;

	}

	/**
	 * Loads the tickets in the background and shows the open ones.
	 */
	public void setInitData() {
		// Shown on the UI thread before the worker starts, so the user cannot interact until an
		// outcome dismisses it.
		prg.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// A blocking network call, which is why this runs on a worker thread. An
					// IOException jumps to the catch at the end.
					final Tickets objTicket = glideApi.getTickets(cookie);
					// An error that needs authentication shows its message with an Ok button that
					// logs out through HomeActivity. The method then continues with the steps
					// below instead of returning.
					if (objTicket.isError() && objTicket.isRequiresAuthentication()) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								prg.dismiss();
								final AlertDialog.Builder dialog = new AlertDialog.Builder(
										activity);
								dialog.setMessage(objTicket.getMessage());
								dialog.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													final DialogInterface dialog,
													final int which) {
												dialog.dismiss();
												((HomeActivity) activity).logout();
												
											}
										});
								dialog.show();
							}
						});

					}
					allTickets = objTicket.getTickets();
					// A null ticket list shows the empty-state text and ends the load, and the
					// toggle then lists no tickets. No error dialog is shown in this case.
					if (allTickets == null) {
						allTickets = new ArrayList<Ticket>();
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								rowContainer.setVisibility(View.INVISIBLE);
								txtNotickets.setVisibility(View.VISIBLE);
								prg.dismiss();

							}
						});
						return;
					}
					//add tickets open
					final List<Ticket> openTickets = new ArrayList<Ticket>();
					for (Ticket it_ticket : allTickets) {
						if (it_ticket.getStatus().equalsIgnoreCase("open")) {
							openTickets.add(it_ticket);
						}
					}
					// Chooses between the list and the empty-state text. With no open tickets the
					// list is hidden, but the adapter still receives the empty open list further
					// down.
					if (openTickets.size() == 0) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								rowContainer.setVisibility(View.INVISIBLE);
								txtNotickets.setVisibility(View.VISIBLE);
							}
						});
					} else {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								rowContainer.setVisibility(View.VISIBLE);
								txtNotickets.setVisibility(View.GONE);
							}
						});
					}

					// Posted after the visibility runnable, so the UI thread applies the
					// visibility change first and then swaps the list and dismisses the progress
					// dialog.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The adapter's list changes on the UI thread, with its notification.
							tickets = openTickets;
							ticketsDataAdapter.notifyDataSetChanged();
							prg.dismiss();

						}
					});

					// When the response is an error, the tickets are still shown and then its
					// message appears in a dialog whose Ok logs out only when authentication is
					// required. A response that needs authentication passes both this check and
					// the one above, so it queues both dialogs.
					if (objTicket.isError()) {
						if (tickets == null) {
							tickets = new ArrayList<Ticket>();
						}
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								prg.dismiss();
								final AlertDialog.Builder dialog = new AlertDialog.Builder(
										activity);
								dialog.setMessage(objTicket.getMessage());
								dialog.setPositiveButton("Ok",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													final DialogInterface dialog,
													final int which) {
												dialog.dismiss();
												if (objTicket.isRequiresAuthentication()) {
													((HomeActivity) activity).logout();

												}
											}
										});
								dialog.show();

							}
						});

					}
				} catch (final IOException e) {
					// On a network failure the list is replaced with an empty one, on the UI
					// thread with its notification, and a connectivity message is shown.
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							tickets = new ArrayList<Ticket>();
							ticketsDataAdapter.notifyDataSetChanged();
							prg.dismiss();
							final AlertDialog.Builder dialog = new AlertDialog.Builder(
									activity);
							dialog.setMessage(R.string.internet_verify_msg);
							dialog.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												final DialogInterface dialog,
												final int which) {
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
	 * Opens the ticket detail by passing the Ticket to SupportFragment's constructor and replacing
	 * the home container. The back-stack entry returns the user to this list.
	 */
	public void loadSuportFragment(final Ticket ticket) {
		final SupportFragment supportFragment = new SupportFragment(ticket);
		final FragmentTransaction transaction = ((FragmentActivity) activity)
				.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.home_container, supportFragment);
		transaction.addToBackStack("supportFragment");
		transaction.commit();
	}

	/**
	 * Opens the new-ticket form in the same container, with the same back-stack behaviour. Any
	 * exception is caught and ignored, which leaves this screen in place.
	 */
	public void loadAddTicketsFragment() {
		try {
			final AddNewTicketsFragment addNewTicketsFragment = new AddNewTicketsFragment();
			final FragmentTransaction transaction = ((FragmentActivity) activity)
					.getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.home_container, addNewTicketsFragment);
			transaction.addToBackStack("addNewTicketsFragment");
			transaction.commit();
		} catch (final Exception e){}
	}

	/**
	 * This class is set data into listView.
	 *
	 */
	private class TicketsDataAdapter extends BaseAdapter {

		/**
		 * Every method reads the outer tickets field at call time, so the adapter has no list of
		 * its own to keep in sync.
		 */
		@Override
		public int getCount() {
			return tickets.size();
		}

		@Override
		public Object getItem(final int position) {
			return tickets.get(position);
		}

		@Override
		public long getItemId(final int position) {
			// The id comes from the ticket's hashCode rather than from its position, so a row
			// keeps its id when the filter changes.
			return getItem(position).hashCode();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, final View convertView,
				final ViewGroup parent) {
			View rootView = convertView;
			// Inflates a row only when there is no recycled view to reuse; a recycled row has
			// every field overwritten below.
			if (rootView == null) {
				rootView = activity.getLayoutInflater().inflate(
						R.layout.my_tickets_row, null);
			}
			final TextView col_1 = (TextView) rootView.findViewById(R.id.col_1);
			final TextView col_2 = (TextView) rootView.findViewById(R.id.col_2);
			final TextView col_3 = (TextView) rootView.findViewById(R.id.col_3);
			final TextView subItem = (TextView) rootView.findViewById(R.id.sub_item);
			final Ticket ticket =	(Ticket) getItem(position);
			col_1.setSingleLine(true);
			col_1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			col_1.setText(ticket.getStatus());
			// Concatenating with an empty string turns the id into a String, so setText shows it
			// as text.
			col_2.setText(""+ticket.getId());
			col_3.setText(ticket.getLastUpdated());
			subItem.setText(ticket.getSubject());
			return rootView;
		}
	}

	@Override
	public void onResume() {
		if (!isLoading) {
			setInitData();
			isLoading = false;
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
