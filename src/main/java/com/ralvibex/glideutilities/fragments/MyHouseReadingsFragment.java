/*
 * Shows one house's meter readings for the gas, electricity or water service chosen by a tab id,
 * and lets the user submit a new reading with a date, an optional second reading and an optional
 * photo. getInstance or onCreate sets houseDetails and readingType, and onCreateView picks the
 * matching reading list, gives it to RowListAdapter and wires the date picker, photo, torch and
 * submit buttons. Submitting starts a worker thread that either uploads through GlideApi and then
 * reloads the house details, or stores the reading in SQLite when there is no connection. A second
 * thread drives the upload progress bar and shares readingThreadDone with the worker. The camera
 * flash is switched in TourchAccess and released again in onPause and onStop.
 */
package com.ralvibex.glideutilities.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvibex.glideutilities.HomeActivity;
import com.ralvibex.glideutilities.R;
import com.ralvibex.glideutilities.jackson.common.Success;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.ElectricityReading;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.GasReading;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.HouseDetails;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.MeterReading;
import com.ralvibex.glideutilities.jackson.tenant.dashboard.WaterReading;
import com.ralvibex.glideutilities.services.GlideApi;
import com.ralvibex.glideutilities.services.SharedPreferencesService;
import com.ralvibex.glideutilities.services.SystemApplicationServices;
import com.ralvibex.glideutilities.sqlite.TableMeterReading;
import com.neopixl.pixlui.components.button.Button;
import com.neopixl.pixlui.components.checkbox.CheckBox;
import com.neopixl.pixlui.components.edittext.EditText;
import com.neopixl.pixlui.components.textview.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

@SuppressLint({ "NewApi", "InflateParams" })
public class MyHouseReadingsFragment extends Fragment{

	// Source of the three reading lists. For tenant accounts it also supplies the house id a new
	// reading is filed under.
	private HouseDetails houseDetails = null;
	// Only the list matching readingType is read by RowListAdapter; the other two keep their empty
	// defaults.
	private List<ElectricityReading> electricityReadings = new ArrayList<ElectricityReading>();
	private List<GasReading> gasReadings = new ArrayList<GasReading>();
	private List<WaterReading> waterReadings = new ArrayList<WaterReading>();
	// Opened lazily by TourchAccess and set back to null whenever it is released, so non-null
	// means the flash may be lit.
	private Camera camera = null;
	private View topTabButton = null;
	// Path of the photo to attach; the empty string means no photo is attached.
	private String currentPhoto = "";
	private GlideApi glideApi = GlideApi.getInstance();
	// Request code sent with the camera intent and checked again in onActivityResult.
	public static final int PHOTO_INVOKE_CODE = 1112;
	public static final int FILE_UPLOAD_SIZE_LIMIT = 10;
	private CheckBox btnTourch = null;
	private Button imageAttachBtn,crossRedBtn;
	private Activity activity = null;
	// prg is the indeterminate "please wait" dialog; prgProgress is the horizontal bar shown only
	// while a photo upload runs.
	private ProgressDialog prg,prgProgress;
	// Set to true in the upload thread's finally block and read by the progress poller on another
	// thread, so it is volatile to make the write visible there.
	private volatile boolean readingThreadDone;
	Fragment parenFragment = null;
	private SharedPreferencesService sharedPreferencesService;
	private View meterReadingHistoryView;
	private View readingsContainer;
	// Holds one of the tab view ids (R.id.tab_gas, R.id.tab_electricity, R.id.tab_water); -1 until
	// getInstance or the arguments set it.
	private int readingType = -1;
	// Stays null when readingType matches no tab, because the list is then never set up.
	private RowListAdapter rowListAdapter = null;
	
	
	// Sets the fields directly rather than through arguments, so onCreate's argument path is used
	// only when houseDetails is still null.
	public static MyHouseReadingsFragment getInstance(HouseDetails houseDetails,int readingType){
		MyHouseReadingsFragment myHouseReadingsFragment = new MyHouseReadingsFragment();
		myHouseReadingsFragment.houseDetails = houseDetails;
		myHouseReadingsFragment.readingType = readingType;
		return myHouseReadingsFragment;
	}

	// Builds both progress dialogs before the view exists, because the view's listeners show them.
	// When houseDetails was not passed in, it is parsed from the "houseDetails" JSON argument and
	// readingType is read from "readingType". A parse failure is only printed and leaves
	// houseDetails null.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		prg = new ProgressDialog(activity);
		prg.setMessage(activity.getResources().getString(R.string.please_wait));
		prg.setCancelable(false);
		prgProgress = new ProgressDialog(activity);
		prgProgress.setMessage(activity.getResources().getString(R.string.uploading_image));
		prgProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		prgProgress.setCancelable(false);
		sharedPreferencesService = SharedPreferencesService.getInstance(activity);
		if(houseDetails == null){
			Bundle args = getArguments();
			ObjectMapper mapper = new ObjectMapper();
			
			try {
				houseDetails = mapper.readValue(args.getString("houseDetails"), HouseDetails.class);
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			readingType = args.getInt("readingType");
			
		}
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Both the reading form and the history view live in this one layout; the two buttons
		// below switch which container is visible.
		final View rooView = inflater.inflate(R.layout.my_house_readings_fragment,container, false);
		meterReadingHistoryView = rooView.findViewById(R.id.reading_history_container);
		readingsContainer = rooView.findViewById(R.id.reading_container);
		Button readingHistory = (Button)rooView.findViewById(R.id.reading_history);
		readingHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				readingsContainer.setVisibility(View.GONE);
				meterReadingHistoryView.setVisibility(View.VISIBLE);
			}
		});
		Button close = (Button)rooView.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				readingsContainer.setVisibility(View.VISIBLE);
				meterReadingHistoryView.setVisibility(View.GONE);
			}
		});
		LinearLayout mainLayout = (LinearLayout)rooView.findViewById(R.id.main_layout);
		// A tap on the page background hides the soft keyboard.
		mainLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftKeyBoad(v);
			}
		});
		final TextView txtServiceNotAvailable = (TextView)rooView.findViewById(R.id.txt_feature_not_available);
		Calendar c = Calendar.getInstance();

		// Today's date is taken once, when the view is created, and bounds every date picker
		// opened later.
		final int currentYear = c.get(Calendar.YEAR);
		final int currentMonth = c.get(Calendar.MONTH);
		final int currentDay = c.get(Calendar.DAY_OF_MONTH);
		final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		final TextView  txtDate = (TextView)rooView.findViewById(R.id.read_date);
		// The reading date defaults to today in day/month/four-digit-year form, and this text is
		// what the worker thread sends.
		txtDate.setText(dateFormat.format(new Date()));
		txtDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View datePickerLayout = activity.getLayoutInflater().inflate(R.layout.calander_fragment, null);
				final Dialog dialog = new Dialog(activity,R.style.StyledDatePickerDialog);
				dialog.setContentView(datePickerLayout);
				dialog.show();
				android.widget.Button closeNow = (android.widget.Button)datePickerLayout.findViewById(R.id.close_dialog);
				closeNow.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				DatePicker datePicker = (DatePicker)datePickerLayout.findViewById(R.id.date_picker);
				Calendar cCurrent =  Calendar.getInstance();
				Calendar cLast =  Calendar.getInstance();
				// The earliest allowed date is the same day one month back. Calendar is lenient by
				// default, so in January the month index -1 rolls back to December of the previous
				// year.
				cLast.set(currentYear, (currentMonth-1), currentDay);
				cCurrent.set(currentYear, currentMonth, currentDay);
				datePicker.setMinDate(cLast.getTimeInMillis());
				datePicker.setMaxDate(cCurrent.getTimeInMillis());
				// Each change rewrites the date text at once, so closing the dialog needs no
				// further step.
				datePicker.init(currentYear, currentMonth, currentDay, new DatePicker.OnDateChangedListener() {
					
					@Override
					public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
						int day = datePicker.getDayOfMonth();
				    	int month = datePicker.getMonth();
				        int year2 = datePicker.getYear();
				        Calendar c = Calendar.getInstance();
				        c.set(year2,month,day);
						txtDate.setText(dateFormat.format(c.getTime()));
					}
				});
				// Puts the already shown dialog at the bottom of the screen.
				dialog.getWindow().setGravity(Gravity.BOTTOM);
			}
		});
		// Any exception thrown while wiring the form is printed and the view is still returned as
		// far as it got, so listeners set after the failing step stay unset.
		try {
			boolean serviceExist = false;
			final TextView meterReadingTypeView =(TextView) rooView.findViewById(R.id.service_type);
			
			// Loads the list for the chosen service and sets its icon; only the three tab ids set
			// serviceExist.
			switch (readingType) {
			case R.id.tab_gas:
				gasReadings = houseDetails.getGasReadings();
				meterReadingTypeView.setBackgroundResource(R.drawable.icon_gass);
				serviceExist = true;
				break;
			case R.id.tab_electricity:
				electricityReadings  = houseDetails.getElectricityReadings();
				meterReadingTypeView.setBackgroundResource(R.drawable.icon_electricity);
				// For an electricity meter whose first order has meter type "Economy 7", a second
				// reading field is shown. INVISIBLE rather than GONE keeps its space in the layout
				// otherwise.
				if( houseDetails.getElecOrders().get(0).getMeterType().equals("Economy 7")){
					rooView.findViewById(R.id.meter_reading2).setVisibility(View.VISIBLE);
				}else{
					rooView.findViewById(R.id.meter_reading2).setVisibility(View.INVISIBLE);
				}
				serviceExist = true;
				break;
			case R.id.tab_water:
				waterReadings = houseDetails.getWaterReadings();
				meterReadingTypeView.setBackgroundResource(R.drawable.icon_water);
				serviceExist = true;
				break;
			default:
				break;
			}
			
			if(!serviceExist){
				txtServiceNotAvailable.setVisibility(View.VISIBLE);
				readingsContainer.setVisibility(View.GONE);
			}else{
				txtServiceNotAvailable.setVisibility(View.GONE);
				readingsContainer.setVisibility(View.VISIBLE);
				ListView listViewTable = (ListView)rooView.findViewById(R.id.list_row_container);
				rowListAdapter = new RowListAdapter();
				listViewTable.setAdapter(rowListAdapter);
			}
						
			btnTourch = (CheckBox)rooView.findViewById(R.id.torch);
			// Without a camera flash the torch is hidden, and the submit and history buttons get
			// equal weights of 50 to share the row.
			if(!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
				btnTourch.setClickable(false);
				btnTourch.setVisibility(View.GONE);
				Button submitBtn = (Button)rooView.findViewById(R.id.submit);
				submitBtn.setLayoutParams(new LinearLayout.LayoutParams(0,
	                    LinearLayout.LayoutParams.FILL_PARENT,50));
				Button btnHistory = (Button)rooView.findViewById(R.id.reading_history);
				btnHistory.setLayoutParams(new LinearLayout.LayoutParams(0,
		                    LinearLayout.LayoutParams.FILL_PARENT,50));
			}
			btnTourch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// The torch is made unclickable until TourchAccess.onPostExecute runs, so
					// flash switches never overlap.
					btnTourch.setClickable(false);
					new TourchAccess().execute(isChecked);
				}
			});
			crossRedBtn = (Button)rooView.findViewById(R.id.red_cross);
			imageAttachBtn = (Button)rooView.findViewById(R.id.upload_photo);
			imageAttachBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The red cross's visibility records whether a photo is attached: hidden means
					// take one, shown means offer to delete it.
					if(crossRedBtn.getVisibility() == View.GONE){
						addPhoto();
					}else{
						deleteImage();
					}
				}
			});
			
			final EditText edtMeterReading = (EditText)rooView.findViewById(R.id.meter_reading);
			final EditText edtMeterReading2 = (EditText)rooView.findViewById(R.id.meter_reading2);
			Button submitBtn = (Button)rooView.findViewById(R.id.submit);
			submitBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final String reading = edtMeterReading.getText().toString().trim();
					// The path is copied before the threads start, so deleteImageAfterUpload
					// clearing currentPhoto does not change what the worker uploads.
					final String photo = currentPhoto;
					if(reading.equals("")){
						// An empty or all-blank reading only sets an error on the field and starts
						// no thread.
						edtMeterReading.setError(Html.fromHtml(activity.getResources().getString(R.string.error_edt_not_empty,"Meter reading")));
					}else{
						// With a photo attached, a poller reads glideApi.getDataProgress every 500
						// ms until it reaches 99 or the reading's thread has ended. It then drops
						// the bar, shows the spinner while that thread still runs and clears the
						// photo. Without a photo, only the spinner is shown.
						readingThreadDone = false;
						if(currentPhoto.equals("")){
							prg.show();
						}else{
							prgProgress.show();
							Thread progressThread = new Thread(new Runnable() {
								
								@Override
								public void run() {
									// With 500 ms pauses, an upload that reaches 99 after about
									// three seconds produces roughly six bar updates.
									while(glideApi.getDataProgress()<99 && !readingThreadDone){
										activity.runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												prgProgress.setProgress(glideApi.getDataProgress());
											}
										});
										try {
											Thread.sleep(500);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									activity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											prgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
											prgProgress.dismiss();
											if(!readingThreadDone){
												prg.show();
											}
											// Runs on the UI thread because it resets the attach
											// button and the red cross.
											deleteImageAfterUpload();
										}
									});
								}
							});
							progressThread.start();
						}
						
						// The network and database work runs off the UI thread. Every path ends by
						// dismissing prg on the UI thread and by setting readingThreadDone in the
						// finally block.
						Thread td = new Thread(new Runnable() {
							
							@Override
							public void run() {
								try{
									String service = "";
									MeterReading meterReading = null;
									// Maps the tab id to the service name and to the matching
									// MeterReading subclass sent to the server.
									switch (readingType) {
									case R.id.tab_gas:
										service = "gas";
										meterReading = new GasReading();
										break;
									case R.id.tab_electricity:
										service = "electricity";
										meterReading = new ElectricityReading();
										break;
									case R.id.tab_water:
										service = "water";
										meterReading = new WaterReading();
										break;
									default:
										break;
									}
									meterReading.setService(service);
									meterReading.setDate(txtDate.getText().toString().trim());
									// Tenant accounts file the reading under the house id; any
									// other account type uses the "acc_id" argument.
									if(sharedPreferencesService.getAccountType("").equals("tenant")){
										meterReading.setId(houseDetails.getHouse().getId());
									}else{
										meterReading.setId(getArguments().getInt("acc_id"));
									}
									
									meterReading.setReading(reading);
									// reading2 defaults to empty; only electricity sends the
									// second field, which stays empty when that field is hidden.
									meterReading.setReading2("");
									if(service.equals("electricity")){
										meterReading.setReading2(edtMeterReading2.getText().toString().trim());
									}
									
									
									// With no connection the reading goes to the SQLite cache
									// instead, and the photo is not sent.
									if(SystemApplicationServices.checkInternet(activity)){
										final Success success = glideApi.addReading(meterReading,sharedPreferencesService.getApplicationServiceCookie(null),photo);
										// A server-side error shows the server's message; if the
										// response says authentication is needed, the OK button
										// logs the user out through HomeActivity.
										if(success.isError()){
											activity.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													prg.dismiss();
													AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
													dialog.setMessage(success.getMessage());
													dialog.setPositiveButton("Ok", new OnClickListener() {
														
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
															if(success.isRequiresAuthentication()){
																((HomeActivity)activity).logout();
															}
														}
													});
													dialog.show();
												}
											});
											
											
										}else{
											activity.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													// On success the input fields are cleared at once,
													// while the list is reloaded on a further thread.
													edtMeterReading.setText("");
													edtMeterReading2.setText("");
													Thread td = new Thread(new Runnable() {
														
														@Override
														public void run() {
															try {
																
																// The reload always uses the "acc_id" argument,
																// whatever the account type.
																houseDetails = glideApi.getHouseDetails(getArguments().getInt("acc_id"),sharedPreferencesService.getApplicationServiceCookie(null));
																switch (readingType) {
																case R.id.tab_gas:
																	gasReadings = houseDetails.getGasReadings();
																case R.id.tab_water:
																	waterReadings = houseDetails.getWaterReadings();
																case R.id.tab_electricity:
																	electricityReadings = houseDetails.getElectricityReadings();
																	break;
																}
																
																
															} catch (IOException e) {
																// The reading is sent; only its list stays as it was.
																e.printStackTrace();
															}
															activity.runOnUiThread(new Runnable() {
																
																@Override
																public void run() {
																	prg.dismiss();
																	// The adapter reads the list fields each time it is
																	// asked, so replacing them and then notifying is
																	// enough to show the new rows.
																	rowListAdapter.notifyDataSetChanged();
																	AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
																	dialog.setMessage(R.string.meter_reading_uploaded_msg);
																	dialog.setPositiveButton("Ok", new OnClickListener() {
																		
																		@Override
																		public void onClick(DialogInterface dialog, int which) {
																			dialog.dismiss();
																		}
																	});
																	dialog.show();
																}
															});
															
															
														}
													});
													td.start();
												}
											});
											
										}
										
									}else{
										
										// The reading is stored locally through TableMeterReading,
										// and the database helper is closed straight after.
										TableMeterReading tableMeterReading = new TableMeterReading(activity);
										tableMeterReading.addMeterReading(meterReading);
										tableMeterReading.close();
										activity.runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												prg.dismiss();
												AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
												dialog.setMessage(R.string.meter_reading_cache_msg);
												dialog.setPositiveButton("Ok", new OnClickListener() {
													
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												});
												dialog.show();
											}
										});

									}
								} catch (IOException e) {
									// An IOException from the upload or from building the reading
									// shows the check-your-internet message.
									activity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											prg.dismiss();
											AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
											dialog.setMessage(R.string.internet_verify_msg);
											dialog.setPositiveButton("Ok", new OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
											dialog.show();
										}
									});
									e.printStackTrace();
								} finally {
									// Setting this in finally lets the progress poller stop even
									// when the upload failed.
									readingThreadDone = true;
								}
							}
						});
						td.start();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rooView;
	}
	
	// Both helpers ask the package manager for a hardware feature: the flash here and the camera
	// below.
	private boolean isFlashSupported(PackageManager packageManager){
    	return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

	private boolean isCameraSupported(PackageManager packageManager){
		return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
	
	// Turns the flash off and releases the camera when the fragment leaves the foreground; the
	// next "on" opens it again.
	@Override
	public void onPause() {
		// Errors while turning the flash off are printed so that super.onPause still runs.
		try{
			if(camera!=null){
				// Unchecking keeps the torch checkbox in step with the flash being turned off.
				btnTourch.setChecked(false);
				Parameters parameters = camera.getParameters();
				parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}
    
    @Override
    public void onStop() {
    	try{
	        if(camera!=null){
	        	btnTourch.setChecked(false);
        		// Detaches the preview texture before the flash is turned off and the camera
        		// released.
        		camera.setPreviewTexture(null);
	    		Parameters parameters = camera.getParameters();
	    		parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
	            camera.setParameters(parameters);
	            camera.stopPreview();
	    		camera.release();
	    		camera = null;
	        }
		}catch (Exception e) {
			e.printStackTrace();
		}
    	super.onStop();
    }

	public void setParenFragment(Fragment parenFragment){
		this.parenFragment = parenFragment;
	}
	
	
	
	public View getTopTabButton() {
		return topTabButton;
	}

	// Uses the tapped view's window token, so any view in this window can close the keyboard.
	public void hideSoftKeyBoad(View v){
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a successful capture from this fragment's own camera request updates the attach
		// button.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == PHOTO_INVOKE_CODE) {
			Bitmap bm = BitmapFactory.decodeFile(currentPhoto);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
			// Shrinks the image to a 128-pixel-wide thumbnail for the attach button; the full-size
			// file stays at currentPhoto for upload.
			bm=getResizedBitmap(bm, 128);
			// setBackground needs API level 16, which the class-level NewApi suppression allows.
			imageAttachBtn.setBackground(new BitmapDrawable(bm));
			crossRedBtn.setVisibility(View.VISIBLE);
		}
	}
	
	private void addPhoto() {
		// The camera is launched only while external storage is mounted read-write; otherwise the
		// tap does nothing.
		if (isExternalStorageReadable() && isExternalStorageWritable()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The current time in milliseconds keeps each photo name distinct within the Photos
			// folder.
			String photoPath = getPhotoDir() + "/photo_" + new Date().getTime()
					+ ".jpg";
			currentPhoto = photoPath;
			// EXTRA_OUTPUT makes the camera app write the full-size image to this path, which
			// onActivityResult then decodes.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(photoPath)));
			startActivityForResult(intent, PHOTO_INVOKE_CODE);
		}
	}
	
	// Creates the glideutilities folder and its Photos subfolder on external storage when missing,
	// and returns the Photos path.
	private String getPhotoDir() {
		String externalResourcesDir = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/glideutilities";
		File dir = new File(externalResourcesDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String photoDirPath = externalResourcesDir + "/Photos";
		File dirPhotos = new File(photoDirPath);
		if (!dirPhotos.exists()) {
			dirPhotos.mkdirs();
		}
		return photoDirPath;
	}
	
	public boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED allows writing; the readable check below also accepts a read-only
		// mount.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}
	
	public boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}
	
	private Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		// The height uses the same factor so the aspect ratio is kept: a 3264x2448 photo scaled to
		// width 128 gets a factor of about 0.039 and a height of about 96.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = scaleWidth;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
		return resizedBitmap;
	}
	
	
	// Asks first; Yes clears currentPhoto, restores the camera icon and hides the red cross, so
	// the next tap takes a new photo.
	private void deleteImage(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setMessage("Do you want to delete this attachment");
		alertDialog.setPositiveButton("Yes", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				File file = new File(currentPhoto);
				file.deleteOnExit();
				currentPhoto = "";
				imageAttachBtn.setBackgroundResource(R.drawable.service_camera);
				crossRedBtn.setVisibility(View.GONE);
				dialog.dismiss();
			}
		});
		alertDialog.setNegativeButton("No", new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}
	
	// Same reset as deleteImage without asking, called by the progress poller once the upload bar
	// is done.
	private void deleteImageAfterUpload(){
		File file = new File(currentPhoto);
		file.deleteOnExit();
		currentPhoto = "";
		imageAttachBtn.setBackgroundResource(R.drawable.service_camera);
		crossRedBtn.setVisibility(View.GONE);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// No fields are saved here, so a recreated fragment rebuilds its state from its arguments
		// in onCreate.
		super.onSaveInstanceState(outState);
	}
	
	// Switches the flash off the UI thread and shows prg meanwhile. The argument is the torch
	// checkbox's new state.
	private class TourchAccess extends AsyncTask<Boolean, Void, Boolean>{
		
		@Override
		protected void onPreExecute() {
			prg.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			boolean isChecked = params[0];
			try{
				activity.getPackageManager();
				// The camera is opened only when the flash is first needed, or again after it was
				// released.
				if(camera == null){
					camera = Camera.open();
				}
				Parameters parameters = camera.getParameters();
					if(isChecked){
						// startPreview is given an unattached SurfaceTexture as its target, so the
						// torch can light without a visible preview view.
						camera.setPreviewTexture(new SurfaceTexture(0));
						parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
						camera.setParameters(parameters);
						camera.startPreview();
					}else{
						// Turning the flash off also stops the preview and releases the camera, so
						// the next "on" reopens it.
						parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
						camera.setParameters(parameters);
						camera.stopPreview();
						camera.release();
						camera = null;
					}
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Returns the requested state; onPostExecute ignores it and only re-enables the torch
			// and closes prg.
			return params[0];
		}
		
		@Override
		protected void onPostExecute(Boolean isChecked) {
			
			btnTourch.setClickable(true);
			prg.dismiss();
		}
	}
	
	// Shows the reading list that matches readingType in three columns: the reading, its date and
	// its status.
	private class RowListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Any readingType outside the three tabs yields zero rows.
			int size =0;
			switch (readingType) {
			case R.id.tab_gas:
				size = gasReadings.size();
				break;
			case R.id.tab_electricity:
				size = electricityReadings.size();
				break;
			case R.id.tab_water:
				size = waterReadings.size();
				break;
			default:
				break;
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			// The empty string is returned only for an unknown readingType, which getCount already
			// limits to no rows.
			Object o = "";
			switch (readingType) {
			case R.id.tab_gas:
				o = gasReadings.get(position);
				break;
			case R.id.tab_electricity:
				o = electricityReadings.get(position);
				break;
			case R.id.tab_water:
				o = waterReadings.get(position);
				break;
			default:
				break;
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			// Ids come from the item's hashCode, so they depend on how each reading class defines
			// it.
			return getItem(position).hashCode();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rootView;
			// Reuses a recycled row when the list offers one and inflates a new row only
			// otherwise.
			if(convertView == null){
				rootView = activity.getLayoutInflater().inflate(R.layout.table_3_col_row, null);
			}else{
				rootView =  convertView;
			}
			TextView txtReading = (TextView)rootView.findViewById(R.id.col_1);
			TextView txtDate = (TextView)rootView.findViewById(R.id.col_2);
			TextView txtBy = (TextView)rootView.findViewById(R.id.col_3);
			Object reading = getItem(position);
			// Casts the item to the reading class of the current tab; each class supplies the same
			// three getters.
			switch (readingType) {
			case R.id.tab_gas:
				txtReading.setText(((GasReading)reading).getReading());
				txtDate.setText(((GasReading)reading).getDate());
				txtBy.setText(((GasReading)reading).getStatus());
				break;
			case R.id.tab_electricity:
				txtReading.setText(((ElectricityReading)reading).getReading());
				txtDate.setText(((ElectricityReading)reading).getDate());
				txtBy.setText(((ElectricityReading)reading).getStatus());
				break;
			case R.id.tab_water:
				txtReading.setText(((WaterReading)reading).getReading());
				txtDate.setText(((WaterReading)reading).getDate());
				txtBy.setText(((WaterReading)reading).getStatus());
				break;
			default:
				break;
			}
			return rootView;
		}
	}

}
