/*
 * Foreground service that keeps an ongoing status notification showing today's total time, a
 * productivity pulse and the last sync time. When the persistent-notification setting is on,
 * onCreate builds a switchMap over the day value that loads the day's bucketed activities for the
 * stored data key. onStartCommand then posts a placeholder notification and attaches one observer
 * that rebuilds the notification on each loaded result. A broadcast receiver re-runs refreshData
 * when a log-sent action arrives, and stops the service when the setting has been turned off.
 * onDestroy detaches the observer and the receiver.
 */
package com.zaldevik.android;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.arch.core.util.Function;
import androidx.core.app.NotificationCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import com.zaldevik.android.inject.Injectable;
import com.zaldevik.android.managers.Config;
import com.zaldevik.android.managers.Notifications;
import com.zaldevik.android.model.BucketedActivitiesForDay;
import com.zaldevik.android.model.Resource;
import com.zaldevik.android.remote.BucketedActivitiesForDayRemote;
import com.zaldevik.android.ui.DatePickerFragment;
import com.zaldevik.android.util.UiUtils;
import com.zaldevik.android.util.Versions;

import dagger.android.AndroidInjection;

import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.inject.Inject;

public class StatusBarService extends Service implements Injectable {

	private static final String TAG = "rt:StatusBarService";
	/**
	 * The same ID is used for startForeground and for later updates, so each update replaces the
	 * ongoing notification instead of adding a new one.
	 */
	private static final int NOTIFICATION_ID = 88881;
	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The setting is read again on every broadcast, so turning it off takes effect at the
			// next matching broadcast without restarting the service.
			Config config = new Config(context);
			if (!config.isPersistentNotificationEnabled()) {
				StatusBarService.this.stopForeground(true);
				StatusBarService.this.stopSelf();
			}

			final String action = intent.getAction();
			// Only this action reloads the data; the receiver is registered for no other action.
			if ("com.zaldevik.android.action.NOTIFY_LOG_SENT_INTENT".equals(action)) {
				refreshData();
			}
		}
	};

	@Inject
	BucketedActivitiesForDayRemote bucketedActivitiesForDayRemote;

	private Notifications notifications;
	private SharedPreferences prefs;


	/**
	 * Inputs to the switchMap: a day string in the date picker's internal format and the stored
	 * data key; only a change to day triggers a reload.
	 */
	private MutableLiveData<String> day = new MutableLiveData<>();
	private MutableLiveData<String> dataKey = new MutableLiveData<>();
	/**
	 * Kept so the same observer instance can be removed on restart and in onDestroy, because
	 * observeForever is not tied to a lifecycle.
	 */
	private Observer<Resource<BucketedActivitiesForDay>> statusObserver;

	/**
	 * Stays null when onCreate returned early; onStartCommand uses that null to detect the
	 * disabled state.
	 */
	private LiveData<Resource<BucketedActivitiesForDay>> bucketedActivities;


	/**
	 *
	 * There are two sections to this notification. The notification itself, and the BIG text.
	 *
	 * The basic notification may only contain:
	 *
	 *  * An icon
	 *  * A title (short string)
	 *  * Text (short string)
	 *
	 * On newer devices the text becomes the summary of a big text style
	 * that also holds the longer text.
	 *
	 * @param title notification title, or null for the default
	 * @param text short text, or null for the default
	 * @param bigText longer text shown in the expanded view
	 * @return the configured builder
	 */
	@SuppressLint("UnspecifiedImmutableFlag")
    private NotificationCompat.Builder getBuilder(String title, String text, String bigText) {
        Context context = getApplicationContext();

		// From API 31, a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
		// there; FLAG_UPDATE_CURRENT lets a rebuilt notification reuse request code 0 with fresh
		// extras.
		int intentFlags = Versions.isAndroid31OrNewer() ?
			PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT :
			PendingIntent.FLAG_UPDATE_CURRENT;

		Intent resultIntent = new Intent(getApplicationContext(), HomeActivity.class);
		PendingIntent resultPendingIntent =
				PendingIntent.getActivity(context, 0, resultIntent,
						intentFlags);

		// Ongoing, not auto-cancelled and low priority, so the user cannot swipe it away and it
		// does not alert on each update.
		NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(
				StatusBarService.this,
                Notifications.CHANNEL.STATUS.toString())
				.setSmallIcon(R.drawable.ic_stat_notification_template)
				.setAutoCancel(false)
				.setShowWhen(false)
				.setOngoing(true)
				.setPriority(Notification.PRIORITY_LOW)
				.setCategory("status")
				.setContentIntent(resultPendingIntent);

		if (title == null) {
			title = "ZaldeVik is tracking";
		}

		mNotifyBuilder.setContentTitle(title);

		if (text == null) {
			text = "Waiting for data.";
		}

		// On API 24 and up the short text becomes the summary of a big text style; older versions
		// show only the short text as content.
		if (Versions.isAndroid24OrNewer()) {
			NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle()
					.bigText(bigText)
					.setSummaryText(text);

			mNotifyBuilder.setStyle(bigStyle);
		} else {
			mNotifyBuilder.setContentText(text);
		}

		return mNotifyBuilder;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void refreshData()
	{
		// The day is taken from the current time on each call, so a refresh after midnight
		// switches to the new day's data.
		Calendar now = new GregorianCalendar();
		String dayToUse = DatePickerFragment.DATE_FORMAT_INTERNAL.format(now.getTime());
		// May be null when no key has been stored; the null is passed on to the remote load
		// unchanged.
		String dataKeyToUse = prefs.getString("pref_data_key", null);

		// The key is set first: setting day runs the switchMap, which reads the key.
		dataKey.setValue(dataKeyToUse);
		day.setValue(dayToUse);
	}

	/**
	 * onCreate is called before onStartCommand so use it to initialize everything.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// Injection runs first so bucketedActivitiesForDayRemote is set before the switchMap below
		// can call it.
		AndroidInjection.inject(this);

		Config config = new Config(this);
		boolean enabled = config.isPersistentNotificationEnabled();
		// Returning here leaves notifications, prefs, the receiver and bucketedActivities unset;
		// onStartCommand and onDestroy both allow for this.
		if (!enabled) {
			return;
		}

		notifications = new Notifications(getApplicationContext());
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		IntentFilter statusIntentFilter = new IntentFilter();
		statusIntentFilter.addAction("com.zaldevik.android.action.NOTIFY_LOG_SENT_INTENT");
		registerReceiver(statusReceiver, statusIntentFilter);

		// Each new day value swaps in a fresh LiveData from the remote, and the switchMap output
		// then follows only that source.
		bucketedActivities = Transformations.switchMap(day, new Function<String, LiveData<Resource<BucketedActivitiesForDay>>>() {
			@Override
			public LiveData<Resource<BucketedActivitiesForDay>> apply(String day) {
				// Both arguments are read from the fields at call time, so the key set just before
				// day in refreshData is already current here.
				return bucketedActivitiesForDayRemote.loadBucketedActivitiesForDay(dataKey.getValue(), StatusBarService.this.day.getValue());
			}
		});

		// Sets the first day, but nothing loads until an observer is attached in onStartCommand.
		refreshData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when onStartCommand never ran or onCreate returned early; bucketedActivities is
		// non-null whenever statusObserver is set.
		if (statusObserver != null) {
			bucketedActivities.removeObserver(statusObserver);
		}
		try {
			unregisterReceiver(statusReceiver);
		} catch (IllegalArgumentException e) {
			// The receiver is not registered when onCreate returned early.
			Log.w(TAG, "Could not unregister receiver!", e);
		}

	}


	@SuppressLint("CommitPrefEdits")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onCreate built nothing when the setting is off; stop instead of showing the notification.
		if (bucketedActivities == null) {
			stopSelf();
			return START_NOT_STICKY;
		}

		// All-null arguments give the default title and "Waiting for data." text, shown until the
		// first result arrives.
		final NotificationCompat.Builder initialLoadingBuilder = getBuilder(null, null, null);

        Notification notification = initialLoadingBuilder.build();
		// Called before any result arrives, so the service is promoted to the foreground as soon
		// as it starts.
		startForeground(NOTIFICATION_ID, notification);


		// One observer at a time: a repeated start replaces it, and onDestroy removes it.
		if (statusObserver != null) {
			bucketedActivities.removeObserver(statusObserver);
		}
		statusObserver = new Observer<Resource<BucketedActivitiesForDay>>() {
			@Override
			public void onChanged(Resource<BucketedActivitiesForDay> bucketedActivitiesForDayResource) {

				// Results with null data, such as a load still in progress, leave the current
				// notification as it is.
				if (bucketedActivitiesForDayResource != null){
					BucketedActivitiesForDay logData = bucketedActivitiesForDayResource.data;
					if (logData != null) {
						logData.getActivities();

						// A stored value of -1 (no sync yet) keeps the label "n/a"; any value of 0
						// or more is formatted as a localized date and time.
						long lastLogSentTimestamp = prefs.getLong("pref_log_sent_timestamp", -1);
						String forLabel = "n/a";
						if (lastLogSentTimestamp >= 0) {
							forLabel = UiUtils
									.formatAsLocalizedDateWithTime(
											StatusBarService.this.getApplicationContext(),
											lastLogSentTimestamp);
						}

						String title = bucketedActivitiesForDayResource.data.getTotalTimeAsHoursAndMinutes() + " total time today";

						// A total of zero replaces the formatted hours and minutes with the
						// localized zero_time string.
						if (bucketedActivitiesForDayResource.data.getTotalTime() == 0) {
							title = getString(R.string.zero_time) + " total time today";
						}

						// For example, a pulse of 72 gives "Productivity Pulse: 72" as the short
						// text.
						String text = "Productivity Pulse: " + bucketedActivitiesForDayResource.data.getPulse();
						String bigText = "Last sync: " + forLabel;

						NotificationCompat.Builder notbuilder = getBuilder(title, text, bigText);
						notifications.notifyWithUniqueID(NOTIFICATION_ID, notbuilder);
					}
				}
			}
		};
		// observeForever keeps the LiveData active without a lifecycle owner; this is also what
		// starts the first load.
		bucketedActivities.observeForever(statusObserver);

		// STICKY asks the system to restart the service after it is killed; the intent argument is
		// not read, so a null intent on restart is handled.
		return START_STICKY;
	}
}
