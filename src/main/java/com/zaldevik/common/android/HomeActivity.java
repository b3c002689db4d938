/*
 * Shows the home screen in one of two modes, picked in onCreate from the package name: a
 * research-membership screen (panoply_mode) or a report screen with timeframe tabs, a pulse pie
 * chart and a ranked item list. State passes through the default SharedPreferences. Tabs and the
 * perspective buttons commit "pref_time_frame" or "pref_report_perspective", then start
 * ClientApiService, which answers with broadcasts. StatusReceiver routes those broadcasts to
 * view-update methods that read the saved report back through ReportSummaries.load. onResume draws
 * the screen and registers the receiver; onPause unregisters it and cancels the repeating report
 * request. A "last_data_request" stamp limits fetches to one per 60 s, and a 10 s alarm swaps the
 * waiting row for a slow-report row if the waiting row is still in the list.
 */
package com.zaldevik.common.android;

import com.zaldevik.android.ActivationActivity;
import com.zaldevik.android.R;
import com.zaldevik.android.SentryWrapper;
import com.zaldevik.android.TroubleActivity;
import com.zaldevik.android.jobservices.ClientApiService;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// TODO: all of the JSON parsing code needs to be error-handled
// TODO: possibly add extra code to prevent showing duplicate notifications

public class HomeActivity extends Activity implements OnChartValueSelectedListener
{
	public static final String TAG = "rt:HomeActivity";

	/**
	 * Shared by TabListener.onTabSelected and postDrawPullUpdatesZaldeVik, which both compare it
	 * against the "last_data_request" stamp in preferences.
	 */
	public static final int REFRESH_NOT_BEFORE 			= 60 * 1000;      // 60 seconds in msec

	/**
	 * If the report has not loaded in this time, show an error
	 */
	public static final int REFRESH_SLOW_WARNING_AFTER  = 10 * 1000;

	/**
	 * The order of these keys fixes the slice order in getPieDataForPulse, and productivity_colors
	 * is indexed in the same order.
	 */
	public static final List<String> productivity_keys = Arrays.asList(GlobalConstants.PRODUCTIVITY_KEYS);

	protected SharedPreferences prefs;

	protected Build	build;

	protected boolean is_local = true;

	/**
	 * Set only by registerReceiverOnResume, so onPause skips unregistering when onResume went to
	 * activation and never registered.
	 */
	protected boolean statusReceiverRegistered = false;
	/**
	 * True only when the package name matches the research build; it decides which layout is
	 * drawn, whether the options menu exists and what clickedHelp opens.
	 */
	protected boolean panoply_mode = false;
	/**
	 * Null until updateViewResearchMemberships finds a research, and clickedHelp and
	 * clickedPanoplyResearchDetail branch on that null.
	 */
	protected Research currentViewResearch = null;

	protected int stash_status_text_color = 0;
	/**
	 * -1 means no tab to restore; onCreate fills it from saved state, and drawZaldeVikHome resets
	 * it to -1 once it has been applied.
	 */
	int restore_timeframe_tab = -1;
	int timeframe_tab = 2;
	/**
	 * Built lazily on the first successful pie draw and reused after that.
	 */
	int[] productivity_colors = null;
	/**
	 * Cached from the last loaded report so that the chart selection callbacks can rebuild text
	 * without reloading; the callbacks do nothing while it is null.
	 */
	Integer last_known_total_duration = null;
	Integer last_known_timeframe_days = null;

	protected static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

	ActionBar actionBar;

	// receives intents that request app page update
    protected BroadcastReceiver statusReceiver = new StatusReceiver(this);

    /**
     * Dispatches status broadcasts to the view updates of the home screen.
     */
	private static class StatusReceiver extends BroadcastReceiver {
        final HomeActivity activity;
        StatusReceiver(HomeActivity activity) {
        	this.activity = activity;
        }
        @Override
        public void onReceive(Context context, Intent passed_intent) {
            // Actions not listed below are ignored, and only actions added to the filter in
            // registerReceiverOnResume ever reach this method.
            final HomeActivity a = activity;

            final String action = passed_intent.getAction();

            if ("com.zaldevik.common.android.action.NOTIFY_LOG_SENT_INTENT".equals(action)) {
            	a.updateViewStatus();
            } else if ("com.zaldevik.common.android.action.NOTIFY_REPORT_DATA_UPDATED_INTENT".equals(action)) {
            	a.updateViewReportData();
            } else if ("com.zaldevik.common.android.action.NOTIFY_REPORT_DATA_NONE".equals(action)) {
            	a.notifyToaster(R.string.toast_no_data_now).show();
            } else if ("com.zaldevik.common.android.action.NOTIFY_RESEARCH_MEMBERSHIPS_INTENT".equals(action)) {
            	a.updateViewResearchMemberships();
            } else if ("com.zaldevik.common.android.action.EXIT_APP".equals(action)) {
            	a.finish();
            } else if ("com.zaldevik.common.android.action.NOTIFY_REPORT_DATA_SLOW".equals(action)) {
            	// Delivered by the alarm that showReportWaiting schedules 10 s ahead.
            	a.checkHideReportWaitingShowFail();
            }
        }
    }

	/**
	 * Stores the timeframe of the selected tab and requests fresh report data for it.
	 */
	static class TabListener implements ActionBar.TabListener {
		final HomeActivity activity;
		TabListener(HomeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onTabSelected(Tab tab, FragmentTransaction ft) {

			// The tag is the Bundle built in drawZaldeVikHome, holding a "timeframe" of
			// "last30days", "last7days" or "day".
			Bundle tag = (Bundle)tab.getTag();
			Editor prefs_edit = this.activity.prefs.edit();
			Log.d(TAG, "tab has: " + tab.getPosition() + " we have " + this.activity.restore_timeframe_tab);
			long now = System.currentTimeMillis();

			// Setting up the tabs selects the restored tab, which fires this callback during
			// drawZaldeVikHome. Skipping the request when that tab was fetched under 60 s ago
			// stops every resume from firing a second fetch on top of
			// postDrawPullUpdatesZaldeVik.
			if ( tab.getPosition() == this.activity.restore_timeframe_tab &&
					(now - this.activity.prefs.getLong("last_data_request", 0) < HomeActivity.REFRESH_NOT_BEFORE ) ) {
				SentryWrapper.breadcrumb(this.activity.getApplicationContext(), "Tab selected, but not refreshing data, it's too soon");
			} else {
				// The update intent carries no timeframe extra, so the preference is committed
				// before the service starts. The "last_data_request" stamp feeds the 60 s guard
				// here and in postDrawPullUpdatesZaldeVik.
				prefs_edit.putString("pref_time_frame", tag.getString("timeframe"));
				prefs_edit.putLong("last_data_request", now);
				prefs_edit.commit();

				this.activity.showReportWaiting();
				SentryWrapper.breadcrumb(this.activity.getApplicationContext(), "Showing user the report-is-waiting message");

				final Intent intent = new Intent("com.zaldevik.common.android.action.UPDATE_REPORT_DATA_INTENT", null, this.activity, ClientApiService.class);
				this.activity.startService(intent);
			}
		}

		/**
		 * Unselect and reselect do nothing, so tapping the tab that is already selected never
		 * triggers a refresh.
		 */
		@Override
		public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		}

		@Override
		public void onTabReselected(Tab tab, FragmentTransaction ft) {
		}
	}


	/**
	 * Called on every successful onResume and paired with the unregister in onPause, so the
	 * receiver only listens while the screen is in front.
	 */
	protected void registerReceiverOnResume() {
		// status update broadcasts
    	IntentFilter statusIntentFilter = new IntentFilter();

    	statusIntentFilter.addAction("com.zaldevik.common.android.action.NOTIFY_LOG_SENT_INTENT");
    	statusIntentFilter.addAction("com.zaldevik.common.android.action.NOTIFY_REPORT_DATA_UPDATED_INTENT");
    	statusIntentFilter.addAction("com.zaldevik.common.android.action.NOTIFY_REPORT_DATA_NONE");
    	statusIntentFilter.addAction("com.zaldevik.common.android.action.NOTIFY_RESEARCH_MEMBERSHIPS_INTENT");
    	statusIntentFilter.addAction("com.zaldevik.common.android.action.EXIT_APP");
    	statusIntentFilter.addAction("com.zaldevik.common.android.action.NOTIFY_REPORT_DATA_SLOW");
		registerReceiver(statusReceiver, statusIntentFilter);

		statusReceiverRegistered = true;
	}

	/**
	 * Highlights one of the two selector images and dims the other; any other perspective string
	 * leaves both images unchanged.
	 */
	private void selectPerspectiveIndicator(String perspective) {
		if ("android_this_device_summary".equals(perspective)) {
			ImageView imageView = (ImageView) findViewById(R.id.this_device_selector);
			imageView.setBackgroundResource(R.drawable.this_device_tab);
			imageView.setImageResource(R.drawable.ic_action_enabled_mobile);
			imageView = (ImageView) findViewById(R.id.all_devices_selector);
			imageView.setBackgroundResource(R.color.transparent);
			imageView.setImageResource(R.drawable.ic_action_disabled_desktop);
		} else if ("android_all_devices_summary".equals(perspective)) {
			ImageView imageView = (ImageView) findViewById(R.id.all_devices_selector);
			imageView.setBackgroundResource(R.drawable.all_devices_tab);
			imageView.setImageResource(R.drawable.ic_action_enabled_desktop);
			imageView = (ImageView) findViewById(R.id.this_device_selector);
			imageView.setBackgroundResource(R.color.transparent);
			imageView.setImageResource(R.drawable.ic_action_disabled_mobile);
		}
	}

	/**
	 * Writes only in panoply_mode; the preference defaults supply the text when nothing has been
	 * sent or no account is set.
	 */
	protected void updateViewStatus()
	{
		String msg = prefs.getString("pref_log_sent", "(none sent)");
		String acct = prefs.getString("pref_acct_email", "(unset)");

		if ( panoply_mode ) {
			TextView status_line = (TextView) findViewById(R.id.panoplyStatusData);
            status_line.setText(msg + "\nfor " + acct, TextView.BufferType.SPANNABLE);
		}
	}

	/**
	 * Flips between "day" and "week": null or "day" becomes "week", and "week" becomes "day". Any
	 * other stored value, such as "last7days", is written back unchanged.
	 */
	protected String toggleTimeframe()
	{
		final String existing = prefs.getString("pref_time_frame", null);
		String new_val = existing;
		final Editor prefs_edit = prefs.edit();

		if ( existing == null ) {
			new_val = "week";
		} else if ( "day".equals(existing) ) {
			new_val = "week";
		} else if ( "week".equals(existing) ) {
			new_val = "day";
		}

		prefs_edit.putString("pref_time_frame", new_val);
		prefs_edit.commit();

		return(new_val);
	}

	// IMPORTANT: this runs from the main thread so ideally it should be unobtrusive
	protected void updateViewReportData()
	{

		// Rebuilds the legend text, the pulse dial and the item list from the report saved for the
		// current perspective and timeframe. Every branch ends by writing the built text into this
		// view.
		TextView report_data_text = (TextView) findViewById(R.id.home_report_data_text);
		StringBuffer sb = new StringBuffer(128);

		final String report_scope = prefs.getString("pref_report_perspective", null);
		final String report_timeframe = prefs.getString("pref_time_frame", null);

		// TODO: this should be handled differently
		if ( report_timeframe == null || report_scope == null ) {
			Log.w(TAG, "invalid: timeframe or perspective is null");
			sb.append("(waiting for data)");
			SentryWrapper.breadcrumb(getApplicationContext(), "Timeframe or perspective is null, showing user the waiting-for-data message");
		} else {

			// Reads from storage on the main thread, which is why the comment above asks for this
			// method to stay light.
			final ReportSummaries report = ReportSummaries.load(report_scope, report_timeframe, HomeActivity.this);

			// A report without a total duration is handled the same as a missing report: it shows
			// an error line and leaves the chart and list as they were.
			if ( report == null || report.totalDuration == null ) {
				Log.w(TAG, "error loading report");
				sb.append("error loading... if error persists, re-install app");
				SentryWrapper.breadcrumb(getApplicationContext(), "report null? " + String.valueOf(report == null));
				if (null != report) {
					SentryWrapper.breadcrumb(getApplicationContext(), "report.totalDuration null? " + String.valueOf(report.totalDuration == null));
				}
				SentryWrapper.capture(getApplicationContext(), "report or totalDuration is null, showing user error message");
			} else {
				/*
				 * If we get here, we've got something of interest at report.json
				 */

				last_known_total_duration = report.totalDuration;
				last_known_timeframe_days = report.timeframeDays;

				Log.d(TAG, "report class loaded: " + report.getClass().getName());

				// A zero total means nothing has been tracked yet for this scope, and the message
				// names the device only for the this-device perspective.
				if ( report.totalDuration == 0 )
				{
					if ( report.isThisDevice() ) {
						Build build = new Build();
						sb.append("waiting for new data\nfrom your " + build.BRAND + " " + build.MODEL);
						SentryWrapper.breadcrumb(getApplicationContext(), "0 duration from this device, showing user waiting for new data from your device");
					} else {
						sb.append("waiting for new data from any of your devices");
						SentryWrapper.breadcrumb(getApplicationContext(), "0 duration from any device, showing user waiting for new data from any of your devices");
					}
				}
				else
				{
					setPulseLegendText(sb, report.totalDuration, report.timeframeDays);
				}

				if ( report.totalDuration == 0 ) {
					hidePie();
					SentryWrapper.breadcrumb(getApplicationContext(), "0 duration, hide pulse");
				} else {
					// the pulse shown in the dial is capped at 99
					String pulse_text = (report.pulse > 99) ?
						Integer.toString(99) : Integer.toString(report.pulse);
					// Example: a pulse of 120 shows "99" in the dial, while a pulse of 42 shows
					// "42".
					drawPieForPulse(report, pulse_text);
					SentryWrapper.breadcrumb(getApplicationContext(), "Pulse shown");
				}

				TableLayout report_list = (TableLayout) findViewById(R.id.report_item_list);

				if ( report.isThisDevice() )
				{
					ArrayList<EntityReportItem> items = new ArrayList<EntityReportItem>(50);
					SentryWrapper.breadcrumb(getApplicationContext(), "Assembling report for this device");
					try {
						// These lines only log the top-level keys of the report JSON.
						Log.d(TAG, ">>>>>>> things: " + report.json.toString());
						Iterator<String> it = report.json.keys();
						while (it.hasNext()) {
							Log.d(TAG, ">>>>> things keys: " + it.next());
						}

						// A missing "entities" key or a malformed entry throws out of the loop, so
						// the rows parsed up to that point are drawn unsorted and the error is
						// sent to SentryWrapper.
						JSONObject entities = report.json.getJSONObject("entities");
						Iterator<String> entries = entities.keys();

						String key;
						while (entries.hasNext()) {
							key = entries.next();
							// Entries whose value is not an object are skipped.
							if (entities.get(key) instanceof JSONObject) {

								EntityReportItem item = EntityReportItem.fromJSON(entities.getJSONObject(key));
								items.add(item);
								// TODO: this is a prime suspect for exceptions
								// need to make a default report in the case of errors
								Log.d(TAG, "add item: " + item.name);
							}
						}

						// Ascending rank, so rank 1 is drawn first.
						Collections.sort(items, EntityReportItem.RankComparator);

					} catch (JSONException e) {
						SentryWrapper.capture(getApplicationContext(), e);
					}

					// Clearing the list also removes the waiting row, which is how
					// checkHideReportWaitingShowFail later tells that data arrived in time.
					report_list.removeAllViews();
					for (GenericReportItem i : items) {
						i.addToView(HomeActivity.this, report_list);
					}

				}
				else //overview
				{
					ArrayList<OverviewReportItem> items = new ArrayList<OverviewReportItem>(50);
					SentryWrapper.breadcrumb(getApplicationContext(), "Assembling report for all devices");
					try {

						// If this count is missing, getInt throws before any overview is read, and
						// the list is cleared and left empty.
						int active_count = report.json.getInt("active_durationable_device_count");
						if ( active_count < 2 ) {
							sb.append("\n\nGet ZaldeVik for OS X, Windows, or Linux to manage your digital life.");
						}

						JSONObject overviews = report.json.getJSONObject("overviews");
						Iterator<String> entries = overviews.keys();

						String key;
						while (entries.hasNext()) {
							key = entries.next();
							if (overviews.get(key) instanceof JSONObject) {
								OverviewReportItem item = OverviewReportItem.fromJSON(overviews.getJSONObject(key));
								items.add(item);
								// TODO: this is a prime suspect for exceptions
								// need to make a default report in the case of errors
								Log.d(TAG, "add item: " + item.name);
							}
						}

						// The same comparator as above, inherited from GenericReportItem, so
						// overview rows are also ordered by ascending rank.
						Collections.sort(items, EntityReportItem.RankComparator);

					} catch (JSONException e) {
						SentryWrapper.capture(getApplicationContext(), e);
					}

					report_list.removeAllViews();
					for (GenericReportItem i : items) {
						i.addToView(HomeActivity.this, report_list);
					}
				}
			}
		}

    	report_data_text.setText(sb.toString(), TextView.BufferType.SPANNABLE);
	}

	/**
	 * Puts a progress row on top of the report list and schedules a slow-report broadcast for 10 s
	 * later. Callers start the report fetch right after this call.
	 */
	protected void showReportWaiting()
	{
		// delete any existing report stuff OR just "add" the waiting item
		TableLayout report_list = (TableLayout) findViewById(R.id.report_item_list);

		// Looks for an existing progress view first, so repeated calls before data arrives do not
		// stack several waiting rows.
		if ( report_list.findViewById(R.id.progress) == null) {
			LayoutInflater inflater = getLayoutInflater();
			View item = inflater.inflate(R.layout.report_waiting, null);
			report_list.addView(item, 0); // stick on top
		}

		// broadcast a slow-report notice after 10 seconds
		Intent i = new Intent("com.zaldevik.common.android.action.NOTIFY_REPORT_DATA_SLOW");
		// Request code 0 and the same flags return the same PendingIntent for an equal intent, and
		// AlarmManager.set replaces an alarm with an equal PendingIntent. Repeated calls restart
		// the 10 s timer instead of stacking broadcasts. Android 12+ asks for a mutability flag.
		PendingIntent pi = PendingIntent.getBroadcast(HomeActivity.this, 0, i,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
		// ELAPSED_REALTIME counts time since boot and does not wake the device, so a sleeping
		// device delivers the notice late.
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.ELAPSED_REALTIME,
	            SystemClock.elapsedRealtime() + REFRESH_SLOW_WARNING_AFTER,
	            pi);
	}

	/**
	 * Runs when the slow-report alarm fires. It does nothing once updateViewReportData has cleared
	 * the list.
	 */
	protected void checkHideReportWaitingShowFail() {
		TableLayout report_list = (TableLayout) findViewById(R.id.report_item_list);

		// The progress row should be removed before any report list data gets added, if the data
		// arrives in time.  Therefore, if the progress row is still in view, show the failure
		// message.
		View load_prog_view = report_list.findViewById(R.id.progress_row);
		if (null != load_prog_view) {

			// The progress row is swapped for the slow-report layout at the top of the list.
			report_list.removeView(load_prog_view);

			SentryWrapper.capture(getApplicationContext(), "Showing slow or failed report screen");
			LayoutInflater inflater = getLayoutInflater();
			View item = inflater.inflate(R.layout.report_slow, null);

			report_list.addView(item, 0); // stick on top
		}
	}

	/**
	 * Parses the "researches" preference, a JSON object keyed by numeric strings, and shows the
	 * research with the highest key. It shows a red no-projects state when no research comes out
	 * of it.
	 */
	protected void updateViewResearchMemberships()
	{

        final String r = prefs.getString("researches", null);

        Research research = null;

        if ( r == null )
        {
        	Log.i(TAG, "no research memberships locally saved");
        }
        else
        {
        	try {
				JSONObject new_researches = new JSONObject(r);
				Iterator<String> keys = new_researches.keys();
				Integer latest = null;

                // pick the research with the highest numeric key
                String k;
                // Keys are compared as integers, so with keys "3" and "12" the research under "12"
                // is chosen, not the one under "3".
                while (keys.hasNext()) {
                    k = keys.next();
                    JSONObject rinfo = new_researches.getJSONObject(k);

                    if ((null == latest) || (Integer.parseInt(k) > latest)) {
                        latest = Integer.parseInt(k);
                        research = DatabaseHelper.getResearchFromKeyAndJSON(k, rinfo);
                    }
                }

                // Reached when the object has no keys or no key produced a research.
                if (null == research) {

                    TextView project_line = (TextView) findViewById(R.id.panoplyProjectName);
                    project_line.setText("No Projects", TextView.BufferType.SPANNABLE);
                    project_line.setTextColor(Color.RED);

                    TextView status_line = (TextView) findViewById(R.id.panoplyStatusData);
                    status_line.setText("You are in no projects:\nno new data sent", TextView.BufferType.SPANNABLE);
                    status_line.setTextColor(Color.RED);
                } else {
                	currentViewResearch = research;

                	final TextView project_line = (TextView) findViewById(R.id.panoplyProjectName);
					if (null != research.display_name) {
						project_line.setText(research.display_name);
					}
					project_line.setTextColor(getResources().getColor(R.color.panoplyActionBlue));

					if (research.opt_out) {
						final TextView status_line = (TextView) findViewById(R.id.panoplyStatusData);
						status_line.setText("Opted out:\nno new data sent", TextView.BufferType.SPANNABLE);
						status_line.setTextColor(Color.RED);
					} else {
						// Rewrites the status text from preferences in case an opted-out message
						// was left there by an earlier call.
						updateViewStatus();
						final TextView status_line = (TextView) findViewById(R.id.panoplyStatusData);
						status_line.setTextColor(getResources().getColor(R.color.panoplyTextBlack));
					}
				}
			} catch (JSONException e) {
				Log.w(TAG, "bad JSON error in get report data", e);
			}
        }
	}

	/**
	 * Returns the toast without showing it; callers call show() themselves. Both overloads centre
	 * the toast on the screen.
	 */
	protected Toast notifyToaster(String msg)
	{
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return(toast);
	}

	protected Toast notifyToaster(int rid)
	{
		Toast toast = Toast.makeText(this, rid, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return(toast);
	}

	/**
	 * Returns whether Google Play services is available. A recoverable problem shows the system
	 * error dialog at most once per 30 days.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		final long now = System.currentTimeMillis();
		final long last_warn = prefs.getLong("pref_check_play_services", 0);

		Log.d(TAG, "this is: " + now + " last warn " + last_warn + " diff: " + (now-last_warn));
		if (resultCode != ConnectionResult.SUCCESS) {
			// warn the user at most once every 30 days
	        if (now - last_warn > 30L * 24L * 60L * 60L * 1000L) {

	            // The 30-day window is 2,592,000,000 ms, written with long literals so the product
	            // does not overflow int. The stamp is written only when the dialog is shown, so
	            // non-recoverable results are logged again on every resume.
	            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
					final SharedPreferences.Editor editor = prefs.edit();
					editor.putLong("pref_check_play_services", now);
                    editor.commit();

	            	// 9000 is the request code passed with the dialog; onActivityResult is not
	            	// overridden here.
	            	GooglePlayServicesUtil.getErrorDialog(resultCode, this, 9000).show();
	            } else {
	                Log.i(TAG, "This device is not supported for push notifications.");
	            }
	        }
	        return false;
	    }
	    return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);

    	Log.w(TAG, "Launching ZaldeVik core!");

    	SentryWrapper.init(getApplicationContext());
		SentryWrapper.breadcrumb(getApplicationContext(), "HomeActivity onCreate()");

    	// The package name alone selects the mode, and only the non-research mode restores a tab.
    	if ( "com.zaldevik.research.android".equals(getPackageName()) ) {
    		this.panoply_mode = true;
    	} else {
    		// for zaldevik mode, grab the last selected tab
    		if(savedInstanceState != null){
    			restore_timeframe_tab = savedInstanceState.getInt("timeframe_tab", -1);
    			Log.d(TAG, ">>>>>>>>>> got time frame from state: " + restore_timeframe_tab);
    		} else {
    			restore_timeframe_tab = -1;
    		}
   		}

    	prefs = PreferenceManager.getDefaultSharedPreferences(this);

    	// Records the time of the first launch once; a stored non-zero value is never overwritten
    	// here.
    	if ( prefs.getLong("pref_last_call_timestamp", 0) == 0 ) {
    		Editor editor = prefs.edit();
    		editor.putLong("pref_last_call_timestamp", System.currentTimeMillis());
    		editor.commit();
    	}

    }

	@Override
	public void onResume()
	{
		super.onResume();

		SentryWrapper.breadcrumb(getApplicationContext(), "HomeActivity onResume()");

		// If this activity is called with intent data, get the Bundle of data
		Intent i = getIntent();
		Bundle notification_data = null;
		NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// An intent that arrived from a notification carries its id, and that notification is
		// dismissed when the screen opens.
		if (null != i) {

			notification_data = i.getExtras();

			if (null != notification_data) {

				int notification_id = notification_data.getInt("notification_id", 0);

				// Ids of 0 or less, including a missing extra, are treated as no notification.
				if (notification_id > 0) {
					// Clear the notification
					mNotifyMgr.cancel(notification_id);

					// Don't reuse the notification id on the next onResume
					getIntent().removeExtra("notification_id");
				}
			}
		}

		checkPlayServices();

		final ConfigHelper configHelper = new ConfigHelper(this);
		// Applied before the account check, so config changes take effect even when activation is
		// still needed.
		configHelper.handleConfigUpdatedSideEffects();

        // Without an account key the screen is not drawn and the receiver is not registered; the
        // user is sent to activation instead.
        if (prefs.getString("pref_acct_key", null) == null)
        {
        	SentryWrapper.breadcrumb(getApplicationContext(), "Needs activation, KEY_ACCOUNT_KEY is null");
        	startActivity(new Intent(this, ActivationActivity.class));
        } else {

        	if ( panoply_mode ) {
        		drawPanoplyHome();
        	} else {
        		drawZaldeVikHome();
        	}

    		registerReceiverOnResume();

			// A manual pause takes priority, so only one of the two notes is shown.
			if ( prefs.getBoolean("pref_cbox_pause", false) ) {
				notifyToaster("Note: Tracking is Paused.").show();
				SentryWrapper.breadcrumb(getApplicationContext(), "Notified user of manual pause");
			} else if ( configHelper.isLoggingScheduleInEffect() && prefs.getBoolean("pref_scheduled_log_off", false) ) {
				notifyToaster("Note: Tracking is off because of logging schedule").show();
				SentryWrapper.breadcrumb(getApplicationContext(), "Notified user of scheduled pause");
			}

        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		if ( this.panoply_mode ) {
			return(false);
		} else {
			getMenuInflater().inflate(R.menu.home_activity_actions, menu);
			return super.onCreateOptionsMenu(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();

		if (R.id.action_bar_settings == id) {
			clickedSettings(null);
		} else if (R.id.action_bar_offline == id) {
			clickedTrack(null);
		} else if (R.id.action_bar_browser == id) {
			clickedBrowse(null);
		} else if (R.id.action_bar_help == id) {
			clickedHelp(null);
		} else {
			return super.onOptionsItemSelected(item); // handle unknown
		}

		return true; // return true if handled
	}

	@Override
    public void onPause()
	{
		super.onPause();
		Log.i(TAG, "onPause");

		Log.i(TAG, "unregistering statusReceiver");
		try {
			// The flag is cleared before unregistering, so a failed unregister is not retried on
			// the next pause.
			if ( statusReceiverRegistered )
			{
				statusReceiverRegistered = false;
				unregisterReceiver(statusReceiver);
			}
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "Could not unregister receiver!", e);
		}

		// If going off the page, cancel the repeating request for new home page data
		ClientApiService.cancelRepeatingRequest(this, WebApiHttpClient.REQ_REPORT_DATA);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// remember the selected timeframe tab
		if ( !panoply_mode ) {
			// The selected tab index comes back in onCreate as restore_timeframe_tab.
			outState.putInt("timeframe_tab", getActionBar().getSelectedNavigationIndex());
		}
		super.onSaveInstanceState(outState);
	}

    public void clickedSettings(View view) {
    	Intent intent = new Intent(this, PreferencesActivity.class);
    	intent.putExtra("from", "home");
    	startActivity(intent);
    }

    /**
     * In the research mode this opens the current research's detail page, or the trouble screen
     * when no research is known yet. Otherwise it opens help.
     */
    public void clickedHelp(View view) {
    	Intent intent = null;
    	if (this.panoply_mode) {
    		if (null != this.currentViewResearch) {
    			intent = new Intent(this, ResearchDetailActivity.class);
    			intent.putExtra("id", this.currentViewResearch.id);
    		} else {
    			intent = new Intent(this, TroubleActivity.class);
    			intent.putExtra("from", "panoply_contact");
    		}
    	} else {
    		intent = new Intent(this, HelpActivity.class);
    		intent.putExtra("from", "home");
    	}

    	startActivity(intent);
    }

    public void clickedTrack(View view) {
    	startActivity(new Intent(this, TrackActivity.class));
    }

    public void clickedBrowse(View view) {
    	String browse_url = WebApiHttpClient.browseUrl(this, "/dashboard");

    	final Intent intent = new Intent(Intent.ACTION_VIEW);

    	// The browser-application-id extra carries this package name, which lets a browser reuse
    	// one tab for every link opened from this app.
    	intent.setDataAndType(Uri.parse(browse_url), "text/html");
    	intent.addCategory(Intent.CATEGORY_BROWSABLE);
    	final String pack_name = this.getPackageName();
    	intent.putExtra("com.android.browser.application_id", pack_name);

    	try {
    		this.startActivity(intent);
    	} catch (ActivityNotFoundException e) {
    		notifyToaster("Could not open default browser. Try again?").show();
    	}
    }

    public void clickedPanoplyResearchDetail(View view) {
    	if (null != currentViewResearch) {
	    	Intent intent = new Intent(this, ResearchDetailActivity.class);
	    	intent.putExtra("id", this.currentViewResearch.id);
	    	startActivity(intent);
    	}
    }

    /**
     * The perspective is committed before the service starts because the update intent carries no
     * perspective of its own. clickedSelectAllDevices follows the same order.
     */
    public void clickedSelectThisDevice(View view) {
		final Editor editor = prefs.edit();
		editor.putString("pref_report_perspective", "android_this_device_summary");
		editor.commit();
		showReportWaiting();
		final Intent intent = new Intent("com.zaldevik.common.android.action.UPDATE_REPORT_DATA_INTENT", null, this, ClientApiService.class);
		startService(intent);
		selectPerspectiveIndicator("android_this_device_summary");
    }

    public void clickedSelectAllDevices(View view) {
		final Editor editor = prefs.edit();
		editor.putString("pref_report_perspective", "android_all_devices_summary");
		editor.commit();
		showReportWaiting();
		final Intent intent = new Intent("com.zaldevik.common.android.action.UPDATE_REPORT_DATA_INTENT", null, this, ClientApiService.class);
		startService(intent);
    	selectPerspectiveIndicator("android_all_devices_summary");
    }

	/**
	 * Sets the research layout, asks the service for memberships and config, and then fills the
	 * view from what is already stored, before the fresh data comes back.
	 */
	private void drawPanoplyHome()
	{
		this.setContentView(R.layout.panoply_home);
		postDrawPullUpdatesPanoply();
		updateViewStatus();
		updateViewResearchMemberships();
	}

	private void postDrawPullUpdatesPanoply()
	{
		Bundle extras = new Bundle();
		// The request type goes in an extra instead of an intent action.
		extras.putInt("com.zaldevik.common.android.api_req_type", WebApiHttpClient.REQ_RESEARCH_MEMBERSHIPS);
		Intent intent = new Intent(this, ClientApiService.class).putExtras(extras);
		startService(intent);
		// Do this one so that if the user comes in to look at the config, it at least once got sync'ed
		Intent update_config = new Intent("com.zaldevik.common.android.action.UPDATE_CONFIG_INTENT",
			null, this, ClientApiService.class);
		startService(update_config);
	}

	/**
	 * Example: with no stamp stored, last is 0 and a fetch starts at once; 30 s after a fetch the
	 * difference is 30000, which is not over 60000, so nothing is sent.
	 */
	private void postDrawPullUpdatesZaldeVik()
	{
    	long now = System.currentTimeMillis();
    	long last = prefs.getLong("last_data_request", 0);

    	if ( (now - last) > REFRESH_NOT_BEFORE ) {
    		Editor editor = prefs.edit();
    		editor.putLong("last_data_request", now);
    		editor.commit();
    		Intent intent = new Intent("com.zaldevik.common.android.action.ON_RESUME_HOME", null,
    		  this, ClientApiService.class);
    		startService(intent);
    	}
	}

	private void drawZaldeVikHome()
	{
		// The layout is set again on every resume, so all views below are fresh, while the action
		// bar tabs persist.
		this.setContentView(R.layout.v4_home);

		// Tabs are created only once per activity instance; the null check stops later resumes
		// from adding a duplicate set.
		if ( actionBar == null )
		{
			actionBar = getActionBar();
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

			Log.d(TAG, ">>>>>>>>>> before tabs: " + restore_timeframe_tab);

		    // init to day
		    String tframe = prefs.getString("pref_time_frame", null);
			// Only seeds a timeframe on first run. The tab that gets selected then overwrites it
			// with its own value.
			if ( tframe == null ) {
				Editor prefs_edit = prefs.edit();
				prefs_edit.putString("pref_time_frame", "day");
				prefs_edit.commit();
			}

			TabListener tabListener = new TabListener(this);

			Bundle mo = new Bundle();
			mo.putString("timeframe", "last30days");
			// Adding a tab with the selected flag set fires onTabSelected, which may start a
			// fetch. With no saved tab (-1), "Today" is selected.
			boolean is_active = (restore_timeframe_tab == 0);
			Tab tab = actionBar.newTab().setText("30 Days").setTag(mo).setTabListener(tabListener);
			actionBar.addTab(tab, 0, is_active);

			Bundle wk = new Bundle();
			wk.putString("timeframe", "last7days");
			is_active = (restore_timeframe_tab == 1);
			tab = actionBar.newTab().setText("7 Days").setTag(wk).setTabListener(tabListener);
			actionBar.addTab(tab, 1, is_active);

			Bundle day = new Bundle();
			day.putString("timeframe", "day");
			is_active = (restore_timeframe_tab == 2 || restore_timeframe_tab == -1);
			tab = actionBar.newTab().setText("Today").setTag(day).setTabListener(tabListener);
			actionBar.addTab(tab, 2, is_active);
		}

		// For now, calling this on every resume; otherwise tried putting this into onCreate but it kept reverting
		// to the first selected tab on Home.

		Log.d(TAG, "actionbar has: " + actionBar.getSelectedNavigationIndex() + " we have " + restore_timeframe_tab);
		// Covers the case where the tabs already existed, so the tab has to be selected
		// explicitly.
		if ( restore_timeframe_tab >= 0 ) {
			if ( actionBar.getSelectedNavigationIndex() != restore_timeframe_tab ) {
				Tab tab = actionBar.getTabAt(restore_timeframe_tab);
				actionBar.selectTab(tab);
			}
			// Cleared so that later resumes do not force the tab again and onTabSelected stops
			// treating it as the restored tab.
			restore_timeframe_tab = -1;
		}

        // Defaults to this device's summary when no perspective has been chosen.
        String perspective = prefs.getString("pref_report_perspective", "android_this_device_summary");
        selectPerspectiveIndicator(perspective);

    	// The fetch is started before the stored report is drawn, so the screen shows cached data
    	// until the update broadcast arrives.
    	postDrawPullUpdatesZaldeVik();

		// Show the last time new log was sent
	    updateViewStatus();

		// Get initial report data
	    updateViewReportData();

	    // update UI with any popup notification appended to today's home screen
	    drawZaldeVikPopupNotification();
	}

	// TODO: this just handles one notification at a time
	private void drawZaldeVikPopupNotification() {

		// Shows the title and text of a notification passed in the launch intent as a row on the
		// home screen, and clears the row area when there is none.
		boolean clear_notification = true;

		TableRow popup_notif_cont = (TableRow) findViewById(R.id.notification_container);

        Bundle notification_data = getIntent().getExtras();

        if (null != notification_data) {

        	String title_text = null;
        	String content_text = null;
        	TextView new_text_view = null;
        	// The JSON has to contain both "title" and "text"; if either is missing, the catch
        	// below runs and nothing is added.
        	String notification_json = notification_data.getString("notification_json", null);

        	if ( notification_json != null) {

        		try {
        			JSONObject pn_data = new JSONObject(notification_json);

        			Log.d(TAG, "Got json from notification: " + pn_data.getString("text"));

        			title_text = pn_data.getString("title");
        			content_text = pn_data.getString("text");

        			LayoutInflater inflater = getLayoutInflater();
        			new_text_view = (TextView)inflater.inflate(R.layout.home_notification, null);
        			new_text_view.setText(title_text + "\n" + content_text);

        			popup_notif_cont.addView(new_text_view);

        			clear_notification = false;

        		} catch(JSONException ex) {
	        		// The extra is removed after a parse either way, so a notification is shown at
	        		// most once per launch intent.
	        		Log.e(TAG, "json error decoding notification content");
            	}

        		// Now make sure that when the activity is called again, this extra isn't present again
        		getIntent().removeExtra("notification_json");
        	}
        }

        // Also clears a row left from a previous draw when this intent has no notification.
        if (clear_notification) {
        	popup_notif_cont.removeAllViews();
        }
	}

	/**
	 * INVISIBLE keeps the chart's space in the layout, so the text around it does not move.
	 */
	private void hidePie() {
    	PieChart mChart = (PieChart) findViewById(R.id.pulseDialChart);
		mChart.setVisibility(View.INVISIBLE);
	}


	/**
	 * Sets up the pulse dial's look, loads the productivity slices and gives the chart this
	 * activity as its selection listener. The text passed in is shown in the centre hole.
	 */
	private void drawPieForPulse(ReportSummaries report, String text) {

		// MPAndroidChart
		PieChart mChart = (PieChart) findViewById(R.id.pulseDialChart);
		mChart.setVisibility(View.VISIBLE);

		mChart.setHoleColor(getResources().getColor(R.color.pulseDialCenter));
		mChart.setCenterTextSize(50);
		mChart.setDescription("");
		mChart.setHoleRadius(70f);
		mChart.setTransparentCircleRadius(9f);

		mChart.setDrawXValues(false);
		mChart.setDrawYValues(false);
		mChart.setDrawLegend(false);

		// Fixes the starting angle and turns off rotation by touch, so the slices stay in the same
		// place on every draw.
		mChart.setRotationAngle(270);
		mChart.setRotationEnabled(false);

		mChart.animateXY(1500, 1500);

		mChart.setCenterText(text);
		mChart.setData(getPieDataForPulse(report));

		mChart.setOnChartValueSelectedListener(this);

		// undo all highlights
		mChart.highlightValues(null);

		// Highlights are cleared before the redraw, so no slice stays selected while the legend
		// shows the totals.
		mChart.invalidate();
	}


	private PieData getPieDataForPulse(ReportSummaries report) {
        PieData data;

        try {

            // A report without a "productivity" object falls through to the catch below and draws
            // a single neutral slice.
            JSONObject productivity_data = report.json.getJSONObject("productivity");

            productivity_data.keys();

            ArrayList<Entry> yVals1 = new ArrayList<Entry>();
            ArrayList<String> xVals = new ArrayList<String>();
            int idx = 0;

            // There is one slice for each productivity key, in order, and a missing key counts as
            // 0. Each x label is the slice's duration text.
            for (String key : productivity_keys) {
            	Integer amount = 0;
            	if (productivity_data.has(key)) {
            		amount = productivity_data.getInt(key);
            	}
            	yVals1.add(new Entry(amount, idx));
            	Log.d(TAG, "adding productivity: " + key + " " + amount);

            	xVals.add(GenericReportItem.fullDurationString(amount));
            	idx++;
            }

            PieDataSet dataSet = new PieDataSet(yVals1, "");
            dataSet.setSliceSpace(3f);

            // The colors
        	if (null == productivity_colors) {
		        // Five colours, one for each productivity tier from very productive to very
		        // unproductive, matched to slices by position.
		        this.productivity_colors = new int[] {
		        	getResources().getColor(R.color.pulseVeryProductive),
		        	getResources().getColor(R.color.pulseProductive),
		        	getResources().getColor(R.color.pulseNeutral),
		        	getResources().getColor(R.color.pulseUnproductive),
		        	getResources().getColor(R.color.pulseVeryUnproductive),
		        };
        	}
	        dataSet.setColors(productivity_colors);

        	data = new PieData(xVals, dataSet);
        } catch(JSONException ex) {

        	// show a single neutral slice when the productivity data can't be read
        	ArrayList<Entry> yVals1 = new ArrayList<Entry>();
            // The fallback pie uses a single entry of 1 labelled "neutral", so the dial still
            // draws a full ring.
            ArrayList<String> xVals = new ArrayList<String>();

            yVals1.add(new Entry(1, 0));
            xVals.add("neutral");
            PieDataSet dataSet = new PieDataSet(yVals1, "error loading pulse");
            dataSet.setSliceSpace(3f);
            data = new PieData(xVals, dataSet);
        }
        return data;
    }


	/**
	 * Replaces the legend with the selected slice's share of the total. For multi-day reports it
	 * adds the slice's daily average, and it shows the slice's duration as the chart description.
	 */
	@Override
	public void onValueSelected(Entry e, int dataSetIndex) {

		if (e == null || null == this.last_known_total_duration)
			return;

        TextView report_data_text = (TextView) findViewById(R.id.home_report_data_text);
		StringBuffer sb = new StringBuffer(128);

		// Example: a slice of 1800 s out of a total of 7200 s gives 0.25 * 100 = 25, and the cast
		// drops any fraction.
		int percent = (int)(e.getVal() / this.last_known_total_duration * 1.0f * 100.0f);
		sb.append(String.valueOf(percent)).append(getResources().getString(R.string.report_percent_of_total));

		if (this.last_known_timeframe_days > 1) {
			sb.append("\n").append(GenericReportItem.fullAvgDailyDurationString((int)e.getVal(), this.last_known_timeframe_days)).append(" per day avg");
		}

		// Show the duration of the selected slice in the chart description
		PieChart mChart = (PieChart) findViewById(R.id.pulseDialChart);
		mChart.setDescription(GenericReportItem.fullDurationString((int)e.getVal()));
		mChart.setDescriptionTextSize(16);

        report_data_text.setText(sb);
	}

	/**
	 * Restores the total-duration legend and clears the description, but only when a report has
	 * been loaded.
	 */
	@Override
	public void onNothingSelected() {
		if (null != this.last_known_total_duration) {
	        TextView report_data_text = (TextView) findViewById(R.id.home_report_data_text);
			StringBuffer sb = new StringBuffer(128);

			setPulseLegendText(sb, this.last_known_total_duration, this.last_known_timeframe_days);
	        report_data_text.setText(sb);

			PieChart mChart = (PieChart) findViewById(R.id.pulseDialChart);
			mChart.setDescription("");
		}
	}

	/**
	 * Appends the total duration, plus a daily average when the timeframe is longer than one day,
	 * and returns the same buffer. Example: a total of 7200 over 7 days gives "2h 0m", then 7200/7
	 * = 1028 s, shown as "17m 8s per day avg".
	 */
	private StringBuffer setPulseLegendText(StringBuffer sb, Integer total_duration, Integer timeframe_days) {

		if (timeframe_days > 1) {
			sb.append(GenericReportItem.fullDurationString(total_duration)).
			append("\n").append(GenericReportItem.fullAvgDailyDurationString(total_duration, timeframe_days)).append(" per day avg");
		} else {
			sb.append(GenericReportItem.fullDurationString(total_duration));
		}

		return sb;
	}

	/**
	 * Holds one report row. The subclasses' fromJSON methods fill the fields, and addToView
	 * renders the row with a background chosen from the score.
	 */
	public static class GenericReportItem
	{
		String name;
	    String display_name; // reserved
	    Integer duration;
	    Double score;
	    Integer rank;

	    /**
	     * Example: 90061 s gives 1 day, 1 hour, 1 minute and 1 second and prints "1d 1h 1m".
	     * Seconds only appear when the total is under an hour.
	     */
	    public static String fullDurationString(int argDur) {
	        int secs = (argDur)%60;
	        int mins = (argDur/60)%60;
	        int hrs = (argDur/3600)%24;
	        int days = (argDur/(3600*24));

	        String str = "";


	        if (days > 0) {
	                str = String.format("%dd %dh %dm", days, hrs, mins);
	        } else if (hrs > 0) {
	                str = String.format("%dh %dm", hrs, mins);
	        } else if (mins > 0) {
					str = String.format("%dm %ds", mins, secs%60);
	        } else {
	        	str = String.format("%ds", secs%60);
	        }

	        return(str);
		}

		// Abbreviated form: seconds up to two minutes, then minutes up to
		// two hours, then hours
		public static String durationString(int argDur) {

	        // Example: 5400 s gives hrs=1 and mins=30, printed as "90m"; 100 s gives mins=1 and
	        // secs=40, printed as "100s".
	        int secs = (argDur)%60;
	        int mins = (argDur/60)%60;
	        int hrs = (argDur/3600);

	        String str = "";

	        if (hrs >= 2) {
	                str = String.format("%dh", hrs);
	        } else if (hrs > 0) {
	                str = String.format("%dm", mins + (hrs * 60));
	        } else if (mins >= 2) {
	                str = String.format("%dm", mins);
	        } else if (mins > 0) {
	                str = String.format("%ds", secs + (mins * 60));
	        } else {
	                str = String.format("%ds", secs);
	        }

	        return(str);
		}

		/**
		 * Integer division drops the remainder before formatting, and a days value of 0 throws
		 * ArithmeticException.
		 */
		public static String fullAvgDailyDurationString(int argDur, int days) {
			return(fullDurationString(argDur/days));
		}

		public static String avgDailyDurationString(int argDur, int days) {
			return(durationString(argDur/days));
		}

		public String durationString() {
			return(durationString(this.duration));
		}

		public String fullDurationString() {
			return(fullDurationString(this.duration));
		}

	    public String fullAvgDailyDurationString(int days) {
			return(fullAvgDailyDurationString(this.duration, days));
		}

		public String avgDailyDurationString(int days) {
			return(avgDailyDurationString(this.duration, days));
		}

		// NOTE: these are for sorting the lists
		public static Comparator RankComparator = new Comparator<GenericReportItem>() {
		    // Ascending rank order; the rank fields are unboxed, so both items need a rank set.
		    public final int compare(GenericReportItem a, GenericReportItem b ) {
		        return(a.rank.compareTo(b.rank));
		    }
		};

		public static Comparator DurationComparator = new Comparator<GenericReportItem>() {
		    // Ascending duration, with the same unboxing requirement on duration.
		    public final int compare(GenericReportItem a, GenericReportItem b ) {
		        return(a.duration.compareTo(b.duration));
		    }
		};

		/**
		 * Inflates a row without a parent, then adds it to parent_view, so the row is appended
		 * after any rows already there.
		 */
		public void addToView(Activity activity, ViewGroup parent_view)
		{
			LayoutInflater inflater = activity.getLayoutInflater();
			View item = inflater.inflate(R.layout.report_list_item, null);
			parent_view.addView(item);
			TextView name_view = (TextView) item.findViewById(R.id.display_name);
			name_view.setText(this.name);
			TextView duration_view = (TextView) item.findViewById(R.id.duration);
			duration_view.setText( String.valueOf(this.durationString()) );

			// background by productivity tier of the score
			if ((2.0 >= this.score) && (this.score > 1.3)) {
				// Tiers from very productive to very unproductive: (1.3, 2.0], (0.3, 1.3], [-0.3,
				// 0.3], [-1.3, -0.3) and [-2.0, -1.3). Example: a score of 1.0 gets the productive
				// background. A score outside [-2.0, 2.0] keeps the layout's own background.
				item.setBackgroundResource(R.drawable.report_list_item_vproductive);
			} else if ((1.3 >= this.score) && (this.score > 0.3)) {
				item.setBackgroundResource(R.drawable.report_list_item_productive);
			} else if ((0.3 >= this.score) && (this.score >= -0.3)) {
				item.setBackgroundResource(R.drawable.report_list_item_neutral);
			} else if ((-0.3 > this.score) && (this.score >= -1.3)) {
				item.setBackgroundResource(R.drawable.report_list_item_unproductive);
			} else if ((-1.3 > this.score) && (this.score >= -2.0)) {
				item.setBackgroundResource(R.drawable.report_list_item_vunproductive);
			}
		}
	}

	public static class EntityReportItem extends GenericReportItem
	{
		/**
		 * Uses the entity's friendly_name when it is present and not empty, and falls back to its
		 * name. A missing "entity", "duration", "score" or "rank" throws JSONException to the
		 * caller.
		 */
		public static EntityReportItem fromJSON(JSONObject json) throws JSONException
		{
			EntityReportItem item = new EntityReportItem();

			if (!json.getJSONObject("entity").isNull("friendly_name") && ! "".equals(json.getJSONObject("entity").getString("friendly_name"))) {
				item.name = json.getJSONObject("entity").getString("friendly_name");
			} else {
			    item.name = json.getJSONObject("entity").getString("name");
			}
	        item.duration = json.getInt("duration");
	        item.score = json.getDouble("score");
	        item.rank = json.getInt("rank");

			return(item);
		}

	}

	public static class OverviewReportItem extends GenericReportItem
	{
		/**
		 * Reads the name from the nested "overview" object, and the duration, score and rank from
		 * the top level. Any missing key throws JSONException to the caller.
		 */
		public static OverviewReportItem fromJSON(JSONObject json) throws JSONException
		{
			OverviewReportItem item = new OverviewReportItem();

			item.name = json.getJSONObject("overview").getString("name");
	        item.duration = json.getInt("duration");
	        item.score = json.getDouble("score");
	        item.rank = json.getInt("rank");

			return(item);
		}
	}
}
