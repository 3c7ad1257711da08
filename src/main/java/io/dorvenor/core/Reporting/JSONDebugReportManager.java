/*
 * Builder for a debug report shaped as device_info plus data holding the logs and exceptions
 * arrays. The put calls append entries, build assembles the report from what has been added so
 * far, and send posts it.
 */
package io.dorvenor.core.Reporting;

import android.util.Log;

import io.dorvenor.core.CoreConstants;
import io.dorvenor.core.Network.PacketEmitter;
import io.dorvenor.core.Util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONDebugReportManager
{
    private JSONArray logs = new JSONArray();
    private JSONArray exceptions = new JSONArray();
    private JSONObject deviceInfo;
    private JSONObject report;

    public JSONDebugReportManager putDeviceInfo(DeviceInfoSerializer deviceInfoSerializer)
    {
        this.deviceInfo = deviceInfoSerializer.buildJSONObject();

        return this;
    }

    public JSONDebugReportManager putLog(LogSerializer logSerializer)
    {
        this.logs.put(logSerializer.buildJSONObject());

        return this;
    }

    public JSONDebugReportManager putException(ExceptionSerializer exceptionSerializer)
    {
        this.exceptions.put(exceptionSerializer.buildJSONObject());

        return this;
    }

    /**
     * build must run before send, which otherwise posts a null report. Calling build again
     * rebuilds the report from the current arrays.
     */
    public JSONDebugReportManager build()
    {
        this.report = new JSONObject();

        JSONObject data = new JSONObject();

        JSONUtils.put(data, "logs", logs);
        JSONUtils.put(data, "exceptions", exceptions);
        JSONUtils.put(this.report, "device_info", deviceInfo);
        JSONUtils.put(this.report, "data", data);

        return this;
    }

    protected void send()
    {
        Log.i(CoreConstants.REPORT_TAG, "Sending debug report");

        // Sent in the background with the health check, no callback and API method 0. With no
        // connection, PacketEmitter stores the request for later.
        PacketEmitter.sendRequest(CoreConstants.INCIDENT_REPORT, CoreConstants.HTTP_METHOD_POST, this.report, 0, null, true, true, CoreConstants.JWT_TYPE_CRASH_REPORT);
    }
}
