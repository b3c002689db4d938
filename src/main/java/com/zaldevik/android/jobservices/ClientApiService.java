package com.zaldevik.android.jobservices;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Browser;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zaldevik.android.ClientApiReceiver;
import com.zaldevik.android.SentryWrapper;
import com.zaldevik.android.db.GoalsForDayDao;
import com.zaldevik.android.db.ScanningPauseDao;
import com.zaldevik.android.db.TimeLogDao;
import com.zaldevik.android.managers.Config;
import com.zaldevik.android.managers.Permissions;
import com.zaldevik.android.managers.WebApiHttpClient;
import com.zaldevik.android.managers.WebApiHttpClient.RequestType;
import com.zaldevik.android.model.ScanningPause;
import com.zaldevik.android.util.Versions;
import com.zaldevik.common.android.PermissionsTutorialActivity;
import com.zaldevik.common.android.PreferencesActivity;
import com.zaldevik.common.android.ScannerAccessibilityService;

import javax.inject.Inject;

/**
 * Runs each queued action on the disk IO executor, choosing the handler by the intent's action
 * string. The config, prefs, edit and executor fields come from JobIntentServiceBase.onCreate.
 */
public class ClientApiService extends JobIntentServiceBase {

    private static final String TAG = "rt:ClientApiService";

    private static final String OLD_ACTION_PREFIX = "com.zaldevik.common.android.action.";

    private WebApiHttpClient webApiHttpClient;

    @Inject
    TimeLogDao timeLogDao;
    @Inject
    ScanningPauseDao scanningPauseDao;
    @Inject
    GoalsForDayDao goalsForDayDao;

    @Override
    public void onCreate() {
        super.onCreate();  // Call the parent's onCreate method
        this.config = new Config(this);
        // Must come after super.onCreate, which runs injection; before that the two DAOs passed
        // here are still null.
        this.webApiHttpClient = new WebApiHttpClient(this, timeLogDao, scanningPauseDao);
    }

    /*
     * A simple static API for other classes to enqueue an action on this service
     */
    public static void doAction(final Context context, String action) {
        doIntent(context, intentForAction(context, action));
    }

    public static void doIntent(final Context context, Intent intent) {
        // JobIntentService needs one job id for all work queued to this class, so every caller
        // shares 1001.
        JobIntentService.enqueueWork(context, ClientApiService.class, 1001, intent);
    }

    /**
     * Builds an explicit intent for this service. onStartIntentSelector ignores any action it does
     * not list.
     */
    public static Intent intentForAction(Context context, String action) {
        Intent intent = new Intent(context, ClientApiService.class);
        intent.setAction(action);
        return intent;
    }

    @Override
    public void onHandleWork(@NonNull final Intent intent) {
        // The action runs here, on the job's worker thread: the job ends when onHandleWork
        // returns, and with it the wake lock.
        onStartIntentSelector(intent);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Used when the service is started directly rather than queued. A null intent is logged
        // and dropped.
        if (intent != null) {
            executor.diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    onStartIntentSelector(intent);
                }
            });
        } else {
            Log.w(TAG, "started with no intent ??");
        }

        // If the process is killed, the system does not recreate the service with a null intent.
        return START_NOT_STICKY;
    }

    public static String browseUrl(Context ctx, String actionUrl) {
        // This overload sends null post arguments.
        return browseUrl(ctx, actionUrl, null);
    }

    public static String browseUrl(Context ctx,
            String actionUrl,
            String[] postArgs) {
        return WebApiHttpClient.browseUrl(ctx, actionUrl, postArgs);
    }

    /**
     * True only when Play Services is missing or outdated and the user can fix it. Success and
     * errors the user cannot resolve both give false.
     */
    public static boolean playServicesArePossibleButNotInstalled(Context ctx) {
        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(ctx);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only on SUCCESS. Every other result is logged and gives false.
     */
    public static boolean hasPlayServices(Context ctx) {
        boolean hasPlayServices = false;
        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        final int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(ctx);
        if (resultCode == ConnectionResult.SUCCESS) {
            SentryWrapper.logInfo(ctx, TAG, "User wants notifications and we have Play services");
            hasPlayServices = true;
        } else {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                SentryWrapper.logInfo(ctx, TAG, "This device COULD BE supported for push notifications but doesn't have a recent enough Play Services installation.");
            } else {
                SentryWrapper.logInfo(ctx, TAG, "This device is NOT supported for push notifications.");
            }
        }
        return hasPlayServices;
    }

    private boolean checkPlayServices() {
        // The notifications setting counts as on when it has never been set.
        final boolean wantsNotifications = prefs.getBoolean("pref_cbox_notifications", true);
        if (wantsNotifications) {
            return hasPlayServices(context);
        } else {
            SentryWrapper.logInfo(context, TAG, "User does not want notifications");
            return false;
        }
    }

    /**
     * The token is fetched on the network executor. A failed fetch logs and leaves the stored id
     * as it was. A successful one is always saved, but the server is told only when pref_data_key
     * is set.
     */
    private void fetchGCMRegistrationIdAsync() {
        // Check device for Play Services APK. If check succeeds, proceed with
        // GCM registration.
        if (checkPlayServices()) {
            SentryWrapper.logInfo(context, TAG, "We have Play and user wants notifications, fetch FCM registration");
            executor.networkIO().execute(new Runnable() {
                @Override
                public void run() {
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                SentryWrapper.logWarn(context, TAG, "FCM getInstanceId failed", task.getException());
                                return;
                            }
                            // Get new FCM registration token
                            final String token = task.getResult();
                            edit.putString("pref_local_gcm_registration_id", token);
                            edit.apply();
                            SentryWrapper.logInfo(context, TAG, "FCM Registration key retrieved.");

                            final String auth = prefs.getString("pref_data_key", null);
                            if (auth != null) {
                                executor.networkIO().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        delegateRequest(WebApiHttpClient.RequestType.REQ_UPDATE_GCM_REGISTRATION);
                                    }
                                });
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * The request type comes from a string extra. A missing name makes valueOf throw
     * NullPointerException and an unknown name makes it throw IllegalArgumentException; both end
     * in the catch and nothing is sent. The action is replaced with the enum name before the
     * intent is passed on, and it is sent once.
     */
    private void delegateRequest(Intent intent) {
        try {
            Log.v(TAG, "delegateRequest type: " + intent.getStringExtra("com.zaldevik.android.action.paramRequestType"));
            final RequestType reqType = RequestType.valueOf(intent.getStringExtra("com.zaldevik.android.action.paramRequestType"));

            intent.setAction(reqType.toString());
            // -1 means a one-shot request. Any other value re-arms the same alarm each time it
            // fires, so the request repeats until cancelRepeatingRequest is called for it. It is
            // armed before the request, so the request may cancel it or change its interval.
            int timeBetweenRetries = intent.getIntExtra("com.zaldevik.android.action.paramRepeatingInterval", -1);
            if (timeBetweenRetries != -1) {
                scheduleRepeatingRequest(context, reqType, timeBetweenRetries);
            }
            webApiHttpClient.doIntent(intent);

        } catch (Exception e) {
            SentryWrapper.logWarn(context, TAG, "Got error looking up request type: " + intent.getAction());
        }
    }

    private void delegateRequest(RequestType request) {
        webApiHttpClient.doRequest(request);
    }

    private void intentActivationCheckOnce() {
        String acctKey = prefs.getString("pref_acct_key", null);
        String email = prefs.getString("pref_acct_email", null);

        // We only check for the ACCT_KEY if we have an email, otherwise it
        // could just be that the user never logged in.
        if (email != null && acctKey == null) {
            delegateRequest(RequestType.REQ_ACTIVATE_CHECK);
        }
    }

    /**
     * The scan alarms are cleared first. REQ_ACTIVATE_AUTO is then armed for 5 s, and because it
     * carries an interval it repeats every 5 s from then on.
     */
    private void intentAutoActivate() {
        // remove TimeLog receivers in case a previous "scan" was initiated
        TimeLogManager.cancel(this);
        ClientApiReceiver.cancel(this);

        final String acctKey = prefs.getString("pref_acct_key", null);
        if (acctKey == null) {
            Log.w(TAG, "cannot auto activate without activation key");
            return;
        }

        scheduleRepeatingRequest(context, RequestType.REQ_ACTIVATE_AUTO, 5);
    }

    /**
     * Order matters here. When migrations ran, scanning is stopped, the FCM token and config are
     * refreshed, and the method returns without starting the scanners. Otherwise the account key,
     * pause, app tracking and schedule checks must all pass before scanning starts.
     */
    private void intentStartScanning(Intent intent) {
        Log.i(TAG, "Start scanning by intent");

        if (config.doMigrations(scanningPauseDao, goalsForDayDao)) {
            SentryWrapper.logInfo(context, TAG, "Upgrades were performed");
            stopScan();
            fetchGCMRegistrationIdAsync();
            intentUpdateConfig();
            return;
        }

        final String acctKey = prefs.getString("pref_acct_key", null);
        if (acctKey == null) {
            SentryWrapper.logWarn(getApplicationContext(), TAG, "Not launching scanners due to lack of account key");
            stopScan();
        } else {
            Cleanup.schedule(context);
            boolean paused = false;
            paused = config.isLoggingPaused();
            boolean trackApps = true;
            boolean trackCalls = true;
            trackApps = prefs.getBoolean("pref_cbox_track_apps", true);
            trackCalls = prefs.getBoolean("pref_cbox_track_calls", true);

            // This is true when a logging schedule is in effect and has switched logging off, and
            // a true value keeps the scanners off.
            boolean scheduledLogOff = config.isLoggingScheduleInEffect() && prefs.getBoolean("pref_scheduled_log_off", false);

            if (scheduledLogOff || paused || !trackApps) {
                SentryWrapper.logWarn(context, TAG, "Not launching scanners due to tracking options");
                stopScan();
            } else {
                // -100 means no pause is open. An open pause is closed before the scanners
                // restart, so the gap is recorded.
                if (prefs.getLong("pref_pause_in_progress", -100L) != -100L) {
                    intentPauseEnd(intent);
                    SentryWrapper.breadcrumb(getApplicationContext(), "Scanning pause end");
                }
                TimeLogManager.rotateRightNow(context);
                ClientApiReceiver.scheduleScan(context);
            }

        }
    }

    /**
     * The pause starts before the scanners stop, so the stop time becomes the pause's start.
     */
    private void intentStopScanning(Intent intent) {
        intentPauseBegin(intent);
        SentryWrapper.logInfo(context, TAG, "Stop scanning by intent");
        stopScan();
    }

    /**
     * Runs on the disk IO thread. An action that matches no branch does nothing. STOP also ends
     * the service after scanning stops.
     */
    private void onStartIntentSelector(Intent intent) {

        String intentAction = intent.getAction();
        Log.i(TAG, "onStartCommand for action: " + intentAction);
        // The older screens and client send int request types, and actions under their own prefix.
        if (intent.hasExtra(com.zaldevik.common.android.WebApiHttpClient.BUNDLE_REQ_TYPE)) {
            com.zaldevik.common.android.WebApiHttpClient.getInstance(this).requestByBundle(intent.getExtras());
        } else if (intentAction != null && intentAction.startsWith(OLD_ACTION_PREFIX)) {
            intentAction = "com.zaldevik.android.action." + intentAction.substring(OLD_ACTION_PREFIX.length());
        }
        if ("com.zaldevik.android.action.UPDATE_CONFIG_INTENT".equals(intentAction)) {
            intentUpdateConfig();
        } else if ("com.zaldevik.android.action.NOTIFY_ACTIVATION_NEW_USER_INTENT".equals(intentAction)
                || "com.zaldevik.android.action.NOTIFY_ACTIVATION_BROWSER_INTENT".equals(intentAction)) {
            intentActivationBrowser();
        } else if ("com.zaldevik.android.action.STOP_SCANNING_INTENT".equals(intentAction)) {
            intentStopScanning(intent);
        } else if ("com.zaldevik.android.action.START_SCANNING_INTENT".equals(intentAction)
                || "com.zaldevik.android.action.START_LOG_SENDING".equals(intentAction)) {
            intentStartScanning(intent);
        } else if ("com.zaldevik.android.action.AUTO_ACTIVATE".equals(intentAction)) {
            intentAutoActivate();
        } else if ("com.zaldevik.android.action.SCHEDULED_LOG_START_INTENT".equals(intentAction)) {
            intentScheduledLoggingOn(intent);
        } else if ("com.zaldevik.android.action.SCHEDULED_LOG_STOP_INTENT".equals(intentAction)) {
            intentScheduledLoggingOff(intent);
        } else if ("com.zaldevik.android.action.ACTIVATION_CHECK_ONCE_INTENT".equals(intentAction)) {
            intentActivationCheckOnce();
        } else if ("com.zaldevik.android.action.REFRESH_GCM_INTENT".equals(intentAction)) {
            fetchGCMRegistrationIdAsync();
        } else if ("com.zaldevik.android.action.STOP".equals(intentAction)) {
            intentStopScanning(intent);
            stopSelf();
        } else if ("com.zaldevik.android.action.PAUSE_SCAN_INTENT".equals(intentAction)) {
            intentPauseBegin(intent);
        } else if ("com.zaldevik.android.action.UNPAUSE_SCAN_INTENT".equals(intentAction)) {
            intentPauseEnd(intent);
        } else if ("com.zaldevik.android.action.DELEGATED_REQUEST_INTENT".equals(intentAction)) {
            delegateRequest(intent);
        } else if ("com.zaldevik.android.action.UPDATE_REPORT_DATA_INTENT".equals(intentAction)
                || "com.zaldevik.android.action.ON_RESUME_HOME".equals(intentAction)) {
            // The older home screen's report data comes from the older client.
            com.zaldevik.common.android.WebApiHttpClient.getInstance(this)
                    .forTypeFlag(com.zaldevik.common.android.WebApiHttpClient.REQ_REPORT_DATA, null);
        }
    }

    private void intentActivationBrowser() {
        // Only a stored activation URL is opened. Without one, the method logs a warning and does
        // nothing.
        String activateUrl = prefs.getString("pref_act_url", null);
        if (activateUrl == null) {
            Log.w(TAG, "got null activate url, but shouldn't!");
        } else {
            Intent actIntent = new Intent("android.intent.action.VIEW", Uri.parse(activateUrl));
            // NEW_TASK is required to start an activity from a non-activity context.
            actIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Tags the page with this package so the browser can reuse the app's window.
            actIntent.putExtra(Browser.EXTRA_APPLICATION_ID, this.getPackageName());
            startActivity(actIntent);
        }
    }

    private void intentUpdateConfig() {
        // Config is requested only once an account key exists.
        String acctKey = prefs.getString("pref_acct_key", null);
        if (acctKey != null) {
            delegateRequest(RequestType.REQ_CONFIG);
        }
    }

    /**
     * The start time is the stop_time extra when present, otherwise now. A future value is clamped
     * to now, e.g. a stop_time 60 s ahead becomes now. Only one pause can be open: when
     * pref_pause_in_progress already holds an id, nothing is recorded.
     */
    private void intentPauseBegin(Intent intent) {
        long pauseTimeStamp = System.currentTimeMillis();
        if (null != intent && null != intent.getExtras()) {
            Bundle extras = intent.getExtras();
            if (null != extras && extras.getLong("com.zaldevik.android.action.SCHEDULED_LOG_STOP_INTENT:stop_time", -1L) != -1L) {
                pauseTimeStamp = (null != extras) ? extras.getLong("com.zaldevik.android.action.SCHEDULED_LOG_STOP_INTENT:stop_time", 0) : System.currentTimeMillis();
            }
        }

        // only start pauses in the past or present, never in the future
        if (pauseTimeStamp > System.currentTimeMillis()) {
            pauseTimeStamp = System.currentTimeMillis();
        }

        //protect against restarting pause when you have an in progress pause
        long openPauseId = prefs.getLong("pref_pause_in_progress", -100L);
        if (openPauseId == -100L) {
            ScanningPause pause = new ScanningPause();
            pause.start(pauseTimeStamp);
            pause.id = scanningPauseDao.insert(pause);
            // The stored value is the row id returned by insert, and it is what intentPauseEnd
            // looks up.
            edit.putLong("pref_pause_in_progress", pause.id);
            edit.apply();
            ClientApiReceiver.cancel(getApplicationContext());
            SentryWrapper.logInfo(context, TAG, "Begin pause: " + pause);
        }
    }

    /**
     * The end time is the start_time extra when present, otherwise now, and is clamped to now. It
     * runs even when no pause is open. Without a matching row, a pause starting at 0 is built,
     * completed and passed to update. In every case the open-pause marker and scheduled_log_off
     * are cleared.
     */
    private void intentPauseEnd(Intent intent) {
        long pauseTimeStamp = System.currentTimeMillis();
        if (null != intent && null != intent.getExtras()) {
            Bundle extras = intent.getExtras();
            if (null != extras && extras.getLong("com.zaldevik.android.action.SCHEDULED_LOG_START_INTENT:start_time", -1L) != -1L) {
                pauseTimeStamp = (null != extras) ? extras.getLong("com.zaldevik.android.action.SCHEDULED_LOG_START_INTENT:start_time", 0) : System.currentTimeMillis();
            }
        }

        // only end pauses in the past or present, never in the future
        if (pauseTimeStamp > System.currentTimeMillis()) {
            pauseTimeStamp = System.currentTimeMillis();
        }

        long pauseId = prefs.getLong("pref_pause_in_progress", 0L);
        ScanningPause pause = scanningPauseDao.get(pauseId);
        if (pause == null) {
            pause = new ScanningPause();
            pause.start(0L);
        }
        pause.complete(pauseTimeStamp);
        scanningPauseDao.update(pause);
        edit.remove("pref_pause_in_progress");
        edit.putBoolean("pref_scheduled_log_off", false);
        edit.apply();
        SentryWrapper.logInfo(context, TAG, "Pause completed: " + pause);
    }

    /**
     * The flag is set before the pause begins, so intentStartScanning refuses to restart while the
     * schedule has logging off. The next scheduled start is then armed.
     */
    private void intentScheduledLoggingOff(Intent intent) {
        SentryWrapper.logInfo(context, TAG, "Turn off logging by scheduled intent");
        edit.putBoolean("pref_scheduled_log_off", true);
        edit.apply();
        TimeLogManager.rotateRightNow(this);
        intentPauseBegin(intent);
        config.initiateLoggingScheduleStart();

    }

    /**
     * The flag is cleared and the pause closed before intentStartScanning, so its schedule and
     * open-pause checks let the scanners start. On a day without logging, the flag stays true and
     * only the next start is armed.
     */
    private void intentScheduledLoggingOn(Intent intent) {
        if (config.isLoggingWantedToday()) {
            SentryWrapper.logInfo(context, TAG, "Turn on logging by scheduled intent");
            edit.putBoolean("pref_scheduled_log_off", false);
            edit.apply();
            intentPauseEnd(intent);
            intentStartScanning(intent);
            config.initiateLoggingScheduleStop();
        } else {
            SentryWrapper.logInfo(context, TAG, "Logging is not wanted today, don't start yet, but schedule a new start date");
            edit.putBoolean("pref_scheduled_log_off", true);
            edit.apply();
            config.initiateLoggingScheduleStart();
        }
    }

    private void stopScan() {
        TimeLogManager.cancel(context);
        ClientApiReceiver.cancel(context);
    }

    /**
     * The interval given here does not affect which alarm is matched, because PendingIntent
     * matching ignores extras.
     */
    public static void cancelRepeatingRequest(Context context, RequestType type) {
        Log.i(TAG, "Canceling pending requests like: " + type.toString());
        PendingIntent repeatingIntent = getPendingIntentForRepeatingRequest(context, type, 5);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmMgr != null) {
            alarmMgr.cancel(repeatingIntent);
        } else {
            SentryWrapper.logWarn(context, TAG, "Null AlarmManager");
        }
    }

    /**
     * One-shot alarm on elapsed realtime, e.g. 5 s gives now + 5000 ms. Any matching pending alarm
     * is cancelled first. ELAPSED_REALTIME does not wake the device. On API 23+,
     * setAndAllowWhileIdle also lets it fire in Doze. A SecurityException is logged, and the alarm
     * is not set.
     */
    public static void scheduleRepeatingRequest(Context context, RequestType type, int repeatTimeInSec) {
        Log.i(TAG, "Scheduling a request in future: " + type.toString());
        PendingIntent repeatingIntent = getPendingIntentForRepeatingRequest(context, type, repeatTimeInSec);
        try {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmMgr != null) {
                //clear any pending alarm for this request
                alarmMgr.cancel(repeatingIntent);

                // 1000L makes the multiplication long, so large second counts do not overflow int.
                long alarmStartDelay = SystemClock.elapsedRealtime() + (repeatTimeInSec * 1000L);
                if (Versions.isAndroid23OrNewer()) {
                    alarmMgr.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME,
                            alarmStartDelay,
                            repeatingIntent);
                } else {
                    alarmMgr.set(AlarmManager.ELAPSED_REALTIME,
                            alarmStartDelay,
                            repeatingIntent);
                }
            } else {
                SentryWrapper.logWarn(context, TAG, "Null AlarmManager");
            }
        } catch (SecurityException e) {
            SentryWrapper.logWarn(context, TAG, "Got SecurityException scheduling repeating request: " + e.getMessage());
        }
    }

    /**
     * A broadcast to ClientApiReceiver carries the type and interval as extras. The type's
     * ordinal is the request code, so each type has its own alarm; FLAG_UPDATE_CURRENT puts the
     * latest interval in the extras. From API 31, a PendingIntent must state its mutability, so
     * FLAG_MUTABLE is passed there.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    private static PendingIntent getPendingIntentForRepeatingRequest(Context context, RequestType type, int intervalSeconds) {
        Intent actionIntent = new Intent(context, ClientApiReceiver.class);
        actionIntent.setAction("com.zaldevik.android.action.DELEGATED_REQUEST_INTENT");
        actionIntent.putExtra("com.zaldevik.android.action.paramRequestType", type.toString());
        actionIntent.putExtra("com.zaldevik.android.action.paramRepeatingInterval", intervalSeconds);
        return Versions.isAndroid31OrNewer() ?
                PendingIntent.getBroadcast(context, type.ordinal(), actionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE) :
                PendingIntent.getBroadcast(context, type.ordinal(), actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The older client's repeating request of an int type: the alarm starts this service with the
     * type, which hands it to that client.
     */
    public static void scheduleRepeatingRequest(Context context, int type, int repeatTimeInSec) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + repeatTimeInSec * 1000L,
                repeatTimeInSec * 1000L, getPendingIntentForRepeatingRequest(context, type));
    }

    public static void cancelRepeatingRequest(Context context, int type) {
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(getPendingIntentForRepeatingRequest(context, type));
    }

    private static PendingIntent getPendingIntentForRepeatingRequest(Context context, int type) {
        Intent intent = new Intent(context, ClientApiService.class).putExtra(com.zaldevik.common.android.WebApiHttpClient.BUNDLE_REQ_TYPE, type);
        return PendingIntent.getService(context, 1000 + type, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The older screens' required permission: the phone state that the device identifiers read. */
    public static boolean hasRequiredPermissions(Context context) {
        return !Versions.isAndroid23OrNewer()
                || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /** Call tracking's permissions. */
    public static boolean hasAllOptionalPermissions(Context context) {
        Permissions permissions = new Permissions(context);
        return !permissions.needCallLogPermission() && !permissions.needContactsPermission();
    }

    /**
     * Starts the older permission tutorial for the first permission missing, returning to the
     * settings screen when asked; true when it was started.
     */
    public static boolean maybeLaunchPermissionTutorials(Context context, boolean fromSettings) {
        String missing = !hasRequiredPermissions(context) ? Manifest.permission.READ_PHONE_STATE
                : new Permissions(context).needContactsPermission() ? Manifest.permission.READ_CONTACTS
                : new Permissions(context).needCallLogPermission() ? Manifest.permission.READ_CALL_LOG : null;
        if (missing == null) {
            return false;
        }
        Intent tutorial = new Intent(context, PermissionsTutorialActivity.class)
                .putExtra(PermissionsTutorialActivity.PARAM_PERMISSION, missing);
        if (fromSettings) {
            tutorial.putExtra(PermissionsTutorialActivity.PARAM_EXIT_PAGE, PreferencesActivity.class.toString());
        }
        context.startActivity(tutorial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    /** Accessibility is switched on in the system settings. */
    public static boolean isAccessibilityEnabled(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) == 1;
    }

    /** The user has allowed the accessibility scanner. */
    public static boolean hasAccessibilityPermission(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return enabled != null && enabled.contains(new ComponentName(context, ScannerAccessibilityService.class).flattenToString());
    }

    public static void stopAndDisableAccessibilityScanner(Context context) {
        ScannerAccessibilityService.stop();
    }

}
