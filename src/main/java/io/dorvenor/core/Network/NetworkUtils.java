package io.dorvenor.core.Network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import io.dorvenor.core.CoreConstants;
import io.dorvenor.core.DorvenorCore;
import io.dorvenor.core.Util.JSONUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtils {

    /**
     * Whether the active network of the library's context is connected.
     */
    public static boolean checkNetworkConnectivity() {
        ConnectivityManager manager = (ConnectivityManager) DorvenorCore.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Asks the server's health check; any failure to reach it or to read its answer is false.
     */
    public static boolean healthCheck() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(CoreConstants.HEALTH_CHECK_URL).openConnection();
            connection.setRequestMethod(CoreConstants.HTTP_METHOD_GET);
            StringBuilder response = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
            }
            return checkSuccess(new JSONObject(response.toString()));
        } catch (IOException | JSONException e) {
            Log.e(CoreConstants.DEBUG_TAG, "Health check failed: " + e);
            return false;
        }
    }

    /**
     * Whether the server's answer carries a true success flag.
     */
    public static boolean checkSuccess(JSONObject response) {
        return JSONUtils.get(response, "success", false);
    }
}
