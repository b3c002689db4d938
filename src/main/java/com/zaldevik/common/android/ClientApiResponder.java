/*
 * Turns an HTTP response body into a JSONObject for the Apache HttpClient response handler. A body
 * that does not parse as JSON becomes a substitute object whose "error" is "server:unknown" and
 * whose "message" holds the parse exception text. A response with no entity gives null.
 */
package com.zaldevik.common.android;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientApiResponder implements ResponseHandler<JSONObject> {

    public static final String TAG = "rt:ClientApiResponder";

    @Override
    public JSONObject handleResponse(HttpResponse response) throws IOException {
        JSONObject rval = null;
        HttpEntity entity = response.getEntity();

        if (entity != null) {
            // The whole body is read into memory as one string before parsing.
            String jr = EntityUtils.toString(entity);
            try {
                rval = new JSONObject(jr);
            } catch (JSONException je) {
                Log.w(TAG, "malformed response!", je);
                // Create a json object that is an error
                try {
                    rval = new JSONObject();
                    rval.put("error", "server:unknown");
                    rval.put("message", je.toString());
                } catch(JSONException ee) {
                    Log.w(TAG, "wtf!", ee);
                    // Only reached if building the substitute object fails; the result then falls
                    // back to null.
                    rval = null;
                }
            }
        }

        return rval;
    }
}
