/*
 * Activation screen for the IPTV client. It posts a code, taken from the input field or restored
 * from preferences, with Global.mac to init.php through CommonAsyncTask. On status 1 it rebuilds
 * the four shared category lists in Global from the JSON reply, then opens HomeActivity or
 * downloads a newer APK through InstallTask. The spinner stores a language choice and restarts at
 * SplashActivity. When onResume finds no network, ThreadRunnable polls on a worker thread and
 * schedules callInit once the connection returns; callCheckUpdate reuses the same version
 * comparison and download path, and both requests share the objRes field.
 */
package ocm.panorama.iptv;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ocm.panorama.iptv.adapter.SpinnerCountryAdapter;
import ocm.panorama.iptv.model.Category;
import ocm.panorama.iptv.model.Channel;
import ocm.panorama.iptv.model.Global;
import ocm.panorama.iptv.netutil.CommonAsyncTask;
import ocm.panorama.iptv.netutil.WebServiceClient;
import ocm.panorama.iptv.netutil.checkNetworkConnectionStatus;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks from all four buttons come to onClick, which tells them apart by comparing the view with
 * the fields set in onCreate.
 */
public class ActiveActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "MainActivity";
	SpinnerCountryAdapter spn_country_adapter = null;
	Button activate_enter, activate_reset, update_check, settings_btn;
	EditText edt_input_code;
	Spinner spn_country;
	TextView tv_activate;
	LinearLayout loading;
	LinearLayout mainbglayout;
	int seconds;
	/**
	 * Assigned inside onTaskExecuting and read in onTaskFinish; callInit and callCheckUpdate both
	 * write it, so it holds whichever reply arrived last.
	 */
	private JSONObject objRes;
	private JSONArray objResArray;
	private String strRes;
	private CommonAsyncTask   mAsyncTask = null;
	/**
	 * Starts true so the first onItemSelected call, caused by setSelection in onCreate, is
	 * ignored.
	 */
	boolean isInitSpinner = true;
	checkNetworkConnectionStatus checkconnection;
	/**
	 * Written by startThread on the UI thread and by ThreadRunnable on its worker thread; volatile
	 * so each thread sees the other's writes.
	 */
	private volatile boolean stopThread = false;
	/**
	 * Created with the activity on the main thread, so its posts run on the main looper;
	 * ThreadRunnable uses it to get back from the worker thread.
	 */
	private Handler mHandler = new Handler();
	List<String> countryArrayList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_active);
		
		mainbglayout = findViewById(R.id.mainbg);
		loading = findViewById(R.id.loading);
		spn_country = findViewById(R.id.spn_country);
		tv_activate = findViewById(R.id.tv_activate);
		edt_input_code = findViewById(R.id.edt_input_code);
		activate_enter = findViewById(R.id.activate_enter);
		activate_reset = findViewById(R.id.activate_reset);
		update_check = findViewById(R.id.update_check);
		settings_btn = findViewById(R.id.settings_btn);
		update_check.setOnClickListener(this);
		activate_enter.setOnClickListener(this);
		activate_reset.setOnClickListener(this);
		settings_btn.setOnClickListener(this);
		// The stored language_pos indexes this list and, in the listener, the countrys_code array,
		// so both resource arrays must have the same order and length.
		String[] myResArray = getResources().getStringArray(R.array.countrys);
		countryArrayList = Arrays.asList(myResArray);
		spn_country_adapter = new SpinnerCountryAdapter(this, countryArrayList);
		spn_country.setAdapter(spn_country_adapter);
		spn_country.setSelection(Global.spGlobal.getInt("language_pos", 0));
		spn_country.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, 
									   int position, long id) {
				// the first call comes from the initial selection, not from the user
				if(isInitSpinner == false) {
					// The position picks the matching code; e.g. selecting item 2 stores
					// countrys_code[2] under language and 2 under language_pos.
					String[] country_codes = getResources().getStringArray(R.array.countrys_code);
					Global.edGlobal.putString("language", country_codes[position]);
					Global.edGlobal.putInt("language_pos", position);
					// commit writes synchronously, so the values are stored before SplashActivity
					// starts and this screen finishes.
					Global.edGlobal.commit();

					Intent intent = new Intent(ActiveActivity.this, SplashActivity.class);
					startActivity(intent);
					finish();
				}
				// Cleared after every call, so only the first selection is skipped.
				isInitSpinner = false;
			}
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		loading.setVisibility(View.GONE);
		// A stored active_code means an earlier activation succeeded; the saved code is put back
		// into the hidden field because callInit reads the code from edt_input_code.
		if(Global.spGlobal.getString("active_code", "").length() != 0) {
			edt_input_code.setVisibility(View.GONE);
			edt_input_code.setText(Global.spGlobal.getString("active_code", ""));
			loading.setVisibility(View.VISIBLE);
			tv_activate.setText(getResources().getString(R.string.activating));
			update_check.setVisibility(View.GONE);
			activate_enter.setVisibility(View.GONE);
			// The runnable already runs on the UI thread, so runOnUiThread calls callInit
			// directly; onResume's connectionstate also schedules callInit when online, so both
			// requests can run.
			Handler callInit = new Handler(); 
			callInit.postDelayed(new Runnable(){ 
				public void run() {
					runOnUiThread(new Runnable() {
                        public void run() {
                            callInit();
                        }
                    });
				}                   
			}, 1000); 
		}
		changeBackground();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate and the return from system
		// Settings, so each return to this screen while online starts another activation request.
		connectionstate();
	}
	
	public void changeBackground()
	{
		// The preference holds a drawable name from main_bg1 to main_bg28, defaulting to main_bg22
		// when unset; any other value leaves the layout's own background unchanged.
		String main_bg  = Global.spGlobal.getString("mainbg","main_bg22");
		if(main_bg.equals("main_bg1")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg1));
		}
		else if(main_bg.equals("main_bg2")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg2));
		}
		else if(main_bg.equals("main_bg3")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg3));
		}
		else if(main_bg.equals("main_bg4")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg4));
		}
		else if(main_bg.equals("main_bg5")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg5));
		}
		else if(main_bg.equals("main_bg6")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg6));
		}
		else if(main_bg.equals("main_bg7")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg7));
		}
		else if(main_bg.equals("main_bg8")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg8));
		}
		else if(main_bg.equals("main_bg9")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg9));
		}
		else if(main_bg.equals("main_bg10")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg10));
		}
		else if(main_bg.equals("main_bg11")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg11));
		}
		else if(main_bg.equals("main_bg12")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg12));
		}
		else if(main_bg.equals("main_bg13")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg13));
		}
		else if(main_bg.equals("main_bg14")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg14));
		}
		else if(main_bg.equals("main_bg15")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg15));
		}
		else if(main_bg.equals("main_bg16")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg16));
		}
		else if(main_bg.equals("main_bg17")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg17));
		}
		else if(main_bg.equals("main_bg18")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg18));
		}
		else if(main_bg.equals("main_bg19")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg19));
		}
		else if(main_bg.equals("main_bg20")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg20));
		}
		else if(main_bg.equals("main_bg21")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg21));
		}
		else if(main_bg.equals("main_bg22")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg22));
		}
		else if(main_bg.equals("main_bg23")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg23));
		}
		else if(main_bg.equals("main_bg24")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg24));
		}
		else if(main_bg.equals("main_bg25")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg25));
		}
		else if(main_bg.equals("main_bg26")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg26));
		}
		else if(main_bg.equals("main_bg27")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg27));
		}
		else if(main_bg.equals("main_bg28")){
			mainbglayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_bg28));
		}
	}
	
	/**
	 * Shows the loading view and sends the current contents of edt_input_code with Global.mac;
	 * mAsyncTask is replaced on each call.
	 */
	public void callInit()
    {	
		loading.setVisibility(View.VISIBLE);
		tv_activate.setText(getResources().getString(R.string.activating));
    	mAsyncTask = new CommonAsyncTask(ActiveActivity.this, false, new CommonAsyncTask.asyncTaskListener() {
           
			@Override
			public Boolean onTaskExecuting() {

				try{

					ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		        	
		        	postParameters.add(new BasicNameValuePair("code", edt_input_code.getText().toString()));
		        	postParameters.add(new BasicNameValuePair("mac", Global.mac));
					WebServiceClient wsClient = new WebServiceClient(ActiveActivity.this);
					// A failed request, or a reply that is not a JSON object, ends in the catch
					// and returns false, which onTaskFinish reports as having no internet
					// connection.
					objRes = new JSONObject(wsClient.sendDataToServer(Global.SERVER_URL + "init.php", postParameters));
					if(objRes == null) return false;

				}catch(Exception e){

					return false;
				}
				return true;
			}
			
			@Override
			public void onTaskFinish(Boolean result) {
				loading.setVisibility(View.GONE);
				if(result){
					try {
						// Status 1 means the code was accepted; any other status reads msg to
						// choose the error text.
						if(objRes.getInt("status") == 1) {
							// code sending success
							Global.g_allLives.clear();
							Global.g_allVods.clear();
							Global.g_allEnglishSeries.clear();
							Global.g_allArabicSeries.clear();
							 //store in sharedpreference
							Global.edGlobal.putString("active_code", edt_input_code.getText().toString());
							Global.edGlobal.putString("expired_time", objRes.getString("expire_date"));
							Global.edGlobal.putString("mac", Global.mac);
							Global.edGlobal.commit();

							// parse json from here
							Category tmpCategory = new Category();
							tmpCategory.id = "-1";
							tmpCategory.title = "FAVOURITE";
							tmpCategory.image = "";
							Global.g_allLives.add(tmpCategory);

							// Every category needs id, title, image and channels, and every
							// channel needs id, title, image and url; getString throws
							// JSONException on a missing key, which jumps to the catch with the
							// lists only partly filled.
							objResArray = objRes.getJSONArray("lives");
							for(int i=0; i<objResArray.length(); i++){
								Category nCategory = new Category();
								JSONObject objCategory = objResArray.getJSONObject(i);
								nCategory.id = objCategory.getString("id");
								nCategory.title = objCategory.getString("title");
								nCategory.image = objCategory.getString("image");
								JSONArray tmpChannels = objCategory.getJSONArray("channels");
								for(int j=0; j < tmpChannels.length(); j++){
									Channel nChannel = new Channel();
									JSONObject objChannel = tmpChannels.getJSONObject(j);
									nChannel.id = objChannel.getString("id");
									nChannel.title = objChannel.getString("title");
									nChannel.image = objChannel.getString("image");
									nChannel.url = objChannel.getString("url");
									nCategory.pChannels.add(nChannel);
								}
								Global.g_allLives.add(nCategory);
							}

							tmpCategory = new Category();
							tmpCategory.id = "-1";
							tmpCategory.title = "FAVOURITE";
							tmpCategory.image = "";
							Global.g_allVods.add(tmpCategory);

							// The vods, EnglishSeries and ArabicSeries arrays are parsed with the
							// same category and channel shape as lives.
							objResArray = objRes.getJSONArray("vods");
							for(int i=0; i<objResArray.length(); i++){
								Category nCategory = new Category();
								JSONObject objCategory = objResArray.getJSONObject(i);
								nCategory.id = objCategory.getString("id");
								nCategory.title = objCategory.getString("title");
								nCategory.image = objCategory.getString("image");
								JSONArray tmpChannels = objCategory.getJSONArray("channels");
								for(int j=0; j < tmpChannels.length(); j++){
									Channel nChannel = new Channel();
									JSONObject objChannel = tmpChannels.getJSONObject(j);
									nChannel.id = objChannel.getString("id");
									nChannel.title = objChannel.getString("title");
									nChannel.image = objChannel.getString("image");
									nChannel.url = objChannel.getString("url");
									nCategory.pChannels.add(nChannel);
								}
								Global.g_allVods.add(nCategory);
							}

							tmpCategory = new Category();
							tmpCategory.id = "-1";
							tmpCategory.title = "FAVOURITE";
							tmpCategory.image = "";
							Global.g_allEnglishSeries.add(tmpCategory);

							objResArray = objRes.getJSONArray("EnglishSeries");
							for(int i=0; i<objResArray.length(); i++){
								Category nCategory = new Category();
								JSONObject objCategory = objResArray.getJSONObject(i);
								nCategory.id = objCategory.getString("id");
								nCategory.title = objCategory.getString("title");
								nCategory.image = objCategory.getString("image");
								JSONArray tmpChannels = objCategory.getJSONArray("channels");
								for(int j=0; j < tmpChannels.length(); j++){
									Channel nChannel = new Channel();
									JSONObject objChannel = tmpChannels.getJSONObject(j);
									nChannel.id = objChannel.getString("id");
									nChannel.title = objChannel.getString("title");
									nChannel.image = objChannel.getString("image");
									nChannel.url = objChannel.getString("url");
									nCategory.pChannels.add(nChannel);
								}
								Global.g_allEnglishSeries.add(nCategory);
							}

							tmpCategory = new Category();
							tmpCategory.id = "-1";
							tmpCategory.title = "FAVOURITE";
							tmpCategory.image = "";
							Global.g_allArabicSeries.add(tmpCategory);

							objResArray = objRes.getJSONArray("ArabicSeries");
							for(int i=0; i<objResArray.length(); i++){
								Category nCategory = new Category();
								JSONObject objCategory = objResArray.getJSONObject(i);
								nCategory.id = objCategory.getString("id");
								nCategory.title = objCategory.getString("title");
								nCategory.image = objCategory.getString("image");
								JSONArray tmpChannels = objCategory.getJSONArray("channels");
								for(int j=0; j < tmpChannels.length(); j++){
									Channel nChannel = new Channel();
									JSONObject objChannel = tmpChannels.getJSONObject(j);
									nChannel.id = objChannel.getString("id");
									nChannel.title = objChannel.getString("title");
									nChannel.image = objChannel.getString("image");
									nChannel.url = objChannel.getString("url");
									nCategory.pChannels.add(nChannel);
								}
								Global.g_allArabicSeries.add(nCategory);
							}

							// versions and admovs are read only after all four lists are built, so
							// if one is missing the lists stay filled, but HomeActivity is not
							// opened and no download starts.
							JSONObject objVersion = objRes.getJSONObject("versions");

							JSONObject tmpObj = objRes.getJSONObject("admovs");
							Global.pAdmovText = tmpObj.getString("admov");

							String serverVersion = objVersion.getString("version");
							String serverAPKName = objVersion.getString("apk");
							String currentVersion = getVersion();
							// Version names are compared as exact strings, so any difference,
							// older or newer, starts a download; e.g. installed 1.0 against server
							// 1.0.1 downloads.
							if(currentVersion.equals(serverVersion)) {
								Intent intent = new Intent(ActiveActivity.this, HomeActivity.class);
								startActivity(intent);
								finish();
							}
							else {
								// The download URL is SERVER_IMAGE_ROOT followed by the apk file
								// name from the reply.
								new InstallTask(ActiveActivity.this, Global.SERVER_IMAGE_ROOT+serverAPKName).execute();
							}
						} else {
							// Both the invalid and the blocked message show activate_invalid; a
							// msg not listed here leaves the activating text set at the start of
							// callInit.
							if (objRes.getString("msg").equals("Invalid Code")) {
								tv_activate.setText(getResources().getString(R.string.activate_invalid));
							} else if(objRes.getString("msg").equals("This code is Blocked.")) {
								tv_activate.setText(getResources().getString(R.string.activate_invalid));
							} else if (objRes.getString("msg").equals("This code used by another user")) {
								tv_activate.setText(getResources().getString(R.string.activate_another_user));
							} else if (objRes.getString("msg").equals("This code is expired")) {
								tv_activate.setText(getResources().getString(R.string.activate_expired));
							} else if (objRes.getString("msg").equals("Fail")) {
								tv_activate.setText(getResources().getString(R.string.activate_fail));
							}
							// Shows the input and buttons again so a new code can be entered,
							// undoing what onCreate hid for a stored code.
							edt_input_code.setVisibility(View.VISIBLE);
							activate_enter.setVisibility(View.VISIBLE);
							activate_reset.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						// A JSON error is only printed; the loading view is already hidden, and
						// the status text keeps its last value.
						e.printStackTrace();
					}
				}
				else{
					// Reached whenever onTaskExecuting returned false, which also covers an
					// unparsable reply, not only a missing connection.
					tv_activate.setText("You are not connected to internet!");
				}
				
			}
		});
		mAsyncTask.execute();

        
    }

	/**
	 * Posts an empty parameter list to check_update.php and compares the reply's version with the
	 * installed one; unlike callInit it stores nothing in preferences or Global.
	 */
	public void callCheckUpdate()
	{
		loading.setVisibility(View.VISIBLE);
		tv_activate.setText("Checking");
		mAsyncTask = new CommonAsyncTask(ActiveActivity.this, false, new CommonAsyncTask.asyncTaskListener() {

			@Override
			public Boolean onTaskExecuting() {

				try{

					ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
					WebServiceClient wsClient = new WebServiceClient(ActiveActivity.this);
					objRes = new JSONObject(wsClient.sendDataToServer(Global.SERVER_URL + "check_update.php", postParameters));
					if(objRes == null) return false;

				}catch(Exception e){

					return false;
				}
				return true;
			}

			@Override
			public void onTaskFinish(Boolean result) {
				loading.setVisibility(View.GONE);
				if(result){
					try {
						// This reply carries version and apk at the top level, while init.php
						// nests them under versions.
						String serverVersion = objRes.getString("version");
						String serverAPKName = objRes.getString("apk");
						String currentVersion = getVersion();
						if(currentVersion.equals(serverVersion)) {
							tv_activate.setText("There is no new version");
						}
						else {
							new InstallTask(ActiveActivity.this, Global.SERVER_IMAGE_ROOT+serverAPKName).execute();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				else{
					tv_activate.setText(getResources().getString(R.string.not_online));
				}

			}
		});
		mAsyncTask.execute();


	}

	// get current version
	public String getVersion() {
		try {
			// versionName is the string compared with the server's version; null is returned only
			// when looking up this package fails.
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			return pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The Settings result is ignored; returning from Settings runs onResume, which checks the
	 * connection again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	@Override
	public void onClick(View v) {

		if(v == activate_enter) {
			// An empty code shows activate_code_empty and sends no request.
			if (edt_input_code.getText().length() == 0) {
				tv_activate.setText(getResources().getString(R.string.activate_code_empty));
			} else {
				callInit();
			}
		} else if(v == activate_reset){
			// Resets the screen to the welcome text and an empty code, showing Enter and hiding
			// Reset.
			tv_activate.setText(getResources().getString(R.string.welcome));
			edt_input_code.setText("");
			activate_enter.setVisibility(View.VISIBLE);
			activate_reset.setVisibility(View.GONE);
		} else if(v == update_check) {
			callCheckUpdate();
		} else if(v == settings_btn) {
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			// Request code 0 is not checked, because onActivityResult does nothing.
			startActivityForResult(intent, 0);
		}
	}

	public void connectionstate()
	{
		checkconnection = new checkNetworkConnectionStatus(this);
		// Runs whether or not a code is stored; callInit sends whatever edt_input_code holds at
		// that moment, including an empty string.
		if(checkconnection.isConnected()==true)
		{
			Handler callInit = new Handler();
			callInit.postDelayed(new Runnable(){
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							callInit();
						}
					});
				}
			}, 1000);
		}
		else {
			tv_activate.setText("You are not connected to internet !");
			// Offline: the worker thread keeps polling for a connection instead of the screen
			// sending a request now.
			startThread();
		}

	}

	public void startThread(){

		// Reset first, so a flag left set by an earlier thread does not end the new one on its
		// first pass.
		stopThread = false;
		// 15 passes of about one second each bound the wait to roughly 15 seconds.
		ThreadRunnable run = new ThreadRunnable(15);
		new Thread(run).start();

	}

	// polls the connection once a second and activates once it is back
	class ThreadRunnable implements Runnable{

		int seconds;

			ThreadRunnable (int seconds) {

				this.seconds = seconds;

			}

			public void run() {

				// Each pass checks the flag, then the connection, then sleeps; once connected, the
				// flag is set and, after that sleep, callInit is scheduled one second later, and
				// the next pass returns. E.g. a connection found on pass 3 runs callInit about two
				// seconds later; 15 passes without one end the thread with nothing scheduled.
				for( int i=0;i<seconds;i++ ) {

					if (stopThread) return;
					// Reads checkconnection, the instance created by the latest connectionstate
					// call on the UI thread.
					if(checkconnection.isConnected()==true)
					{
						stopThread = true;

					}
					try {
						Thread.sleep(1000);
						if (stopThread) {
							// mHandler posts to the main looper, so the inner runOnUiThread calls
							// callInit directly there.
							mHandler.postDelayed(new Runnable() {
								public void run() {
									runOnUiThread(new Runnable() {
										public void run() {
											callInit();
										}
									});
								}
							}, 1000);

						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}

	}

	// install apk from server
	class InstallTask extends AsyncTask<Void, Void, String>
	{
		/**
		 * Shown in onPreExecute and dismissed in onPostExecute for both outcomes.
		 */
		ProgressDialog mProgressDialog;
		Context context;
		String url;

		/**
		 * url is the full download address built by the caller; context supplies the dialog, the
		 * files directory and the toast.
		 */
		public InstallTask(Context context, String url){
			this.context = context;
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(context,
					"Update APK",
					" Downloading New Version APK from Server");

		}

		@Override
		protected String doInBackground(Void... arg0) {

			// Runs on AsyncTask's background thread; the returned string reaches onPostExecute on
			// the UI thread.
			return downloadapk();
		}

		/**
		 * Returns done only after the whole body has been copied; any exception leaves the result
		 * empty, which onPostExecute treats as failure. HttpURLConnection's getInputStream throws
		 * IOException on an HTTP error status, so an error page is not saved.
		 */
		private String downloadapk() {

			String result = "";
			try {
				URL url = new URL(this.url);
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				c.setDoOutput(false);
				c.connect();

				// Kept in this app's own files, where no other app can replace it before the
				// install; the installer reads it through its file:// Uri, so it is made readable.
				File outputFile = new File(context.getFilesDir(), "filename.apk");

				// FileOutputStream truncates the fixed file name, so each download replaces the
				// previous one; try-with-resources closes both streams and the finally block
				// disconnects even when the copy throws.
				try (FileOutputStream fos = new FileOutputStream(outputFile);
					 InputStream is = c.getInputStream()) {
					byte[] buffer = new byte[1024];
					int len1 = 0;
					// read returns -1 at end of stream; the loop also stops on a zero-length read.
					while ((len1 = is.read(buffer)) > 0) {
						fos.write(buffer, 0, len1);
					}
				} finally {
					c.disconnect();
				}
				outputFile.setReadable(true, false);
				result = "done";

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}


			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			// Only the exact done string leads to installation.
			if (result.equals("done")) {
				installApk();
			} else {
				Toast.makeText(context, "Error while downloading",
						Toast.LENGTH_LONG).show();
				// After a failed download, Enter is hidden and Reset shown, so the user starts
				// again from a cleared code.
				activate_enter.setVisibility(View.GONE);
				activate_reset.setVisibility(View.VISIBLE);
			}

		}

		private void installApk() {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Rebuilds the same path downloadapk wrote, so both must use the same file name and
			// directory.
			Uri contentUri = Uri.fromFile(new File(context.getFilesDir(), "filename.apk"));
			// The package-archive MIME type routes the view intent to the system package
			// installer.
			intent.setDataAndType(contentUri,	"application/vnd.android.package-archive");
			startActivity(intent);
		}

	}

}
