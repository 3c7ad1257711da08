/*
 * Builds a register report whose body is the device info object itself, and posts it with a
 * callback that saves the reported values on success.
 */
package io.dorvenor.core.Reporting;

import android.util.Log;

import io.dorvenor.core.CoreConstants;
import io.dorvenor.core.Network.PacketEmitter;

import org.json.JSONObject;

public class JSONRegisterReportManager
{

    private JSONObject deviceInfo;
    private JSONObject report;

    public JSONRegisterReportManager putDeviceInfo(DeviceInfoSerializer deviceInfoSerializer)
    {
        this.deviceInfo = deviceInfoSerializer.buildJSONObject();

        return this;
    }

    public JSONRegisterReportManager build()
    {
        // There is no wrapping, so report and deviceInfo are the same object.
        this.report = this.deviceInfo;
        return this;
    }

    protected void send()
    {
        Log.i(CoreConstants.REPORT_TAG, "Sending register report");
        // hasResponse is true, so the callback's onResponse receives the reply.
        PacketEmitter.sendRequest(CoreConstants.DEVICE_REGISTER, CoreConstants.HTTP_METHOD_POST, this.report, 0, new RegisterReportNetworkCallback(), true, true, CoreConstants.JWT_TYPE_CRASH_REPORT);
    }

}
