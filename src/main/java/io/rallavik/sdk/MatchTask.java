/*
 * Runs one POST per task instance. doInBackground writes the body as UTF-8 JSON and returns the
 * reply as a map, or stores the exception and returns null. onPostExecute uses the holder to drain
 * the owning Rallavik's queue, clear its in-flight flag, cache a successful match in Prefs, and
 * send the data or the error to every queued callback. Without a holder, as for events, the reply
 * is ignored.
 */
package io.rallavik.sdk;

import install.InitCallbackHolder;
import install.RallavikException;
import install.RallavikMatch;
import install.Prefs;
import install.SdkHolder;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts a JSON body and parses a JSON reply off the UI thread. onPostExecute then settles the
 * owning Rallavik's pending callbacks on the UI thread.
 */
public final class MatchTask extends AsyncTask {

    public final String url;
    public final Map body;
    public final InitCallbackHolder callback;

    /**
     * Set on the background thread and read in onPostExecute; AsyncTask orders these two steps.
     */
    public Exception exception;

    public MatchTask(String url, HashMap body, InitCallbackHolder callback) {
        this.url = url;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        String responseStr = null;

        try {
            URL urlObj = new URL(this.url);
            HttpURLConnection conn = (HttpURLConnection)urlObj.openConnection();
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);

            // Getting the output stream starts the request, so every request property must be set
            // before this point.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(DeviceInfo.toJson(this.body).toString());
            writer.flush();
            writer.close();
            os.close();

            // Blocks until the server's status line arrives.
            int code = conn.getResponseCode();

            if (code == 200) {
                InputStream is = conn.getInputStream();
                // Lines are joined without separators, so the reply is parsed as one string with
                // its newlines dropped.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder result = new StringBuilder();

                String line;
                while((line = reader.readLine()) != null) {
                    result.append(line);
                }

                reader.close();
                responseStr = result.toString();
            } else {
                // The error body is read the same way and put in the message, for example "Http
                // status code 500: {...}".
                InputStream is = conn.getErrorStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder result = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

                reader.close();
                responseStr = result.toString();

                throw new RallavikException("Http status code " + code + ": " + responseStr);
            }

            // A reply that is not a JSON object throws here and is reported as an error.
            return DeviceInfo.toMap(new JSONObject(responseStr));
        } catch (Exception e) {
            this.exception = e;
        }

        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        // Null whenever doInBackground failed and set exception.
        Map resultMap = (Map)result;

        if (this.callback != null) {
            if (this.exception != null) {
                SdkHolder holder = this.callback.holder;

                // Clearing the queue and the in-flight flag before the callbacks run lets the next
                // fetchInstallData, one made from onError too, start a fresh request.
                ArrayList<RallavikCallback> callbacks = holder.sdk.takePendingCallbacks();
                holder.sdk.requestInFlight = false;

                for (RallavikCallback cb : callbacks) {
                    cb.onError(this.exception);
                }
            } else if (resultMap != null) {
                // fromMap never throws, so a reply lacking uid or data still caches and delivers
                // the {error: ...} map it builds.
                RallavikMatch match = RallavikMatch.fromMap(resultMap);
                SdkHolder holder = this.callback.holder;

                HashMap map = new HashMap();
                map.put("uid", match.uid);
                map.put("data", match.data);
                // With the match cached, later fetchInstallData calls answer from Prefs without
                // sending a request.
                Prefs.saveMatch(map);

                ArrayList<RallavikCallback> callbacks = holder.sdk.takePendingCallbacks();
                holder.sdk.requestInFlight = false;

                for (RallavikCallback cb : callbacks) {
                    cb.onData(match.data);
                }
            }
        }
    }
}
