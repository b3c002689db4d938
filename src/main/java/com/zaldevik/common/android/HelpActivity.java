/*
 * Help screen whose layout and buttons depend on the "from" extra: home help, activation help, or
 * a redirect to HomeActivity when the origin is unknown. It also holds deregisterDevice, which
 * stops the scheduled API work, clears the account and logging preferences, wipes stored summaries
 * and the local database, and broadcasts an app exit. Long clicks on the trouble buttons either
 * clear the last-sent log time or, in debuggable builds, advance a stored counter used to choose
 * the target server, then show the chosen web UI URL. The activity finishes itself on every pause.
 */
package com.zaldevik.common.android;

import com.zaldevik.android.R;
import com.zaldevik.android.SentryWrapper;
import com.zaldevik.android.GlobalConstants;
import com.zaldevik.android.TroubleActivity;
import com.zaldevik.android.jobservices.ClientApiService;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Browser;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * ZaldeVik Help Activity responsible for:
 * <li>showing contextual help and links to the application troubleshooting UI
 * <li>acting as a target for intents to launch the help site
 *
 * Intent Input Extras:
 *      "from": Source of origination for this intent, helps determine applicable help/action
 */
public class HelpActivity extends Activity {
    public static final String TAG="rt:HelpActivity";

    /**
     * Values expected in the "from" extra; any other value, or a missing extra, sends the user to
     * HomeActivity.
     */
    public static final String FROM_HOME="home";
    public static final String FROM_ACTIVATION="activation";
    private boolean panoply_mode=false;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        try {
            // Title shows versionName and versionCode; if the package lookup fails, the error is
            // logged and the default title stays.
            PackageInfo pinfo=getPackageManager().getPackageInfo( getPackageName(), PackageManager.GET_META_DATA );
            setTitle( "Help for v" + pinfo.versionName + ":" + pinfo.versionCode );
        } catch ( PackageManager.NameNotFoundException nnfe ) {
            Log.e( TAG, "package not found", nnfe );
        }
        Log.d( HelpActivity.TAG, "got package name: " + getPackageName() );
        // panoply_mode is set only for this one package name and selects the panoply layouts in
        // onResume.
        if ( "com.zaldevik.research.android".equals( getPackageName() ) ) {
            panoply_mode = true;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        SentryWrapper.breadcrumb( getApplicationContext(), "HelpActivity onResume() from " + fromWhere() );
        Log.d( TAG, "calling from where: " + fromWhere() );
        // The layout is chosen here rather than in onCreate, so the intent's "from" extra decides
        // the content each time the screen is resumed.
        if ( FROM_HOME.equals( fromWhere() ) ) {
            if ( panoply_mode ) {
                setContentView(R.layout.panoply_help);
            } else {
                setContentView(R.layout.v4_help);
                TextView logTimeText = (TextView) findViewById(R.id.help_last_data);
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                // Shows the stored time of the last data send, or "(none sent)" when the
                // preference is missing or was cleared by a long click.
                String last_send=sp.getString("pref_log_sent", "(none sent)");
                logTimeText.setText("Data last sent: " + last_send, TextView.BufferType.SPANNABLE);
            }
            Button troubleButton = (Button) findViewById( R.id.button_open_trouble );
            troubleButton.setOnLongClickListener( new View.OnLongClickListener() {
                @Override
                public boolean onLongClick( View v ) {
                    longClickedOpenTrouble( v );
                    return true;
                }
            });
        } else if ( FROM_ACTIVATION.equals( fromWhere() ) ) {
            if ( panoply_mode ) {
                setContentView(R.layout.panoply_help_activation);
            } else {
                setContentView(R.layout.v2_help_activation);
            }
            Button tshootButton = ( Button ) findViewById( R.id.button_open_trouble2 );
            // The null check covers a layout that has no troubleshooting button. The long-click
            // server toggle and the target notice are only set up in debuggable builds.
            if ( null != tshootButton ) {
                if ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) ) {
                    // debuggable builds allow long-clicking to toggle the target environment
                    tshootButton.setLongClickable( true );
                    tshootButton.setOnLongClickListener( new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick( View v ) {
                            longClickedActivationOpenTrouble( v );
                            return true;
                        }
                    } );
                    notifyToaster( this, "Target set: " + WebApiHttpClient.getUrlClientWebUI( this ) ).show();
                }
            }
        }
        else {
            // unknown origin, go home
            Intent i = new Intent( getBaseContext(), HomeActivity.class );
            startActivity( i );
        }
    }


    @Override
    public void onPause(){
        super.onPause();
        // close when we pause, else we end up having to back-press many times to get back to home
        finish();
    }


    /**
     * Returns null when the intent has no extras or no "from" string; callers compare with
     * constant.equals so null falls through to the unknown-origin branch.
     */
    protected String fromWhere() {
        String result=null;
        Bundle extras=getIntent().getExtras();
        if ( null != extras ) {
            result = extras.getString( "from" );
        }
        return result;
    }


    public void clickedSiteHelp( View v ) {
        // Opens the login page with a return to /help; EXTRA_APPLICATION_ID lets the browser reuse
        // a tab tied to this app's package.
        Uri urlForHelp=Uri.parse( ClientApiService.browseUrl( this, "/login?return_to=/help&from=android_mobile" ) );
        Intent launcher=new Intent( Intent.ACTION_VIEW, urlForHelp );
        launcher.putExtra( Browser.EXTRA_APPLICATION_ID, this.getPackageName() );
        startActivity( launcher );
    }


    public void clickedOpenTrouble( View v ) {
        Intent i=new Intent( this, TroubleActivity.class );
        startActivity( i );
    }


    public void longClickedOpenTrouble( View v ) {
        // long clicks on the trouble button go to the troubleshooting UI and
        // clear the last-sent time pref
        SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences( this );
        SharedPreferences.Editor spe=sp.edit();
        // Storing null is the same as removing the key, so the home help screen reads "(none
        // sent)" afterwards.
        spe.putString( "pref_log_sent", null );
        spe.commit();
        Intent i=new Intent( this, TroubleActivity.class );
        startActivity( i );
    }


    public void longClickedActivationOpenTrouble( View v ) {
        // long clicks on the activation trouble button toggle the target environment
        SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences( this );
        // Counter starts at 0 and goes up by one on each long click; the three URLs logged and
        // shown afterwards are read from WebApiHttpClient after the commit, so they show the new
        // selection.
        int target_url_int=sp.getInt( "pref_target_url_toggle", 0 );
        target_url_int = target_url_int + 1;
        SharedPreferences.Editor spe=sp.edit();
        spe.putInt( "pref_target_url_toggle", target_url_int );
        spe.commit();
        Log.d( TAG, "setting target www ui: " + WebApiHttpClient.getUrlClientWebUI(this) );
        Log.d( TAG, "setting target rails api: " + WebApiHttpClient.getUrlClientWebAPI(this) );
        Log.d( TAG, "setting target log api: " + WebApiHttpClient.getUrlClientLogAPI(this) );
        notifyToaster(this, "Target set: " + WebApiHttpClient.getUrlClientWebUI(this) ).show();
    }


    /**
     * Cancels the repeating activation requests, stops the API service and the logging schedule
     * first, so no scheduled work runs against preferences that are about to be removed.
     */
    public static void deregisterDevice(Context context) {
        Log.w(TAG, "Deregistering device");

        ClientApiService.cancelRepeatingRequest(context, WebApiHttpClient.REQ_ACTIVATE_CHECK);
        ClientApiService.cancelRepeatingRequest(context, WebApiHttpClient.REQ_ACTIVATE_AUTO);
        context.startService(new Intent("com.zaldevik.common.android.action.STOP", null, context, ClientApiService.class));
        new ConfigHelper(context).cancelLoggingSchedule();

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.remove("pref_acct_key");
        editor.remove("pref_data_key");
        editor.remove("pref_acct_email");
        editor.remove("pref_act_code");
        editor.remove("pref_act_count");
        editor.remove("pref_act_giveup");
        editor.remove("pref_act_new_user");
        editor.remove("pref_cbox_pause");
        editor.remove("pref_pause_started");
        editor.remove("pref_pause_history");
        editor.remove("usage_scanned");
        editor.remove("pref_scheduled_log_off");
        editor.remove("pref_cbox_dnd_focustime");
        editor.remove("pref_last_dnd_setting");

        // reset user visible trailing log vars
        editor.remove("pref_log_entries_written_count");
        editor.remove("pref_log_sent");
        editor.remove("pref_log_send_attempt");
        // Removes one counter per value of the imported GlobalConstants.SOURCE enum, with keys
        // such as "pref_logs_entries_by_source_" followed by that value.
        for ( GlobalConstants.SOURCE src : GlobalConstants.SOURCE.values() ) {
            editor.remove("pref_logs_entries_by_source_" + src.toString() );
        }
        editor.remove("pref_log_lines_shipped");
        editor.remove("pref_log_files_uploaded");
        editor.remove("pref_log_file_debug_signatures");

        // v4 prefs
        editor.remove("pref_report_perspective");
        editor.remove("pref_time_frame");

        // mark GCM registration as blank request re-registration
        editor.putString( "pref_local_gcm_registration_id", "" );

        editor.putBoolean("pref_reactivate", true);
        // commit writes synchronously, so the cleared account and the reactivate flag are stored
        // before the service request, the data wipes and the exit broadcast that follow.
        editor.commit();

        // tell the service the user must reactivate
        Bundle args=new Bundle();
        args.putInt( "com.zaldevik.common.android.api_req_type", WebApiHttpClient.REQ_UPDATE_GCM_REGISTRATION );
        // Sends a registration update request to ClientApiService, keyed by the request-type
        // extra.
        context.startService( new Intent( context, ClientApiService.class ).putExtras(args) );

        ReportSummaries.eraseAllPersisted(context);

        // wipe the local database
        DatabaseHelper.getInstance(context).resetDB();

        // tell the app to exit
        context.sendBroadcast(new Intent("com.zaldevik.common.android.action.EXIT_APP"));
    }


    public void clickedReregisterAccount( View v ) {
        // Deregisters, then finishes this screen.
        deregisterDevice(this);
        finish();
    }


    /** Support toaster pretty output
     *
     * @param context Notification context
     * @param text Resource id of the text to be displayed in the notification
     */
    protected static Toast notifyToaster( Context context, int text ) {
        // LENGTH_LONG, shown at the top center. The toast is only built here, so callers must call
        // show().
        Toast toaster = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toaster.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        return toaster;
    }

    /** Support toaster pretty output, just needs text
     *
     * @param context Notification context
     * @param text Text to be displayed in the notification
     */
    protected static Toast notifyToaster( Context context, String text ) {
        Toast toaster = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toaster.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        return toaster;
    }

}
