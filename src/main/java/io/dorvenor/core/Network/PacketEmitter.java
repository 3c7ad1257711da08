/*
 * Sends JSON requests over HttpURLConnection and stores them for later when the device is offline.
 * A call with the request fields builds a NetworkTaskHandler, which sends either on the calling
 * thread or as an AsyncTask. A stored NetworkRequest is replayed through
 * sendRequest(NetworkRequest), which throws NetworkConnectionException on failure. Connectivity
 * and, optionally, NetworkUtils.healthCheck are checked before sending; when that fails, the
 * handler stores the request through queueRequest and calls onConnectionProblem. Each send carries
 * a freshly generated JWT in its Authorization header, and the parsed reply decides which callback
 * runs.
 */
package io.dorvenor.core.Network;

import android.os.AsyncTask;
import android.util.Log;

import io.dorvenor.core.CoreConstants;
import io.dorvenor.core.Exceptions.NetworkConnectionException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PacketEmitter
{
    /**
     * Replays a stored request with the health check turned on.
     */
    public static JSONObject sendRequest(NetworkRequest networkRequest) throws NetworkConnectionException
    {
        return sendRequest(networkRequest, true);
    }

    /**
     * Runs a stored request on the calling thread with no callback, so the result is visible only
     * as the return value. If the stored payload string is not valid JSON, this returns null and
     * sends nothing. With no connection, a failed health check or no successful answer it throws,
     * and the request is not stored again: the caller keeps it queued.
     */
    public static JSONObject sendRequest(NetworkRequest networkRequest, boolean run_health_check) throws NetworkConnectionException
    {
        JSONObject result = null;

        // Connectivity is tested first, and the health check runs only if connectivity passes and
        // the check was asked for. Both happen before the stored payload is parsed.
        if (!NetworkUtils.checkNetworkConnectivity() || (run_health_check && !NetworkUtils.healthCheck()))
        {
            throw new NetworkConnectionException();
        }

        try
        {
            // The health check is passed as false because it has just run, though the handler
            // still rechecks connectivity. The send runs in the foreground with no callback, so
            // the returned body is the only outcome. The stored run-in-background and has-response
            // flags are not read here.
            result = sendRequest(networkRequest.getUrl(), networkRequest.getRequestMethod(), new JSONObject(networkRequest.getPayload()), networkRequest.getAPI_Method(), null, false, false, networkRequest.getJWT_Type(), false);
            if (result == null)
            {
                // This is thrown inside the try but not caught there, because the catch only takes
                // JSONException, so it reaches the caller.
                throw new NetworkConnectionException();
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same as the nine-argument form, with the health check turned on.
     */
    public static JSONObject sendRequest(String url, String requestMethod, JSONObject payload, int API_Method, NetworkRequestCallback callback, boolean run_in_background, boolean has_response, String JWT_Type)
    {
        return sendRequest(url, requestMethod, payload, API_Method, callback, run_in_background, has_response, JWT_Type, true);
    }

    public static JSONObject sendRequest(String url, String requestMethod, JSONObject payload, int API_Method, NetworkRequestCallback callback, boolean run_in_background, boolean has_response, String JWT_Type, boolean run_health_check)
    {
        // A new handler is built for each call because an AsyncTask instance can be executed only
        // once.
        return new NetworkTaskHandler(url, requestMethod, payload, API_Method, callback, run_in_background, has_response, JWT_Type, run_health_check).run();
    }

    /**
     * Stores the URL, method, payload, API method and JWT type so that sendRequest(NetworkRequest)
     * can replay them. The callback is not kept, and the flags are fixed to foreground with no
     * response, so a replay reports only through its return value or an exception. Any failure
     * while storing is logged and the request is lost.
     */
    private static void queueRequest(String url, String requestMethod, JSONObject payload, int API_Method, String JWT_Type)
    {
        Log.d(CoreConstants.DEBUG_TAG, "Trying to store request for later execution");
        try
        {
            NetworkRequest network_request = new NetworkRequest();

            network_request.setRunInBackground(false);
            network_request.setAPI_Method(API_Method);
            network_request.setRequestMethod(requestMethod);
            network_request.setPayload(payload);
            network_request.setUrl(url);
            network_request.setHasResponse(false);
            network_request.setJWT_Type(JWT_Type);

            network_request.store();
            Log.d(CoreConstants.DEBUG_TAG, "Request saved");
        } catch (Exception e)
        {
            Log.e(CoreConstants.DEBUG_TAG, "Error! Ignoring request");
            e.printStackTrace();
        }
    }

    /**
     * Carries one request's parameters from a sendRequest call into either run on the calling
     * thread or doInBackground on an AsyncTask worker. Both paths share the same connectivity
     * check, queueing and handleConnection.
     */
    private static class NetworkTaskHandler extends AsyncTask<Void, Void, Void>
    {

        private String url;
        private String requestMethod;
        private JSONObject payload;
        private NetworkRequestCallback callback;
        private int API_Method;
        /**
         * When true, run hands the send to AsyncTask execution instead of blocking the calling
         * thread.
         */
        private boolean shouldRunInBackground;
        /**
         * After an accepted reply, this picks onResponse (with the body and HTTP status) over
         * onSuccess. The body is returned either way.
         */
        private boolean hasResponse;
        private String JWT_Type;
        private boolean shouldRunHealthCheck;

        public NetworkTaskHandler(String url, String requestMethod, JSONObject payload, int API_Method, NetworkRequestCallback callback, boolean shouldRunInBackground, boolean hasResponse, String JWT_Type)
        {
            this(url, requestMethod, payload, API_Method, callback, shouldRunInBackground, hasResponse, JWT_Type, true);
        }

        public NetworkTaskHandler(String url, String requestMethod, JSONObject payload, int API_Method, NetworkRequestCallback callback, boolean shouldRunInBackground, boolean hasResponse, String JWT_Type, boolean shouldRunHealthCheck)
        {
            Log.d(CoreConstants.DEBUG_TAG, "Initializing Network Handler Instance");

            this.callback = callback;
            this.url = url;
            this.requestMethod = requestMethod;
            this.payload = payload;
            this.API_Method = API_Method;
            this.shouldRunInBackground = shouldRunInBackground;
            this.hasResponse = hasResponse;
            this.JWT_Type = JWT_Type;
            this.shouldRunHealthCheck = shouldRunHealthCheck;
        }

        /**
         * Based on shouldRunInBackground it either sends the network request in background or on the current thread and
         * returns the response.
         *
         * @return Response JSONObject, or null if run in background, on a connectivity problem or if the request
         * didn't succeed.
         */
        public JSONObject run()
        {
            JSONObject result = null;

            if (shouldRunInBackground)
            {
                Log.d(CoreConstants.DEBUG_TAG, "Starting new thread for packet");
                // run returns null right after scheduling. The outcome arrives only through the
                // callback, which then runs on the worker thread.
                this.execute();
            } else
            {
                Log.d(CoreConstants.DEBUG_TAG, "Sending on current thread");
                // The health check is skipped when turned off, and it runs only after connectivity
                // passes.
                if (NetworkUtils.checkNetworkConnectivity() && (!shouldRunHealthCheck || NetworkUtils.healthCheck()))
                {
                    result = handleConnection();
                }
                else
                {
                    // A request sent on this path that finds no connection is queued. A stored
                    // request is checked first, so it is stored once more only if the connection
                    // drops in between.
                    queueRequest(url, requestMethod, payload, API_Method, JWT_Type);

                    if (callback != null)
                    {
                        callback.onConnectionProblem();
                    }
                }
            }

            return result;

        }

        /**
         * Writes the payload as the request body with the request method and a JWT Authorization
         * header, reads the whole reply and parses it as one JSON object. Returns that object when
         * NetworkUtils.checkSuccess accepts it, and null otherwise. When a callback is set, each
         * outcome ends in exactly one of onFailure, onResponse or onSuccess.
         */
        private JSONObject handleConnection()
        {
            try
            {
                URL connectionURL = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) connectionURL.openConnection();

                // The token is made at send time from the JWT type, so a request replayed later
                // gets a new token.
                String jwt = JWT.getInstance().generateJWT(this.JWT_Type);

                connection.setRequestMethod(requestMethod);
                connection.setRequestProperty("Authorization", jwt);
                // setDoOutput must be set before getOutputStream can be used to write a request
                // body.
                connection.setDoOutput(true);
                connection.setDoInput(true);

                DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());

                dataOutputStream.writeBytes(payload.toString());
                dataOutputStream.flush();
                dataOutputStream.close();

                Log.d(CoreConstants.DEBUG_TAG, "Sent, trying to read response");

                // For HTTP error statuses this throws IOException, so they end in the catch below:
                // null is returned and the callback's onFailure runs.
                InputStream is = connection.getInputStream();
                BufferedReader rd = new BufferedReader(new InputStreamReader(is));

                StringBuffer response = new StringBuffer();

                String line;

                // Each line is joined back with a carriage return in place of its stripped line
                // break. JSON treats that as whitespace, so a body spread over several lines
                // parses the same.
                while ((line = rd.readLine()) != null)
                {
                    response.append(line);
                    response.append('\r');
                }
                rd.close();

                Log.d(CoreConstants.DEBUG_TAG, "Response Received: " + response);

                // A body that is not a JSON object throws JSONException, which returns null
                // after onFailure.
                JSONObject responseJSON = new JSONObject(response.toString());

                // NetworkUtils.checkSuccess judges the parsed body. A rejected body is treated
                // like a transport error, so a foreground caller gets null.
                if (!NetworkUtils.checkSuccess(responseJSON))
                {
                    if (callback != null)
                    {
                        callback.onFailure();
                    }
                    return null;
                }
                else
                {
                    if (hasResponse)
                    {
                        if (callback != null)
                        {
                            callback.onResponse(responseJSON, connection.getResponseCode());
                        }
                        return responseJSON;
                    }
                    else
                    {
                        if (callback != null)
                        {
                            callback.onSuccess();
                        }
                        return responseJSON;
                    }
                }

            } catch (JSONException e)
            {
                e.printStackTrace();
            } catch (MalformedURLException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }

            // Reached only after one of the catch blocks above.
            if (callback != null)
            {
                callback.onFailure();
            }
            return null;
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // Worker-thread counterpart of the foreground branch in run. The return value of
            // handleConnection is dropped, so results reach the caller only through the callback.
            if (NetworkUtils.checkNetworkConnectivity() && (!shouldRunHealthCheck || NetworkUtils.healthCheck()))
            {
                handleConnection();
            }
            else
            {
                queueRequest(url, requestMethod, payload, API_Method, JWT_Type);

                if (callback != null)
                {
                    callback.onConnectionProblem();
                }
            }

            return null;
        }
    }
}
