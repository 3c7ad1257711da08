/*
 * Holds one log entry's severity, tag and message and emits them as a JSON object.
 */
package io.dorvenor.core.Reporting;

import io.dorvenor.core.Util.DateTimeUtils;
import io.dorvenor.core.Util.JSONUtils;

import org.json.JSONObject;

public class LogSerializer extends JSONSerializer
{

    private String message;
    private String severity;
    private String tag;

    public LogSerializer(String severity, String tag, String message)
    {
        this.severity = severity;
        this.tag = tag;
        this.message = message;
    }

    @Override
    public JSONObject buildJSONObject()
    {
        JSONObject log = new JSONObject();

        // The date is stamped when the object is built, which can be later than the log call.
        JSONUtils.put(log, "date", DateTimeUtils.getIsoFormattedDate());
        JSONUtils.put(log, "severity", severity);
        JSONUtils.put(log, "tag", tag);
        JSONUtils.put(log, "message", message);

        return log;
    }
}
