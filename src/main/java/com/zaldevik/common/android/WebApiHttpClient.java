/*
 * Sends the app's requests to three server bases (web UI, web API and log API) over one shared
 * Apache HttpClient, and acts on the JSON replies. It does so by writing SharedPreferences,
 * scheduling or canceling repeating requests through ClientApiService, broadcasting status Intents
 * and posting notifications. Objects must come from getInstance, which fills identity, URLs and
 * flags before building the HTTP client. REQ_* integers enter through requestByBundle or
 * forTypeFlag and dispatch to one method each; these methods build a URL, wrap parameters with the
 * ParamsEnveloper and parse the reply through a ClientApiResponder. Activation state passes
 * between methods only through preference keys.
 */
package com.zaldevik.common.android;

import com.zaldevik.android.R;
import com.zaldevik.android.SentryWrapper;
import com.zaldevik.android.ActivationActivity;
import com.zaldevik.android.ShadySocketFactory;
import com.zaldevik.android.TroubleActivity;
import com.zaldevik.android.jobservices.ClientApiService;
import com.zaldevik.android.jobservices.TimeLogManager;
import com.zaldevik.android.managers.WebApiHttpClient.GzipDecompressingEntity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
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
 * Client for the web UI, web API and log API endpoints. Requests are selected
 * by the REQ_* type flags, see {@link #requestByBundle(Bundle)} and
 * {@link #forTypeFlag(int, String[])}.
 */
public class WebApiHttpClient {

	// ====================================================================================
	/**
	 * The key for the request type when sending an Intent
	 */
	public static final String BUNDLE_REQ_TYPE = "com.zaldevik.common.android.api_req_type";

	/**
	 * The key for specifying the parameters to use in the API request when
	 * sending an Intent
	 */
	public static final String BUNDLE_REQ_PARAMS = "params";

	// ====================================================================================
	/** say hi */
	public static final int REQ_HELLO = 0;

	/** post collection log */
	public static final int REQ_COLLECT = 1;

	/** ask server for new messages */
	public static final int REQ_MESSAGES = 2;

	/** fetch new config parameters */
	public static final int REQ_CONFIG = 3;

	/** pull report data from server */
	public static final int REQ_REPORT_DATA = 4;

	/** Reactivate this client using the stored account key */
	public static final int REQ_ACTIVATE_AUTO = 7;

	/**
	 * Request that the server approve this device's activation via email link.
	 * Uses the given params and the underlying identifiers
	 */
	public static final int REQ_ACTIVATE_REQUEST = 8;

	/**
	 * Check with the server to see if we are activated. No params required,
	 * uses the activation code and identifiers
	 */
	public static final int REQ_ACTIVATE_CHECK = 9;

	/**
	 * Dispatched to postCodeActivation, which posts the code stored under pref_code_activation and
	 * the email under pref_acct_email to the web UI base.
	 */
	public static final int REQ_CODE_ACTIVATION = 10;

	/**
	 * Served by getResearchMemberships as a GET built with browseUrl, so urlForClientPost has no
	 * case for it and would give an empty string.
	 */
	public static final int REQ_RESEARCH_MEMBERSHIPS = 11;

	/**
	 * Opt-out and opt-in both post to research paths on the web UI base and, on success, queue a
	 * REQ_RESEARCH_MEMBERSHIPS request to reload the stored memberships.
	 */
	public static final int REQ_RESEARCH_OPT_OUT = 12;

	public static final int REQ_RESEARCH_OPT_IN = 13;

	/**
	 * Posts the value of pref_local_gcm_registration_id to the web UI base; the server echoes it
	 * back in "data".
	 */
	public static final int REQ_UPDATE_GCM_REGISTRATION = 14;

	/**
	 * postAppUsageAsDebugLog also takes its URL from this flag, so both debug uploads reach the
	 * same debug_log path and differ only in their debug_log_type parameter.
	 */
	public static final int REQ_SEND_CONFIG_DEBUG = 15;

	/**
	 * urlForClientPost maps this flag to the alerts trigger path under the log API base, the only
	 * request besides collect that goes to that base.
	 */
	public static final int REQ_ALERTS_TRIGGER = 16;
	
	/**
	 * urlForClientPost has no case for this flag; postAppUsageAsDebugLog builds its URL from
	 * REQ_SEND_CONFIG_DEBUG instead.
	 */
	public static final int REQ_SEND_APP_USAGE_DEBUG = 17;

	/** Notification id for the app reset notice */
	public static final int APP_RESET_NOTIFICATION_ID = 17189;

	// ====================================================================================

	/** should we accept gzip'd responses? */
	public static final Boolean DO_ACCEPT_GZIP = true;

	/**
	 * Web UI bases. getUrlClientWebUI returns production for release builds; in debug builds
	 * pref_target_url_toggle modulo 4 picks production, EC2 dev, emulator dev or local dev, in
	 * that order.
	 */
	public static final String URL_WEB_PRODUCTION = "https://www.service.example:443";
	public static final String URL_WEB_EC2DEV = "https://dev.service.example:443";
	public static final String URL_WEB_EC2TEST = "https://test.service.example:443";
	public static final String URL_WEB_DEV = "https://localhost:8443";
	public static final String URL_WEB_EMULATOR_DEV = "https://10.0.2.2:8443";

	/**
	 * Web API bases, picked by getUrlClientWebAPI with the same toggle; hello, config, debug log,
	 * messages and auto activation posts use this base.
	 */
	public static final String URL_WEB_API_PRODUCTION = "https://api.service.example:443";
	public static final String URL_WEB_API_EC2DEV = "https://dev.service.example:443";
	public static final String URL_WEB_API_EC2TEST = "https://test.service.example:443";
	public static final String URL_WEB_API_DEV = "https://localhost:8443";
	public static final String URL_WEB_API_EMULATOR_DEV = "https://10.0.2.2:8443";

	/**
	 * Log API bases, picked by getUrlClientLogAPI with the same toggle; the collect and alerts
	 * trigger posts use this base.
	 */
	public static final String URL_LOG_API_PRODUCTION = "https://api.service.example:443";
	public static final String URL_LOG_API_EC2DEV = "https://dev.service.example:443";
	public static final String URL_LOG_API_EC2TEST = "https://test.service.example:443";
	public static final String URL_LOG_API_DEV = "https://localhost:8443";
	public static final String URL_LOG_API_EMULATOR_DEV = "https://10.0.2.2:8443";

	// relative paths
	public static final String URL_PATH_HELLO = "hello";
	/**
	 * Relative paths are joined to a base with one slash by urlForClientPost, or by browseUrl,
	 * which adds the slash only when the path lacks a leading one.
	 */
	public static final String URL_PATH_COLLECT = "collect";
	public static final String URL_PATH_ALERTS_TRIGGER = "api/alerts_trigger";
	public static final String URL_PATH_DEBUG_LOG = "debug_log";
	/**
	 * getReportData appends "/" and the report perspective to this path, so the server sees one
	 * path per perspective.
	 */
	public static final String URL_PATH_REPORT_DATA = "api/data";
	public static final String URL_PATH_MESSAGES = "messages";
	public static final String URL_PATH_CONFIG = "config.json";

	/**
	 * The auto activation path sits on the web API base, while the request and check paths sit on
	 * the web UI base, as urlForClientPost shows.
	 */
	public static final String URL_PATH_ACTIVATE_AUTO = "activate";
	public static final String URL_PATH_ACTIVATE_REQUEST = "device/activate/request";
	public static final String URL_PATH_ACTIVATE_CHECK = "device/activate/check";

	public static final String URL_PATH_CODE_ACTIVATION = "code_activation";

	/**
	 * The memberships path is read with a GET whose query carries the data key as rtapi_key; the
	 * opt-out and opt-in paths take enveloped POSTs.
	 */
	public static final String URL_PATH_RESEARCH_MEMBERSHIPS = "research_projects/projects_i_am_enrolled_in";
	public static final String URL_PATH_RESEARCH_OPT_OUT = "research_projects/opt_out";
	public static final String URL_PATH_RESEARCH_OPT_IN = "research_projects/opt_in";

	public static final String URL_PATH_GCM_REGISTRATION = "register_gcm";

	/**
	 * Whether to use EC2 development as the target of web calls. This should be
	 * true if you want to connect to the dev EC2 instance.
	 */
	public static final Boolean USE_EC2_DEV = false;
	/**
	 * Connection timeout in milliseconds, 20 seconds to open a connection, set in
	 * httpsClientHelper.
	 */
	public static final int CONNECT_TIMEOUT = 20000;
	public static final String TAG = "rt:WebApiHttpClient";

	/**
	 * Passed as SO_TIMEOUT, where 0 means no read timeout, so a stalled response blocks the
	 * calling thread until the connection closes.
	 */
	public static final int SOCKET_TIMEOUT = 0;
	public static final String HEADER_ACCEPT = "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,text/json";
	/**
	 * getInstance appends the package versionName, " - " and the versionCode to this prefix to
	 * build user_agent.
	 */
	public static final String HEADER_USER_AGENT = "ZaldeVik Client - Android - JSON - ";

	/**
	 * Base log send period; {@link #getLogSendPeriod(Context)} returns it
	 * multiplied by 60.
	 */
	public static final int LOG_SEND_PERIOD = 3;

	// number of times we retry activation check
	public static final int ACTIVATE_CHECK_ERROR_RETRIES = 100;
	// period to wait between checking for activation (short period)
	public static final int ACTIVATE_CHECK_PERIOD = 5;
	// number of checks after which the poll moves to a lower frequency
	public static final int ACTIVATE_CHECK_RETRY_DECAY_AFTER = 20;
	// period to wait between checking for activation after the decay
	public static final int ACTIVATE_CHECK_PERIOD_DECAYED = 300;

	/**
	 * The service the client runs in; it supplies preferences, broadcasts, notifications and the
	 * target for ClientApiService Intents. Set once in getInstance.
	 */
	private ClientApiService context;
	/**
	 * Wraps request parameters with account and device fields; refreshEnvelope copies fresh
	 * identifiers into it, and postCollectLog refuses to send while its account_key is null.
	 */
	private ParamsEnveloper enveloper;

	/**
	 * One client serves every request; it is built last in getInstance, and its
	 * ThreadSafeClientConnManager lets several threads share it.
	 */
	private HttpClient httpsClient;

	/**
	 * Replaced on every refreshEnvelope; getInstance reads its emulator flag to set isLocalDev.
	 */
	private DeviceIdentifiers deviceIds;
	private boolean debug_build;
	/**
	 * When true, httpsClientHelper registers ShadySocketFactory for https in place of the library
	 * SSLSocketFactory; getInstance sets it from debug_build alone.
	 */
	private boolean breaktrust;
	/**
	 * Sent as the User-Agent header by getHttpPost and getHttpGet.
	 */
	public String user_agent;
	/**
	 * True only when the package name exactly equals the research package; it picks the mode word
	 * in client_version_runtime.
	 */
	private boolean panoply_mode = false;
	// running on an emulator, talking to a local dev server
	private boolean isLocalDev;
	/**
	 * Captured once in getInstance, so a later change to pref_target_url_toggle leaves an existing
	 * client's posts on the old base, while browseUrl reads the preference on every call.
	 */
	public String urlClientWebUI;
	public String urlClientWebAPI;
	public String urlClientLogAPI;
	/**
	 * Matches by suffix, so both plain and gzipped logs left in the files directory are queued
	 * again by postCollectLog.
	 */
	private FilenameFilter backloggedFileFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String file) {
			return file.endsWith(".log") || file.endsWith(".gzlog");
		}
	};

	// ====================================================================================
	public static String browseUrl(final Context context, final String urlPath) {
		// Same as the three-argument form with no query string.
		return browseUrl(context, urlPath, null);
	}

	/**
	 * Construct a URL that uses the proper host based on the build (ex:
	 * released vs. debug) that a client app is compiled against.
	 * 
	 * @param urlPath
	 *            path portion of the URL such as "/hello.json" or "hello.json"
	 * @param urlParams
	 *            Optional URL parameters, in these forms: {param1, value1} or
	 *            {param1, value1, param2, value2, param3, value3}. You can
	 *            specify as many params as you care to.
	 * @return the full URL
	 */
	public static String browseUrl(final Context context, final String urlPath, final String[] urlParams) {

		// The URL is the web UI base, then the path, then an optional query; e.g. path
		// "hello.json" with params {"q", "a b"} yields base + "/hello.json?q=a+b".
		final StringBuffer urlStringBuf = new StringBuffer();

		urlStringBuf.append(getUrlClientWebUI(context));

		// add path to URL.
		if (urlPath.charAt(0) != '/') {
			// The slash is added only when missing, so "/x" and "x" give the same URL; the path
			// must not be empty, since charAt(0) is read first.
			urlStringBuf.append('/');
		}
		urlStringBuf.append(urlPath);

		// add URL params
		int numParams = (urlParams != null ? urlParams.length : 0);
		// Params are read as name/value pairs, so the array must have an even length; null or
		// empty adds no "?".
		if (numParams > 0) {
			try {
				urlStringBuf.append("?");
				// i steps by two, with the name at i and the value at i + 1; "&" goes before every
				// pair except the first.
				for (int i = 0; i < numParams; i += 2) {
					if (i > 0) {
						urlStringBuf.append("&");
					}
					// Names and values are form-encoded, so a space becomes "+" and an "&" or "="
					// inside a value is escaped and cannot split the query.
					String theParam = URLEncoder.encode(urlParams[i], "UTF-8");
					urlStringBuf.append(theParam).append("=");
					String theValue = URLEncoder.encode(urlParams[i + 1], "UTF-8");
					urlStringBuf.append(theValue);
				}
			} catch (UnsupportedEncodingException e) {
				// If encoding fails, the URL is still returned with whatever was appended before
				// the failure.
				SentryWrapper.logError(context, TAG, "could not encode!", e);
			}
		}

		return urlStringBuf.toString();
	}

	// ====================================================================================

	public static String getUrlClientWebUI(final Context context) {
		// first, figure out if this is a debug build, and what server to use for
		// development
		final ApplicationInfo info = context.getApplicationInfo();
		// FLAG_DEBUGGABLE marks debuggable builds; release builds skip the preference and always
		// get production.
		final int mode = info.flags & ApplicationInfo.FLAG_DEBUGGABLE;
		final boolean debug_build = (mode != 0);
		String urlWebBase = URL_WEB_PRODUCTION;

		// if there is a valid override pref, it wins
		if (debug_build) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// The modulo keeps a growing counter in range, e.g. 5 % 4 = 1 picks EC2 dev; a
			// negative stored value such as -1 gives -1, which falls to default and production.
			switch (prefs.getInt("pref_target_url_toggle", 0) % 4) {
				case 0:
					urlWebBase = URL_WEB_PRODUCTION;
					break;
				case 1:
					urlWebBase = URL_WEB_EC2DEV;
					break;
				case 2:
					urlWebBase = URL_WEB_EMULATOR_DEV;
					break;
				case 3:
					urlWebBase = URL_WEB_DEV;
					break;
				default:
					urlWebBase = URL_WEB_PRODUCTION;
					break;
			}
		}
		return urlWebBase;
	}

	// ====================================================================================

	public static String getUrlClientWebAPI(final Context context) {
		// first, figure out if this is a debug build, and what server to use for
		// development
		final ApplicationInfo info = context.getApplicationInfo();
		// Same rules and the same preference as getUrlClientWebUI, so the web UI, web API and log
		// API bases always switch together.
		final int mode = info.flags & ApplicationInfo.FLAG_DEBUGGABLE;
		final boolean debug_build = (mode != 0);
		String urlWebBase = URL_WEB_API_PRODUCTION;

		// if there is a valid override pref, it wins
		if (debug_build) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			switch (prefs.getInt("pref_target_url_toggle", 0) % 4) {
				case 0:
					urlWebBase = URL_WEB_API_PRODUCTION;
				break;
				case 1:
					urlWebBase = URL_WEB_API_EC2DEV;
				break;
				case 2:
					urlWebBase = URL_WEB_API_EMULATOR_DEV;
				break;
				case 3:
					urlWebBase = URL_WEB_API_DEV;
				break;
				default:
					urlWebBase = URL_WEB_API_PRODUCTION;
				break;
			}
		}
		return urlWebBase;
	}

	// ====================================================================================

	public static String getUrlClientLogAPI(final Context context) {
		// first, figure out if this is a debug build, and what server to use for
		// development
		final ApplicationInfo info = context.getApplicationInfo();
		// Same rules as the other two getters; the collect upload follows the same toggle as every
		// other request.
		final int mode = info.flags & ApplicationInfo.FLAG_DEBUGGABLE;
		final boolean debug_build = (mode != 0);
		String urlWebBase = URL_LOG_API_PRODUCTION;

		// if there is a valid override pref, it wins
		if (debug_build) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			switch (prefs.getInt("pref_target_url_toggle", 0) % 4) {
				case 0:
					urlWebBase = URL_LOG_API_PRODUCTION;
				break;
				case 1:
					urlWebBase = URL_LOG_API_EC2DEV;
				break;
				case 2:
					urlWebBase = URL_LOG_API_EMULATOR_DEV;
				break;
				case 3:
					urlWebBase = URL_LOG_API_DEV;
				break;
				default:
					urlWebBase = URL_LOG_API_PRODUCTION;
				break;
			}
		}
		return urlWebBase;
	}

	// ====================================================================================

	public static int getLogSendPeriod(Context c) {
		// Fixed at 3 × 60 = 180 whatever the context; getNextLogSendTime adds half of it, 90
		// seconds, to the last attempt.
		return (LOG_SEND_PERIOD * 60);
	}

	/**
	 * Create a new client, initializing the user agent string, the envelope,
	 * the target URLs and the underlying HttpClient.
	 * 
	 * @param context
	 *            the service the client runs in
	 * @return the new client
	 */
	public static WebApiHttpClient getInstance(final ClientApiService context) {

		// Fields are filled in a required order: package info and mode, user agent, envelope,
		// device identifiers, base URLs, trust and logging flags, and last the HTTP client, which
		// reads breaktrust.
		final WebApiHttpClient client = new WebApiHttpClient();
		// the research package runs in panoply mode
		PackageInfo pinfo = null;
		try {
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {
			pinfo = null;
		}
		// Only the exact research package name turns panoply mode on; every other package,
		// including debug variants, gets the standard mode.
		if ("com.zaldevik.research.android".equals(pinfo.packageName)) {
			client.panoply_mode = true;
		} else {
			client.panoply_mode = false;
		}

		// The header is the prefix, versionName, " - " and versionCode, so the server can tell
		// builds apart per request.
		client.user_agent = HEADER_USER_AGENT + pinfo.versionName + " - " + pinfo.versionCode;

		final int mode = context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE;
		final boolean debug_build = (mode != 0);
		client.debug_build = debug_build;
		client.context = context;
		client.enveloper = new ParamsEnveloper();

		// initialize the client_version_runtime
		final StringBuilder cvr = new StringBuilder("android ");
		// client_version_runtime is "android ", the mode word with a trailing space, the package
		// name, a space and versionName.
		cvr.append((client.panoply_mode ? "panoply " : "zaldevik "));
		cvr.append(pinfo.packageName);
		cvr.append(" ");
		cvr.append(pinfo.versionName);
		client.enveloper.client_version_runtime = cvr.toString();

		// Must come before the next line: deviceIds stays null until refreshEnvelope sets it.
		client.refreshEnvelope(); // initialize device identifiers
		client.isLocalDev = client.deviceIds.emulator;

		client.urlClientWebUI = getUrlClientWebUI(context);
		client.urlClientWebAPI = getUrlClientWebAPI(context);
		client.urlClientLogAPI = getUrlClientLogAPI(context);

		// trust everyone for development in debug builds, and turn on
		// verbose http logging on an emulator or in debug builds
		if (client.isLocalDev || debug_build) {
			client.breaktrust = debug_build;

			// These are process-wide System properties, so the verbose logging applies to every
			// Apache HttpClient in the process, not just this one.
			System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
			System.setProperty("org.apache.commons.logging.simplelog.showdatetime", "true");
			System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http", "debug");
			System.setProperty("org.apache.commons.logging.simplelog.log.org.apache.http.headers", "debug");
			Logger.getLogger("org.apache.http.headers").setLevel(Level.FINEST);
		} else {
			client.breaktrust = false;
		}

		// Built only after breaktrust is final, since httpsClientHelper reads it to choose the
		// https socket factory.
		client.httpsClient = client.httpsClientHelper();
		return client;
	}

	/**
	 * In SP, centralizing this call simplifies code all over and reduces chance
	 * for error
	 */
	public SharedPreferences getPrefs() {
		// Default preferences of the service context; every preference key this class reads or
		// writes goes through here.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Reload the device identifiers and update the envelope with them.
	 */
	public void refreshEnvelope() {
		// Reloads identifiers and copies them into the envelope; completeActivationHelper calls it
		// after storing new keys so later posts carry them.
		this.deviceIds = DeviceIdentifiers.forContext(context);
		this.enveloper.updateEnvelope(deviceIds);
	}

	/**
	 * Construct a <code>HttpPost</code> object that contains the appropriate
	 * user agent and target URL.
	 */
	public HttpPost getHttpPost(final String url) {
		// Only User-Agent is set here; Accept-Encoding is added later by the request interceptor
		// in httpsClientHelper.
		final HttpPost request = new HttpPost(url);
		request.setHeader("User-Agent", user_agent);
		return request;
	}

	/**
	 * Construct a <code>HttpGet</code> object that contains the appropriate
	 * user agent and target URL.
	 * 
	 * @return object
	 */
	public HttpGet getHttpGet(final String url) {
		// Used for the GET endpoints, whose full URL with query comes from browseUrl.
		final HttpGet request = new HttpGet(url);
		request.setHeader("User-Agent", user_agent);
		return request;
	}

	/**
	 * Initializes and returns a new HttpClient instance with specific global
	 * parameters like timeouts and protocol version. If you use the returned
	 * instance to request URLs on any host, you should make sure that host has
	 * a legit SSL certificate.
	 */
	private HttpClient httpsClientHelper() {
		// HTTP/1.1 with ISO-8859-1 as content charset and Expect: 100-continue, so a POST waits
		// for the server's interim reply before sending its body.
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
		HttpProtocolParams.setUseExpectContinue(params, true);

		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		// SO_TIMEOUT of 0 puts no limit on waiting for response data, unlike the 20-second connect
		// limit above.
		params.setIntParameter(HttpConnectionParams.SO_TIMEOUT, SOCKET_TIMEOUT);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// Plain http uses port 80; https uses port 443 with the socket factory chosen by
		// breaktrust.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		if (breaktrust) {
			Log.w(TAG, "The app's own TLS socket factory is in use");
			schemeRegistry.register(new Scheme("https", new ShadySocketFactory(), 443));
		} else {
			// trust only if cert installed
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		}

		// Pooled, thread-safe connections; a connection returns to the pool only once its response
		// is consumed, which postHello does itself and execute with a ResponseHandler does after
		// the handler returns.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

		DefaultHttpClient dhc = new DefaultHttpClient(cm, params);

		// DO_ACCEPT_GZIP is a constant true, so both interceptors are always installed.
		if (DO_ACCEPT_GZIP) {

			// Adds request gzip capability to the HttpClient.
			dhc.addRequestInterceptor(new HttpRequestInterceptor() {
				public void process(final HttpRequest request, final HttpContext context) {
					// An Accept-Encoding header already set on the request is left as it is.
					if (!request.containsHeader("Accept-Encoding")) {
						request.addHeader("Accept-Encoding", "gzip");
					}
				}
			});

			// Adds response gzip capability to the HttpClient.
			dhc.addResponseInterceptor(new HttpResponseInterceptor() {
				public void process(final HttpResponse response, final HttpContext context) {
					final HttpEntity entity = response.getEntity();
					// Only a gzip codec in Content-Encoding triggers wrapping, and the return
					// stops after the first match, so the entity is wrapped at most once; other or
					// missing encodings pass through.
					final Header ceheader = entity.getContentEncoding();
					if (ceheader != null) {
						final HeaderElement[] codecs = ceheader.getElements();
						for (final HeaderElement codec : codecs) {
							if (codec.getName().equalsIgnoreCase("gzip")) {
								response.setEntity(new GzipDecompressingEntity(response.getEntity()));
								return;
							}
						}
					}
				}
			});
		}

		return dhc;
	}

	/**
	 * Process a request packaged in a <code>Bundle</code>, assuming the
	 * namespace for the request type value is {@link #BUNDLE_REQ_TYPE} and for
	 * the parameters is {@link #BUNDLE_REQ_PARAMS}.
	 */
	public void requestByBundle(final Bundle p) {
		// A Bundle without the type key gives 0 from getInt, which is REQ_HELLO; a missing params
		// key gives null, which only the activation request and research opt methods read.
		final int reqType = p.getInt(BUNDLE_REQ_TYPE);
		final String[] params = p.getStringArray(BUNDLE_REQ_PARAMS);
		forTypeFlag(reqType, params);
	}

	/**
	 * Process request for an integer-keyed type as assigned in
	 * WebApiHttpClient.REQ_*; unknown types are ignored.
	 * 
	 * Example: WebApiHttpClient.REQ_CODE_ACTIVATION
	 */
	public void forTypeFlag(final int reqType, final String[] params) {
		// Each case runs its request synchronously on the calling thread, so this must not be
		// called on the main thread, where Android rejects network I/O.
		switch (reqType) {
		case REQ_HELLO:
			postHello();
			break;
		case REQ_COLLECT:
			postCollectLog();
			break;
		case REQ_REPORT_DATA:
			getReportData();
			break;
		case REQ_CONFIG:
			postPullConfig();
			break;
		case REQ_ACTIVATE_REQUEST:
			postActivateRequest(params);
			break;
		case REQ_ACTIVATE_CHECK:
			postActivateCheck();
			break;
		case REQ_ACTIVATE_AUTO:
			postActivateAuto();
			break;
		case REQ_RESEARCH_MEMBERSHIPS:
			getResearchMemberships();
			break;
		case REQ_RESEARCH_OPT_OUT:
			postResearchOptOut(params);
			break;
		case REQ_RESEARCH_OPT_IN:
			postResearchOptIn(params);
			break;
		case REQ_CODE_ACTIVATION:
			postCodeActivation();
			break;
		case REQ_UPDATE_GCM_REGISTRATION:
			postUpdateGCMRegistration();
			break;
		case REQ_SEND_CONFIG_DEBUG:
			postConfigAsDebugLog();
			break;
		case REQ_SEND_APP_USAGE_DEBUG:
			postAppUsageAsDebugLog();
			break;
		default:
			break;
		}
	}

	// -- client requests ----------------------------------------------------

	/**
	 * HELLO - This (more or less) noop can be used for testing and setup/change
	 * verification. It grabs no data from the server.
	 * 
	 */
	protected void postHello() {
		// Posts to the web API base plus "/hello" with no body; failures are only logged.
		final HttpPost post = getHttpPost(urlForClientPost(REQ_HELLO));
		try {
			Log.w(TAG, "Posting hello");
			// The response is read to its end so that the pooled connection is released.
			EntityUtils.consume(httpsClient.execute(post).getEntity());
		} catch (IOException e) {
			Log.w(TAG, "Failed to post hello", e);
		}
	}

	/**
	 * ACTIVATE AUTO - account key recovery If it has a stored account key it
	 * can use it to perform an activation and ensure the key is still valid. It
	 * is also used after getting an error on trying to post the log.
	 */
	protected void postActivateAuto() {
		// With no stored key there is nothing to check against, so the device is reset at once and
		// no request is made.
		final String regKey = getPrefs().getString("pref_acct_key", null);
		// abort if no key is held in prefs already!
		if (regKey == null) {
			Log.e(TAG, "Fatal: cannot reactivate without a stored key");

			notifyAppReset(); // notify user
			HelpActivity.deregisterDevice(context);
			SentryWrapper.logError(this.context, TAG, "postActivateAuto() was called with null account_key, deactivating device");
		} else {
			final HttpPost post = this.getHttpPost(this.urlForClientPost(REQ_ACTIVATE_AUTO));
			try {
				// Body is the format=json pair plus the device activation params; the same data is
				// rendered a second time as a string only for the warning log.
				post.setEntity(this.enveloper.getEnveloped(new String[]{ "format", "json" }, deviceIds.paramsForActivate()));
				String paramsJson = enveloper.toString(new String[]{ "format", "json" }, deviceIds.paramsForActivate());
				SentryWrapper.logWarn(this.context, TAG, "postActivateAuto() post params: " + paramsJson);
			} catch (final UnsupportedEncodingException e) {
				SentryWrapper.logError(this.context, TAG, "Failed to encode", e);
				return;
			}

			try {
				final ResponseHandler handler = new ClientApiResponder();
				// ClientApiResponder turns the reply into a JSONObject, which is cast here.
				final JSONObject response = (JSONObject) this.httpsClient.execute(post, handler);

				// A reply without a "c" array changes nothing; the method still records the
				// capture event at its end.
				if (!response.isNull("c")) {
					final JSONArray codes = response.getJSONArray("c");
					Log.i(TAG, "rcode: " + codes.toString());

					// check success code. 0 = success, anything else is bad
					final int rcode = codes.getInt(0);
					// Only the first code in "c" counts; 0 is success, any other value resets the
					// device.
					if (rcode == 0) {
						Log.i(TAG, "success reactivating");
						final String returnedKey = response.getString("account_key");
						if (returnedKey == null) {
							notifyAppReset(); // notify user
							HelpActivity.deregisterDevice(context);
							SentryWrapper.logError(this.context, TAG, "postActivateAuto() failed to get a key - deregistering device");
						} else if (returnedKey.equals(regKey)) {
							// the keys are a match so keep on going
							ClientApiService.cancelRepeatingRequest(this.context, REQ_ACTIVATE_AUTO);
							SentryWrapper.logWarn(this.context, TAG, "keys match and auto activate is complete, restarting log");
							logKeyLast5("account_key", returnedKey);
							// restart log sending through the service
							Intent startLogSending = new Intent("com.zaldevik.common.android.action.START_LOG_SENDING", null, context, ClientApiService.class);
							this.context.startService(startLogSending);

						} else {
							// the keys do not match, so we should shut it all
							// down
							notifyAppReset(); // notify user
							HelpActivity.deregisterDevice(context);
							SentryWrapper.logError(this.context, TAG, "postActivateAuto() keys do not match, deactivating device");
						}
					} else {
						// return code tells us that device is not activated,
						// so we should clear out
						// the inspection and keys, effectively setting this
						// instance back to a fresh one
						notifyAppReset(); // notify user
						// A nonzero code means the server no longer knows this device, so the user
						// is notified and the device deregistered.
						HelpActivity.deregisterDevice(context);

						SentryWrapper.breadcrumb(this.context, "postActivateAuto() unknown response", response.toString());
						SentryWrapper.logError(this.context, TAG, "postActivateAuto() fatal error reactivating");
					}
				}
			} catch (final JSONException e) {
				SentryWrapper.logError(this.context, TAG, "Error decoding config", e);
			}

			catch (final IOException e) {
				SentryWrapper.logWarn(this.context, TAG, "Failed to post", e);
			}
			// Reached after success and after any caught network or JSON failure; only the
			// encoding failure returns before it.
			SentryWrapper.capture(this.context, "rt:" + WebApiHttpClient.class.getSimpleName() + ".postActivateAuto() finished", false);
		}
	}

	/**
	 * ACTIVATE REQUEST - request that user approve the activation via email
	 * click-through
	 * 
	 * If successful, this starts up the activation check repeating intent
	 * execution. This "registers" an activation request and sets up to check
	 * and complete the process.
	 * 
	 * 1.) poll using post with code provided 2.) click thru/change at user
	 * side 3.) on successful post to regular checks, get back regkey info from
	 * server.
	 */
	protected void postActivateRequest(final String[] params) {

		// Posts to the web UI activation request path; the caller's params are merged with the
		// device activation params.
		final HttpPost post = this.getHttpPost(this.urlForClientPost(REQ_ACTIVATE_REQUEST));

		try {
			post.setEntity(enveloper.getEnveloped(params, deviceIds.paramsForActivate()));
			String paramsJson = enveloper.toString(params, deviceIds.paramsForActivate());
			SentryWrapper.logWarn(this.context, TAG, "postActivateRequest() post params: " + paramsJson);
		} catch (final UnsupportedEncodingException e) {
			SentryWrapper.logError(this.context, TAG, "Failed to encode", e);
			return;
		}

		try {
			final ResponseHandler handler = new ClientApiResponder();
			final JSONObject response = (JSONObject) this.httpsClient.execute(post, handler);

			// Branches are tested in the order null, error, activate_inline, code, so a reply
			// carrying both an error and a code is handled as an error.
			if (response == null) {
				broadcastActivationStatus("server:error", "no response");

			} else if (!response.isNull("error")) {
				final String error = response.getString("error");
				Log.w(TAG, "activation error: " + error);
				String message = null;
				if (!response.isNull("message")) {
					message = response.getString("message");
				}
				broadcastActivationStatus(error, message);
				SentryWrapper.breadcrumb(this.context, TAG, "postActivateRequest() response: " + response.toString());

			} else if (!response.isNull("activate_inline")) {
				// if sucesss..
				completeActivationHelper(response);

				// After completeActivationHelper stores the keys, log sending restarts and
				// HomeActivity opens; FLAG_ACTIVITY_NEW_TASK is needed because the context is a
				// service, not an activity.
				Intent startLogSending = new Intent("com.zaldevik.common.android.action.START_LOG_SENDING", null, context,
						ClientApiService.class);
				this.context.startService(startLogSending);

				Intent homeIntent = new Intent(this.context, HomeActivity.class);
				context.startActivity(homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} else if (!response.isNull("code")) {

				// Stored as pref_act_code; postActivateCheck sends it back as activation_code on
				// every poll.
				final String code = response.getString("code");
				final Editor edit = getPrefs().edit();
				edit.putString("pref_act_code", code);

				boolean isNewUser = false;
				if (!response.isNull("new_user")) {
					// new_user is read as a string and parsed, so only "true", in any letter case,
					// marks a new user.
					isNewUser = Boolean.parseBoolean(response.getString("new_user"));
					edit.putBoolean("pref_act_new_user", isNewUser);
				}

				boolean hasUrlForExistingUser = false;
				if (!response.isNull("url")) {
					hasUrlForExistingUser = true;
					String url = response.getString("url");
					edit.putString("pref_act_url", url);

				}
				// commit writes synchronously, so the code is stored before the check poll is
				// scheduled and can run.
				edit.commit();

				Log.i(TAG, "scheduling checker for activation approved");

				// send an intent off to be notified during activation
				if (isNewUser) {
					// A new user gets the new-user Intent; an existing user gets the browser
					// Intent only when the server sent a url; otherwise neither is started.
					Intent newUserIntent = new Intent("com.zaldevik.common.android.action.NOTIFY_ACTIVATION_NEW_USER_INTENT", null, context,
							ClientApiService.class);
					this.context.startService(newUserIntent);
				} else {
					if (hasUrlForExistingUser) {
						Intent existingUserIntent = new Intent("com.zaldevik.common.android.action.NOTIFY_ACTIVATION_BROWSER_INTENT", null,
								context, ClientApiService.class);
						this.context.startService(existingUserIntent);
					}
				}

				// send alarm to send regular poll to the check activation
				// url,
				ClientApiService.scheduleRepeatingRequest(this.context, REQ_ACTIVATE_CHECK, ACTIVATE_CHECK_PERIOD);
				// UI receivers see "activation:pending" while the check poll runs.
				broadcastActivationStatus("activation:pending");

			} else {
				Log.w(TAG, "I have no idea what happened!");
				SentryWrapper.breadcrumb(this.context, "postActivateRequest() unknown response", response.toString());
				SentryWrapper.logError(this.context, TAG, "postActivateRequest() got an unknown response");
			}

		} catch (final JSONException e) {
			SentryWrapper.logError(this.context, TAG, "JSON parse error in response", e);
			// Parse and network failures send the retry action string as the status with a generic
			// message, so the UI can offer to try again.
			broadcastActivationStatus("com.zaldevik.common.android.action.NOTIFY_ACTIVATION_RETRY",
					context.getString(R.string.error_unknown));

		} catch (IOException e) {
			SentryWrapper.logWarn(this.context, TAG, "Failed to post", e);
			broadcastActivationStatus("com.zaldevik.common.android.action.NOTIFY_ACTIVATION_RETRY",
					context.getString(R.string.error_unknown));

		}

		// Recorded on every path that gets past building the request body.
		SentryWrapper.capture(this.context, "rt:" + WebApiHttpClient.class.getSimpleName() + ".postActivateRequest() finished", false);
	}

	/**
	 * ACTIVATE CHECK - checks to see if it is activated yet if they are the
	 * device is activated we can perform the REQ_ACTIVATE form. Do this on a
	 * repeat loop basis to check to see if it's ready to handle the request.
	 * The repeating check is canceled once the remaining tries run out.
	 * 
	 */
	protected void postActivateCheck() {

		// how many tries are left, for backoff strategy
		int numTries = decrementActivationTries();

		// pref_act_count starts at 100, so the n-th call returns 100 − n. At 80, the 20th check,
		// the poll is moved from period 5 to period 300; at 0, the 100th, it is canceled. In both
		// cases this call still posts.
		if (numTries <= 0) {
			ClientApiService.cancelRepeatingRequest(this.context, REQ_ACTIVATE_CHECK);
		} else if (numTries == 80) { // after the first 20 checks, poll less often
			ClientApiService.cancelRepeatingRequest(this.context, REQ_ACTIVATE_CHECK);
			ClientApiService.scheduleRepeatingRequest(this.context, REQ_ACTIVATE_CHECK, ACTIVATE_CHECK_PERIOD_DECAYED);
		}

		// for posts in activation check we use the code ID to then get our keys
		final HttpPost post = this.getHttpPost(this.urlForClientPost(REQ_ACTIVATE_CHECK));
		final SharedPreferences pref = getPrefs();
		// Reads the code saved by postActivateRequest; if none is stored the posted value is null.
		final String act_code = pref.getString("pref_act_code", null);
		String[] params = { "activation_code", act_code };
		try {
			post.setEntity(enveloper.getEnveloped(params, deviceIds.paramsForActivate()));
			String paramsJson = enveloper.toString(params, deviceIds.paramsForActivate());
			SentryWrapper.logWarn(this.context, TAG, "postActivateCheck() post params: " + paramsJson);
		} catch (final UnsupportedEncodingException e) {
			SentryWrapper.logError(this.context, TAG, "Failed to encode", e);
			return;
		}

		try {
			final ResponseHandler handler = new ClientApiResponder();
			final JSONObject response = (JSONObject) this.httpsClient.execute(post, handler);

			try {

				if (response == null) {
					SentryWrapper.logError(this.context, TAG, "postActivateCheck() Error: null response");

				} else if (!response.isNull("error")) {

					// handle fatal response to this thing.
					final String error = response.getString("error");

					// Every error cancels the poll; a missing code only changes the log text.
					if (error.equals("activation_code:not_found")) {
						Log.w(TAG, "Activation code not found, canceling poll");

					} else {
						Log.w(TAG, "Unknown activation error, canceling poll: " + error);
					}
					ClientApiService.cancelRepeatingRequest(this.context, REQ_ACTIVATE_CHECK);
					SentryWrapper.logError(this.context, TAG, "postActivateCheck() activation error. Response: " + response.toString());

				} else if (!response.isNull("status")) {
					final String status = response.getString("status");
					// "pending" leaves the poll running; "approved" finishes activation, and
					// completeActivationHelper cancels the poll; any other status changes nothing
					// and the poll continues.
					if (status.equals("pending")) {
						// if the error is that it's still pending, all we care
						// about is that it's waiting
						// and that it should be checked again in a few secs.
						Log.i(TAG, "still waiting for approval check");

					} else if (status.equals("approved")) {
						// if we're at this point, then the aprovance was
						// accepted and so
						// we should handle this
						// step just like a successful REQ_ACTIVATE

						completeActivationHelper(response);

						// Same follow-up as the inline case in postActivateRequest: restart log
						// sending, then open HomeActivity in a new task.
						Intent startLogSending = new Intent("com.zaldevik.common.android.action.START_LOG_SENDING", null, context,
								ClientApiService.class);
						this.context.startService(startLogSending);

						Intent homeIntent = new Intent(this.context, HomeActivity.class);
						context.startActivity(homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}

				} else {
					SentryWrapper.breadcrumb(this.context, "postActivateCheck() unknown response", response.toString());
					SentryWrapper.logError(this.context, TAG, "postActivateCheck() no status returned from server");
				}

			} catch (JSONException e) {
				SentryWrapper.logError(this.context, TAG, "bad error in activate", e);
			}

		} catch (IOException e) {
			SentryWrapper.logWarn(this.context, TAG, "Failed to post", e);
		}

		SentryWrapper.capture(this.context, "rt:" + WebApiHttpClient.class.getSimpleName() + ".postActivateCheck() finished", false);

	}

	/**
	 * CODE ACTIVATION - send a code and email via the webUI and complete the
	 * activation.
	 */
	protected void postCodeActivation() {
		// Posts to the web UI code_activation path with the activation code and email from
		// preferences plus device activation params.
		final HttpPost post = this.getHttpPost(this.urlForClientPost(REQ_CODE_ACTIVATION));

		final SharedPreferences pref = getPrefs();
		final String code = pref.getString("pref_code_activation", null);
		final String email = pref.getString("pref_acct_email", null);
		String[] params = { "activation_code", code, "email", email };
		try {
			post.setEntity(enveloper.getEnveloped(params, deviceIds.paramsForActivate()));
			String paramsJson = enveloper.toString(params, deviceIds.paramsForActivate());
			SentryWrapper.logWarn(this.context, TAG, "postCodeActivation() post params: " + paramsJson);
		} catch (final UnsupportedEncodingException e) {
			SentryWrapper.logError(this.context, TAG, "Failed to encode", e);
			return;
		}

		try {
			final ResponseHandler handler = new ClientApiResponder();
			final JSONObject response = (JSONObject) this.httpsClient.execute(post, handler);

			try {
				if (response == null) {
					SentryWrapper.logError(this.context, TAG, "postCodeActivation() got null response");
				} else if (!response.isNull("error")) {

					// handle error response to this thing.
					String error = response.getString("error");
					Log.w(TAG, "activation error: " + error);

					// error has diff. meanings for sub-sets here
					String message = null;
					// Known errors map to string resources. An expired code is also removed from
					// preferences so it is not sent again; a missing code becomes the retry
					// status; other errors use the server message, which may be null.
					if ("user:taken".equals(error)) {
						message = context.getString(R.string.error_user_taken);
					} else if ("research:closed".equals(error)) {
						message = context.getString(R.string.error_research_closed);
					} else if ("research:email_not_permitted".equals(error)) {
						message = context.getString(R.string.error_research_email_not_permitted);
					} else if ("user_machine:conflict".equals(error)) {
						message = context.getString(R.string.error_identity_conflict);
					} else if ("activation_code:expired_or_inactive".equals(error)) {
						message = context.getString(R.string.error_code_expired);
						// apply writes asynchronously, unlike the commit calls elsewhere in this
						// class.
						getPrefs().edit().remove("pref_code_activation").apply();

					} else if ("activation_code:not_found".equals(error)) {
						error = "com.zaldevik.common.android.action.NOTIFY_ACTIVATION_RETRY";
						message = context.getString(R.string.error_code_not_found);

					} else if (!response.isNull("message")) {
						// if not specified above, probably a server error or a
						// new error
						// that is unhandled explicitly by the app developer.
						message = response.getString("message");
					}
					// The breadcrumb records the final status, so a missing code shows as the
					// retry action string.
					SentryWrapper.breadcrumb(this.context, "activation error: " + error + "; info: " + message);

					broadcastActivationStatus(error, message);

				} else if (!response.isNull("account_key")) {
					// if sucesss..
					completeActivationHelper(response);

					// A reply with account_key and no error is treated as success;
					// completeActivationHelper needs data_key too and throws JSONException if it
					// is absent.
					Intent startLogSending = new Intent("com.zaldevik.common.android.action.START_LOG_SENDING", null, context,
							ClientApiService.class);
					this.context.startService(startLogSending);

					Intent homeIntent = new Intent(this.context, HomeActivity.class);
					context.startActivity(homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

				} else {
					SentryWrapper.breadcrumb(this.context, "postCodeActivation() unknown response", response.toString());
					SentryWrapper.logError(this.context, TAG, "postCodeActivation() unknown error in activation");
					broadcastActivationStatus("com.zaldevik.common.android.action.NOTIFY_ACTIVATION_RETRY",
							context.getString(R.string.error_unknown));
				}

			} catch (JSONException e) {
				SentryWrapper.logError(this.context, TAG, "JSON parse error in response", e);
				broadcastActivationStatus("com.zaldevik.common.android.action.NOTIFY_ACTIVATION_RETRY",
						context.getString(R.string.error_unknown));
			}

		} catch (IOException e) {
			SentryWrapper.logWarn(this.context, TAG, "Failed to post", e);
			broadcastActivationStatus("com.zaldevik.common.android.action.NOTIFY_ACTIVATION_RETRY",
					context.getString(R.string.error_unknown));
		}

		// The capture label names postActivation, not postCodeActivation, so searches in the logs
		// must use that text.
		SentryWrapper.capture(this.context, "rt:" + WebApiHttpClient.class.getSimpleName() + ".postActivation() finished", false);
	}

	/**
	 * COLLECTIONLOG - post collect with log file
	 * 
	 * This will only go out to the server if:
	 *
	 * 1. enough time has passed since the last send attempt
	 * 2. the device is currently connected to a suitable network
	 * 3. logging is not paused
	 * 
	 */
	protected void postCollectLog() {

		// A send passes four gates in order: account key present, next send time reached, network
		// acceptable, logging not paused. A missing key also cancels the repeating collect
		// request.
		Log.w(TAG, "Request to send log");
		if (enveloper.account_key == null) {
			Log.w(TAG, "zomg? null account key? fail!");
			ClientApiService.cancelRepeatingRequest(this.context, REQ_COLLECT);
			SentryWrapper.logWarn(context, TAG, "null account key, failed to send log");
		} else {

			final Calendar nextRequest = getNextLogSendTime();
			// null means no attempt has been recorded, so sending goes ahead; otherwise the
			// current time must be after the last attempt plus 90 seconds.
			if (nextRequest == null || GregorianCalendar.getInstance().after(nextRequest)) {

				if (checkNetworkOK()) {

					final ConfigHelper config = new ConfigHelper(context);

					if (!config.isLoggingPaused()) {

						final File filesDir = context.getFilesDir();
						// Without a files directory no logs can exist, so the device is reset with
						// a custom notification text.
						if (filesDir == null) {
							// we're screwed -- we have no file space at all
							Log.e(TAG, "Fatal error: file dir is null!");
							notifyAppReset("System level error. Try re-installing app.");
							HelpActivity.deregisterDevice(context);
							SentryWrapper.logError(this.context, TAG, "filesdir is null, deregistered device");
						} else {
							// Listed before rotation, so the list holds only files that existed
							// before this call.
							final File[] backlog = filesDir.listFiles(backloggedFileFilter);
							// .log or .gzlog files
							final ArrayList<File> sendFiles;
							if (backlog.length > 0) {
								// build the entire queue of items
								sendFiles = new ArrayList(Arrays.asList(backlog));
							} else {
								// create empty array list
								sendFiles = new ArrayList(0);
							}
							Log.i(TAG, "backlog file send list before rotate: " + sendFiles.size());

							// rotate the current log, then add it to server send queue
							final TimeLogManager manager = TimeLogManager.get(context);
							// rotateLog returns a name relative to the files directory, or null
							// when nothing was rotated; today's file is added last so older
							// backlog files go first.
							String todaysLogFile = manager.rotateLog();
							if (todaysLogFile != null) {
								// append todays log to backlog queue
								String filepath = filesDir + "/" + todaysLogFile;
								File todayFile = new File(filepath);
								sendFiles.add(todayFile);
							}

							// see if there is anything to send
							final int numFiles = sendFiles.size();
							// With no backlog and no rotated file, only a breadcrumb is left and
							// no request is made.
							if (numFiles <= 0) {
								SentryWrapper.breadcrumb(this.context, "No logs to send");
							} else {
								// every file is sent with the gzip flag
								final String[] gzipFlag = { "gz", "1" };

								// loop through all of those to send
								for (int idx = 0; idx < numFiles; idx++) {

									final File sendFile = sendFiles.get(idx);
									// need a minimum bit of time between
									// consecutive sends to play nice with server
									if (idx > 0) {
										try {
											// A 100 ms pause between consecutive posts; an
											// interrupt cuts the pause short and sending
											// continues.
											Thread.sleep(100);
										} catch (InterruptedException e) {
											// i don't care if this doesn't succeed
										}
									}

									// The attempt time is stored before each post, so even a
									// failed send pushes the next allowed send 90 seconds out.
									Log.i(TAG, "Attempting send for log idx:" + idx + " " + sendFile.getPath());
									// before attempting to send the log, we
									// always update the last attempt
									// to actually send it -- key'd to time in
									// MS.
									updateLastLogAttempt();

									// A fresh post per file to the log API collect path; entities
									// are not reused between files.
									final HttpPost post = this.getHttpPost(this.urlForClientPost(REQ_COLLECT));

									logKeyLast5("account_key", enveloper.account_key);
									// record the log file's signature for debugging
									saveLogFileDebugInfo(sendFile);
									// Multipart body holding the file with gz=1; a failure
									// building it returns at once and leaves this and later files
									// for a later run.
									try {
										// now construct the post thingy
										post.setEntity(enveloper.getMultipartEnveloped(sendFile, gzipFlag));
									} catch (final UnsupportedEncodingException e) {
										SentryWrapper.logError(this.context, TAG, "Failed to encode", e);
										return;
									} catch (final IOException e) {
										SentryWrapper.logWarn(this.context, TAG, "Failed to send file", e);
										return;
									}
									try {
										final ResponseHandler handler = new ClientApiResponder();
										final JSONObject response = (JSONObject) this.httpsClient.execute(post, handler);

										// starting to parse the response now...
										if (response == null) {
											SentryWrapper.logError(this.context, TAG, "postCollectLog() - null response, assume server error");

										} else if (!response.isNull("c")) {
											final JSONArray codes = response.getJSONArray("c");
											Log.i(TAG, "rcode: " + codes.toString());

											// check success code. 0 = success,
											// anything
											// else is bad
											final int rcode = codes.getInt(0);
											// Only a zero first code deletes the file; any other
											// code leaves it on disk for a later run.
											if (rcode == 0) {
												Log.i(TAG, "got success code in log post, cleaning up " + updateLastLogSent());

												// now because it worked, it's ok to delete it
												final long fileSize = sendFile.length();
												final Editor edit = getPrefs().edit();
												// pref_log_size holds the size of the most recent
												// file sent, not a running total;
												// pref_log_files_uploaded grows by one per success.
												edit.putLong("pref_log_size", fileSize);
												// inc. the files sent count
												edit.putInt("pref_log_files_uploaded",
														getPrefs().getInt("pref_log_files_uploaded", 0) + 1);
												edit.apply();
												SentryWrapper.logWarn(this.context, TAG,
														"Successfully sent logfile " + sendFile.getPath());
												// delete a file we sent OK
												sendFile.delete();
											} else {
												// A nonzero code starts auto reactivation through
												// the service, and the loop still moves on to the
												// next file.
												Log.w(TAG, "got error code in log post: " + rcode);
												// never clear anything on
												// these errors.
												if (!response.isNull("message")) {
													final String message = response.getString("message");
													SentryWrapper.breadcrumb(this.context, "error message from log post: " + message);
													Log.w(TAG, "error message: " + message);
												}

												SentryWrapper.logWarn(this.context, TAG, "Got error on logfile " + sendFile.getPath());
												SentryWrapper.breadcrumb(this.context, "postCollectLog() error response: ", response.toString());
												SentryWrapper.logWarn(
														this.context,
														TAG,
														"postCollectLog() got an error, will attempt auto reactivation");
												// start auto activation
												startAutoReactivation();
											}

										} else {
											// A reply without "c" is logged and the file is kept.
											SentryWrapper.breadcrumb(this.context, "postCollectLog() unknown response: ", response.toString());
											SentryWrapper.logError(this.context, TAG, "postCollectLog() unknown response");
										}

									} catch (final JSONException e) {
										// Parse or network errors affect only this file; the loop
										// continues with the next one.
										SentryWrapper.logError(this.context, TAG, "bad json error in post logs", e);
									} catch (final IOException e) {
										SentryWrapper.logWarn(this.context, TAG, "could not post file", e);
									}

								}
							}// end if for send collect

						}// end else for file dir
					}
				}
			}
		}
	}

	/**
	 * Gunzips the file, hashes the decompressed bytes with SHA-256 and counts them, then stores
	 * "time,path,base64 digest,byte count" as a breadcrumb and in pref_log_file_debug_signatures.
	 * A file that is not gzip data makes GZIPInputStream throw, which is caught and logged.
	 */
	private void saveLogFileDebugInfo(File file) {
		InputStream is = null;
		try {
			if (file.canRead()) {
				is = new GZIPInputStream(new FileInputStream(file));
				MessageDigest digester = MessageDigest.getInstance("SHA-256");
				int i = 0;
				int readByte;
				// Reads one byte at a time, so i ends as the decompressed length.
				while ((readByte = is.read()) != -1) {
					digester.update((byte) readByte);
					i++;
				}
				byte[] digestBytes = digester.digest();
				// Base64.DEFAULT ends with a newline, which trim removes so each record stays on
				// one line.
				String info = LogEntry.dateFormatter.format(System.currentTimeMillis()) + "," + file.getPath() + "," + Base64.encodeToString(digestBytes, Base64.DEFAULT).trim() + "," + i;
				Log.i(TAG, "log file debug: " + info);
				SentryWrapper.breadcrumb(context, "log file debug " + info);

				Editor e = getPrefs().edit();
				String previousSigs = getPrefs().getString("pref_log_file_debug_signatures", "");
				// History is newline-separated; an empty preference splits into one empty entry,
				// so the first stored record begins with a newline.
				String[] signatures = previousSigs.split("\n");
				// Above 100 entries, only indexes 1 through 99 are kept; e.g. 101 entries shrink
				// to 99, and the new line makes 100.
				if (signatures.length > 100) {
					String[] truncatedSigs = Arrays.copyOfRange(signatures, 1, Math.min(signatures.length, 100));
					previousSigs = TextUtils.join("\n", truncatedSigs);
				}
				previousSigs = previousSigs + "\n" + info;
				e.putString("pref_log_file_debug_signatures", previousSigs);
				e.apply();
			}
		} catch (Exception e) {
			SentryWrapper.logError(context, TAG, "Can't read logfile for debug purposes: " + file.getPath(), e);
		} finally {
			// The stream is closed here on every path once opened; a close failure is logged, not
			// rethrown.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					SentryWrapper.logError(context, TAG, "Error closing log file");
				}
			}
		}
	}

	/**
	 * ALERTS_TRIGGER - post to the alerts trigger endpoint
	 * 
	 */
	protected void postAlertsTrigger() {
		// Posts format=json with the default envelope to the alerts trigger path under the log API
		// base; network failures are only logged.
		final HttpPost post = this.getHttpPost(this.urlForClientPost(REQ_ALERTS_TRIGGER));

		String[][] params = { { "format", "json" } };
		try {
			// get this request enveloped in defaults
			post.setEntity(enveloper.getEnveloped(params));
			String paramsJson = enveloper.toString(params);
			SentryWrapper.logWarn(this.context, TAG, "postAlertsTrigger() post params: " + paramsJson);
		} catch (final UnsupportedEncodingException e) {
			SentryWrapper.logError(this.context, TAG, "Failed to encode", e);
			return;
		}

		try {
			final ResponseHandler handler = new ClientApiResponder();
			final JSONObject response = (JSONObject) this.httpsClient.execute(post, handler);

		} catch (IOException e) {
			SentryWrapper.logWarn(this.context, TAG, "Failed to post", e);
		}

	}

	/**
	 * CONFIG - get configuration from server
	 * 
	 */
	protected void postPullConfig() {
		// Posts format=json with the default envelope to config.json on the web API base.
		final HttpPost post = this.getHttpPost(this.urlForClientPost(REQ_CONFIG));
		try {
			// get this request enveloped in defaults
			String[][] params = { { "format", "json" } };
			post.setEntity(enveloper.getEnveloped(params));
		} catch (final UnsupportedEncodingException e) {
			SentryWrapper.logError(this.context, TAG, "Failed to encode", e);
			return;
		}

		try {
			final ResponseHandler handler = new ClientApiResponder();
			final JSONObject response = (JSONObject) this.httpsClient.execute(post, handler);

			if (!response.isNull("c")) {
				final JSONArray codes = response.getJSONArray("c");
				Log.i(TAG, "rcode: " + codes.toString());

				// check success code. 0 = success, anything else is bad
				final int rcode = codes.getInt(0);
				// On success the config object is written into the default preferences first, and
				// the ConfigHelper is created only after that write.
				if (rcode == 0) {
					// grab config and write it to the preferences
					final JSONObject configJSON = response.getJSONObject("config");
					ConfigHelper.jsonToPreferences(configJSON, getPrefs());

					final ConfigHelper configHelper = new ConfigHelper(context);
					// Sync preferences with our daemon class, and potentially change alarm (if frequency was updated).
					configHelper.handleConfigUpdatedSideEffects();
					configHelper.matchOrUpdateGCMRegistration();

				} else {
					Log.w(TAG, "got error code fetching config: " + rcode);
					// A nonzero code with an "error" field starts auto reactivation; a nonzero
					// code without one is only logged.
					if (!response.isNull("error")) {
						final String errorString = response.getString("error");
						Log.w(TAG, "got error message fetching config: " + errorString);
						SentryWrapper.breadcrumb(this.context, "postPullConfig() got error message. Response: ", response.toString());
						SentryWrapper.logError(this.context, TAG, "postPullConfig() error message, will attempt autoreactivation.");
						// start auto activation
						startAutoReactivation();
					}
				}

			} else {
				SentryWrapper.breadcrumb(this.context, "postPullConfig() unknown response", response.toString());
				SentryWrapper.logError(this.context, TAG, "postPullConfig() got unknown response code");
			}
		} catch (final JSONException e) {
			SentryWrapper.logError(this.context, TAG, "error decoding config", e);
		} catch (final IOException e) {
			SentryWrapper.logWarn(this.context, TAG, "Failed to post", e);

		}
	}

	/**
	 * Sends all default preferences, serialized by PreferencesActivity.prefsAsJSON, as debug_log
	 * with type android:preferences.json to the web API debug_log path; a nonzero reply code is
	 * only logged.
	 */
	protected void postConfigAsDebugLog() {
		final HttpPost post = this.getHttpPost(this.urlForClientPost(REQ_SEND_CONFIG_DEBUG));

		try {
			JSONObject prefsJSON = PreferencesActivity.prefsAsJSON(getPrefs());
			// get this request enveloped in defaults
			String[][] params = { { "format", "json", "debug_log_type", "android:preferences.json", "debug_log", prefsJSON.toString() } };
			post.setEntity(enveloper.getEnveloped(params));

		} catch (final JSONException e) {
			SentryWrapper.logError(this.context, TAG, "Failed to convert prefs to JSON", e);
			return;
		} catch (final UnsupportedEncodingException e) {
			SentryWrapper.logError(this.context, TAG, "Failed to encode", e);
			return;
		}

		try {
			final ResponseHandler handler = new ClientApiResponder();
			final JSONObject response = (JSONObject) this.httpsClient.execute(post, handler);

			if (!response.isNull("c")) {
				final JSONArray codes = response.getJSONArray("c");
				Log.i(TAG, "rcode: " + codes.toString());

				// check success code. 0 = success, anything else is bad
				final int rcode = codes.getInt(0);
				if (rcode != 0) {
					Log.w(TAG, "got error code fetching config: " + rcode);
					if (!response.isNull("error")) {
						final String errorString = response.getString("error");
						Log.w(TAG, "got error message fetching config: " + errorString);

					}
				}

			} else {
				SentryWrapper.breadcrumb(this.context, "postConfigAsDebugLog() unknown response", response.toString());
				SentryWrapper.logError(this.context, TAG, "postConfigAsDebugLog() got no response code");
			}
		} catch (final JSONException e) {
			SentryWrapper.logError(this.context, TAG, "error decoding config", e);
		} catch (final IOException e) {
			SentryWrapper.logWarn(this.context, TAG, "Failed to post", e);

		}
	}

	/**
	 * Same flow as postConfigAsDebugLog, with the app usage array from
	 * TroubleActivity.getAppUsageAsJSON and type android:app_usage; the URL comes from
	 * REQ_SEND_CONFIG_DEBUG.
	 */
	protected void postAppUsageAsDebugLog() {
		final HttpPost post = this.getHttpPost(this.urlForClientPost(REQ_SEND_CONFIG_DEBUG));
		try {
			JSONArray appUsageJSONArray = TroubleActivity.getAppUsageAsJSON(context);
			// get this request enveloped in defaults
			String[][] params = { { "format", "json", "debug_log_type", "android:app_usage", "debug_log", appUsageJSONArray.toString() } };
			post.setEntity(enveloper.getEnveloped(params));
		} catch (final JSONException e) {
			SentryWrapper.logError(this.context, TAG, "Failed to convert app usage to JSON", e);
			return;
		} catch (final UnsupportedEncodingException e) {
			SentryWrapper.logError(this.context, TAG, "Failed to encode", e);
			return;
		}

		try {
			final ResponseHandler handler = new ClientApiResponder();
			final JSONObject response = (JSONObject) this.httpsClient.execute(post, handler);

			if (!response.isNull("c")) {
				final JSONArray codes = response.getJSONArray("c");
				Log.i(TAG, "rcode: " + codes.toString());

				// check success code. 0 = success, anything else is bad
				final int rcode = codes.getInt(0);
				if (rcode != 0) {
					Log.w(TAG, "got error code fetching config: " + rcode);
					if (!response.isNull("error")) {
						final String errorString = response.getString("error");
						Log.w(TAG, "got error message fetching config: " + errorString);

					}
				}

			} else {
				SentryWrapper.breadcrumb(this.context, "postAppUsageAsDebugLog() unknown response", response.toString());
				SentryWrapper.logError(this.context, TAG, "postAppUsageAsDebugLog() got no response code");
			}
		} catch (final JSONException e) {
			SentryWrapper.logError(this.context, TAG, "error decoding config", e);
		} catch (final IOException e) {
			SentryWrapper.logWarn(this.context, TAG, "Failed to post", e);

		}
	}

	/**
	 * GET on the web UI memberships path with rtapi_key set to the stored data key and
	 * format=json.
	 */
	protected void getResearchMemberships() {
		final String dataKey = getPrefs().getString("pref_data_key", null);
		final String url = WebApiHttpClient.browseUrl(this.context, URL_PATH_RESEARCH_MEMBERSHIPS, new String[] { "rtapi_key", dataKey, "format",
				"json" });
		final HttpGet get = this.getHttpGet(url);

		try {
			final ResponseHandler handler = new ClientApiResponder();
			final JSONObject response = (JSONObject) this.httpsClient.execute(get, handler);

			if (response == null) {
				Log.w(TAG, "could not parse response, assume server error");
			} else {
				if (!response.isNull("error")) {
					final String error = response.getString("error");
					Log.w(TAG, "got error message fetching researches: " + error);
				} else {

					// On success "message" must be present, or getString throws and the data is
					// not stored; the "data" object is saved under "researches" with commit before
					// the broadcast, so receivers read the new value.
					final String message = response.getString("message");
					final JSONObject data = response.getJSONObject("data");

					final Editor edit = getPrefs().edit();
					edit.putString("researches", data.toString());
					edit.commit();

					context.sendBroadcast(new Intent("com.zaldevik.common.android.action.NOTIFY_RESEARCH_MEMBERSHIPS_INTENT"));
				}

			}
		} catch (final JSONException e) {
			Log.w(TAG, "bad JSON error in get report data", e);
		} catch (IOException e) {
			Log.w(TAG, "Failed to get", e);
		}
	}

	/**
	 * The caller's pairs are enveloped together with format=json and the data key as rtapi_key.
	 */
	protected void postResearchOptOut(final String[] optOuts) {
		final String dataKey = getPrefs().getString("pref_data_key", null);
		final HttpPost post = this.getHttpPost(this.urlForClientPost(REQ_RESEARCH_OPT_OUT));
		try {
			// get this request enveloped in defaults
			post.setEntity(enveloper.getEnveloped(optOuts, new String[] { "format", "json", "rtapi_key", dataKey }));
		} catch (final UnsupportedEncodingException e) {
			Log.w(TAG, "Failed to encode", e);
		}

		try {
			final ResponseHandler handler = new ClientApiResponder();
			final JSONObject response = (JSONObject) this.httpsClient.execute(post, handler);

			// A null reply is ignored, and an error is only logged.
			if (response != null) {
				if (!response.isNull("error")) {
					final String error = response.getString("error");
					Log.w(TAG, "research get error: " + error);
					if (!response.isNull("message")) {
						final String message = response.getString("message");
					}
				} else {
					// trigger local notification
					notifyResearchOptOut(true);

					// trigger a re-get of membership data
					Bundle msg = new Bundle();
					// The reload goes through ClientApiService with BUNDLE_REQ_TYPE, the key that
					// requestByBundle reads.
					msg.putInt(BUNDLE_REQ_TYPE, REQ_RESEARCH_MEMBERSHIPS);
					Intent intent = new Intent(context, ClientApiService.class).putExtras(msg);
					context.startService(intent);
				}

			}

		} catch (final JSONException e) {
			Log.w(TAG, "error decoding config", e);
		} catch (IOException e) {
			Log.w(TAG, "Failed to post", e);
		}
	}

	/**
	 * Same flow as postResearchOptOut; passing false gives the notification an "opt in" title.
	 */
	protected void postResearchOptIn(final String[] optIns) {
		final String dataKey = getPrefs().getString("pref_data_key", null);
		final HttpPost post = this.getHttpPost(this.urlForClientPost(REQ_RESEARCH_OPT_IN));
		try {
			// get this request enveloped in defaults
			post.setEntity(enveloper.getEnveloped(optIns, new String[] { "format", "json", "rtapi_key", dataKey }));

		} catch (final UnsupportedEncodingException e) {
			Log.w(TAG, "Failed to encode", e);
			return;
		}

		try {
			final ResponseHandler handler = new ClientApiResponder();
			final JSONObject response = (JSONObject) this.httpsClient.execute(post, handler);

			if (response != null) {
				if (!response.isNull("error")) {
					final String error = response.getString("error");
					Log.w(TAG, "research get error: " + error);
					if (!response.isNull("message")) {
						final String message = response.getString("message");
					}

				} else {
					// trigger local notification
					notifyResearchOptOut(false);

					// trigger a re-get of membership data
					Bundle msg = new Bundle();
					msg.putInt(BUNDLE_REQ_TYPE, REQ_RESEARCH_MEMBERSHIPS);
					Intent intent = new Intent(context, ClientApiService.class).putExtras(msg);
					context.startService(intent);
				}

			}
		} catch (final JSONException e) {
			Log.w(TAG, "error decoding config", e);
		} catch (IOException e) {
			Log.w(TAG, "Failed to post", e);
		}
	}

	/**
	 * UPDATE_GCM_REGISTRATION - update the account that GCM push notifications
	 * should go out to this device.
	 * 
	 */
	public void postUpdateGCMRegistration() {
		// A missing registration id is sent as an empty string.
		final String gcm_reg_id = getPrefs().getString(
				"pref_local_gcm_registration_id",
				"");
		final HttpPost post = this.getHttpPost(this.urlForClientPost(REQ_UPDATE_GCM_REGISTRATION));
		try {
			// get this request enveloped in defaults
			String[][] params = { { "format", "json", "gcm_registration_id", gcm_reg_id } };
			post.setEntity(enveloper.getEnveloped(params));
			String paramsJson = enveloper.toString(params);
			SentryWrapper.logWarn(this.context, TAG, "postUpdateGCMRegistration() post params: " + paramsJson);
		} catch (final UnsupportedEncodingException e) {
			SentryWrapper.logError(this.context, TAG, "Failed to encode", e);
			return;
		}

		try {
			final ResponseHandler handler = new ClientApiResponder();
			final JSONObject response = (JSONObject) this.httpsClient.execute(post, handler);

			if (!response.isNull("c")) {
				final JSONArray codes = response.getJSONArray("c");
				Log.i(TAG, "rcode: " + codes.toString());

				// check success code. 0 = success, anything else is bad
				final int rcode = codes.getInt(0);
				// On success the echoed id is read from "data" but nothing is stored.
				if (rcode == 0) {
					// the server reflects the registration id back
					final String gcmRegIdAtServer = response.getString("data");
					new StringBuilder("refelected gcm key legnth: ").append(gcmRegIdAtServer.length());

				} else {
					Log.w(TAG, "got error updating gcm registration");
					if (!response.isNull("error")) {
						final String errorString = response.getString("error");
						Log.w(TAG, "got error message fetching config: " + errorString);
						SentryWrapper.breadcrumb(this.context, "got error message: " + errorString);

					}

					// Any nonzero code is logged as an error, with the server's error text added
					// when present.
					SentryWrapper.breadcrumb(this.context, "postUpdateGCMRegistration() unknown response", response.toString());
					SentryWrapper.logError(this.context, TAG, "postUpdateGCMRegistration() got error response");
				}
			}

		} catch (final JSONException e) {
			SentryWrapper.logError(this.context, TAG, "error decoding config", e);
		} catch (final IOException e) {
			SentryWrapper.logWarn(this.context, TAG, "Failed to post", e);

		}
	}

	/**
	 * REPORT DATA - get the report data
	 * 
	 * Get the report data to populate the main UI and persist it through
	 * ReportSummaries. On success a report data updated broadcast is sent.
	 * 
	 */
	public void getReportData() {
		// The perspective defaults to android_this_device_summary, and the time frame is sent as
		// stored.
		final String dataKey = getPrefs().getString("pref_data_key", null);

		final String timeFrame = getPrefs().getString("pref_time_frame", null);
		final String perspective = getPrefs().getString("pref_report_perspective", "android_this_device_summary");
		final String relUrl = URL_PATH_REPORT_DATA + "/" + perspective;

		// e.g. the default perspective gives base +
		// "/api/data/android_this_device_summary?key=…&time_frame=…&android=1&version=20".
		final String url = WebApiHttpClient.browseUrl(this.context, relUrl, new String[] { "key", dataKey, "time_frame", timeFrame, "android",
				"1", "version", Integer.toString(20) });

		// Only whether the data key is present goes into the breadcrumb, plus its last five
		// characters via logKeyLast5.
		final String datakeyReport = (dataKey == null ? "missing!" : "present");
		SentryWrapper.breadcrumb(this.context, "getReportData() " + timeFrame + "; " + perspective + "; datakey " + datakeyReport);
		logKeyLast5("data_key", dataKey);

		final HttpGet get = this.getHttpGet(url);

		try {
			final ResponseHandler handler = new ClientApiResponder();
			final JSONObject response = (JSONObject) this.httpsClient.execute(get, handler);

			if (response == null) {
				SentryWrapper.logError(this.context, TAG, "getReportData() got null response from server");

			} else if (response.has("error")) {
				// figure out what the error was
				final String err = response.getString("error");

				// These three exact error strings mean the key no longer works, so the user is
				// notified and the device deregistered; has is used here, so an error field
				// holding JSON null still counts as an error.
				if ("# key not found".equals(err) || "# key not valid or restricted".equals(err) || "please uninstall and re-install".equals(err)) {
					notifyAppReset(); // notify user
					HelpActivity.deregisterDevice(context);
					SentryWrapper.breadcrumb(this.context, "Notified user of key error, and deregistered device");
				}
				SentryWrapper.breadcrumb(this.context, "error response from server", response.toString());
				SentryWrapper.logError(this.context, TAG, "getReportData() got error from server: " + err);

			} else {
				// try sending the response on for persist into the backing
				// store
				SentryWrapper.breadcrumb(this.context, "getReportData() got data from server, attempting to persist");
				// ReportSummaries.persist decides success; only then are the time frame,
				// perspective and request time in milliseconds stored and the UI told to refresh.
				final boolean didWrite = ReportSummaries.persist(perspective, timeFrame, response, this.context);
				if (didWrite) {
					final Editor edit = getPrefs().edit();
					edit.putString("pref_time_frame", timeFrame);
					edit.putString("pref_report_perspective", perspective);
					edit.putLong("last_data_request", System.currentTimeMillis());
					edit.commit();

					// force UI flush
					SentryWrapper.breadcrumb(this.context, "getReportData() data was persisted, sending NOTIFY_REPORT_DATA_UPDATED_INTENT");
					context.sendBroadcast(new Intent("com.zaldevik.common.android.action.NOTIFY_REPORT_DATA_UPDATED_INTENT"));

				} else {
					// no data has been persisted!
					SentryWrapper.logError(this.context, TAG, "unable to get report data");

				}
			}
		} catch (final JSONException e) {
			SentryWrapper.logError(this.context, TAG, "Failed to get", e);

		} catch (IOException e) {
			SentryWrapper.logWarn(this.context, TAG, "Failed to get", e);
		}
	}

	// ----------------------------------------------------------------------------------------------------

	/**
	 * Helper for handling the details of setting preference keys and data
	 * 
	 * @param response
	 *            server response holding the account and data keys
	 * @throws JSONException
	 */
	private void completeActivationHelper(JSONObject response) throws JSONException {
		// getString throws JSONException when a key is missing, which reaches the caller before
		// any preference is written.
		final String regKey = response.getString("account_key");
		final String dataKey = response.getString("data_key");

		final SharedPreferences prefs = getPrefs();
		final SharedPreferences.Editor edit = prefs.edit();
		// The account key and data key are stored together; later requests read pref_acct_key for
		// reactivation and pref_data_key for reports and research.
		edit.putString("pref_acct_key", regKey);
		edit.putString("pref_data_key", dataKey);

		// always make sure that auto resume time is reset
		edit.putLong("pref_pause_started", 0);
		// The pause start is zeroed and usage_scanned removed, and the activation leftovers below
		// are dropped, so a later activation run starts without stale codes or URLs.
		edit.remove("usage_scanned");

		// delete new/exisiting user and account compare URL
		// because we were re-registered with account key itself
		edit.remove("pref_act_new_user");
		edit.remove("pref_act_url");

		// delete activation code info
		edit.remove("pref_act_code");
		edit.remove("pref_code_activation");

		// resetting reactivation
		edit.remove("pref_reactivate");

		// commit is synchronous, so refreshEnvelope and any later request see the new keys.
		edit.commit();
		SentryWrapper.breadcrumb(this.context, "New account_key and data_key received");

		logKeyLast5("account_key", regKey);
		logKeyLast5("data_key", dataKey);

		if (regKey == null) {
			SentryWrapper.logError(this.context, TAG, "Got a null account_key");
		}
		if (dataKey == null) {
			SentryWrapper.logError(this.context, TAG, "Got a null data_key");
		}

		// Identifiers are reloaded after the keys are stored, so the envelope matches the new
		// account.
		this.refreshEnvelope(); // catch identifiers that can changed in
		// pre-registration (like data
		// switch)

		// stopping activation request check
		ClientApiService.cancelRepeatingRequest(this.context, REQ_ACTIVATE_CHECK);

		// refresh GCM after activation. This causes the GCM to refresh and check its
		// local cache for registration state
		final String refreshGCMNotice = "com.zaldevik.common.android.action.REFRESH_GCM_INTENT";

		// Asks the service to refresh GCM registration, then broadcasts "activation:complete" to
		// the UI.
		Intent refreshGCM = new Intent(refreshGCMNotice, null, context, ClientApiService.class);
		context.startService(refreshGCM);

		// trigger activation completion UI broadcast notice
		broadcastActivationStatus("activation:complete");
	}

	/**
	 * Leave a breadcrumb for target key, but only showing its last 5
	 * characters
	 * 
	 * @param logLabel
	 *            name of the key
	 * @param info
	 *            the key value
	 */
	private void logKeyLast5(String logLabel, String info) {
		// A null key is logged as null; otherwise the last five characters are logged, e.g.
		// "abcdefgh" gives "defgh", so a non-null key needs at least five characters.
		if (info == null) {
			SentryWrapper.breadcrumb(context, logLabel + " is null");
		} else {

			final String keyLast5Pre = info.substring(info.length() - 5, info.length());
			SentryWrapper.breadcrumb(context, logLabel + " last 5: " + keyLast5Pre);
		}

	}

	/**
	 * Contact the Context and tell it to start the AutoActivation service
	 */
	private void startAutoReactivation() {
		// Sends the AUTO_ACTIVATE action to ClientApiService; the reactivation itself runs in the
		// service, not in this call.
		SentryWrapper.breadcrumb(context, "Starting auto reactivation");
		final Intent intent = new Intent("com.zaldevik.common.android.action.AUTO_ACTIVATE", null, this.context,
				ClientApiService.class);
		this.context.startService(intent);

	}

	/**
	 * Use android notication manager to notify users that they have been logged
	 * out completely and will need to activate again
	 */
	private void notifyAppReset() {
		notifyAppReset(null);
	}

	/**
	 * Use android notication manager to notify users that they have been logged
	 * out completely and will need to activate again with a custom message
	 * 
	 * @param message
	 *            text to show, or null for the default text
	 */
	private void notifyAppReset(final String message) {
		SentryWrapper.breadcrumb(context, "Notifying of app reset");
		// null selects the default text; postCollectLog passes its own text when the files
		// directory is missing.
		final String alertMesg = (message == null ? "Account cancelled or fatal server error. Tracking has been stopped. Please reactivate." : message);

		Intent killIntent = new Intent(this.context, ActivationActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent; both the tap and the
		// action button open ActivationActivity.
		final PendingIntent pendingActivation = PendingIntent.getActivity(this.context, 0, killIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// need to notify user that they'll need to re-activate
		final Notification notify = new Notification.Builder(context).setContentTitle("ZaldeVik has been reset.").setContentText(alertMesg)
				.setAutoCancel(true).setSmallIcon(R.drawable.ic_stat_notification_template)
				.addAction(R.drawable.ic_stat_notification_template, "Reactivate ZaldeVik", pendingActivation).setContentIntent(pendingActivation)
				.build();

		final NotificationManager notifyMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id, so repeated resets replace one notification instead of stacking.
		notifyMan.notify(APP_RESET_NOTIFICATION_ID, notify);
	}

	/**
	 * Use android notication manager to notify users that opt out completed correctly.
	 * Based on @param isOptOutFlag decide the titles
	 */
	private void notifyResearchOptOut(boolean isOptOutFlag) {
		// The title reads "Research project opt out" or "Research project opt in"; the text is the
		// same either way.
		String title = "Research project opt " + (isOptOutFlag ? "out" : "in");
		String message = "completed successfully. ";

		final Notification notify = new Notification.Builder(context).setContentTitle(title).setContentText(message).setSmallIcon(R.drawable.ic_stat_notification_template)
				.setAutoCancel(true).build();

		final NotificationManager notifyMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1 is reused, so each opt notification replaces the one before.
		notifyMan.notify(1, notify);

	}

	// == URL constructor convenience ====================================================

	/**
	 * Get the absolute path to make posts to use based on the REQ_* flag sent.
	 * Unknown flags give an empty string.
	 * 
	 * @param type
	 *            one of the REQ_* flags
	 * @return the URL to post to
	 */
	private String urlForClientPost(final int type) {
		// e.g. REQ_CONFIG gives the web API base + "/config.json" and REQ_COLLECT the log API base
		// + "/collect"; types without a case, such as REQ_REPORT_DATA, give "".
		final StringBuffer bufferUrl = new StringBuffer();
		switch (type) {
		case REQ_HELLO:
			bufferUrl.append(this.urlClientWebAPI).append("/").append(URL_PATH_HELLO);
			break;
		case REQ_COLLECT:
			bufferUrl.append(this.urlClientLogAPI).append("/").append(URL_PATH_COLLECT);
			break;
		case REQ_SEND_CONFIG_DEBUG:
			bufferUrl.append(this.urlClientWebAPI).append("/").append(URL_PATH_DEBUG_LOG);
			break;
		case REQ_MESSAGES:
			bufferUrl.append(this.urlClientWebAPI).append("/").append(URL_PATH_MESSAGES);
			break;
		case REQ_CONFIG:
			bufferUrl.append(this.urlClientWebAPI).append("/").append(URL_PATH_CONFIG);
			break;

		case REQ_ACTIVATE_REQUEST:
			bufferUrl.append(this.urlClientWebUI).append("/").append(URL_PATH_ACTIVATE_REQUEST);
			break;
		case REQ_ACTIVATE_CHECK:
			bufferUrl.append(this.urlClientWebUI).append("/").append(URL_PATH_ACTIVATE_CHECK);
			break;
		case REQ_ACTIVATE_AUTO:
			bufferUrl.append(this.urlClientWebAPI).append("/").append(URL_PATH_ACTIVATE_AUTO);
			break;
		case REQ_CODE_ACTIVATION:
			bufferUrl.append(this.urlClientWebUI).append("/").append(URL_PATH_CODE_ACTIVATION);
			break;
		case REQ_ALERTS_TRIGGER:
			bufferUrl.append(this.urlClientLogAPI).append("/").append(URL_PATH_ALERTS_TRIGGER);
			break;

		case REQ_RESEARCH_OPT_OUT:
			bufferUrl.append(this.urlClientWebUI).append("/").append(URL_PATH_RESEARCH_OPT_OUT);
			break;
		case REQ_RESEARCH_OPT_IN:
			bufferUrl.append(this.urlClientWebUI).append("/").append(URL_PATH_RESEARCH_OPT_IN);
			break;

		case REQ_UPDATE_GCM_REGISTRATION:
			bufferUrl.append(this.urlClientWebUI).append("/").append(URL_PATH_GCM_REGISTRATION);
			break;
		}

		return bufferUrl.toString();
	}

	// called during each activate check. Allows trackin how many times activate
	// has been tried.
	// at a certain point it halts and allows the app to take another action, or
	// shows a message.
	private int decrementActivationTries() {
		final SharedPreferences prefs = getPrefs();
		final Editor edit = prefs.edit();
		// Pre-decrement with a default of 100, so the first call stores and returns 99; commit
		// makes the value visible to the next scheduled run.
		int count = prefs.getInt("pref_act_count", ACTIVATE_CHECK_ERROR_RETRIES);
		edit.putInt("pref_act_count", --count);
		edit.commit();
		return count;
	}

	/**
	 * @return timestamp of the send
	 */
	private String updateLastLogSent() {

		// Stores the send time as a formatted string, while updateLastLogAttempt stores
		// milliseconds; only the attempt value gates sending.
		final Editor edit = getPrefs().edit();
		final Calendar sentTime = GregorianCalendar.getInstance();
		String sentTimeStr = LogEntry.dateFormatter.format(sentTime.getTime());
		SentryWrapper.logWarn(context, TAG, "Update last log sent: " + sentTimeStr);
		edit.putString("pref_log_sent", sentTimeStr);
		edit.commit();

		// trigger local broadcast of log change
		context.sendBroadcast(new Intent("com.zaldevik.common.android.action.NOTIFY_LOG_SENT_INTENT"));
		// The returned timestamp only appears in the success log line in postCollectLog.
		return sentTimeStr;
	}

	/**
	 * Record the time of this log send attempt
	 */
	private void updateLastLogAttempt() {
		final Editor edit = getPrefs().edit();
		final Calendar sentTime = GregorianCalendar.getInstance();
		String sentTimeStr = LogEntry.dateFormatter.format(sentTime.getTime());
		SentryWrapper.logWarn(context, TAG, "Update last log send attempt: " + sentTimeStr);
		// Stored as epoch milliseconds so getNextLogSendTime can rebuild a Calendar from it.
		edit.putLong("pref_log_send_attempt", sentTime.getTimeInMillis());
		edit.commit();

	}

	/**
	 * Compute the earliest time of the next log send from the last send
	 * attempt.
	 * 
	 * @return the time after which a send may happen, or null if no attempt
	 *         has been recorded
	 */
	private Calendar getNextLogSendTime() {
		// -1 marks "never attempted" and makes the caller send at once.
		final long lastAttempt = getPrefs().getLong("pref_log_send_attempt", -1);

		// just send the file if we've never sent anything, or if it's
		// been long enough since the last request
		Calendar calendar = null;

		if (lastAttempt == -1) {
			// we don't know when we last attempted to send
			SentryWrapper.logWarn(context, TAG, "last log send attempt time unknown");
		} else {
			calendar = GregorianCalendar.getInstance();
			// e.g. a last attempt at 12:00:00 with a 180-second period gives 12:01:30, half the
			// period later.
			calendar.setTimeInMillis(lastAttempt);
			// only half the period, so that a lower bound stays on the time
			// between server requests even if our wakeups on the client are
			// slightly off.
			calendar.add(Calendar.SECOND, getLogSendPeriod(context) / 2);
		}
		return calendar;
	}

	// ----------------------------------------------------------------------------------------------------
	// Broadcast handling, use through context broadcast
	// ----------------------------------------------------------------------------------------------------

	/**
	 * Publish a common broadcast message
	 * 
	 * @param status
	 *            the activation status
	 */
	private void broadcastActivationStatus(final String status) {
		broadcastActivationStatus(status, null);
	}

	/**
	 * Publish an activation change with info (if error) and a change in status of activation (report page needs to
	 * observe this and show something to user)
	 */
	private void broadcastActivationStatus(final String status, final String info) {
		// Receivers always get "status"; "info" is present only when non-null, so they must check
		// for it.
		final Intent intent = new Intent("com.zaldevik.common.android.action.NOTIFY_ACTIVATION_STATUS_INTENT");
		final Bundle msg = new Bundle();
		msg.putString("status", status);
		if (info != null)
			msg.putString("info", info);
		intent.putExtras(msg);

		context.sendBroadcast(intent);
	}

	// ------------------------------------------------------------------------------------------
	// network and http level, helpers for tests.
	// ------------------------------------------------------------------------------------------

	/**
	 * Checks to see if the client should attempt to send the logs to the server. This depends on correct state of the
	 * network.
	 * 
	 * @return true/false if it is ok to do this operation.
	 */
	private boolean checkNetworkOK() {

		boolean sendOK = false;
		// Off by default, so any active network is acceptable unless the user chose Wi-Fi only.
		final boolean wifiOnly = getPrefs().getBoolean("pref_cbox_only_wifi_push", false);

		// ok, so first check -- make sure the network state is correct
		// (wifi or all depending on pref config)
		final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo netInfo = connectivity.getActiveNetworkInfo();

		// No active network means no send.
		if (netInfo == null) {
			// no active network, not ok to send
		} else {
			// Wi-Fi only needs a TYPE_WIFI network that is connected; without that preference any
			// active network passes, and its connected state is not checked.
			if (wifiOnly) {
				// if it is wifi, and the wifiOnly flag is set
				// then we will continue to check the flags
				if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					// if wifi, and connected then OK to send
					sendOK = netInfo.isConnected();
				} else {
					// no wifi connection, not ok to send
				}

			} else {
				// otherwise, because only wifi flag is not true
				// it's ok to send whatever is available
				sendOK = true;
			}
		}

		return sendOK;
	}

}
