/*
 * Turns an HTTP response body into a JSONObject under Apache HttpClient's ResponseHandler
 * contract. A body that is not valid JSON becomes an object with error "server:unknown" and the
 * parse exception text as its message. A response without an entity yields null.
 */
package com.zaldevik.android;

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
        HttpEntity entity = response.getEntity();
        String responseRaw = null;

        if (entity != null) {
            // EntityUtils.toString consumes the entity's stream, so the body can be read only this
            // once.
            responseRaw = EntityUtils.toString(entity);
            try {
                return new JSONObject(responseRaw);
            } catch(JSONException ex) {
                Log.w(TAG, "malformed response!", ex);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("error", "server:unknown");
                    obj.put("message", ex.toString());
                    return obj;
                } catch(JSONException ex2) {
                    Log.w(TAG, "wtf!", ex2);
                }
            }
        }
        return null;
    }
}
