/*
 * Describes one HTTP request and keeps a persistent FIFO queue of such requests in shared
 * preferences. store appends the serialized request under a numbered key and adds that number to a
 * "#"-separated index list. getFirstRequest parses the head without removing it and
 * removeFirstRequest drops it. NetworkQueueTask calls them in that order and leaves the head
 * queued when sending fails. The queue methods lock the class and need DorvenorCore's context.
 */
package io.dorvenor.core.Network;

import android.util.Log;

import io.dorvenor.core.CoreConstants;
import io.dorvenor.core.DorvenorCore;
import io.dorvenor.core.PersistentData.SharedPreferencesHelper;

import org.json.JSONObject;

public class NetworkRequest {

    /**
     * This is written as the first field of each serialized request, and parse skips it without
     * comparing.
     */
    private static int version = 1; // this is used for serialize/de-serialization;

    private String payload;
    private String url;
    private String requestMethod;
    private String JWT_Type;
    private int API_Method;
    private boolean hasResponse;
    private boolean shouldRunInBackground;

    /**
     * Each request's data is stored under this prefix plus its number, for example
     * NETWORK_REQUEST_INDEX_0.
     */
    private static final String SHARED_PREFERENCES_BASE_INDEX = "NETWORK_REQUEST_INDEX_";
    private static final String SHARED_PREFERENCES_KEY_NEXT_INDEX = "NETWORK_REQUEST_NEXT_INDEX";
    private static final String SHARED_PREFERENCES_KEY_QUEUED_REQUESTS = "NETWORK_REQUEST_QUEUED_REQUESTS";

    public String getJWT_Type() {
        return JWT_Type;
    }

    public void setJWT_Type(String JWT_Type) {
        this.JWT_Type = JWT_Type;
    }

    public int getAPI_Method() {
        return API_Method;
    }

    public void setAPI_Method(int API_Method) {
        this.API_Method = API_Method;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String method) {
        this.requestMethod = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPayload() {
        return payload;
    }

    /**
     * Keeps the JSON text, not the object. payload, url, requestMethod and JWT_Type must all be
     * set before store, because serialize reads the length of each.
     */
    public void setPayload(JSONObject payload) {
        this.payload = payload.toString();
    }

    public Boolean hasResponse() {
        return hasResponse;
    }

    public void setHasResponse(Boolean hasResponse) {
        this.hasResponse = hasResponse;
    }

    public boolean shouldRunInBackground() {
        return shouldRunInBackground;
    }

    public void setRunInBackground(boolean runInBackground) {
        this.shouldRunInBackground = runInBackground;
    }

    public void store() {
        // The static queue methods lock the class, so store takes the same lock.
        synchronized (NetworkRequest.class) {
            // first check if there is any queued requests
            int requestIndex = SharedPreferencesHelper.getInt(DorvenorCore.getContext(), SHARED_PREFERENCES_KEY_NEXT_INDEX, -1);
            // -1 is the default read here and also the value removeFirstRequest writes when the
            // last entry goes, so it marks an empty queue and numbering restarts at 0.
            if (requestIndex == -1) { // this is the case there is no queued requests, so we create them
                SharedPreferencesHelper.putString(DorvenorCore.getContext(), SHARED_PREFERENCES_KEY_QUEUED_REQUESTS, 0 + "#");
                SharedPreferencesHelper.putInt(DorvenorCore.getContext(), SHARED_PREFERENCES_KEY_NEXT_INDEX, 1);
                SharedPreferencesHelper.putString(DorvenorCore.getContext(), SHARED_PREFERENCES_BASE_INDEX + 0, serialize());
            } else {  // there are queued requests, hence we should append to queued requests list and advance SHARED_PREFERENCES_KEY_NEXT_INDEX
                // Example: with the list "0#" and next index 1, this makes the list "0#1#", stores
                // the data under number 1 and sets the next index to 2.
                String queuedRequests = SharedPreferencesHelper.getString(DorvenorCore.getContext(), SHARED_PREFERENCES_KEY_QUEUED_REQUESTS);
                queuedRequests += Integer.toString(requestIndex);
                queuedRequests += "#";
                SharedPreferencesHelper.putString(DorvenorCore.getContext(), SHARED_PREFERENCES_KEY_QUEUED_REQUESTS, queuedRequests);
                SharedPreferencesHelper.putString(DorvenorCore.getContext(), SHARED_PREFERENCES_BASE_INDEX + Integer.toString(requestIndex), serialize());
                SharedPreferencesHelper.putInt(DorvenorCore.getContext(), SHARED_PREFERENCES_KEY_NEXT_INDEX, requestIndex + 1);
            }
        }
    }

    /**
     * Each string field is written as its length, "#" and then its text, so text containing "#"
     * survives parsing. For example, version 1, payload {}, url u/1, POST, push, true, false and
     * API method 3 give 1#2#{}#3#u/1#4#POST#4#push#1#0#3.
     */
    private synchronized String serialize() {
        Log.e(CoreConstants.DEBUG_TAG, "Serializing request ... ");
        String res = "";
        // Serialized version
        res += Integer.toString(version) + "#";
        // Payload length
        res += Integer.toString(payload.length()) + "#";
        // Payload
        res += payload + "#";
        // URL Length
        res += Integer.toString(url.length()) + "#";
        // URL
        res += url + "#";
        // Request Method Length
        res += Integer.toString(requestMethod.length()) + "#";
        // Request Method
        res += requestMethod + "#";
        // JWT Type length
        res += Integer.toString(JWT_Type.length()) + "#";
        // JWT Type
        res += JWT_Type + "#";
        // Has response
        res += hasResponse ? "1" : "0";
        res += "#";
        // Should run in background
        res += shouldRunInBackground ? "1" : "0";
        res += "#";
        // API method
        res += Integer.toString(API_Method);
        Log.e(CoreConstants.DEBUG_TAG, "Result: \n" + res);
        return res;
    }

    /**
     * Reads fields by their length prefix rather than by splitting on "#". In the example above
     * the payload is the 2 characters after the second "#", and the next field starts one past the
     * "#" that follows them.
     */
    public synchronized static NetworkRequest parse(String networkRequest) {
        Log.e(CoreConstants.DEBUG_TAG, "Parsing NetworkRequest: \n" + networkRequest);
        NetworkRequest res = null;
        try {
            res = new NetworkRequest();
            // skip the serialized version
            int index = networkRequest.indexOf('#');
            int prev = index + 1;
            index = networkRequest.indexOf('#', prev);

            int payload_length = Integer.parseInt(networkRequest.substring(prev, index));
            res.payload = networkRequest.substring(index + 1, index + 1 + payload_length);

            // Skips the payload text and its trailing "#"; in the example, 3 + 1 + 2 + 1 = 7,
            // which is the index of the URL length.
            prev = index + 1 + payload_length + 1;
            index = networkRequest.indexOf('#', prev);
            int urlLength = Integer.parseInt(networkRequest.substring(prev, index));
            res.url = networkRequest.substring(index + 1, index + 1 + urlLength);

            prev = index + 1 + urlLength + 1;
            index = networkRequest.indexOf('#', prev);
            int requestMethodLength = Integer.parseInt(networkRequest.substring(prev, index));
            res.requestMethod = networkRequest.substring(index + 1, index + 1 + requestMethodLength);

            prev = index + 1 + requestMethodLength + 1;
            index = networkRequest.indexOf('#', prev);
            int JWTTypeLength = Integer.parseInt(networkRequest.substring(prev, index));
            res.JWT_Type = networkRequest.substring(index + 1, index + 1 + JWTTypeLength);

            prev = index + 1 + JWTTypeLength + 1;
            // Each flag is one character long, so each step moves past that character and its "#".
            res.hasResponse = networkRequest.substring(prev, prev + 1).equals("1");

            prev = prev + 1 + 1;
            res.shouldRunInBackground = networkRequest.substring(prev, prev + 1).equals("1");

            prev = prev + 1 + 1;
            // The API method is everything after the last flag, so it must stay the final field.
            res.API_Method = Integer.parseInt(networkRequest.substring(prev));
            Log.e(CoreConstants.DEBUG_TAG, res.toString());
        } catch (Exception e) {
            // failed
            e.printStackTrace();
            // Any malformed input, such as a missing "#" or a non-numeric length, ends as null
            // rather than an exception.
            res = null;
        }

        return res;
    }

    /**
     * Returns true while the index list reads as non-null; removeFirstRequest deletes that key
     * with the last entry, which ends the sender's loop.
     */
    public synchronized static boolean queuedRequestAvailable() {
        String queuedRequests = SharedPreferencesHelper.getString(DorvenorCore.getContext(), SHARED_PREFERENCES_KEY_QUEUED_REQUESTS);
        return queuedRequests != null;
    }

    /**
     * Returns the first queued request. it does NOT delete the stored data about the first queued entry.
     * @return The first queued Network Request
     */
    public synchronized static NetworkRequest getFirstRequest() {
        String queuedRequests = SharedPreferencesHelper.getString(DorvenorCore.getContext(), SHARED_PREFERENCES_KEY_QUEUED_REQUESTS);
        try {
            // The head number is the text before the first "#"; if the list is missing or the
            // stored data fails to parse, null is returned.
            int firstIndex = Integer.parseInt(queuedRequests.substring(0, queuedRequests.indexOf('#')));
            return parse(SharedPreferencesHelper.getString(DorvenorCore.getContext(), SHARED_PREFERENCES_BASE_INDEX + Integer.toString(firstIndex)));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Removes the first queued request and its stored data.
     */
    public synchronized static void removeFirstRequest() {
        String queuedRequests = SharedPreferencesHelper.getString(DorvenorCore.getContext(), SHARED_PREFERENCES_KEY_QUEUED_REQUESTS);
        String indexKey = SHARED_PREFERENCES_BASE_INDEX + queuedRequests.substring(0, queuedRequests.indexOf('#'));
        // The first "#" is the last character only when one entry remains, as in "1#"; otherwise
        // "0#1#" becomes "1#".
        if (queuedRequests.indexOf('#') == queuedRequests.length() - 1) {
            // this is the last queued request, hence we must remove it entirely
            SharedPreferencesHelper.putInt(DorvenorCore.getContext(), SHARED_PREFERENCES_KEY_NEXT_INDEX, -1);
            SharedPreferencesHelper.removeData(DorvenorCore.getContext(), SHARED_PREFERENCES_KEY_QUEUED_REQUESTS);
        } else { // at least one more item exists in the queue
            queuedRequests = queuedRequests.substring(queuedRequests.indexOf('#') + 1);
            SharedPreferencesHelper.putString(DorvenorCore.getContext(), SHARED_PREFERENCES_KEY_QUEUED_REQUESTS, queuedRequests);
        }
        // The stored data is deleted in both branches, once the list no longer points at it.
        SharedPreferencesHelper.removeData(DorvenorCore.getContext(), indexKey);
    }

    @Override
    public String toString() {
        // Holds only the four string fields, without the length prefixes and flags, so parse
        // cannot read this form back.
        String separator = "#";
        return this.payload + separator + this.url + separator + this.requestMethod + separator + this.JWT_Type;
    }

}
