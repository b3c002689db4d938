/*
 * Sends the app's requests to the ZaldeVik web API over one shared HTTP client and acts on the
 * JSON replies. A request arrives as an Intent whose action is a RequestType name. doIntent runs
 * it while holding a lock on the application context, onStartIntentSelector turns the action back
 * into the enum, and forRequestType calls the matching post method. Most post methods build the
 * URL with urlForClientPost, the POST with getHttpPost and the body with the shared
 * ParamsEnveloper, then read the reply through ClientApiResponder, often treating a "c" array
 * whose first entry is 0 as success. Keys, activation progress and upload counters live in the
 * inherited prefs and edit, and time-log records live in the TimeLogDao.
 */
package com.zaldevik.android.managers;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zaldevik.android.ActivationActivity;
import com.zaldevik.android.BuildConfig;
import com.zaldevik.android.ClientApiReceiver;
import com.zaldevik.android.ClientApiResponder;
import com.zaldevik.android.CloudNotificationIntentService;
import com.zaldevik.android.DeviceIdentifiers;
import com.zaldevik.android.HomeActivity;
import com.zaldevik.android.ParamsEnveloper;
import com.zaldevik.android.R;
import com.zaldevik.android.SentryWrapper;
import com.zaldevik.android.ShadySocketFactory;
import com.zaldevik.android.db.ScanningPauseDao;
import com.zaldevik.android.db.TimeLogDao;
import com.zaldevik.android.jobservices.ClientApiService;
import com.zaldevik.android.jobservices.Deactivation;
import com.zaldevik.android.model.ScanningPause;
import com.zaldevik.android.model.TimeLog;
import com.zaldevik.android.util.Versions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebApiHttpClient connects to the ZaldeVik web API, including
 * data logging, configuration, and key provisioning.
 *
 */
@SuppressWarnings("deprecation")
public class WebApiHttpClient extends ManagerBase {

	/**
	 * Log tag, also passed to SentryWrapper as the source of each warning and info entry.
	 */
	private static final String W_TAG = "rt:WebApiHttpClient";
	
	/**
	 * The enum names double as Intent action strings: intentForAction writes toString() and
	 * onStartIntentSelector reads it back with valueOf, so renaming a constant changes the action
	 * that callers must send.
	 */
	public static enum RequestType {
		REQ_HELLO,
		REQ_COLLECT, 
		REQ_MESSAGES, 
		REQ_CONFIG, 
		REQ_ACTIVATE_AUTO, 
		REQ_ACTIVATE_REQUEST, 
		REQ_ACTIVATE_CHECK,
		REQ_UPDATE_GCM_REGISTRATION,
		REQ_SEND_CONFIG_DEBUG,
		REQ_ALERTS_TRIGGER,
		REQ_SEND_APP_USAGE_DEBUG
	}

	/**
	 * Read once in httpsClientHelper, so changing it affects only clients built afterwards.
	 */
	public static final Boolean DO_ACCEPT_GZIP = true;
	/* Wrap HttpEntity to support GZIP */
	public static class GzipDecompressingEntity extends HttpEntityWrapper {
	    /**
	     * Wraps a response entity whose Content-Encoding includes gzip, so that readers get the
	     * inflated bytes instead of the compressed stream.
	     */
	    public GzipDecompressingEntity(final HttpEntity entity) { super(entity); }
	    @Override
	    public InputStream getContent() throws IOException, IllegalStateException {
	        // the wrapped entity's getContent() decides about repeatability
	        InputStream wrappedin = wrappedEntity.getContent();
	        // Each call wraps a fresh GZIPInputStream around whatever stream the wrapped entity
	        // hands back, so it can be read again only if the wrapped entity allows it.
	        return new GZIPInputStream(wrappedin);
	    }
	    /**
	     * Returns -1, the HttpEntity value for an unknown length, because the inflated size cannot
	     * be known before the whole stream is read.
	     */
	    @Override
	    public long getContentLength() {
	        // length of ungzipped content is not known
	        return -1;
	    }
	}
	

	/**
	 * Builds the Intent that doIntent consumes; the action is the enum name, e.g. "REQ_CONFIG",
	 * which onStartIntentSelector turns back into RequestType.REQ_CONFIG.
	 */
	public static Intent intentForAction(Context c, RequestType req) {
		Intent triggerClientRequest = new Intent(c, WebApiHttpClient.class);
		triggerClientRequest.setAction(req.toString());
		return triggerClientRequest;
	}

	/**
	 * The three base URLs are resolved once in the constructor from the debuggable flag and
	 * pref_target_url_toggle, so a later change to the toggle only reaches a new instance.
	 */
	public String urlClientWebUI;
	public String urlClientWebAPI;
	public String urlClientLogAPI;
	/**
	 * Stays null when the package info lookup fails; getHttpPost sends it as the User-Agent header
	 * on every POST.
	 */
	public String user_agent;
	
	/**
	 * One client shared by every post method; its thread-safe connection manager lets calls made
	 * on different threads share it.
	 */
	private HttpClient httpsClient;
	private TimeLogDao timeLogDao;
	private ScanningPauseDao scanningPauseDao;
	private DeviceIdentifiers deviceIds;
	/**
	 * Holds the envelope fields that go with each request; refreshEnvelope reloads its device
	 * identifiers and the constructor sets client_version_runtime.
	 */
	private ParamsEnveloper enveloper = new ParamsEnveloper();
	/**
	 * True only for a debuggable build running on an emulator; httpsClientHelper reads it to
	 * choose the socket factory for the https scheme.
	 */
	private boolean breaktrust;
	private Config config;

	/** Constructor */
	public WebApiHttpClient(final Context context, TimeLogDao timeLogDao, ScanningPauseDao scanningPauseDao) {
		// The inherited context, prefs and edit come from ManagerBase, and the methods below read
		// and write through them.
		super(context);

		// identify our application if possible
		PackageInfo packageInfo = null;
		// A failed lookup leaves packageInfo null, which skips setting user_agent and
		// client_version_runtime but lets construction carry on.
		try {
			PackageManager pm = context.getPackageManager();
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException nofind) {
		}
		if (packageInfo != null) {
			// Example: versionName 3.2 with versionCode 45 gives "ZaldeVik Client - Android - JSON
			// - 3.2 - 45".
			this.user_agent = "ZaldeVik Client - Android - JSON - " + packageInfo.versionName + " - " + packageInfo.versionCode;
			// these get sent on each request
			this.enveloper.client_version_runtime = "Play Store " + packageInfo.packageName + " " + packageInfo.versionName + "." + packageInfo.versionCode;
		}

		// take a swipe at keeping the enveloper populated
		refreshEnvelope();
		
		// refreshEnvelope above is what assigns deviceIds, so it has to run before this read or
		// the field would still be null.
		boolean isEmulator = this.deviceIds.emulator;
		// Tests the FLAG_DEBUGGABLE bit of the application flags; the same test appears in
		// browseUrl and the three URL getters.
		boolean isDebuggable =  ( 0 != ( context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
		// All three URLs have to be set before any post method runs, because urlForClientPost
		// reads the fields and never calls the getters again.
		this.urlClientWebUI = WebApiHttpClient.getUrlClientWebUI(context);
		this.urlClientWebAPI = WebApiHttpClient.getUrlClientWebAPI(context);
		this.urlClientLogAPI = WebApiHttpClient.getUrlClientLogAPI(context);
		
		// debuggable builds running on an emulator use the app's own TLS socket factory
		if (!isEmulator || !isDebuggable) {
			// Any device that is not an emulator, and any build that is not debuggable, gets the
			// platform SSLSocketFactory.
			this.breaktrust = false;
		} else {
			// On a debuggable emulator build, https goes through ShadySocketFactory, and the
			// Apache HTTP wire and header logging is turned down to the error level.
			this.breaktrust = true;
			Logger log = Logger.getLogger("org.apache.http.headers");
			log.setLevel(Level.SEVERE);
			System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
			System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
			System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http", "error");
			System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http.headers", "error");
		}

		// Has to come after breaktrust is set, since httpsClientHelper reads that flag while
		// registering the https scheme.
		this.httpsClient = this.httpsClientHelper(); //warm up new style GZIP client

		// Config, timeLogDao and scanningPauseDao are assigned only at the end, so nothing called
		// earlier in the constructor may use them.
		this.config = new Config(context);
		this.timeLogDao = timeLogDao;
		this.scanningPauseDao = scanningPauseDao;
	}
	
	private void broadcastActivationStatus(String action) {
		// Sends the status with no "info" extra.
		this.broadcastActivationStatus(action, null);
	}
	
	private void broadcastActivationStatus(String action, String info) {
		// Broadcast to listeners of the activation-status action, with "status" always set and
		// "info" set only when it is non-null.
		Intent activationStatus = new Intent("com.zaldevik.android.action.NOTIFY_ACTIVATION_STATUS_INTENT");
		Bundle extras = new Bundle();
		extras.putString("status", action);
		if (info != null) {
			extras.putString("info", info);
		}
		activationStatus.putExtras(extras);
		context.sendBroadcast(activationStatus);
	}

	/**
	 * Builds a simple user-visible URL from the provided path and optional parameter
	 * array. Always uses urlClientWebUI as the host.
	 * 
	 * Caller should set flags within the intent that is consumed to get, for instance, 
	 * FLAG_ACTIVITY_NEW_TASK to allow the intent to start an Activity.
	 * 
	 * @param context
	 * @param path must not be null
	 * @param extraParams name/value pairs, may be null
	 * @return the URL
	 */
	public static String browseUrl(Context context, String path, String[] extraParams) {
		// The debuggable flag here only controls whether the built URL is logged.
		boolean isDebuggable =  ( 0 != ( context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
		StringBuilder builder = new StringBuilder();
		builder.append(WebApiHttpClient.getUrlClientWebUI(context));
		// Adds a slash only when path lacks one, so both "device" and "/device" give the same
		// result; an empty path throws at charAt(0).
		if (path.charAt(0) != '/') {
			builder.append('/');
		}
		builder.append(path);
		// extraParams is read as alternating names and values, and the loop steps i twice per
		// pair; an odd count runs past the end of the array on its last name.
		int numParams = (extraParams != null) ? extraParams.length : 0;
		if (numParams > 0) {
			try {
				builder.append("?");
				for (int i=0; i < numParams; i++) {
					if (i > 0) builder.append("&");
					// Both the name and the value are form-encoded, so params {"q", "a b"} give
					// "?q=a+b" after the path; a second pair is joined with "&".
					String param = URLEncoder.encode(extraParams[i], "UTF-8");
					i++;
					builder.append(param).append("=").append(URLEncoder.encode(extraParams[i], "UTF-8"));
				}
			} catch (UnsupportedEncodingException uee) {
				// If encoding fails, the URL built so far is returned, possibly ending in "?" or
				// partway through a pair.
				SentryWrapper.logWarn(context, W_TAG, "could not encode!", uee);
			}
		}
		String result = builder.toString();
		if (isDebuggable) {
			if (BuildConfig.DEBUG) Log.d(W_TAG, "built url: " + result);
		}
		return result;
	}
	
	/**
	 * Shared end step of activation, reached from postActivateCheck on "approved" and from
	 * postActivateRequest on "activate_inline"; getString throws JSONException when either key is
	 * missing, which the callers catch.
	 */
	private void completeActivationHelper(JSONObject responseJSON) throws JSONException {
		String accountKey = responseJSON.getString("account_key");
		String dataKey = responseJSON.getString("data_key");
		// we got an account key, so we should be good to go
		this.edit.putString("pref_acct_key", accountKey);
		// Recording a pause that starts at 0 marks all time before activation as paused, and its
		// id is stored in pref_pause_in_progress so the pause can be found and closed later.
		this.edit.putString("pref_data_key", dataKey);
		// Record a pause so that we don't try to fill in the time before
		// thie activation. It shouldn't do anything harmful, but that
		// time is totally unused at this point.
		this.scanningPauseDao.cleanup(0L); // shouldn't be anything there anyway
		ScanningPause p = new ScanningPause();
		p.start(0L);
		p.id = this.scanningPauseDao.insert(p);
		this.edit.putLong("pref_pause_in_progress", p.id);
		if (BuildConfig.DEBUG) Log.d(W_TAG, "Recorded a pause: "+p.toString());
		// The same instant goes into usage_scanned and pref_last_call_timestamp, so both usage
		// scanning and call tracking start from the moment of activation.
		long now = System.currentTimeMillis()-1;
		this.edit.putLong("usage_scanned", now); // start next call from now
		this.edit.putLong("pref_last_call_timestamp", now);
		// Removing the pending-activation prefs (new-user flag, URL, code, reactivate flag) means
		// a later check or request starts from a clean state.
		this.edit.remove("pref_act_new_user");
		this.edit.remove("pref_act_url");
		this.edit.remove("pref_act_code");
		this.edit.remove("pref_reactivate");
		// A synchronous commit before the steps below, so that the reloaded envelope and the
		// config pull see the new keys.
		this.edit.commit();
		SentryWrapper.breadcrumb(this.context, "New account_key and data_key received");
		// Only the last five characters of each key are recorded, as a breadcrumb.
		this.logKeyLast5("account_key", accountKey);
		this.logKeyLast5("data_key", dataKey);
		if (accountKey == null) {
			SentryWrapper.logWarn(this.context, W_TAG, "Got a null account_key");
		}
		if (dataKey == null) {
			SentryWrapper.logWarn(this.context, W_TAG, "Got a null data_key");
		}
		// Runs after the commit and before postPullConfig, so the config request goes out with the
		// reloaded envelope.
		this.refreshEnvelope(); // update envelope enveloper
		// Stops the approval polling that postActivateRequest scheduled, because activation is now
		// complete.
		ClientApiService.cancelRepeatingRequest(this.context, RequestType.REQ_ACTIVATE_CHECK);
		ClientApiService.doAction(this.context, "com.zaldevik.android.action.REFRESH_GCM_INTENT");
		Log.w(W_TAG, "Activation complete; now attempting to pull config from RT server");
		// The config is pulled on the calling thread, before HomeActivity is started.
		this.postPullConfig();
		SentryWrapper.capture(this.context, "rt:WebApiHttpClient:Play Store app activation", false);

		Intent i = new Intent(this.context, HomeActivity.class)
				.putExtra("fromWhere", "activation")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_ACTIVITY_NEW_TASK is needed because this context is not necessarily an Activity.
		this.context.startActivity(i);

	}

	private void deactivate() {
		// Every fatal path (missing key, key mismatch, failed reactivation, missing files dir)
		// comes through here and goes with notifyAppReset.
		Deactivation.doAction(this.context);
	}
	
	/**
	 * Each call subtracts one and commits at once, e.g. 100 becomes 99 on the first call; the count
	 * can go below zero, and postActivateRequest resets it when a new code arrives.
	 */
	private int decrementActivationTries(){
		// A missing pref starts the budget at 100.
		int tries = this.prefs.getInt("pref_act_count", 100);
		tries -= 1;
		this.edit.putInt("pref_act_count", tries);
		this.edit.commit();
		return tries;
	}

	/**
	 * params matter only for REQ_ACTIVATE_REQUEST and REQ_SEND_APP_USAGE_DEBUG; REQ_MESSAGES and
	 * REQ_ALERTS_TRIGGER have no case here and fall to default, so they do nothing.
	 */
	private void forRequestType(RequestType req, String[] params) {
		switch (req) {
		case REQ_HELLO:
			this.postHello();
			break;
		case REQ_COLLECT:
			this.postCollectLog();
			break;
		case REQ_CONFIG:
			this.postPullConfig();
			break;
		case REQ_ACTIVATE_AUTO:
			this.postActivateAuto();
			break;
		case REQ_ACTIVATE_REQUEST:
			this.postActivateRequest(params);
			break;
		case REQ_ACTIVATE_CHECK:
			this.postActivateCheck();
			break;
		case REQ_UPDATE_GCM_REGISTRATION:
			this.postUpdateGCMRegistration();
			break;
		case REQ_SEND_CONFIG_DEBUG:
			this.postConfigAsDebugLog();
			break;
		case REQ_SEND_APP_USAGE_DEBUG:
			this.postAppUsageAsDebugLog(params);
			break;
		default:
			break;
		}
	}

	/**
	 * The three URL getters share the same selection. Non-debuggable builds always get the
	 * production host. Debuggable builds pick a host by pref_target_url_toggle modulo 4. For
	 * example, 5 % 4 is 1, which selects the dev host, while a negative toggle such as -3 keeps a
	 * negative remainder and falls to default.
	 */
	public static String getUrlClientLogAPI(Context context){
		boolean isDebuggable =  ( 0 != ( context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
		String result;
		if (isDebuggable) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			int targ = prefs.getInt("pref_target_url_toggle", 0) % 4;
			switch(targ) {
			case 1:
				result = "https://dev.worklog.example:443";
				break;
			case 2:
				result = "https://10.0.2.2:8443";
				break;
			case 3:
				result = "https://localhost:8443";
				break;
			case 0:
			default:
				result = "https://www.worklog.example:443";
				break;
			}
		} else {
			result = "https://www.worklog.example:443";
		}
		
		return result;
	}


	/**
	 * Same selection as getUrlClientLogAPI; urlForClientPost uses this base for hello, config,
	 * activate, debug_log and messages.
	 */
	public static String getUrlClientWebAPI(Context context){
		boolean isDebuggable =  ( 0 != ( context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
		String result;
		if (isDebuggable) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			int targ = prefs.getInt("pref_target_url_toggle", 0) % 4;
			switch(targ) {
			case 1:
				result = "https://dev.worklog.example:443";
				break;
			case 2:
				result = "https://10.0.2.2:8443";
				break;
			case 3:
				result = "https://localhost:8443";
				break;
			case 0:
			default:
				result = "https://www.worklog.example:443";
				break;
			}
		} else {
			result = "https://www.worklog.example:443";
		}
		
		return result;
	}
	/**
	 * Same selection again; browseUrl uses this base, and urlForClientPost uses it for the
	 * activation request, the activation check and register_gcm.
	 */
	public static String getUrlClientWebUI(Context context){
		boolean isDebuggable =  ( 0 != ( context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );
		String result;
		if (isDebuggable) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			int targ = prefs.getInt("pref_target_url_toggle", 0) % 4;
			switch(targ) {
			case 1:
				result = "https://dev.worklog.example:443";
				break;
			case 2:
				result = "https://10.0.2.2:8443";
				break;
			case 3:
				result = "https://localhost:8443";
				break;
			case 0:
			default:
				result = "https://www.worklog.example:443";
				break;
			}
		} else {
			result = "https://www.worklog.example:443";
		}
		
		return result;
	}
	
	/**
	 * Marks the log as shipped without sending it, so the shipped check in postCollectLog passes
	 * over it on later runs; used when its file cannot be read or encoded.
	 */
	private void giveUp(TimeLog tl) {
		tl.shipped = new GregorianCalendar();
		tl.shipped.setTimeInMillis(System.currentTimeMillis());
		tl.inFlight = null;
		this.timeLogDao.update(tl);
	}
	
	/**
	 * Helper method with canned settings for our latest HttpClient. 
	 * 
	 * @return fully initialized HTTPS client
	 */
	private HttpClient httpsClientHelper(){
        // HTTP/1.1 with Expect: 100-continue, so the client waits for the server before sending a
        // body.
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
        HttpProtocolParams.setUseExpectContinue(params, true);

        // Connecting may take 20000 ms, which is 20 s, while an SO_TIMEOUT of 0 means reads wait
        // with no limit.
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        params.setIntParameter(HttpConnectionParams.SO_TIMEOUT, 0);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Plain http on port 80 is registered as well, but every URL built in this class is https.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        if (this.breaktrust){
        	schemeRegistry.register(new Scheme("https", new ShadySocketFactory(), 443));
        } else {
        	schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        }
        
        // The thread-safe connection manager pools connections, which is why postHello has to
        // consume its response entity to return the connection.
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        DefaultHttpClient httpclient = new DefaultHttpClient(cm, params);

        // gzip/decompression interceptors
        if (WebApiHttpClient.DO_ACCEPT_GZIP) {

	        // Ask for gzip responses and decompress them; outgoing data is not compressed
	        httpclient.addRequestInterceptor(new HttpRequestInterceptor() {
	            @Override
	            public void process(
	                    final HttpRequest request,
	                    final HttpContext context
	                    ) throws HttpException, IOException {
	                // Adds gzip only when no Accept-Encoding header is present, so a header set on
	                // a request is left as it is.
	                if (!request.containsHeader("Accept-Encoding")) {
	                    request.addHeader("Accept-Encoding", "gzip");
	                }
	            }
	        });
	        httpclient.addResponseInterceptor(new HttpResponseInterceptor() {
	            @Override
	            public void process(
	                    final HttpResponse response,
	                    final HttpContext context
	                    ) throws HttpException, IOException {
	                // Replaces the entity only when one of the Content-Encoding elements is gzip,
	                // compared without regard to case; other encodings are left untouched.
	                HttpEntity entity = response.getEntity();
	                Header ceheader = entity.getContentEncoding();
	                if (ceheader != null) {
	                    HeaderElement[] codecs = ceheader.getElements();
	                    for (HeaderElement codec : codecs) {
	                        if (codec.getName().equalsIgnoreCase("gzip")) {
	                            response.setEntity(
	                                    new GzipDecompressingEntity(response.getEntity()));
	                            // Returns at the first gzip match, so the entity is never wrapped
	                            // twice.
	                            return;
	                        }
	                    }
	                }
	            }
	        });
        }

        return httpclient;
    }

	/**
	 * Example: key "abcdefgh" is logged as "defgh"; a key shorter than five, such as "abc", is
	 * logged whole because the start index is clamped to 0.
	 */
	private void logKeyLast5(String label, String key) {
		if (key == null) {
			SentryWrapper.breadcrumb(this.context, label + " is null");
		} else {
			int keylen = key.length();
			SentryWrapper.breadcrumb(this.context, label + " last 5: " + key.substring(Math.max(0, keylen - 5), keylen));
		}
	}

	private void notifyAppReset() {
		// Uses the default text that tells the user to reactivate.
		this.notifyAppReset(null);
	}

	@SuppressLint("UnspecifiedImmutableFlag")
	private void notifyAppReset(String message) {
		Notification n;
		NotificationManager mgr;
		PendingIntent pending;
		Intent actIntn;
		
		SentryWrapper.breadcrumb(this.context, "Notifying of app reset");
		
		if (message == null) {
			message = "Account cancelled or fatal server error. Tracking has been stopped. Please reactivate.";
		}
		
		actIntn = new Intent(this.context, ActivationActivity.class); 
		
		// With request code 0 and FLAG_UPDATE_CURRENT, repeated calls reuse one PendingIntent;
		// FLAG_MUTABLE is added only when Versions.isAndroid31OrNewer is true.
		int notificationFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Versions.isAndroid31OrNewer()) notificationFlags |= PendingIntent.FLAG_MUTABLE;
		pending = PendingIntent.getActivity(this.context, 0, actIntn, notificationFlags);
		
		n = new Notification.Builder(this.context)
			.setContentTitle("ZaldeVik has been reset.")
			.setContentText(message)
			.setAutoCancel(true)
			.setSmallIcon(R.drawable.ic_stat_notification_template)
			.addAction(R.drawable.ic_stat_notification_template, "Reactivate ZaldeVik", pending)
			.setContentIntent(pending).build();
		
		mgr = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (mgr != null) {
			// A fixed notification id, so each reset replaces the previous reset notification.
			mgr.notify(com.zaldevik.common.android.WebApiHttpClient.APP_RESET_NOTIFICATION_ID, n);
		} else {
			SentryWrapper.logWarn(this.context, W_TAG, "Null NotificationManager");
		}
	}

	private void onStartIntentSelector(Intent intent) {
		String action = intent.getAction();
		if (action != null) {
			// valueOf throws IllegalArgumentException for an action string that is not a
			// RequestType name.
			WebApiHttpClient.RequestType req = WebApiHttpClient.RequestType.valueOf(action);
			// The "params" string array is taken from the extras when there are any; otherwise
			// params is null.
			String[] params = (intent.getExtras() != null) ? intent.getExtras().getStringArray("params") : null;
			this.forRequestType(req, params);
		} else {
			SentryWrapper.logWarn(this.context, W_TAG, "Null action??");
		}
	}

	/**
	 * Clears the in-flight mark so that a later postCollectLog run can claim the log and try it
	 * again.
	 */
	private void resetInFlight(TimeLog tl) {
		tl.inFlight = null;
		this.timeLogDao.update(tl);
	}

	/**
	 * Hands the key check to ClientApiService through its AUTO_ACTIVATE action; postCollectLog
	 * calls this on a non-zero code, and postPullConfig on an error message.
	 */
	private void startAutoReactivation() {
		SentryWrapper.breadcrumb(this.context, "Starting auto reactivation");
		if (BuildConfig.DEBUG) Log.w(W_TAG, "Starting Client API");
		ClientApiService.doAction(this.context,
				"com.zaldevik.android.action.AUTO_ACTIVATE");
	}
	
	/**
	 * Written once for each queued entry in postCollectLog, including entries that are skipped.
	 */
	private void updateLastLogAttempt() {
		Calendar c = Calendar.getInstance();
		this.edit.putLong("pref_log_send_attempt", c.getTimeInMillis());
		this.edit.commit();
	}
	
	/**
	 * Written only after the server accepts an upload with code 0.
	 */
	private void updateLastLogSent() {
		Calendar c = Calendar.getInstance();
		this.edit.putLong("pref_log_sent_timestamp", c.getTimeInMillis());
		this.edit.commit();
	}
	
	/**
	 * Returns the REST API endpoint URL corresponding to the
	 * provided action.
	 * 
	 * @param action
	 * @return the URL, empty for actions without an endpoint
	 */
	private String urlForClientPost(RequestType action) {
		// REQ_SEND_APP_USAGE_DEBUG has no case, so it returns an empty string;
		// postAppUsageAsDebugLog asks for REQ_SEND_CONFIG_DEBUG instead and so shares the
		// debug_log endpoint.
		StringBuilder bld = new StringBuilder();
		switch (action) {
		case REQ_HELLO:
			bld.append(urlClientWebAPI).append("/").append("hello");
			break;
		case REQ_COLLECT:
			bld.append(urlClientLogAPI).append("/").append("collect");
			break;
		case REQ_CONFIG:
			bld.append(urlClientWebAPI).append("/").append("config.json");
			break;
		case REQ_ACTIVATE_AUTO:
			bld.append(urlClientWebAPI).append("/").append("activate");
			break;
		case REQ_ACTIVATE_REQUEST:
			bld.append(urlClientWebUI).append("/").append("device/activate/request");
			break;
		case REQ_ACTIVATE_CHECK:
			bld.append(urlClientWebUI).append("/").append("device/activate/check");
			break;
		case REQ_UPDATE_GCM_REGISTRATION:
			bld.append(urlClientWebUI).append("/").append("register_gcm");
			break;
		case REQ_ALERTS_TRIGGER:
			bld.append(urlClientLogAPI).append("/").append("api/alerts_trigger");
			break;
		case REQ_SEND_CONFIG_DEBUG:
			bld.append(urlClientWebAPI).append("/").append("debug_log");
			break;
		case REQ_MESSAGES:
			bld.append(urlClientWebAPI).append("/").append("messages");
			break;
		default:
			break;
		}
		String result = bld.toString();
		if (BuildConfig.DEBUG) Log.d(W_TAG, "builturl: " + bld);
		return result;
	}

	/**
	 * Dispatch action specified by the provided Intent to the RT server
	 * REST API.
	 * 
	 * @param intent
	 */
	public void doIntent(Intent intent){
		// Every instance locks the same application context, so requests run one at a time, even
		// when they come from different threads or instances.
		synchronized (this.context.getApplicationContext()) {
			this.onStartIntentSelector(intent);
		}
	}

	/**
	 * Convenience path for callers that have no params to pass: the Intent it builds has no
	 * extras.
	 */
	public void doRequest(RequestType req){
		Intent reqIntn = WebApiHttpClient.intentForAction(this.context, req);
		this.doIntent(reqIntn);
	}

	/**
	 * Creates an RT-customized HTTP POST request using the provided URL.
	 * 
	 * @param thisUrl
	 * @return the POST request
	 */
	public HttpPost getHttpPost(String thisUrl) {
		// Only the User-Agent header is set here; each caller sets its own entity.
		HttpPost httpPost = new HttpPost(thisUrl);
		httpPost.setHeader("User-Agent", this.user_agent);
		if (BuildConfig.DEBUG) Log.d(W_TAG, "generating POST for: " + thisUrl);
		return httpPost;
	}
	
	/**
	 * Checks the stored account key with the server. The device stays active only if the server
	 * returns code 0 and the same key. A missing key, a different key or a non-zero code resets
	 * and deactivates the device. A reply without "c", a null reply or an exception leaves
	 * everything unchanged, including the repeating request.
	 */
	public void postActivateAuto() {
		String accountKey = this.prefs.getString("pref_acct_key", null);
		if (accountKey == null) {
			Log.e(W_TAG, "Fatal: cannot reactivate without a stored key");
			this.notifyAppReset();
			this.deactivate();
			SentryWrapper.logWarn(this.context, W_TAG, "postActivateAuto() was called with null account_key, deactivating device");
		} else {
			
			RequestType reqName = RequestType.REQ_ACTIVATE_AUTO;
			HttpPost httpPost = this.getHttpPost(this.urlForClientPost(reqName));
			JSONObject responseJSON;
			try {
				// assumption is we don't need the complex DEVICE_TYPE supplied by ActionController
				// since we're not getting a new key
				String[] devParams = this.deviceIds.paramsForActivate();
				// The body is the "format"/"json" pair plus the device activation params, wrapped
				// by the enveloper.
				HttpEntity postBody = this.enveloper.getEnveloped(new String[]{"format", "json"}, devParams);
				httpPost.setEntity(postBody);
				SentryWrapper.logWarn(this.context, W_TAG, "postActivateAuto() post params: " + this.enveloper.toString(new String[]{"format", "json"}, this.deviceIds.paramsForActivate()));
			} catch (UnsupportedEncodingException uee) {
				SentryWrapper.logWarn(this.context, W_TAG, "Failed to encode", uee);
				return;
			}

			try {				
				// Post
				ClientApiResponder responseHandler = new ClientApiResponder();
				responseJSON = this.httpsClient.execute(httpPost, responseHandler);

				String accountKeyForAuto;
				if (responseJSON != null) {
					if (BuildConfig.DEBUG) Log.d(W_TAG, "got response: " + responseJSON.toString());
					if (responseJSON.isNull("c") == true) {
						// not JSON data we expect 
					} else {
						JSONArray rcJSON = responseJSON.getJSONArray("c");
						Log.i(W_TAG, "rcode: " + rcJSON.toString());
						// Only the first entry of the "c" array is read as the result code.
						if (rcJSON.getInt(0) == 0) { // success!
							Log.i(W_TAG, "success reactivating");
							// getString throws JSONException when account_key is missing, so that
							// case ends up in the catch below and not in the null branch.
							accountKeyForAuto = responseJSON.getString("account_key");
							if (accountKeyForAuto == null) {
								this.notifyAppReset();
								this.deactivate();
								SentryWrapper.logWarn(this.context, W_TAG, "postActivateAuto() failed to get a key - deregistering device");
							} else if (accountKeyForAuto.equals(accountKey)){
								// Shutdown service unless auto reactivation is confirmed
						    	ClientApiService.cancelRepeatingRequest(this.context, reqName);
						    	// On a match, the repeating REQ_ACTIVATE_AUTO request is cancelled
						    	// and scanning is scheduled again.
						    	SentryWrapper.logWarn(this.context, W_TAG, "keys match and auto activate is complete, restarting log");
						    	this.logKeyLast5("account_key", accountKeyForAuto);
						    	// Start tracking usage immediately again
						    	ClientApiReceiver.scheduleScan(this.context);
							} else {
								this.notifyAppReset();
								this.deactivate();
								SentryWrapper.logWarn(this.context, W_TAG, "postActivateAuto() keys do not match, deactivating device");
							}
						} else {
							// totally foiled - force activation screen (cascade issues)
							this.notifyAppReset();
							this.deactivate();
							SentryWrapper.breadcrumb(this.context, "postActivateAuto() unknown response", responseJSON.toString());
							SentryWrapper.logWarn(this.context, W_TAG, "postActivateAuto() fatal error reactivating");
						}
					}
				}
			} catch (JSONException je) {
				SentryWrapper.logWarn(this.context, W_TAG, "Error decoding config", je);
				return;
			} catch (IOException io) {
				SentryWrapper.logWarn(this.context, W_TAG, "Failed to post", io);
				return;
			}
		}
	}

	/**
	 * Polls whether the activation code has been approved. Each call uses up one try from
	 * pref_act_count, so a fresh budget of 100 reaches 80 on the 20th call. At that point the
	 * interval is set to 300. When the count drops below 1, polling is cancelled, but the current
	 * call still posts.
	 */
	public void postActivateCheck() {
		int remaining = this.decrementActivationTries();
		
		if (remaining < 1){
		    ClientApiService.cancelRepeatingRequest(this.context, RequestType.REQ_ACTIVATE_CHECK);
		} else if (remaining == 80) { // after 20 tries move to 5 min intervals
	    	ClientApiService.scheduleRepeatingRequest(this.context, RequestType.REQ_ACTIVATE_CHECK, 300);
		}
		
		RequestType reqName = RequestType.REQ_ACTIVATE_CHECK;
		HttpPost httpPost = this.getHttpPost(this.urlForClientPost(reqName));
		// pref_act_code is the code that postActivateRequest stored; it is sent as
		// activation_code.
		String actCode = this.prefs.getString("pref_act_code", null);
		String[] params = new String[]{"activation_code", actCode};
		JSONObject responseJSON;
		try {
			String[] devParams = this.deviceIds.paramsForActivate();
			HttpEntity postBody = this.enveloper.getEnveloped(params, devParams);
			httpPost.setEntity(postBody);
			SentryWrapper.logWarn(this.context, W_TAG, "postActivateCheck() post params: " + this.enveloper.toString(params, this.deviceIds.paramsForActivate()));
		} catch (UnsupportedEncodingException uee) {
			SentryWrapper.logWarn(this.context, W_TAG, "Failed to encode", uee);
			return;
		}
		try {				
			// Post
			ClientApiResponder responseHandler = new ClientApiResponder();
			responseJSON = this.httpsClient.execute(httpPost, responseHandler);
			if (responseJSON != null) {
				if (BuildConfig.DEBUG) Log.d(W_TAG, "got response: " + responseJSON.toString());
			}

			try {
				String activationStatus;
				if (responseJSON == null) {
					SentryWrapper.logWarn(this.context, W_TAG, "postActivateCheck() Error: null response");
					return;
				}
				// An "error" key is checked first and stops the polling, whatever its text.
				if (responseJSON.isNull("error") == false) {										
					activationStatus = responseJSON.getString("error");
					if (activationStatus.equals("activation_code:not_found")){
						Log.w(W_TAG, "Activation code not found, canceling poll");
					} else {
						Log.w(W_TAG, "Unknown activation error, canceling poll: " + activationStatus);
					}
					ClientApiService.cancelRepeatingRequest(this.context, RequestType.REQ_ACTIVATE_CHECK);
					SentryWrapper.logWarn(this.context, W_TAG, "postActivateCheck() activation error. Response: " + responseJSON.toString());
				} else if (responseJSON.isNull("status") == false) {  // wait for approval
					activationStatus = responseJSON.getString("status");
					// "pending" keeps the schedule running. "approved" completes activation. Any
					// other status value is logged nowhere and leaves polling going.
					if (activationStatus.equals("pending")){
						Log.i(W_TAG, "still waiting for approval check");
						return;
					} else if (activationStatus.equals("approved")){
						this.completeActivationHelper(responseJSON);						
					}
				} else {
			        // totally foiled
					SentryWrapper.breadcrumb(this.context, "postActivateCheck() unknown response", responseJSON.toString());
					SentryWrapper.logWarn(this.context, W_TAG, "postActivateCheck() no status returned from server");
					return;
			    }				
			} catch (JSONException je) {
				SentryWrapper.logWarn(this.context, W_TAG, "bad error in activate", je);
			}
		} catch (IOException io) {
			SentryWrapper.logWarn(this.context, W_TAG, "Failed to post", io);
		}
	}

	/**
	 * params come from the Intent's "params" extra and are sent together with the device
	 * activation params. The reply is handled in this order: "error", then "activate_inline", then
	 * "code". Each result is broadcast through broadcastActivationStatus so the activation screen
	 * can react.
	 */
	public void postActivateRequest(String[] params) {
		HttpPost httpPost = this.getHttpPost(this.urlForClientPost(RequestType.REQ_ACTIVATE_REQUEST));
		JSONObject responseJSON;
		boolean isNewUser;
		boolean hasURL;
		try {
			HttpEntity postBody = this.enveloper.getEnveloped(params, this.deviceIds.paramsForActivate());
			httpPost.setEntity(postBody);
			SentryWrapper.logWarn(this.context, W_TAG, "postActivateRequest() post params: " + this.enveloper.toString(params, this.deviceIds.paramsForActivate()));
		} catch (UnsupportedEncodingException uee) {
			SentryWrapper.logWarn(this.context, W_TAG, "Failed to encode", uee);
			return;
		}
		
		try {				
			// Post
			ClientApiResponder responseHandler = new ClientApiResponder();
			responseJSON = this.httpsClient.execute(httpPost, responseHandler);
			
			if (responseJSON != null) {
				if (BuildConfig.DEBUG) Log.d(W_TAG, "got response: " + responseJSON.toString());
			}

			try {
				String result; 
				if (responseJSON == null) {
					// A null reply is broadcast as status "server:error" with info "no response".
					result = "server:error";
					this.broadcastActivationStatus(result, "no response");
					return;
				}
				if (responseJSON.isNull("error") == false) {
			        // our request was not a good one, so display an error
					result = responseJSON.getString("error");
					Log.w(W_TAG, "activation error: " + result);
					// The server's "error" text becomes the status, and its optional "message"
					// becomes the info extra.
					this.broadcastActivationStatus(result, responseJSON.isNull("message") == false ? responseJSON.getString("message") : null);
					SentryWrapper.breadcrumb(this.context, W_TAG, "postActivateRequest() response: " + responseJSON.toString());
				} else if (!responseJSON.isNull("activate_inline")) {
					// The server can activate at once, skipping the code-and-poll stage.
					this.completeActivationHelper(responseJSON);
				} else if (responseJSON.isNull("code") == false) { // wait for approval
					// got a code: store it and start next stage of activation state machine
					result = responseJSON.getString("code");
					isNewUser = false;	
					hasURL = false;
					if (BuildConfig.DEBUG) Log.d(W_TAG, "parsed code: " + result);
					this.edit.putString("pref_act_code", result);
					// Removing the count lets decrementActivationTries start again from 100 for
					// the new code.
					this.edit.remove("pref_act_count"); // a new code gets the full poll budget
					if (responseJSON.isNull("new_user") == false) {
						// new_user is parsed from its string form, so only a case-insensitive
						// "true" counts.
						isNewUser = Boolean.parseBoolean(responseJSON.getString("new_user"));
						this.edit.putBoolean("pref_act_new_user", Boolean.valueOf(isNewUser));
					}
					if (responseJSON.isNull("url") == false) {
						hasURL = true;
						result = responseJSON.getString("url");
						this.edit.putString("pref_act_url", result);
					}
					this.edit.commit();
					Log.i(W_TAG, "scheduling checker for activation approved");
					
					// A new user takes priority: the browser intent is sent only when the user is
					// not new and a URL was stored.
					if (isNewUser){
						ClientApiService.doAction(this.context, "com.zaldevik.android.action.NOTIFY_ACTIVATION_NEW_USER_INTENT");
					} else if (hasURL){ 
						//launch a browser to the provided URL
						ClientApiService.doAction(this.context, "com.zaldevik.android.action.NOTIFY_ACTIVATION_BROWSER_INTENT");
					}
					// Starts the postActivateCheck polling with an interval argument of 5, which
					// postActivateCheck later raises to 300.
					ClientApiService.scheduleRepeatingRequest(this.context, RequestType.REQ_ACTIVATE_CHECK, 5);
					this.broadcastActivationStatus("activation:pending");
				} else {
					// totally foiled!!
					Log.w(W_TAG, "I have no idea what happened!");
					SentryWrapper.breadcrumb(this.context, "postActivateRequest() unknown response", responseJSON.toString());
					SentryWrapper.logWarn(this.context, W_TAG, "postActivateRequest() got an unknown response");
				}
			} catch (JSONException je) {
		        // totally foiled!!
				SentryWrapper.logWarn(this.context, W_TAG, "JSON parse error in response", je);
				// Both parse and network failures broadcast the retry action as the status, with
				// the generic error string as info.
				this.broadcastActivationStatus("com.zaldevik.android.action.NOTIFY_ACTIVATION_RETRY", this.context.getString(R.string.error_unknown));
			}
		} catch (IOException io) {
	        // totally foiled!!
			SentryWrapper.logWarn(this.context, W_TAG, "Failed to post", io);
			this.broadcastActivationStatus("com.zaldevik.android.action.NOTIFY_ACTIVATION_RETRY", this.context.getString(R.string.error_unknown));
		}
	}
	
	/**
	 * Posts params[0] as a debug log of type android:app_usage, so params has to hold at least one
	 * entry. It shares the debug_log URL with postConfigAsDebugLog.
	 */
	public void postAppUsageAsDebugLog(String[] params) {
		HttpEntityEnclosingRequestBase httpPost = this.getHttpPost(this.urlForClientPost(RequestType.REQ_SEND_CONFIG_DEBUG));
		String[] requestParameters;
		try {
			requestParameters = new String[]{ // create array in place
					"format", "json",
					"debug_log_type", "android:app_usage",
					"debug_log", params[0]
			};
			// Passing a String[][] selects the enveloper overload without device activation
			// params.
			HttpEntity postBody = this.enveloper.getEnveloped(new String[][] {requestParameters});
			httpPost.setEntity(postBody);
		} catch (UnsupportedEncodingException uee) {
			SentryWrapper.logWarn(this.context, W_TAG, "Failed to encode", uee);
			return;
		}
		
		try {				
			// Post
			ClientApiResponder responseHandler = new ClientApiResponder();
			JSONObject response = this.httpsClient.execute(httpPost, responseHandler);
			
			if (response != null) {
				if (BuildConfig.DEBUG) Log.d(W_TAG, "got response: " + response.toString());
				// The result is only logged; a failure changes no state and schedules no retry.
				if (response.isNull("c") == false) {
					JSONArray rcJSON = response.getJSONArray("c");
					Log.i(W_TAG, "rcode: " + rcJSON.toString());
					int rcode = rcJSON.getInt(0);
					if (rcode == 0) {
						Log.i(W_TAG, "Posted app usage debug log successfully");
					} else {
						Log.w(W_TAG, "got error code fetching config: " + rcode);
						if (response.isNull("error") == false) {
							String errorMsg = response.getString("error");
							Log.w(W_TAG, "got error message fetching config: " + errorMsg);
						}
					}
				} else {
					SentryWrapper.breadcrumb(this.context, "postAppUsageAsDebugLog() unknown response", response.toString());
					SentryWrapper.logWarn(this.context, W_TAG, "postAppUsageAsDebugLog() got no response code");
				}
			}
		} catch (JSONException je) {
			SentryWrapper.logWarn(this.context, W_TAG, "error decoding config", je);
		} catch (IOException io) {
			SentryWrapper.logWarn(this.context, W_TAG, "Failed to post", io);
		}				
	}

	/**
	 * Uploads each unshipped time-log file, one POST each. Every entry is claimed by setting and
	 * saving inFlight before its post, and the claim is cleared on failure so a later run retries.
	 * Entries that another job has claimed or shipped are skipped. Once the list is non-empty,
	 * data-pull flags are set and a delayed broadcast is scheduled.
	 */
	@SuppressLint("UnspecifiedImmutableFlag")
	public void postCollectLog() {		
		// check for nil key
		if (this.enveloper.account_key == null) {
			Log.w(W_TAG, "zomg? null account key? fail!");
			SentryWrapper.logWarn(this.context, W_TAG, "null account key, failed to send log");
			return;
		}
		
		// Config decides whether enough time has passed; if not, the run ends before any TimeLog
		// is touched.
		if(this.config.isTooSoonToPushLog()) return; //if not enough time has passed, skip posting the log.
		
		if (this.context.getFilesDir() == null){
			// fatal error, app not working
			Log.e(W_TAG, "Fatal error: file dir is null!");
			// A missing files directory resets the app with its own message and deactivates it,
			// since the gzip files could not be reached.
			this.notifyAppReset("System level error. Try re-installing app.");
			this.deactivate();
			SentryWrapper.logWarn(this.context, W_TAG, "filesdir is null, deregistered device");
			return;
		}

		// Must get complete list so that we have a static reference
		// while sending logs.
		List<TimeLog> unprocessed = this.timeLogDao.unprocessed();
		SentryWrapper.logInfo(this.context, W_TAG, "timeLogs pending to be sent: " + unprocessed.size());
		int delay = 0;
		for (TimeLog queued : unprocessed) {
			this.updateLastLogAttempt();
			TimeLog tl = this.timeLogDao.get(queued.id);
			// inFlight acts as a claim: a log already marked by another job is left to that job.
			if (tl.inFlight != null) {
				SentryWrapper.logWarn(this.context, W_TAG, "Another job has TimeLog " + tl.id + " in flight");
				continue;
			}
			if (tl.shipped != null) {
				SentryWrapper.logWarn(this.context, W_TAG, "Another job already shipped TimeLog " + tl.id);
				continue;
			}
			SentryWrapper.logWarn(this.context, W_TAG, "TimeLog gzip path = " + tl.getGzipFullPath(this.context));
			File gzipFile = new File(tl.getGzipFullPath(this.context));
			SentryWrapper.logWarn(this.context, W_TAG, "Attempting send for " + tl.toString());
			tl.inFlight = Calendar.getInstance();
			tl.inFlight.setTimeInMillis(System.currentTimeMillis());
			// The claim is saved before the post, so a job that runs at the same time sees it in
			// its own re-read.
			this.timeLogDao.update(tl);
			SentryWrapper.logWarn(this.context, W_TAG, "inFlight updated for TimeLog");

			// prepare request
			
			if (delay > 0){  // 100ms between posts
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}
			
			HttpPost httpPost = this.getHttpPost(this.urlForClientPost(RequestType.REQ_COLLECT));
			
			this.logKeyLast5("account_key", this.enveloper.account_key);

			// put on the data
			try {
				// Multipart body: the gzip file plus gz=1 and the log's file_uuid.
				HttpEntity postBody = this.enveloper.getMultipartEnveloped(
						gzipFile, 
						new String[][] {
								{"gz", "1", "file_uuid", queued.uuid()}
						});
				httpPost.setEntity(postBody);
				SentryWrapper.logWarn(this.context, W_TAG, "post entity set. uri = " + httpPost.getURI());
			} catch (UnsupportedEncodingException uee) {
				SentryWrapper.logWarn(this.context, W_TAG,"Failed to encode TimeLog entity " + tl.id + " due to UnsupportedEncodingException; giving up", uee);
				SentryWrapper.logWarn(this.context, W_TAG, "Failed to encode TimeLog entity");
				this.giveUp(tl);
				// A read or encode failure gives up on this log and also returns from the method,
				// so the rest of the snapshot waits for the next run.
				return;
			} catch (IOException io) {
				SentryWrapper.logWarn(this.context, W_TAG, "Failed to read file for TimeLog entity " + tl.id + " due to IOException, giving up", io);
				SentryWrapper.logWarn(this.context, W_TAG, "IOException reading TimeLog entity");
				this.giveUp(tl);
				return;
			}
			
			JSONObject responseJSON;
			// Post
			try {
				ClientApiResponder responseHandler = new ClientApiResponder();
				responseJSON = this.httpsClient.execute(httpPost, responseHandler);
				
				if (responseJSON != null) {
						if (BuildConfig.DEBUG) SentryWrapper.logInfo(this.context, W_TAG, "got response: " + responseJSON.toString());
						if (responseJSON.isNull("c") == false) {
							JSONArray rcJSON = responseJSON.getJSONArray("c");
							SentryWrapper.logWarn(this.context, W_TAG, "rcode: " + rcJSON.toString());
				
							int rcode = rcJSON.getInt(0);
							// Code 0 means the server took the file: the size is read before the
							// file is deleted, and it feeds pref_log_size and the cumulative
							// upload counters.
							if (rcode == 0) { // success!
								this.updateLastLogSent();
								// set shipped
								long gzipSize = gzipFile.length();
								this.edit.putLong("pref_log_size", gzipSize);

								// Increment debug log metrics
								long logFilesShipped = this.prefs.getLong("debug_log_files_uploaded", 0);
								logFilesShipped++;
								this.edit.putLong("debug_log_files_uploaded", logFilesShipped);
								long debugLogLinesShipped = this.prefs.getLong("debug_log_lines_uploaded", 0);
								// The lines counter is written only when rawLines is set;
								// otherwise its stored value is left as it was.
								if (tl.rawLines != null){
									debugLogLinesShipped += tl.rawLines;
									this.edit.putLong("debug_log_lines_uploaded", debugLogLinesShipped);
								}
								long debugLogBytesShipped = this.prefs.getLong("debug_log_bytes_uploaded", 0);
								debugLogBytesShipped += gzipSize;
								this.edit.putLong("debug_log_bytes_uploaded", debugLogBytesShipped);								
								// apply writes the counters in the background, unlike the
								// synchronous commits used elsewhere.
								this.edit.apply();
								
								tl.shipped = new GregorianCalendar();
								tl.shipped.setTimeInMillis(System.currentTimeMillis());
								tl.gzipBytes = gzipSize;
								tl.inFlight = null;
								SentryWrapper.logWarn(this.context, W_TAG, "TimeLog " + tl.id + " marked as shipped, will try to delete logfile");
								// The shipped mark and gzipBytes are saved before the delete, so a
								// failed delete leaves a file behind but never a log that is sent
								// again.
								this.timeLogDao.update(tl);
								
								// clean up file here
								boolean deleted = gzipFile.delete();
								SentryWrapper.logWarn(this.context, W_TAG, "Shipped " + tl.toString() + " - cleanup succeeded? " + deleted);
							} else {
								// got error
								resetInFlight(tl);
								SentryWrapper.logWarn(this.context, W_TAG, "Got error on TimeLog " + tl.id);
								SentryWrapper.logWarn(this.context, W_TAG, "postCollectLog() error response: " + responseJSON.toString());
								SentryWrapper.logWarn(this.context, W_TAG, "postCollectLog() got an error, will attempt auto reactivation");
								// NOT DEAD - just automatically re-activate
								this.startAutoReactivation();
							}
						} else {
							// got something, but not JSON data I understand
							SentryWrapper.logWarn(this.context, W_TAG, "postCollectLog() unknown response on TimeLog " + tl.id + ": " + responseJSON.toString());
							SentryWrapper.logWarn(this.context, W_TAG, "postCollectLog() unknown response");
							resetInFlight(tl);
						}
					} else {
						// got no response
						SentryWrapper.logWarn(this.context, W_TAG, "Null response sending TimeLog " + tl.id + "; resetting in-flight");
						SentryWrapper.logWarn(this.context, W_TAG, "postCollectLog() - null response sending TimeLog");
						resetInFlight(tl);
					}
			} catch (JSONException je) {
				SentryWrapper.logWarn(this.context, W_TAG, "JSON exception posting " + tl.id + " due to JSONException; resetting in-flight");
				this.resetInFlight(tl);
				SentryWrapper.logWarn(this.context, W_TAG, "bad json error posting TimeLog", je);
			} catch (FileNotFoundException fnfe) {
				SentryWrapper.logWarn(this.context, W_TAG, "File not found for TimeLog " + tl.id + "; giving up");
				this.giveUp(tl);
				SentryWrapper.logWarn(this.context, W_TAG, "File not found on TimeLog", fnfe);
			} catch (IOException io) {
				SentryWrapper.logWarn(this.context, W_TAG, "could not post TimeLog " + tl.id + "; resetting in-flight");
				SentryWrapper.logWarn(this.context, W_TAG, "IOException posting TimeLog", io);
				this.resetInFlight(tl);
			}
			delay++;
		}

		// Runs whenever the snapshot was non-empty, even if every entry was skipped or failed.
		if (unprocessed.size() > 0) {
			SentryWrapper.logWarn(this.context, W_TAG, "Done sending all TimeLog entries");

			// Logs were sent, so flag the dependent data for a refresh
			this.edit.putBoolean("goalsDataPullNeeded", true);
			this.edit.putBoolean("activitiesDataPullNeeded", true);
			this.edit.putBoolean("deviceTypesDataPullNeeded", true);
			this.edit.putBoolean("webNotificationsDataPullNeeded", true);
			this.edit.commit();
			// broadcast shortly that we sent logs
			Intent local = new Intent("com.zaldevik.android.action.NOTIFY_LOG_SENT_INTENT");
			PendingIntent pendingIntent;
			// FLAG_ONE_SHOT is used, with FLAG_MUTABLE added when Versions.isAndroid31OrNewer is
			// true; cancelling first drops any alarm still pending for the same PendingIntent.
			int notificationFlags = PendingIntent.FLAG_ONE_SHOT;
			if (Versions.isAndroid31OrNewer()) notificationFlags |= PendingIntent.FLAG_MUTABLE;
			pendingIntent = PendingIntent.getBroadcast(this.context, 0, local, notificationFlags);
			AlarmManager alarm = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
			if (alarm != null) {
				alarm.cancel(pendingIntent);
				// fire once, 15 to 20 seconds from now
				alarm.setWindow(AlarmManager.RTC, System.currentTimeMillis()+15000, 5000, pendingIntent);
			}
		}
	}
	
	/**
	 * Posts the preferences as JSON, as a debug log of type android:preferences.json. The result
	 * is only logged.
	 */
	public void postConfigAsDebugLog() {
		HttpEntityEnclosingRequestBase httpPost = this.getHttpPost(this.urlForClientPost(RequestType.REQ_SEND_CONFIG_DEBUG));
		String[] requestParameters;
		try {
			requestParameters = new String[]{ // create array in place
					"format", "json",
					"debug_log_type", "android:preferences.json",
					"debug_log", this.config.prefsAsJSON().toString()
			};
			HttpEntity postBody = this.enveloper.getEnveloped(new String[][] {requestParameters});
			httpPost.setEntity(postBody);
		} catch (UnsupportedEncodingException uee) {
			SentryWrapper.logWarn(this.context, W_TAG, "Failed to encode", uee);
			return;
		}

		try {				
			// Post
			ClientApiResponder responseHandler = new ClientApiResponder();
			JSONObject response = this.httpsClient.execute(httpPost, responseHandler);

			if (response != null) {
				if (BuildConfig.DEBUG) Log.d(W_TAG, "got response: " + response.toString());
				if (response.isNull("c") == false) {
					JSONArray rcJSON = response.getJSONArray("c");
					Log.i(W_TAG, "rcode: " + rcJSON.toString());
					int rcode = rcJSON.getInt(0);
					if (rcode == 0) {
						Log.i(W_TAG, "Posted config as debug log successfully");
					} else {
						Log.w(W_TAG, "got error code fetching config: " + rcode);
						if (response.isNull("error") == false) {
							String errorMsg = response.getString("error");
							Log.w(W_TAG, "got error message fetching config: " + errorMsg);
						}
					}
				} else {
					SentryWrapper.breadcrumb(this.context, "postConfigAsDebugLog() unknown response", response.toString());
					SentryWrapper.logWarn(this.context, W_TAG, "postConfigAsDebugLog() got no response code");
				}
			}
		} catch (JSONException je) {
			SentryWrapper.logWarn(this.context, W_TAG, "error decoding config", je);
		} catch (IOException io) {
			SentryWrapper.logWarn(this.context, W_TAG, "Failed to post", io);
		}				
	}
	
	/**
	 * A failure is only logged; nothing is retried and no state changes.
	 */
	public void postHello() {
		HttpPost httpPost = this.getHttpPost(this.urlForClientPost(RequestType.REQ_HELLO));
		try {
			Log.w(W_TAG, "Posting hello");
			// Hello sends no body and ignores the response, which is read to its end so that the
			// pooled connection is released.
			EntityUtils.consume(this.httpsClient.execute(httpPost).getEntity());
		} catch (IOException io){
			Log.w(W_TAG, "Failed to post hello", io);
		}
	}
	
	/**
	 * Pulls the config from the RT server and stores it in the preferences.
	 */
	public void postPullConfig() {
		// Stores the server config through Config when the code is 0. It starts auto reactivation
		// only when the code is non-zero and an "error" message is present.
		HttpEntityEnclosingRequestBase httpPost = this.getHttpPost(this.urlForClientPost(RequestType.REQ_CONFIG));
		try {
			HttpEntity postBody = this.enveloper.getEnveloped(new String[][] {{"format", "json"}});
			httpPost.setEntity(postBody);
		} catch (UnsupportedEncodingException uee) {
			SentryWrapper.logWarn(this.context, W_TAG, "Failed to encode", uee);
			return;
		}

		JSONObject response;
		JSONObject configJSON;
		try {	
			SentryWrapper.logInfo(this.context, W_TAG, "Pulling config from RT server");
			
			ClientApiResponder responseHandler = new ClientApiResponder();
			response = this.httpsClient.execute(httpPost, responseHandler);

			if (response != null) {
				if (BuildConfig.DEBUG) Log.d(W_TAG, "got response: " + response.toString());
				if (response.isNull("c") == false) {
					JSONArray rcJSON = response.getJSONArray("c");
					Log.i(W_TAG, "rcode: " + rcJSON.toString());
					int rcode = rcJSON.getInt(0);
					if (rcode == 0) {
						configJSON = response.getJSONObject("config");
						this.config.jsonToPreferences(configJSON);
						// The GCM registration is checked right after the new preferences are
						// written, so it uses the pulled values.
						this.config.matchOrUpdateGCMRegistration();
						
						SentryWrapper.logInfo(this.context, W_TAG, "Got config from RT server");
					} else {
						Log.w(W_TAG, "got error code fetching config: " + rcode);
						if (response.isNull("error") == false) {
							String errorMsg = response.getString("error");
							Log.w(W_TAG, "got error message fetching config: " + errorMsg);
							SentryWrapper.breadcrumb(this.context, "postPullConfig() got error message. Response: ", response.toString());
							SentryWrapper.logWarn(this.context, W_TAG, "postPullConfig() error message, will attempt autoreactivation.");
							this.startAutoReactivation();
						}
					}
				} else {
					SentryWrapper.breadcrumb(this.context, "postPullConfig() unknown response", response.toString());
					SentryWrapper.logWarn(this.context, W_TAG, "postPullConfig() got unknown response code");
				}
			}
		} catch (JSONException je) {
			SentryWrapper.logWarn(this.context, W_TAG, "error decoding config", je);
		} catch (IOException io) {
			SentryWrapper.logWarn(this.context, W_TAG, "Failed to post", io);
		}
		// Reached after a success, a failed code and a caught exception alike; only an encoding
		// failure returns before it.
		this.config.handleConfigUpdatedSideEffects();
	}
	
	/**
	 * Sends the locally stored registration id, or an empty string if none is stored. The "data"
	 * the server sends back decides the topic: a non-empty value subscribes to the post-log topic,
	 * and an empty value unsubscribes.
	 */
	public void postUpdateGCMRegistration() {
		String gcmRegistrationId = this.prefs.getString("pref_local_gcm_registration_id", "");
		HttpPost httpPost = this.getHttpPost(this.urlForClientPost(RequestType.REQ_UPDATE_GCM_REGISTRATION));
		JSONObject responseJSON;
		try {
			String[] requestParameters = new String[]{"format", "json", "gcm_registration_id", gcmRegistrationId};
			HttpEntity postBody = this.enveloper.getEnveloped(new String[][]{requestParameters});
			httpPost.setEntity(postBody);
			SentryWrapper.logWarn(this.context, W_TAG, "postUpdateGCMRegistration() post params: " + this.enveloper.toString(new String[][]{requestParameters}));
		} catch (UnsupportedEncodingException uee) {
			SentryWrapper.logWarn(this.context, W_TAG, "Failed to encode", uee);
			return;
		}
		
		try {				
			// Post
			ClientApiResponder responseHandler = new ClientApiResponder();
			responseJSON = this.httpsClient.execute(httpPost, responseHandler);

			// A null reply or a reply without "c" is ignored without logging.
			if (responseJSON != null && responseJSON.isNull("c") == false) {
				JSONArray rcJSON = responseJSON.getJSONArray("c");
				Log.i(W_TAG, "rcode: " + rcJSON.toString());
				int rcode = rcJSON.getInt(0);
				if (rcode == 0) {
					String result = responseJSON.getString("data");
					if (BuildConfig.DEBUG) Log.d(W_TAG, "refelected gcm key legnth: " + result.length());
					if (result.length() > 0){
						// Subscribe to firebase posttimed topic
						CloudNotificationIntentService.subscribeToPostLogTopic(context);
					} else { 
						// Unsubscribe from firebase posttimed topic
						CloudNotificationIntentService.unsubscribeFromPostLogTopic(context);
					}
			    	
				} else {
					// got error
					Log.w(W_TAG, "got error updating gcm registration");
					if (responseJSON.isNull("error") == false) {
						String errorMsg = responseJSON.getString("error");
						Log.w(W_TAG, "got error message fetching config: " + errorMsg);
						SentryWrapper.breadcrumb(this.context, "got error message: " + errorMsg);
					}
					SentryWrapper.breadcrumb(this.context, "postUpdateGCMRegistration() unknown response", responseJSON.toString());
					SentryWrapper.logWarn(this.context, W_TAG, "postUpdateGCMRegistration() got error response");	
				}
			}
		} catch (JSONException je) {
			SentryWrapper.logWarn(this.context, W_TAG, "error decoding config", je);
		} catch (IOException io) {
			SentryWrapper.logWarn(this.context, W_TAG, "Failed to post", io);
		}
	} 
	
	/**
	 * Reloads the device identifiers into the request envelope.
	 */
	public void refreshEnvelope() {
		// Replaces deviceIds and reloads the envelope; it is called from the constructor and after
		// activation stores new keys.
		this.deviceIds = DeviceIdentifiers.forContext(this.context);
		this.enveloper.updateEnvelope(this.deviceIds);
	}
	
}
