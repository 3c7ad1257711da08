/*
 * Collects app, OS and device details once, in the constructor. Every buildJSONObject call returns
 * that same JSONObject, so values such as the carrier stay as they were when the serializer was
 * created.
 */
package io.dorvenor.core.Reporting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Pair;

import io.dorvenor.core.DeviceIDManager;
import io.dorvenor.core.Util.JSONUtils;

import org.json.JSONObject;

public class DeviceInfoSerializer extends JSONSerializer
{
    private JSONObject deviceInfoObject = new JSONObject();

    public DeviceInfoSerializer(Context context)
    {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        PackageInfo packageInfo = null;

        try
        {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        // When the package lookup fails, app_version_code and app_version_name are left out of the
        // object.
        if (packageInfo != null)
        {
            JSONUtils.put(deviceInfoObject, "app_version_code", packageInfo.versionCode);
            JSONUtils.put(deviceInfoObject, "app_version_name", packageInfo.versionName);
        }

        Pair<String, String> deviceIDandType = DeviceIDManager.getDeviceID(context);

        // SDK_INT is the API level number, not the release name.
        JSONUtils.put(deviceInfoObject, "os_version", android.os.Build.VERSION.SDK_INT);
        JSONUtils.put(deviceInfoObject, "carrier", manager.getNetworkOperatorName());
        JSONUtils.put(deviceInfoObject, "platform", "android");
        // The ID type string is placed before the ID itself, with no separator between them.
        JSONUtils.put(deviceInfoObject, "device_id", deviceIDandType.second + deviceIDandType.first);
        JSONUtils.put(deviceInfoObject, "device_brand", android.os.Build.MANUFACTURER);
        JSONUtils.put(deviceInfoObject, "device_model", android.os.Build.MODEL);
        JSONUtils.put(deviceInfoObject, "pixel_density", context.getResources().getDisplayMetrics().densityDpi);
    }

    @Override
    public JSONObject buildJSONObject()
    {
        return deviceInfoObject;
    }
}
