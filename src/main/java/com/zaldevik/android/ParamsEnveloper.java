/*
 * Builds the parameters sent with each HTTP request: a fixed block of account and device
 * identifiers plus caller-supplied name/value arrays. The block is packaged either as a UTF-8
 * form-encoded body or as a multipart body that carries a file. Both read the mutable identifier
 * fields at build time, so updateEnvelope must run first for those identifiers to be sent.
 * toString renders the same list that getEnveloped encodes, with secrets masked.
 */
package com.zaldevik.android;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class ParamsEnveloper {

    public static final String CLIENT_VERSION = "android com.zaldevik.android 5.1.38.251";
    public static final String DATA_VERSION = "2";
    public static final String RAILS_OS_ID = "5";
    public static final String TAG = "rt:ParamsEnveloper";
    public static final Charset utf8 = Charset.forName("UTF-8");


    public final String os_id = RAILS_OS_ID;
    public final String data_version = DATA_VERSION;
    public final String client_version = CLIENT_VERSION;

    public String account_key;
    public String os_username;
    public String computer_name;
    public String client_email;
    /**
     * When non-null, this replaces client_version in both the form and multipart bodies;
     * updateEnvelope does not set it.
     */
    public String client_version_runtime;

    /**
     * Count of entries that alwaysParams adds before the optional email. The list is sized to this
     * plus 2, so 8 slots hold at most 7 entries.
     */
    public int params_always_sent = 6;

    public void updateEnvelope(DeviceIdentifiers deviceIdentifiers) {
        client_email = deviceIdentifiers.client_email;
        account_key = deviceIdentifiers.account_key;
        os_username = deviceIdentifiers.os_username;
        computer_name = deviceIdentifiers.computer_name;
    }

    /**
     * Starts from alwaysParams and appends each non-null array in argument order, so a null
     * varargs array or a null element is skipped. Duplicate names become separate entries and are
     * not replaced.
     */
    private ArrayList<NameValuePair> getNameValuePairs(String[]... additionalParams) {
        ArrayList<NameValuePair> result = alwaysParams();
        if (additionalParams != null) {
            for (String[] moreParams : additionalParams) {
                if (moreParams != null) {
                    mergeParams(result, moreParams);
                }
            }
        }

        result.trimToSize();
        return result;
    }

    public UrlEncodedFormEntity getEnveloped(String[]... additionalParams)
            throws UnsupportedEncodingException {
        ArrayList<NameValuePair> enveloped = getNameValuePairs(additionalParams);
        return new UrlEncodedFormEntity(enveloped, "UTF-8");
    }

    /**
     * Identifiers go under short part names (k, u, m, dv, cv) and email is never included. Each
     * extra array is read as name, value pairs, so its length must be even, and neither the
     * varargs array nor any element may be null here.
     */
    public MultipartEntity getMultipartEnveloped(File file, String[]... additionalParams) throws UnsupportedEncodingException, IOException {

         MultipartEntity result = new MultipartEntity();
         result.addPart("file", new FileBody(file));

        result.addPart("k", new StringBody(account_key, "text/plain", utf8));
        result.addPart("os_id", new StringBody(os_id, "text/plain", utf8));
        result.addPart("u", new StringBody(os_username, "text/plain", utf8));
        result.addPart("m", new StringBody(computer_name, "text/plain", utf8));
        result.addPart("dv", new StringBody(data_version, "text/plain", utf8));

        if (client_version_runtime != null) {
            result.addPart("cv", new StringBody(client_version_runtime, "text/plain", utf8));
        } else {
            result.addPart("cv", new StringBody(client_version, "text/plain", utf8));
        }

        for (String[] moreParams : additionalParams) {
            for (int i = 0; i < moreParams.length; i += 2) {
                result.addPart(moreParams[i], new StringBody(moreParams[i+1], "text/plain", utf8));
            }
        }
        return result;
     }

    /**
     * Returns a new list on each call, so callers may append to it. Order is fixed: account_key,
     * os_id, os_username, computer_name, data_version, client_version, then email only when set.
     */
    public ArrayList<NameValuePair> alwaysParams() {
        ArrayList<NameValuePair> result = new ArrayList<>(params_always_sent + 2);
        result.add(new BasicNameValuePair("account_key", account_key));
        result.add(new BasicNameValuePair("os_id", os_id));
        result.add(new BasicNameValuePair("os_username", os_username));
        result.add(new BasicNameValuePair("computer_name", computer_name));
        result.add(new BasicNameValuePair("data_version", data_version));
        if (client_version_runtime != null) {
            result.add(new BasicNameValuePair("client_version", client_version_runtime));
        } else {
            result.add(new BasicNameValuePair("client_version", client_version));
        }
        if (client_email != null) {
            result.add(new BasicNameValuePair("email", client_email));
        }
       return result;
    }


    /**
     * Appends in place and returns the same list. Example: {"a","1","b","2"} adds a=1 then b=2;
     * index i + 1 is read for every even i, so the length must be even.
     */
    public ArrayList<NameValuePair> mergeParams(ArrayList<NameValuePair> enveloped, String[] additionalParams) {
        for (int i = 0; i < additionalParams.length; i = i + 2) {
            enveloped.add(new BasicNameValuePair(additionalParams[i], additionalParams[i + 1]));
        }
        return enveloped;
    }

    /**
     * Debug text with a newline before each entry. A password shows only whether a value is
     * present; account_key and data_key show only their last five characters. Example: "abcdefgh"
     * gives "defgh", while "abc" stays whole because Math.max clamps the start at 0.
     */
    public  String toString(String[]... additionalParams) {
        ArrayList<NameValuePair> p = getNameValuePairs(additionalParams);
        StringBuilder sb = new StringBuilder();
        for (NameValuePair nvp : p) {
            sb.append("\n");
            if (nvp.getName().equals("password")) {
                sb.append("pass present?:");
                sb.append(nvp.getValue() != null);
            }
            else {
                String value = nvp.getValue();
                if (nvp.getName().equals("account_key") || nvp.getName().equals("data_key")) {
                    sb.append(nvp.getName());
                    sb.append(" last 5: ");
                    value = value != null ? value.substring(Math.max(0, value.length() - 5), value.length()) : "null";
                }
                else {
                    sb.append(nvp.getName());
                    sb.append(":");
                }
                sb.append(value);
            }
        }
        return sb.toString();
    }
}
