/*
 * Sends one JSON object to a URL as a gzip-compressed POST and reports the outcome as a status
 * code. postJson serializes and logs the JSON, compresses it through Gzip, builds a fresh client
 * through createClient and times the request. For the two accepted statuses it stores the elapsed
 * time in the state preferences from PrefsStore. Each call creates and shuts down its own client,
 * so no connection is reused between posts.
 */
package com.fendavel.agent;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayInputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class HttpSender {
    // Posts the gzipped JSON; returns 200 or 400 on those answers, else -1.
    public static int postJson(Context context, JSONObject jSONObject, String str) {
        int i = -1;
        DefaultHttpClient createClient = null;
        try {
            HttpPost httpPost = new HttpPost(str);
            createClient = createClient(context);
            String jSONObject2 = jSONObject.toString();
            Logger.debug("PlayDataAgent", jSONObject2);
            byte[] gzip = Gzip.gzip(jSONObject2);
            httpPost.addHeader("Content-Encoding", "gzip");
            httpPost.addHeader("Content-Type", "application/json;charset=UTF-8");
            // The entity length is the compressed size, matching the Content-Encoding header set
            // above.
            httpPost.setEntity(new InputStreamEntity(new ByteArrayInputStream(gzip), (long) gzip.length));
            SharedPreferences statePrefs = PrefsStore.getStatePrefs(context);
            SharedPreferences.Editor edit = statePrefs.edit();
            long currentTimeMillis = System.currentTimeMillis();
            HttpResponse execute = createClient.execute(httpPost);
            // The elapsed milliseconds cover execute only, which returns once the status and
            // headers arrive; the response body is never read.
            currentTimeMillis = System.currentTimeMillis() - currentTimeMillis;
            int statusCode = execute.getStatusLine().getStatusCode();
            // Only 200 and 400 store the timing under "rt" and are returned; any other status or
            // exception returns -1 and leaves "rt" unchanged.
            if (statusCode == 200 || statusCode == 400) {
                edit.putLong("rt", currentTimeMillis);
                edit.commit();
                i = statusCode;
            }
        } catch (Exception e) {
            Logger.debug("PlayDataAgent", "Exception occurred in sendMessage.", e);
        } finally {
            if (createClient != null) {
                // Shutting down releases the client's connections whether the post succeeded or
                // threw.
                createClient.getConnectionManager().shutdown();
            }
        }
        return i;
    }

    private static DefaultHttpClient createClient(Context context) {
        BasicHttpParams basicHttpParams = new BasicHttpParams();
        // Allows 10 seconds to connect and 30 seconds of socket inactivity before a read fails.
        HttpConnectionParams.setConnectionTimeout(basicHttpParams, 10000);
        HttpConnectionParams.setSoTimeout(basicHttpParams, 30000);
        DefaultHttpClient defaultHttpClient = new DefaultHttpClient(basicHttpParams);
        // DeviceInfo.getProxyHost gives a host only for certain mobile access points; that host is
        // then used on port 80 for every request of this client.
        String proxyHost = DeviceInfo.getProxyHost(context);
        if (proxyHost != null) {
            defaultHttpClient.getParams().setParameter("http.route.default-proxy", new HttpHost(proxyHost, 80));
        }
        return defaultHttpClient;
    }
}
