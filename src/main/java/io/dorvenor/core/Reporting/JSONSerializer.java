/*
 * Contract for report parts that each produce one JSONObject.
 */
package io.dorvenor.core.Reporting;

import org.json.JSONObject;

public abstract class JSONSerializer
{
    public abstract JSONObject buildJSONObject();
}
