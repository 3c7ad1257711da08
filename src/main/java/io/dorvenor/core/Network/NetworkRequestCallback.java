/*
 * Callbacks for success, failure, connection problems, or a JSON response with HTTP code.
 */
package io.dorvenor.core.Network;

import org.json.JSONObject;

public interface NetworkRequestCallback {

    void onSuccess();

    void onFailure();

    void onConnectionProblem();

    void onResponse(JSONObject response, int httpCode);
}
