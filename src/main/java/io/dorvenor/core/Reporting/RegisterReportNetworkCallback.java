/*
 * Saves the reported device details after the server confirms a register report. DorvenorLogger's
 * startup check then finds them equal and sends nothing until one of them changes. Only onResponse
 * acts; the failure and connection-problem callbacks leave the stored values as they were.
 */
package io.dorvenor.core.Reporting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import io.dorvenor.core.CoreConstants;
import io.dorvenor.core.Network.NetworkRequestCallback;
import io.dorvenor.core.DorvenorCore;
import io.dorvenor.core.PersistentData.SharedPreferencesHelper;
import io.dorvenor.core.Util.JSONUtils;

import org.json.JSONObject;

public class RegisterReportNetworkCallback implements NetworkRequestCallback
{
    @Override
    public void onSuccess()
    {

    }

    @Override
    public void onFailure()
    {

    }

    @Override
    public void onResponse(JSONObject response, int httpCode)
    {
        // A missing success field counts as false.
        if (JSONUtils.get(response, "success", false))
        {
            // The values are read again here rather than taken from the sent report. Under
            // PacketEmitter's background send, this runs on the AsyncTask worker thread.
            TelephonyManager manager = (TelephonyManager) DorvenorCore.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            PackageInfo packageInfo = null;

            try
            {
                packageInfo = DorvenorCore.getContext().getPackageManager().getPackageInfo(DorvenorCore.getContext().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
                // The lookup failure is itself sent as a debug report, and nothing is saved.
                DorvenorLogger.exception(e);
            }

            if (packageInfo != null)
            {
                SharedPreferencesHelper.putInt(DorvenorCore.getContext(), CoreConstants.SHP_KEY_OS_VERSION, android.os.Build.VERSION.SDK_INT);
                SharedPreferencesHelper.putInt(DorvenorCore.getContext(), CoreConstants.SHP_KEY_APP_VERSION_CODE, packageInfo.versionCode);
                SharedPreferencesHelper.putString(DorvenorCore.getContext(), CoreConstants.SHP_KEY_APP_VERSION_NAME, packageInfo.versionName);
                SharedPreferencesHelper.putString(DorvenorCore.getContext(), CoreConstants.SHP_KEY_NETWORK_OPERATOR, manager.getNetworkOperatorName());
            }
        }
    }

    @Override
    public void onConnectionProblem()
    {

    }
}
