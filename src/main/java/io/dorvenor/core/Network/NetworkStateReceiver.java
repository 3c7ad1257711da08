package io.dorvenor.core.Network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import io.dorvenor.core.CoreConstants;
import io.dorvenor.core.Exceptions.NetworkConnectionException;

public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on each connectivity broadcast, but flushes the queue only when a connection is
        // present.
        if (NetworkUtils.checkNetworkConnectivity()) {
            // reconnected to internet, now we should send queued network requests to the server!
            Log.e(CoreConstants.DEBUG_TAG, "network connection re-established, sending queued requests");
            // we need an AsyncTask to send the requests
            new NetworkQueueTask().execute();
        }
    }


    class NetworkQueueTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread because the health check and the sends are network calls.
            // Nothing is sent if the health check fails.
            if (NetworkUtils.healthCheck()) {
                sendQueuedRequests();
            }
            return null;
        }

        private void sendQueuedRequests() {
            while (NetworkRequest.queuedRequestAvailable()) {
                try {
                    // The head entry is removed only after sendRequest returns without a
                    // NetworkConnectionException, so a failed entry stays at the head.
                    PacketEmitter.sendRequest(NetworkRequest.getFirstRequest(), false);
                    NetworkRequest.removeFirstRequest();
                } catch (NetworkConnectionException e) {
                    e.printStackTrace();
                    // keep the queue for the next connectivity change instead of retrying endlessly
                    break;
                }
            }
        }
    }
}
