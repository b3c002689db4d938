/*
 * Shows a web page inside a fragment, with JavaScript off, loading the "open_url" argument or a
 * default site. A WebViewClient catches each https request whose host is the auth host or one of
 * its subdomains. When default shared preferences hold a data key, it fetches that request itself
 * with OkHttp, adding an Authorization header built from the key, and hands the reply back to the
 * WebView. Every other request is left to the WebView. onResume sets the host activity's action
 * bar title from the "web_report_title" argument, hides its date display and cancels a
 * notification.
 */
package com.zaldevik.android.ui;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zaldevik.android.R;
import com.zaldevik.android.SentryWrapper;
import com.zaldevik.android.inject.Injectable;

import java.io.IOException;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WebReportFragment extends Fragment implements Injectable {
    private static final String AUTH_HOST = "zaldevik.com";

    /**
     * Accepts only https URIs whose host, lowercased with the root locale, equals the auth host or
     * ends with a dot followed by it. A subdomain passes; a host that merely ends with the same
     * letters but has no dot before them fails, as does an http URI with any host.
     */
    private static boolean isAuthHost(Uri uri) {
        if (uri == null || uri.getHost() == null || !"https".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        String host = uri.getHost().toLowerCase(Locale.ROOT);
        return host.equals(AUTH_HOST) || host.endsWith("." + AUTH_HOST);
    }

    public static WebReportFragment newInstance() {
        return new WebReportFragment();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The data key captured for the request client below comes from these default preferences.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Only logs a warning; the view is still inflated and the page still loaded.
        if (getActivity() == null) {
            SentryWrapper.logWarn(getContext(), "rt:WebReportFragment", "Null activity!");
        }

        View v = inflater.inflate(R.layout.web_fragment, container, false);
        WebView wv = v.findViewById(R.id.webview);

        final Bundle args = getArguments();
        // Used when there are no arguments or the arguments hold no "open_url" string.
        String url = "https://www.zaldevik.com";

        if (args != null && args.getString("open_url") != null) {
            url = args.getString("open_url");
        }

        wv.getSettings().setJavaScriptEnabled(false);
        // Captured by the client below; a null key makes every request fall through to the
        // WebView, so no header is ever added.
        final String key = prefs.getString("pref_data_key", null);

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              WebResourceRequest request) {
                // Load ZaldeVik requests ourselves so the authorization header is sent along
                if (!isAuthHost(request.getUrl()) || key == null) {
                    // Returning null lets the WebView load the request itself, without the header.
                    return null;
                }
                try {
                    // A new client per intercepted request; execute() blocks on whatever thread
                    // the WebView calls shouldInterceptRequest on.
                    OkHttpClient client = new OkHttpClient();
                    Request webRequest = new Request.Builder()
                            .url(request.getUrl().toString())
                            .addHeader("Authorization", "Bearer: " + key)
                            .build();
                    // Any status code, errors included, is passed through as the page response;
                    // only an IOException falls back to the WebView.
                    Response response = client.newCall(webRequest).execute();
                    if (response.body() == null) {
                        Log.e("rt:WebReportFragment", "Null response!");
                        // Falls back to a normal WebView load of the same URL, which carries no
                        // header.
                        return null;
                    }
                    // MIME type and charset come from Content-Type; utf-8 is the default charset
                    MediaType type = response.body().contentType();
                    // For example "text/html; charset=ISO-8859-1" gives "text/html" and
                    // "ISO-8859-1"; with no Content-Type the MIME type stays null.
                    String mimeType = type != null ? type.type() + "/" + type.subtype() : null;
                    String encoding = type != null && type.charset() != null ? type.charset().name() : "utf-8";
                    // An HTTP/2 reply has no reason phrase, and WebResourceResponse refuses an empty one.
                    String reason = response.message().isEmpty() ? String.valueOf(response.code()) : response.message();
                    // The header map is null, so none of the reply's headers reach the WebView;
                    // the body stream is handed over unread for the WebView to consume.
                    return new WebResourceResponse(mimeType, encoding, response.code(), reason, null, response.body().byteStream());
                } catch (IOException ex) {
                    // On a network failure the WebView retries the URL on its own, without the
                    // key.
                    return null;
                }
            }
        });
        // The client is in place first, so the first request to the auth host carries the key too.
        wv.loadUrl(url);
        return v;
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the title and the hidden date display are reapplied each time
        // the fragment returns to the front.
        super.onResume();

        if (getActivity() != null) {
            // Requires the host to be an AppCompatActivity for this cast.
            ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (bar != null) {
                bar.setDisplayHomeAsUpEnabled(false);

                // With arguments the title is shown, using "web_report_title" or an empty string
                // if absent; with none the title is hidden and set to null.
                Bundle args = getArguments();
                String title = null;
                if (args != null) {
                    bar.setDisplayShowTitleEnabled(true);
                    title = args.getString("web_report_title", "");
                } else {
                    bar.setDisplayShowTitleEnabled(false);
                }

                bar.setTitle(title);
                // Needs dateDisplayContainer in the activity layout; it is only hidden when an
                // action bar exists, and nothing here shows it again.
                getActivity().findViewById(R.id.dateDisplayContainer).setVisibility(View.GONE);
            }

            //Clear the notification with this id from the tray
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Reached whether or not the activity has an action bar.
                notificationManager.cancel(13794);
            }
        }
    }
}
