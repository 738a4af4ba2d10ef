/*
 * Drives diary creation through four panels (start, creating, created, error), with exactly one
 * visible at a time and switched by animateToView. A create request checks storage and the
 * signature, then runs CreateDiaryTask, which reports back through the scan and save progress
 * methods, onDiaryCreated, or onException/onFatalError. Copies to cloud storage go through
 * driveManager and dropboxManager: the boolean from startSync selects the progress dialog or the
 * failure dialog, and their callbacks share a single progressDialog. initApp has to run first,
 * because findViews sets currentView and every panel switch compares against it. The static
 * counters and stackTraceLog outlive the activity instance and make up the error-log email.
 */
package eu.garvoto.diary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;

public class DiaryActivity extends Activity {
    /**
     * Stays null until the first logStackTrace call; whether it is null decides if the send-log
     * button appears on the error panel.
     */
    private static String stackTraceLog = null;
	/**
	 * Refreshed by countEntries on every progress update; onSendErrorLog reports whatever the last
	 * refresh left here.
	 */
	private static int sentSmsCount, receivedSmsCount;
	private static int sentMmsCount, receivedMmsCount;
	/**
	 * Shared by the Drive and Dropbox copies. hideProgress only hides it, so once created it stays
	 * non-null, and showSuccessDialog depends on that.
	 */
	private ProgressDialog progressDialog = null;

	View creatingView;
	private View startView, currentView, createdView, createErrorView;
	/**
	 * Both codes must differ, because onActivityResult routes results by requestCode alone.
	 */
	private static int driveRequestCode = 10;
	private static int dropboxRequestCode = 11;
	/**
	 * Null until initManagers runs from initApp; the save methods and onActivityResult assume it
	 * is set.
	 */
	GoogleDriveSync driveManager = null;
	DropboxSync dropboxManager = null;
	View previousView = null;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public void animateToView(View destination) {
		// Passing the current panel does nothing, so no flag, visibility or animation changes.
		if (destination != currentView) {
            // logStackTrace must run before the switch to the error panel, or this check would
            // read the previous trace.
            if (destination == createErrorView) {
                View sendErrorLogButton = findViewById(R.id.button_send_error_log);
                if (stackTraceLog == null) {
                    sendErrorLogButton.setVisibility(View.GONE);
                } else {
                    sendErrorLogButton.setVisibility(View.VISIBLE);
                }
            }
			// Entering the creating panel resets its saving label, its index and the scan index,
			// and keeps the screen on during creation; any other destination clears that flag.
			if (destination == creatingView) {
				findViewById(R.id.savingLabel).setVisibility(View.GONE);
				findViewById(R.id.savingMsgIndex).setVisibility(View.GONE);
				((TextView) findViewById(R.id.scanMsgIndex)).setText("");
				getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			
			// From API 12 the panels cross-fade; below that they swap at once.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				destination.setAlpha(0);
				destination.setVisibility(View.VISIBLE);
				// Kept in a final local too, so the end listener hides the panel that was current
				// when this fade began even if a newer fade has replaced the field by then.
				previousView = currentView;
				final View fadingView = currentView;
				
				int duration = getResources().getInteger(
						android.R.integer.config_shortAnimTime);
				
				// A ViewPropertyAnimator keeps its listener across animations. Clearing it first
				// stops a hide-on-end listener left from an earlier fade-out from hiding this panel
				// again when alpha(1) cancels that fade.
				destination.animate()
				    .setListener(null)
				    .alpha(1)
				    .setDuration(duration);
				// Hiding the faded panel with GONE at the end of the fade removes it from layout;
				// at alpha 0 alone it would still take up space.
				currentView.animate()
			        .alpha(0)
			        .setDuration(duration)
			        .setListener(new AnimatorListenerAdapter() {
					      @Override
					      public void onAnimationEnd(Animator animation) {
					        fadingView.setVisibility(View.GONE);
					        previousView = null;
					      }			     
			        });
			} else { 
				destination.setVisibility(View.VISIBLE);
				currentView.setVisibility(View.GONE);
			}
			// Set at once rather than when the fade ends, so a second call during the fade
			// compares against the new panel.
			currentView = destination;
		}		
	}
	
	/**
	 * Fills one saved-diary row: the title opens the diary, and each of the three buttons gets a
	 * listener bound to the folder name.
	 */
	private void showSavedDiary(View container, final String diaryName) {
		container.setVisibility(View.VISIBLE);
		TextView diaryNameView = (TextView) container.findViewById(R.id.saved_diary_titel);
		// The folder name must be at least 10 characters long, otherwise substring throws
		// StringIndexOutOfBoundsException.
		diaryNameView.setText(diaryName.substring(0, 10));

		diaryNameView.setOnClickListener(new OpenWebViewListener(this, diaryName));
        int halfScreenWidth = getResources().getDisplayMetrics().widthPixels/2;		

        // For a screen 1080 px wide: 540 / 3 = 180, so each button is held to a 180 px square.
        int buttonSize = halfScreenWidth / 3;
        
        ImageButton deleteButton = (ImageButton) container.findViewById(R.id.button_delete_diary);
        deleteButton.setOnClickListener(new DeleteDiaryClickListener(this,
        		diaryName));

        deleteButton.setMaxHeight(buttonSize);
        deleteButton.setMaxWidth(buttonSize);
        deleteButton.setMinimumHeight(buttonSize);
        deleteButton.setMinimumWidth(buttonSize);            
        
        ImageButton copyToDropbox = (ImageButton) container.findViewById(R.id.button_saved_diary_copy_to_dropbox);
        copyToDropbox.setMaxHeight(buttonSize);
        copyToDropbox.setMaxWidth(buttonSize);
        copyToDropbox.setMinimumHeight(buttonSize);
        copyToDropbox.setMinimumWidth(buttonSize);            
        copyToDropbox.setOnClickListener(new DropboxCopyClickListener(this,
        		diaryName));
                
        ImageButton copyToGoogleDrive = (ImageButton) container.findViewById(R.id.button_saved_diary_copy_to_google_drive);
        copyToGoogleDrive.setMaxHeight(buttonSize);
        copyToGoogleDrive.setMaxWidth(buttonSize);
        copyToGoogleDrive.setMinimumHeight(buttonSize);
        copyToGoogleDrive.setMinimumWidth(buttonSize);            
        copyToGoogleDrive.setOnClickListener(new DriveCopyClickListener(this,diaryName));
	}

	/**
	 * With a valid signature the task runs at once. Otherwise it does not run here; it is passed
	 * to the listener of the dialog's negative button.
	 */
	private void checkLicenseThen(final DiaryTask task) {
		if (LicenseChecker.isSignatureValid(this)) {			
			task.execute();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle(R.string.garvoto_buy_dialog_title);
		    builder.setMessage( R.string.garvoto_buy_dialog_msg );
		    builder.setCancelable(true);
		    OnClickListener listener = new CancelAndRunListener(this, task);		    
		    builder.setNegativeButton( R.string.garvoto_buy_later , listener);

		    // Set up the buttons
		    builder.setPositiveButton(android.R.string.ok, new CancelAndRefreshListener(this));
		    AlertDialog dialog = builder.create();
		    dialog.show();
		}
	}	
	

	final void saveToGoogleDrive(final String sourceDirectory, final String appName,
			final String timestamp) {
		// startSync returning false shows the failure dialog; on success the progress dialog is
		// shown before any file has been copied.
		if (!driveManager.startSync(sourceDirectory, appName, timestamp) ) {
			// Copy failed. Show error dialog.
			onGoogleDriveSaveFailure();		
		} else {
			showGoogleDriveProgress();
		}		
	}
	
	/**
	 * Shows up to four saved diaries in fixed rows. A null list hides the whole container.
	 */
	final void refreshSavedDiaries() {
		DiaryHandler diaryHandler = DiaryHandler.getInstance();
		String[] diaries = diaryHandler.store.listDiaryFolders();
		View savedDiariesContainer = findViewById(R.id.start_view_saved_diaries_container);
		if (diaries == null) {
			savedDiariesContainer.setVisibility(View.GONE);
		} else {
			findViewById(R.id.saved_diaries_no_saved_diaries).setVisibility(View.GONE);
			savedDiariesContainer.setVisibility(View.VISIBLE);
			View d0 = findViewById(R.id.saved_diary_0);
			View d1 = findViewById(R.id.saved_diary_1);
			View d2 = findViewById(R.id.saved_diary_2);
			View d3 = findViewById(R.id.saved_diary_3);
			
			// Row i is shown only when diaries[i] is non-null, and the array must have at least
			// four entries, or indexing throws.
			if (diaries[0] != null) {
				showSavedDiary(d0, diaries[0]);
				d0.setVisibility(View.VISIBLE);
			} else {
				d0.setVisibility(View.GONE);
			}
			
			if (diaries[1] != null) {
				showSavedDiary(d1, diaries[1]);
				d1.setVisibility(View.VISIBLE);
			} else {
				d1.setVisibility(View.GONE);
			}
			
			if (diaries[2] != null) {
				showSavedDiary(d2, diaries[2]);
				d2.setVisibility(View.VISIBLE);
			} else {
				d2.setVisibility(View.GONE);
			}
			
			if (diaries[3] != null) {
				showSavedDiary(d3, diaries[3]);
				d3.setVisibility(View.VISIBLE);
			} else {
				d3.setVisibility(View.GONE);
			}
		}
	}
	

	private void checkDebuggable() {
		ApplicationInfo appInfo = this.getApplicationInfo();
		if ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			// Debuggable builds need no special handling
		}
	}

	private void initApp() {
		// The layout must be set before findViews, since findViewById needs it.
		setContentView(R.layout.activity_main);
		findViews();
		initManagers();
		
		checkDebuggable();

		// Make sure that DiaryHandler singleton is initiated with
		// current context
		DiaryHandler.getOrCreate(this);

		setupListView();
		// Reads DiaryHandler.getInstance().store, so it must follow getOrCreate above.
		refreshSavedDiaries();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {			
			setupRippleButtons();
		}
	}
	
	/**
	 * Returns an empty string when the package lookup fails.
	 */
	private String getAppVersion() {
		PackageInfo pInfo;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
		return pInfo.versionName;
	}

	/**
	 * Called on every progress update, so each update asks the readers for fresh counts. For
	 * example, 10 + 20 + 1 + 2 gives 33.
	 */
	private int countEntries() {
		DiaryHandler h = DiaryHandler.getInstance();
		sentSmsCount = h.smsReader.getSentCount();
		receivedSmsCount = h.smsReader.getInboxCount();
		sentMmsCount = h.mmsReader.getSentCount();
		receivedMmsCount = h.mmsReader.getInboxCount();
		return sentSmsCount + receivedSmsCount + sentMmsCount
				+ receivedMmsCount;
	}
	
	private void setupListView() {
		ListView lv = (ListView) findViewById(R.id.listView1);
		if (lv != null) {
			// The adapter is set only when the layout contains the list.
			lv.setAdapter(new StatsAdapter(this));
		}
	}
	
	private void findViews() {
		// The start panel is left as laid out and the other three are hidden, so the start panel
		// is the only one showing and currentView starts there.
		startView = findViewById(R.id.start_view);
		creatingView = hideView(R.id.creating_diary_view);
		createdView = hideView(R.id.diary_created_view);
		createErrorView = hideView(R.id.diary_create_error_view);
		
		currentView = startView;			
	}

	/**
	 * Runs only on API 16 and up, where initApp calls it.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setupRippleButtons() {
		// Ripple button effect
		setSelectableBackground(R.id.buttonViewDiary);
		setSelectableBackground(R.id.buttonViewDiary2);
		setSelectableBackground(R.id.button_copy_to_google_drive);
		setSelectableBackground(R.id.button_copy_to_google_drive2);
		setSelectableBackground(R.id.button_copy_to_dropbox);
		setSelectableBackground(R.id.button_copy_to_dropbox2);
		setSelectableBackground(R.id.like_on_facebook_image_view);
		setSelectableBackground(R.id.like_on_facebook_image_view2);
		setSelectableBackground(R.id.button_tell_a_friend_created_view_button);
		setSelectableBackground(R.id.text_button_tell_a_friend_created_view_button);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setSelectableBackground(int viewId) {
		int attribute = android.R.attr.selectableItemBackground;
		int[] attrs = new int[] { attribute };
		// The theme's selectableItemBackground is resolved for each view in turn. If no drawable
		// resolves, the view keeps its background.
		TypedArray ta = obtainStyledAttributes(attrs);
		Drawable selectableItemBackground = ta.getDrawable(0);
		if (selectableItemBackground != null) {
			final View view = findViewById(viewId);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(selectableItemBackground);
			} else {
				view.setBackgroundDrawable(selectableItemBackground);
			}
		    ta.recycle();
		}
	}

	/**
	 * Creates each manager on the first call; later calls rebind the existing one to this
	 * activity.
	 */
	private void initManagers() {
		if (driveManager == null) {
			driveManager = new GoogleDriveSync(this, driveRequestCode);
		} else {
			driveManager.setActivity(this);
		}

		if (dropboxManager == null) {
			dropboxManager = new DropboxSync(this, dropboxRequestCode);
		} else {
			dropboxManager.setActivity(this);
		}	
	}
	
	/**
	 * Code 10 goes to the Google Drive manager and 11 to the Dropbox manager. Other codes are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == driveRequestCode) {
			driveManager.handleResolutionResult(resultCode, data);
		} else if (requestCode == dropboxRequestCode) {
			dropboxManager.handleLinkResult(resultCode, data);
		}
	}
	
	/**
	 * goToStartView has already switched to the start panel, so the animateToView here finds it
	 * current and returns.
	 */
	public void onBuyButtonCreatedViewClicked(View view) {
		goToStartView();
		DiaryHandler.reset();
		animateToView(startView);		
	}

	public void onBuyButtonInContinueViewClicked(View view) {
		goToStartView();
	}

	/**
	 * Every buy handler goes to goToStartView, and that always opens the license key store page.
	 */
	public void onBuyButtonStartViewClicked(View view) {
		goToStartView();		
	}

	public boolean onBuyMenuActionClicked(MenuItem item) {
		goToStartView();
		return true;
	}

	/**
	 * The handler is stopped and reset before the start panel returns.
	 */
	public void onCancelCreateButtonClicked(View view) {
		cancelCreate();
		animateToView(startView);
	}

	public void onContinueButtonClicked(View view) {
		animateToView(createdView);
	}
	
	public void onCopyToDropbox(View view) {
		copyToDropbox();
	}
	
	public void onCopyToGoogleDrive(View view) {
		copyToGoogleDrive();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any Exception or Error from initApp has its stack frames logged, copied into
		// MemoryLogger.logBuffer, and sent by email. The activity stays with whatever initApp had
		// built before the failure.
		try {
			initApp();
		} catch (Exception e) {
	        logStackTrace(e.getStackTrace());
	        MemoryLogger.logBuffer = stackTraceLog + "\n";
			sendErrorLogEmail(MemoryLogger.logBuffer);
    	} catch (Error e) {
	        logStackTrace(e.getStackTrace());
	        MemoryLogger.logBuffer = stackTraceLog + "\n";
			sendErrorLogEmail(MemoryLogger.logBuffer);    		
    	}
	}
	
	public void onCreateButtonStartViewClicked(View view) {
		onCreateDiaryRequested();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean menuInflated = false;
		// Returning false when inflation throws means no options menu is shown.
		try {
			inflateMenu(menu);
			menuInflated = true;
		} catch (Exception e) {
			// Ignore menu
		} catch (Error e) {
			// Ignore menu			
		}
		return menuInflated;
	}

	public void onDiaryCreated() {
		MemoryLogger.logMemoryStats("diarySuccessfullyCreated");
		animateToView(createdView);			
	}
	
	public void onDoCreateDiaryButtonClicked(View view) {
		onCreateDiaryRequested();		
	}
	
	public void onException(final Exception e) {
		String msg = e.getMessage();
		
		// FileNotFoundException is already an IOException, so every I/O failure gets the memory
		// card message.
		if ((e instanceof IOException) || e instanceof FileNotFoundException) {
			showErrorLabel(R.string.garvoto_status_memory_card_error, msg);
		} else {
			showErrorLabel(R.string.garvoto_status_some_error, msg);
		}
		
		e.printStackTrace();
		// Logged before the switch, so the error panel offers the send-log button for this trace.
		logStackTrace(e.getStackTrace());
		animateToView(createErrorView);		
	}

	public void onFatalError(final Error e) {
		String msg = e.getMessage();
		// On OutOfMemoryError a collection is requested before the error text is shown.
		if (e instanceof OutOfMemoryError) {
			System.gc();
			showErrorLabel(R.string.garvoto_status_OOM, msg);
		} else {
			showErrorLabel(R.string.garvoto_status_some_error, msg);
		}
			
		e.printStackTrace();
		logStackTrace(e.getStackTrace());
		animateToView(createErrorView);		
	}
	
	public void onGoToGooglePlayGetLatestApp(View view) {
		openMarketPage("eu.garvoto.diary");
		animateToView(startView);		
	}
	
	/**
	 * The store page is started and then the process exits with status 0.
	 */
	public void onGoToGooglePlayGetLatestLicense(View view) {		
		openLicenseKeyPage();
		System.exit(0);
	}
	
	/**
	 * The fb scheme needs the Facebook app. Without it, ActivityNotFoundException falls back to
	 * the web page.
	 */
	public void onLikeOnFacebookClicked() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("fb://profile/100000000000001"));
			startActivity(intent);		
		} catch (ActivityNotFoundException e) {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://www.facebook.com/profile.php?id=100000000000001"));
			startActivity(intent);
		}
	}
	
	/**
	 * The View overload serves layout clicks, and the MenuItem overload serves menu clicks and
	 * returns true to consume them.
	 */
	public void onLikeOnFacebookClicked(View view) {
		onLikeOnFacebookClicked();
	}
	
	public boolean onLikeOnFacebookClicked(MenuItem item) { 
		onLikeOnFacebookClicked();
		return true;
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Below API 11, menu XML onClick handlers are not supported, so items are dispatched by
		// their numeric shortcuts '2' to '5'. The super result is always returned.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			switch(item.getNumericShortcut()) {
			case '2': onBuyMenuActionClicked(item); break;
			case '3': onTellAfriendActionClicked(item); break;
			case '4': onLikeOnFacebookClicked(); break;
			case '5': onRestartActionClicked(item); break;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
	}

	public boolean onRestartActionClicked(MenuItem item) {
		// Creation is stopped, then the launch intent with FLAG_ACTIVITY_CLEAR_TOP restarts the
		// app.
		cancelCreate();
		
		Intent restartIntent = getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(getBaseContext().getPackageName());
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(restartIntent);
		return true;
	}

	public void onRestartDueToError(View view) {
		DiaryHandler.reset();
		animateToView(startView);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

    /**
     * Without storage the error panel shows the no-card message. No trace is logged, so the
     * send-log button depends on any earlier trace.
     */
    private void onCreateDiaryRequested() {
        if (!DiaryWriter.isStorageAvailable()) {
            showErrorLabel(R.string.garvoto_status_no_memory_card, null);
            animateToView(createErrorView);
        } else {
            checkLicenseThen(new CreateDiaryTask(this, this));
        }
    }

	public void onSendErrorLog(View view) {
		// The counts come from the last countEntries call. Concatenating a null stackTraceLog
		// would add the text "null".
		int totalCount = sentSmsCount + receivedSmsCount + sentMmsCount + receivedMmsCount;
		String countStatus = "Sent SMS: " + sentSmsCount
			+ "\nRec SMS: " + receivedSmsCount
			+ "\nSent MMS: " + sentMmsCount
			+ "\nRec MMS: " + receivedMmsCount
			+ "\nTotal: " + totalCount
			+ "\nScan sms count: " + DiaryHandler.smsTotal
			+ "\nScan mms count: " + DiaryHandler.mmsTotal
			+ "\nScan total: " + (DiaryHandler.smsTotal + DiaryHandler.mmsTotal)			
			+ "\nWrite count: " + DiaryHandler.currentPage 
			+ "\n\nStatus: " + DiaryHandler.status;

		// Replaces any earlier buffer before the memory stats are logged and the email is sent.
		MemoryLogger.logBuffer =  "SMS Diary version: " + getAppVersion() + "\n\n" + countStatus + "\n\n" + stackTraceLog + "\n";
		
		MemoryLogger.logMemoryStats("error log");
		sendErrorLogEmail(MemoryLogger.logBuffer);
	}

	public boolean onTellAfriendActionClicked(MenuItem item) {
		tellAFriend();
		return true;
	}
	
	public void onTellAfriendClicked(View view) {
		tellAFriend();
	}	
	
	public void tellAFriend() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shareIntent.setType("text/plain");
		// The store URL fills the format argument of the share message resource.
		shareIntent.putExtra(Intent.EXTRA_TEXT,
				String.format(getResources().getString(R.string.garvoto_action_tell_a_friend_msg),
						"https://play.google.com/store/apps/details?id=eu.garvoto.diary"));
		startActivity(shareIntent);
	}
	
	public void onViewDiaryClicked(View view) {
		DiaryHandler h = DiaryHandler.getOrCreate(this);
		
		Log.i(this.getClass().getName(), h.lastUrl);
		Intent intent = new Intent();
		// WebViewActivity reads this same "uri" extra.
		intent.putExtra("uri", h.lastUrl);
		intent.setClass(this.getApplicationContext() , WebViewActivity.class);
		startActivity(intent);
	}	
	
	public void cancelCreate() {
		// stop comes before reset, so the running handler is halted before it is reset.
		DiaryHandler h = DiaryHandler.getOrCreate(this);
		h.stop();
		DiaryHandler.reset();		
	}
	
	private  void copyToDropbox() {
		DiaryWriter w = DiaryHandler.getOrCreate(this).store;
		String sourceDirectory = w.getDiaryDirectory();
		String appName = w.getAppName();
		// A new timestamp on each call keeps every copy separate.
		String uniqueTimestamp = DiaryWriter.currentTimestamp();
		saveToDropbox(sourceDirectory, appName, uniqueTimestamp);
	}
	
	private  void copyToGoogleDrive() {
		DiaryWriter w = DiaryHandler.getOrCreate(this).store;
		String sourceDirectory = w.getDiaryDirectory();
		String appName = w.getAppName();
		String uniqueTimestamp = DiaryWriter.currentTimestamp();
		saveToGoogleDrive(sourceDirectory, appName, uniqueTimestamp);
	}	
	
	private View hideView(int viewId) {
		View view = findViewById(viewId);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
		return view;
	}
	
	private void hideProgress() {
		// Hidden, not dismissed; showProgress dismisses it before creating the next one.
		progressDialog.hide();
		getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	private void inflateMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);		
	}
	
	public void openLicenseKeyPage() {
		openMarketPage("eu.garvoto.licensekey");
	}	

	/**
	 * The market scheme needs a store app; without one, ActivityNotFoundException falls back to
	 * the web store page.
	 */
	public void openMarketPage(String appName) {
		try {
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
					+ appName));
			startActivity(myIntent);
		} catch (ActivityNotFoundException e) {
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
							+ appName));
			startActivity(myIntent);
		}
	}
	
	// Update the progress dialog message when a Google Drive file is copied
	public void onGoogleDriveFileCopied(String fileName) {
		// A callback that arrives before startSync has returned creates the dialog here. After
		// hideProgress the dialog is non-null but hidden, so late callbacks update it without
		// showing it.
		if (progressDialog == null) {
			showGoogleDriveProgress();
		}
		updateProgressMessage(fileName);
	}
	
	public void onDropboxFileCopied(final String fileName) {
		Log.i("dropbox", "onDropboxFileIsCopied");
		if (progressDialog == null) {
			showDropboxProgress();
		}
		updateProgressMessage(fileName);
	}	
	
	
	/**
	 * Needs a non-null progressDialog; both callers make sure of that. Drive and Dropbox share the
	 * same message resource.
	 */
	private void updateProgressMessage(String fileName) {
        String message = String
                .format(getResources().getString(
                                R.string.garvoto_save_to_drive_progress_dialog_msg),
                                fileName);
		progressDialog.setMessage(message);
	}
	
	private void logStackTrace(StackTraceElement[] stackTrace) {
        // Rebuilt from empty on each call, one frame per line; the exception's class and message
        // are not included.
        stackTraceLog = "";
		for (int i = 0; i < stackTrace.length; i++) {
			StackTraceElement e = stackTrace[i];
			stackTraceLog = stackTraceLog + e.toString() + "\n";
		}
		Log.i("STACK_TRACE", stackTraceLog );
	}
	
	/**
	 * Also used by showSuccessDialog, to confirm a finished copy.
	 */
	private void showErrorDialog(int title, int msg) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle( title );
	    builder.setMessage(msg);
	    builder.setCancelable(true);
	    
	    // Set up the buttons	    
	    OnClickListener listener = new CancelDialogListener(this);
	    builder.setNeutralButton(android.R.string.ok, listener);
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}	
	
	public void showFailureDialog(int title, int msg) {
		// An open copy progress dialog is hidden, and keep-screen-on cleared, before the failure
		// is shown.
		if (progressDialog != null) {
			hideProgress();
		}

	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle( title );
	    builder.setMessage(msg);
	    builder.setCancelable(true);
	    
	    // Set up the buttons	    
	    OnClickListener listener = new DismissDialogListener(this);
	    builder.setNeutralButton(android.R.string.ok, listener);
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}
	
	private void sendErrorLogEmail(String message) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The message/rfc822 type makes the send intent target mail apps.
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "error-log@mail.example" });
		emailIntent.putExtra(Intent.EXTRA_TEXT, message);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "SMS Diary error log");
		startActivity(emailIntent);				
	}

	final void saveToDropbox(final String sourceDirectory, final String appName,
			final String timestamp) {
		if (!dropboxManager.startSync(sourceDirectory, appName, timestamp)) {
			// Copy failed. Show error dialog.
			onDropboxSetupFailure();
		} else {
			showDropboxProgress();
		}		
	}	

	private void showErrorLabel(int msgId, String msg) {
		TextView errorMsgView = (TextView) findViewById(R.id.create_error_label);
		// A non-null message wins over the resource. An IOException with message "x" shows "x";
		// with a null message it shows the memory card string.
		if (msg != null) {
			errorMsgView.setText(msg);
		} else {
			errorMsgView.setText(msgId);
		}
	}

	private void showGoogleDriveProgress() {
		showProgress(R.string.garvoto_save_to_google_drive_progress_dialog_title,
				R.string.garvoto_save_to_google_drive_progress_dialog_msg1);
	}
	
	private void showDropboxProgress() {
		showProgress(R.string.garvoto_save_to_dropbox_progress_dialog_title,
				R.string.garvoto_save_to_google_drive_progress_dialog_msg1);
	}
	
	private void showProgress(int titleId, int msgId) {
		// The dialog of an earlier copy was only hidden; it is dismissed before a new one shows.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// The dialog is indeterminate and cancelable, and both services use DriveCancelListener
		// for cancellation.
		progressDialog = ProgressDialog.show(this, getResources().getString(titleId),
				getResources().getString(msgId), true, true,
				new DriveCancelListener(this));

		// Touches outside the dialog no longer cancel it, but the back key still does.
		progressDialog.setCanceledOnTouchOutside(false);		
		// Kept on until hideProgress clears the flag.
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
	}	
	
	
	void confirmDeleteDiary(final String diaryUri) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle( R.string.garvoto_delete_diary_title );
		builder.setMessage( R.string.garvoto_delete_diary_body  );
		builder.setCancelable(true);
	    builder.setNegativeButton(android.R.string.cancel, new CloseDialogListener(this));
	    // The delete runs only through the confirm listener, which is bound to this diary.
	    builder.setPositiveButton(
	            android.R.string.ok, new DeleteConfirmListener(this, diaryUri));
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}	

	private void showSuccessDialog(int title, int msg) {
		// Without a progress dialog, a success report shows nothing.
		if (progressDialog != null) {
			hideProgress();
			showErrorDialog(title, msg);
		}
	}
	
	/**
	 * The handler is reset only when leaving another panel, and the license page opens every time,
	 * even from the start panel.
	 */
	public void goToStartView() {
		if (currentView != startView ) {
			animateToView(startView);
			DiaryHandler.reset();
		}
		openLicenseKeyPage();
	}
	
	public void onGoogleDriveSaveFailure() {
		showFailureDialog(
				R.string.garvoto_save_to_google_drive_failure_dialog_title,
				R.string.garvoto_save_to_google_drive_failure_dialog_msg);		
	}	
	
	public void onGoogleDriveSaveSuccess() {
		showSuccessDialog(
				R.string.garvoto_save_to_google_drive_success_dialog_title,
				R.string.garvoto_save_to_google_drive_success_dialog_msg);		
	}

	public void onDropboxSetupFailure() {
		Log.i("dropbox", "onDropboxSetupFailure");
		showFailureDialog(
				R.string.garvoto_save_to_dropbox_failure_dialog_title,
				R.string.garvoto_save_to_dropbox_failure_dialog_msg);		
	}
			
	public void onDropboxCopySuccess() {
		Log.i("dropbox", "onDropboxCopySuccess");
		showSuccessDialog(
				R.string.garvoto_save_to_dropbox_success_dialog_title,
				R.string.garvoto_save_to_dropbox_success_dialog_msg);		
	}
	
	public void onDropboxCopyFailure() {
		Log.i("dropbox", "onDropboxCopyFaiure");
		showFailureDialog(
				R.string.garvoto_save_to_dropbox_failure_dialog_title,
				R.string.garvoto_save_to_dropbox_failure_dialog_msg);		
	}
	
	
	public void updateSaveProgress(int pageNumber) {
		TextView msgIndex = (TextView) findViewById(R.id.savingMsgIndex);
		int msgCount = countEntries();
	    // Integer division: with 40 messages and pageNumber 6, the label reads (3 + 20)/40, that
	    // is "23/40".
	    int numberOfpages = msgCount/2;
		
		int currentPage = pageNumber/2;
		msgIndex.setText((currentPage + numberOfpages) + "/" + msgCount
				+ "");
	}
	
	public void updateScanProgress(int totalCount, int currentIndex) {
		TextView msgIndex = (TextView) findViewById(R.id.scanMsgIndex);
		int msgCount = countEntries();
		// For example, totalCount 5 and currentIndex 10 with 40 messages show "15/40".
		msgIndex.setText((currentIndex + totalCount) + "/" + msgCount + "");
		// When the index reaches the message count, the saving display starts with index 1, which
		// reveals the label reading "0/40".
		if (currentIndex == msgCount) {
			updateSavingProgress(1);
		}
	}
	 
	public void updateSavingProgress(int msgIndex) {
		TextView msgIndexView = (TextView) findViewById(R.id.savingMsgIndex);
		// Only the first indexes, 0 and 1, reveal the label and index; later calls just update the
		// text, for example index 7 of 40 gives "3/40".
		if (msgIndex < 2) {
			findViewById(R.id.savingLabel).setVisibility(View.VISIBLE);
			msgIndexView.setVisibility(View.VISIBLE);
		}
		int msgCount = countEntries();
		msgIndexView.setText(msgIndex/2 + "/" + msgCount + "");
	}
}
