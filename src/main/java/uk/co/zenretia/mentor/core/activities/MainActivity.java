/*
 * Hosts the signed-in app. Content fragments fill content_frame inside a sliding menu, under a
 * custom action bar with a title, a home label, settings and scan icons and a top-right action
 * button. onCreate starts push registration when online, pushes Home_Fragment and builds the menu
 * and action bar. Each screen change goes through navigateToFragment onto the back stack, and
 * onBackStackChanged then resets the title and icons. A deep-link extra or a scanned code sets
 * itemToDisplay, which onResume opens as a details screen; onLogout clears stored state and
 * returns to Login_Activity.
 */
package uk.co.zenretia.mentor.core.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import uk.co.zenretia.mentor.core.R;
import uk.co.zenretia.mentor.core.entities.AppCatalogueItem;
import uk.co.zenretia.mentor.core.entities.AppConfiguration;
import uk.co.zenretia.mentor.core.entities.Home;
import uk.co.zenretia.mentor.core.entities.RegisterNotificationAction;
import uk.co.zenretia.mentor.core.entities.RegisterNotificationRequest;
import uk.co.zenretia.mentor.core.fragments.ContentDetails_Fragment;
import uk.co.zenretia.mentor.core.fragments.FragmentBase;
import uk.co.zenretia.mentor.core.fragments.Home_Fragment;
import uk.co.zenretia.mentor.core.fragments.MenuFragment;
import uk.co.zenretia.mentor.core.fragments.Settings_Fragment;
import uk.co.zenretia.mentor.core.interfaces.IAppExit;
import uk.co.zenretia.mentor.core.interfaces.ILogOut;
import uk.co.zenretia.mentor.core.services.CatalogueService;
import uk.co.zenretia.mentor.core.services.RegisterForNotificationsAsync;
import uk.co.zenretia.mentor.core.utils.CommonUtils;
import uk.co.zenretia.mentor.core.utils.FlurryHelper;
import uk.co.zenretia.mentor.core.utils.FontUtils;
import uk.co.zenretia.mentor.core.utils.MyPreferences;
import uk.co.zenretia.mentor.core.views.TextViewHome;
import uk.co.zenretia.mentor.core.views.TextViewTitle;
import uk.co.zenretia.reachlib3.ReachService;

@SuppressLint({ "UseSparseArrays", "NewApi" })
public class MainActivity extends BaseActivity implements IAppExit, ILogOut, FragmentManager.OnBackStackChangedListener {
	
	// Request code handed to the Play Services error dialog in checkPlayServices.
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	private static final String PROPERTY_APP_VERSION = "appVersion";
	
	static final String TAG = "MentorGCM";

	public final static String EXTRA_MESSAGE = "message";

	public static final String PROPERTY_REG_ID = "registration_id";

	public static String c2dmRegistrationId = null;

	public static String gcmRegistrationId = null;

	// Replaced on every onCreate with a pool of MAX_DOWNLOAD threads; it is public and static, so
	// it is reachable without an activity reference.
	public static Executor sEXECUTOR;

	private AppConfiguration appConfig;

	// Application context, used by the background registration task and by isDebuggable.
	Context context;

	// Pending item to open, set from the launch extras or a scan result, then opened and cleared
	// in onResume.
	private UUID itemToDisplay = null;

	// Created here in onCreate when Play Services is available, otherwise created inside the
	// registration task if it is still null.
	GoogleCloudMessaging gcm;

	public ReachService.LrsConfigResponse lrsConfig;

	public TextViewTitle txtActionBar;

	public ArrayList<Home> homeArrayList;

	public boolean isMainActivityInProcess = false;

	TextViewHome txtActionHome;
	public ImageView imgButton, imgSettings, imgScan;

	String regid;

	int version = 1;
	// Request code for the scanner intent; onActivityResult only handles results that carry this
	// code.
	int SCAN_CODE = 9;
	AtomicInteger msgId = new AtomicInteger();

	// Pool size for sEXECUTOR; with 1, work submitted to it runs one task at a time.
	int MAX_DOWNLOAD = 1;

	String GUID = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MainActivity.sEXECUTOR = Executors.newFixedThreadPool(MAX_DOWNLOAD);
		this.isMainActivityInProcess = false;

		context = getApplicationContext();
		this.homeArrayList = new ArrayList<Home>();
		appConfig = AppConfiguration.get(this.getAssets());

		// Registration is attempted only when a connection exists at creation; offline launches
		// skip it for this instance.
		if (CommonUtils.isInternetAvailable(this)) {

			try {
				if (checkPlayServices()) {
					gcm = GoogleCloudMessaging.getInstance(this);
					registerInBackground();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Registered before the first transaction so that Home's back-stack entry also triggers
		// onBackStackChanged. commit() only schedules the transaction, so it runs after
		// initActionBar has set txtActionBar.
		getSupportFragmentManager().addOnBackStackChangedListener(this);

		setContentView(R.layout.content_frame);

		// Display the Home Fragment
		navigateToFragment("Home", new Home_Fragment(this));

		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		// The menu fragment is not added to the back stack, so it never counts toward the entry
		// totals used by onBackStackChanged and onBackPressed.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, new MenuFragment()).commit();

		getSlidingMenu().setTouchModeAbove(2);

		initActionBar();
		configChanged(getResources().getConfiguration(), false);

		FontUtils.setRobotoFont(this, this.getWindow().getDecorView());

		try {
			// getExtras() returns null when the intent has no extras, as with the launch from
			// Login_Activity. The NullPointerException is caught, GUID stays empty and nothing is
			// queued.
			this.GUID = this.getIntent().getExtras().getString("scan_data");
			// A deep link to view an item opens it the way a scanned code does, in onResume.
			if (this.getIntent().getExtras().getBoolean("view")) {
				// A value that is not a valid UUID throws IllegalArgumentException, which is
				// caught, so itemToDisplay stays null.
				this.itemToDisplay = UUID.fromString(this.GUID);
			}
			this.getIntent().getExtras().clear();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	protected void onStart() {
		FlurryHelper.startSession(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		FlurryHelper.endSession(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void hideShowActionBar(boolean isShow) {
		if (isShow) {
			getSupportActionBar().show();
		} else {
			getSupportActionBar().hide();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configChanged(newConfig, true);
	}

	// Truncates toward zero; for example 1080 px at density 3.0 gives 360 dp.
	public int pxToDp(int px) {
		return (int) (px / Resources.getSystem().getDisplayMetrics().density);
	}

	// Sets the sliding menu offset as a share of screen width in dp: tablets use 40% portrait and
	// 45% landscape, phones 30% and 55%. For example, a 360 dp wide phone in portrait gives an
	// offset of 108. Any exception is shown to the user in an alert.
	private void configChanged(Configuration newConfig, boolean isConfigChanged) {
		try {
			// Try changing position of the Behind view
			int i = (int) getResources().getDimension(R.dimen.slidingmenu_offset);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			int w = pxToDp(dm.widthPixels);
			int h = pxToDp(dm.heightPixels);

			int offset = 0;
			if (CommonUtils.isTablet(this.getBaseContext())) {
				if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
					offset = (int) (w * 0.40);
				} else {
					offset = (int) (w * 0.45);
				}
			} else {
				if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
					offset = (int) (w * 0.30);
				} else {
					offset = (int) (w * 0.55);
				}
			}

			getSlidingMenu().setOffWidthHeight(w, h, offset);

		} catch (Exception e) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(e.getMessage()).setCancelable(false).setPositiveButton("OK", null).show();
		}
	}

	@SuppressLint("NewApi")
	private void initActionBar() {
		// actionbar

		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.custom_actionbar_new);

		imgSettings = (ImageView) actionBar.getCustomView().findViewById(R.id.custom_actionbar_btnSettings);
		imgScan = (ImageView) actionBar.getCustomView().findViewById(R.id.custom_actionbar_IconBarcode);

		imgScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// setPackage limits the scan intent to activities in this app's own package;
					// if none matches, the thrown exception is caught and only printed.
					Intent intent = new Intent("com.google.zxing.client.android.SCAN");
					intent.setPackage(getPackageName());
					intent.putExtra("SCAN_MODE", "QR_CODE_MODE,PRODUCT_MODE");
					startActivityForResult(intent, SCAN_CODE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		imgButton = (ImageView) actionBar.getCustomView().findViewById(R.id.custom_actionbar_img);
		// Delegates the top-right action to the current content fragment; it does nothing when the
		// frame holds no FragmentBase.
		imgButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				FragmentBase f = getCurrentFragment();
				if (f != null) {
					f.performTopRightAction();
				}
			}
		});

		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		actionBar.show();

		txtActionBar = (TextViewTitle) actionBar.getCustomView().findViewById(R.id.custom_actionBar_txtBack);
		txtActionBar.setText("Home");

		txtActionHome = (TextViewHome) actionBar.getCustomView().findViewById(R.id.custom_actionbar_btnHome);

		// The home label acts as a Back press, so it pops one level, not straight to Home.
		txtActionHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		imgSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap pushes a new Settings entry, even when Settings is already showing.
				navigateToFragment("Settings", new Settings_Fragment(MainActivity.this));
			}
		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	public String getActionBarText() {
		return this.txtActionBar.getText().toString();
	}

	// Returns null when content_frame is empty or holds a fragment that is not a FragmentBase.
	private FragmentBase getCurrentFragment() {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (f != null && f instanceof FragmentBase) {
			f = (FragmentBase) f;
		} else {
			f = null;
		}

		return (FragmentBase) f;
	}

	@Override
	public void onBackStackChanged() {
		FragmentManager man = getSupportFragmentManager();
		int backStackCount = man.getBackStackEntryCount();

		// Home is always the first entry, so a count of 1 means Home alone. The title then becomes
		// the configured app title rather than the "Home" breadcrumb; with more entries it is the
		// top entry's breadcrumb.
		if (backStackCount > 1) {
			FragmentManager.BackStackEntry entry = man.getBackStackEntryAt(backStackCount - 1);
			this.txtActionBar.setText(entry.getBreadCrumbTitle());

			if (man.getBackStackEntryCount() > 1) {
				// Go to Home button should always be visible
				man.getBackStackEntryAt(backStackCount - 2);

				// Shown here when deeper than Home; it is hidden again only by
				// updateTopRightButton when Home is current.
				this.txtActionHome.setVisibility(View.VISIBLE);
				this.txtActionHome.setText("");
			}
		} else {
			this.txtActionBar.setText(appConfig.title);
		}

		this.updateTopRightButton();
	}

	// The breadcrumb is both the title later shown by onBackStackChanged and the back-stack entry
	// name. The four animations are enter and exit for pushing, then enter and exit for popping.
	public void navigateToFragment(String breadCrumb, FragmentBase fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager
				.beginTransaction()
				.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right)
				.replace(R.id.content_frame, fragment).setBreadCrumbTitle(breadCrumb).addToBackStack(breadCrumb).commit();
	}

	@Override
	public void onBackPressed() {

		FragmentManager fragmentManager = getSupportFragmentManager();

		// Popping the last entry would leave content_frame empty, so Back pops only above Home.
		// With Home alone it finishes the activity, and otherwise it does nothing. super is never
		// called, so the default Back handling does not run.
		if (fragmentManager.getBackStackEntryCount() > 1) {
			fragmentManager.popBackStack();
		} else if (getCurrentFragment() instanceof Home_Fragment) {
			// Exit app
			finish();
		}
	}

	@Override
	public void onAppExit() {
		// The catalogue is saved before finishing, so its current state is kept for the next
		// launch.
		CatalogueService.getInstance(this).saveCatalogue();
		finish();
	}

	public void CloseSlideMenu() {
		this.getSlidingMenu().toggle();
	}

	@Override
	public void onLogout() {

		// Stored session state is cleared before the activity finishes, so Login_Activity starts
		// with no saved hostname or username.
		MyPreferences.setLogIn(this.getBaseContext(), false);
		MyPreferences.setFirstLogOut(this.getBaseContext(), true);
		MyPreferences.setHostName(this, null);
		MyPreferences.setUserName(this, null);

		MyPreferences.removeAllCataloges(this);
		MyPreferences.setShouldRun(this, false);

		FlurryHelper.trackLogout();

		// The files are deleted on a background thread, and any failure is silently ignored.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					trimCache(MainActivity.this);
				} catch (Exception e) {
				}
				return null;
			}
		};
		task.execute();

		// When form logs out, go to Login Screen
		this.finish();
		// finish() runs first so Back from the login screen does not return to this activity.
		startActivity(new Intent(this.getBaseContext(), Login_Activity.class));
	}

	// The cache directory is removed recursively, including the directory itself. Only the
	// top-level entries of the files directory are deleted, and File.delete removes a subdirectory
	// there only if it is already empty. Each part swallows its own exceptions, so a failure in
	// one does not stop the other.
	public void trimCache(Context context) {
		try {
			File dir = context.getCacheDir();

			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) {
		}

		try {
			// Delete files directory too
			File iDir = context.getFilesDir();
			if (iDir != null && iDir.isDirectory()) {
				String[] children = iDir.list();
				for (int i = 0; i < children.length; i++) {
					File file = new File(iDir, children[i]);
					file.delete();
				}
			}
		} catch (Exception e) {
		}
	}

	// Deletes depth-first and returns false at the first child that fails, leaving the rest in
	// place; for a plain file it just deletes the file.
	public boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		return dir.delete();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the Play Services error dialog reappears until the problem is
		// resolved; the result is ignored here.
		checkPlayServices();
		// onActivityResult runs before onResume, so a scanned item set there is opened here.
		if (this.itemToDisplay != null) {
			this.viewScannedContent(this.itemToDisplay);
			this.itemToDisplay = null;
		}
	}

	/**
	 * Registers the application with GCM servers asynchronously and sends the registration ID to the notifications backend.
	 */
	private void registerInBackground() {

		// gcm.register blocks on the network, so registration and the backend call run off the UI
		// thread. Only IOException is turned into a message; the message is logged in
		// onPostExecute.
		AsyncTask<Void, Void, String> registrationAsync = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}

					regid = gcm.register(appConfig.gcmSenderId);
					msg = "Device registered, registration ID=" + regid;

					// Send the registration ID to the notifications backend.
					sendRegistrationIdToBackend(regid);

				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				Log.i(TAG, (msg + "\n"));
			}
		};

		// From Honeycomb on, plain execute() runs tasks one after another, so the thread pool is
		// chosen explicitly to run in parallel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			registrationAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			registrationAsync.execute();
	}

	/**
	 * Registers the given GCM registration ID for the configured notification topics (plus the test topics in debuggable builds).
	 */
	public void sendRegistrationIdToBackend(String gcmRegistrationId) {
		RegisterNotificationAction action = new RegisterNotificationAction();
		action.endpoint = appConfig.notifications.endpoint;
		action.username = appConfig.notifications.username;
		action.password = appConfig.notifications.password;
		action.request = new RegisterNotificationRequest();
		action.request.token = gcmRegistrationId;
		// topics refers to the configuration's own list, so the addAll below also adds the test
		// topics to appConfig.notifications.topics.
		action.request.topics = appConfig.notifications.topics;
		if (isDebuggable(context)) {
			action.request.topics.addAll(appConfig.notifications.testTopics);
		}

		RegisterForNotificationsAsync async = new RegisterForNotificationsAsync();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, action);
		} else {
			async.execute(action);
		}
	}

	/**
	 * Determine if the application is debuggable.
	 * 
	 * @param ctx
	 *            The current context
	 * @return <code>true</code> if in debug mode, <code>false</code> otherwise.
	 */
	private boolean isDebuggable(final Context ctx) {
		boolean debuggable = false;

		final PackageManager pm = ctx.getPackageManager();
		try {
			final ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
			// Reads the FLAG_DEBUGGABLE bit from the installed app's flags; an unknown package
			// leaves the result false.
			debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (final PackageManager.NameNotFoundException e) {
		}

		return debuggable;
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it doesn't, display a dialog that allows users to download the
	 * APK from the Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		// True only on SUCCESS. Recoverable errors also show a resolution dialog, but still return
		// false.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			}
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		String GUID, mainResult;
		try {
			if (requestCode == SCAN_CODE) { // QR Code scanning result
				if (resultCode == RESULT_OK) {
					mainResult = intent.getStringExtra("SCAN_RESULT");
					GUID = intent.getStringExtra("SCAN_RESULT");
					FlurryHelper.trackQRScan(mainResult);
					String[] split = GUID.split("/");
					String GUIDPart = split[split.length - 1].trim();

					if (GUID.startsWith(AppConfiguration.get(this.getAssets()).scheme)) {
						if (mainResult.endsWith("view")) {
							// The item is only queued here; onResume opens it.
							this.itemToDisplay = UUID.fromString(GUIDPart.substring(0, GUIDPart.length() - 12));
						}
					} else if (GUID.startsWith("https://") || GUID.startsWith("http://")) {
						startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(GUID)));
					}

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void viewScannedContent(UUID id) {
		// A null result means the id is not in the loaded catalogue, and the user gets a toast
		// instead of a screen.
		final AppCatalogueItem item = CatalogueService.getInstance(this).getCatalogue().getCatalogueItemWithId(id);

		if (item != null) {
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ContentDetails_Fragment f = new ContentDetails_Fragment(MainActivity.this);
					f.setCatalogueItem(item);
					navigateToFragment("Details", f);
				}
			});
		} else {
			Toast.makeText(getBaseContext(), "Unable to locate item in catalogue", Toast.LENGTH_LONG).show();
		}
	}

	// Does nothing when no FragmentBase is showing. Home shows the settings and scan icons and
	// hides the home label; other screens hide both icons and leave the home label to
	// onBackStackChanged.
	public void updateTopRightButton() {
		final FragmentBase f = getCurrentFragment();

		if (f != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (f instanceof Home_Fragment) {
						txtActionHome.setVisibility(View.GONE);
						imgSettings.setVisibility(View.VISIBLE);
						imgScan.setVisibility(View.VISIBLE);
					} else {
						imgSettings.setVisibility(View.GONE);
						imgScan.setVisibility(View.GONE);
					}

					switch (f.topRightButtonMode) {
					case HIDDEN: {
						// Resource 0 clears the icon, but the click listener still forwards taps
						// to the fragment.
						imgButton.setImageResource(0);
						break;
					}
					case DOWNLOAD: {
						imgButton.setImageResource(R.drawable.ic_action_download);
						break;
					}
					case PLAY: {
						imgButton.setImageResource(R.drawable.ic_action_play);
						break;
					}
					case SEND: {
						imgButton.setImageResource(R.drawable.ic_action_send_now);
						break;
					}
					case REFRESH: {
						imgButton.setImageResource(R.drawable.ic_action_refresh);
						break;
					}
					case REFRESH_DISABLED: {
						imgButton.setImageResource(R.drawable.ic_action_refresh_grey);
						break;
					}
					default:
						break;
					}
				}

			});
		}
	}
}
