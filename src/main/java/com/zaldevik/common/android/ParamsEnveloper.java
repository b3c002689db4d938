/*
 * Holds the identifying fields sent with every request and builds bodies from them: a URL-encoded
 * form, or a multipart body that also carries a file. updateEnvelope copies the identity fields
 * from a DeviceIdentifiers; before that they start out null. Extra parameters come as flat arrays
 * of alternating names and values, appended after the fixed ones.
 */
package com.zaldevik.common.android;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * ParamsEnveloper is a class instance that wraps up the key parameters that are sent over on HTTP requests
 * to zaldevik infrastructure, so that the code to generate an enveloped request does not have to repeatedly
 * put these parameters in each request.
 */
public class ParamsEnveloper {
	/**
	 * number of parameters that are alwaysParams in the query
	 */
	public int params_always_sent = 6;
	public final String os_id, data_version, client_version;
	public String client_email, account_key, os_username, computer_name;
    /**
     * When set, replaces client_version in both the form and multipart bodies.
     */
    public String client_version_runtime;
	public static final String RAILS_OS_ID = "5";
    public static final String DATA_VERSION = "2";
    public static final int CLIENT_VERSION_CODE = 20;
    public static final String CLIENT_VERSION = "android com.zaldevik.common.android 4.0.0";
    final public static Charset utf8 = Charset.forName("UTF-8");
    public static final String TAG = "rt:ParamsEnveloper";

    public ParamsEnveloper() {
		os_id = RAILS_OS_ID;
		data_version = DATA_VERSION;
		client_version = CLIENT_VERSION;
    }

	public void updateEnvelope(DeviceIdentifiers deviceIdentifiers) {
		client_email = deviceIdentifiers.client_email;
		account_key = deviceIdentifiers.account_key;
		os_username = deviceIdentifiers.os_username;
		computer_name = deviceIdentifiers.computer_name;
	}

	/**
	 * Builds a new list on each call, so callers may append to it; email goes in only when it is
	 * known.
	 */
	public ArrayList alwaysParams() {
		// Room for the six fixed entries plus email and one spare; the list grows if extras exceed
		// it.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>(params_always_sent+2);

		params.add(new BasicNameValuePair("account_key", account_key));
		params.add(new BasicNameValuePair("os_id", os_id));
		params.add(new BasicNameValuePair("os_username", os_username));
		params.add(new BasicNameValuePair("computer_name", computer_name));
		params.add(new BasicNameValuePair("data_version", data_version));
        if(client_version_runtime != null) {
            params.add(new BasicNameValuePair("client_version", client_version_runtime));
        } else {
            params.add(new BasicNameValuePair("client_version", client_version));
        }
        if(client_email != null) {
            params.add(new BasicNameValuePair("email", client_email));
        }
		return params;
	}

	/**
	 * Appends in place and returns the same list; kvpairs must have even length, or reading
	 * kvpairs[i+1] throws ArrayIndexOutOfBoundsException.
	 */
	public ArrayList mergeParams(ArrayList<NameValuePair> params, String[] kvpairs) {
		for (int i = 0, len = kvpairs.length; i < len; i+=2) {
			params.add(new BasicNameValuePair(kvpairs[i], kvpairs[i+1]));
		}
		return params;
	}

	/**
	 * For example, passing {"a", "1", "b", "2"} appends a=1 and b=2 after the fixed parameters.
	 */
	public UrlEncodedFormEntity getEnveloped(String[]... extraParams) throws UnsupportedEncodingException {
		ArrayList<NameValuePair> params = getNameValuePairs(extraParams);
		return new UrlEncodedFormEntity(params, "UTF-8");
	}

    /** Return a multi-part enveloped post (versus a regular form-encoded one).
     */
	public MultipartEntity getMultipartEnveloped(File gzfil, String[]... extraParams) throws UnsupportedEncodingException {
        MultipartEntity m = new MultipartEntity();
        FileBody fb = new FileBody(gzfil);
        m.addPart("file", fb);

        m.addPart("k", new StringBody(account_key, "text/plain", utf8));
		m.addPart("os_id", new StringBody(os_id, "text/plain",utf8));
        m.addPart("u", new StringBody(os_username, "text/plain",utf8));
        m.addPart("m", new StringBody(computer_name, "text/plain",utf8));
        m.addPart("dv", new StringBody(data_version, "text/plain", utf8));
        m.addPart("cv", new StringBody(client_version_runtime != null ? client_version_runtime : client_version, "text/plain", utf8));

        for (String[] paramArray : extraParams) {
			for(int i = 0, len = paramArray.length; i<len; i+=2) {
                m.addPart(paramArray[i], new StringBody(paramArray[i+1], "text/plain", utf8));
			}
		}
		return m;
	}

	/**
	 * Lists the params for display: password shows only whether it is present, and account_key and
	 * data_key show only their last 5 characters, or all of a shorter value.
	 */
	public String toString(String[]... extraParams) {
		ArrayList<NameValuePair> params = getNameValuePairs(extraParams);
        StringBuilder sb = new StringBuilder();
        String key = null;
        String value;
        for(NameValuePair p: params) {
			sb.append("\n");
			if(p.getName().equals("password"))
				sb.append("pass present?:").append((p.getValue()!=null));
			else {
				if(p.getName().equals("account_key") || p.getName().equals("data_key")) {
					key = p.getName();
					value = p.getValue();
					sb.append(key).append(" last 5: ");
					if (value == null)
						sb.append("null");
					else
						sb.append(value.substring(Math.max(0, value.length()-5), value.length()));
				}
				else
					sb.append(p.getName()).append(":").append(p.getValue());
			}
		}
		return sb.toString();
	}

	private ArrayList getNameValuePairs(String[][] extraParams) {
		// assemble the always params
		ArrayList<NameValuePair> params = alwaysParams();

		// Null entries are skipped, so callers may pass optional groups as null.
		if (extraParams != null) {
			for(String[] paramArray : extraParams) {
				if(paramArray != null)
					params = mergeParams(params, paramArray);
			}
		}

		// Drops spare capacity once the list is complete.
		params.trimToSize();
		return params;
	}
}
