/*
 * Holds the shared string keys, tags and endpoint URLs used across the library. The endpoint URLs
 * are built by concatenation when the class loads, so the dorvenor.api.base.url system property
 * must be set before first access. Without that property, BASE_URL is BuildConfig.API_BASE_URL
 * followed by "v1/".
 */
package io.dorvenor.core;

public class CoreConstants {
    /**
     * The two tags are public and not final, so any code may reassign them at runtime.
     */
    public static String DEBUG_TAG = "Dorvenor Core Debug";
    public static String REPORT_TAG = "Dorvenor Reporter";

    // JWT Types
    public static final String JWT_TYPE_PUSH = "push";
    public static final String JWT_TYPE_CRASH_REPORT = "crash_report";
    public static final String JWT_TYPE_GAME_CENTER = "game_center";

    // Shared Preferences
    public static final String SHARED_PREF_NAME = "dorvenor_push_preferences";
    /**
     * DeviceUUIDFactory persists its UUID string under this key, apart from the cached device ID
     * value.
     */
    public static final String SHARED_PREF_DEVICE_UUID = "uuid";

    // Other
    public static final String DEFAULT_TIME_ZONE = "UTC";

    // Endpoints
    // The system property dorvenor.api.base.url points the library at another server.
    public static final String BASE_URL = System.getProperty("dorvenor.api.base.url", BuildConfig.API_BASE_URL) + BuildConfig.API_VERSION +"/";
    /**
     * Each URL extends the one before it; for example, INCIDENT_REPORT resolves to BASE_URL plus
     * "crash-report/incident/report/".
     */
    public static final String CRASH_REPORT_BASE_URL = BASE_URL+"crash-report/";
    public static final String HEALTH_CHECK_URL = BASE_URL + "health/check/";
    public static final String DEVICE_REGISTER = CRASH_REPORT_BASE_URL+"device/";
    public static final String INCIDENT_REPORT = CRASH_REPORT_BASE_URL+"incident/report/";


    // HTTP Methods
    public static final String HTTP_METHOD_POST = "POST";
    public static final String HTTP_METHOD_GET = "GET";
    public static final String HTTP_METHOD_DELETE = "DELETE";

    // Dorvenor type Shared Preferences
    public static final String SHARED_PREF_DEVICE_ID_SOURCE = "device_id_source";
    /**
     * DeviceIDManager caches the generated ID with these three keys, and once the state flag is
     * true the stored value and source are returned.
     */
    public static final String SHARED_PREF_DEVICE_ID_STATE = "device_id_state";
    public static final String SHARED_PREF_DEVICE_ID_VALUE = "device_id_value";

    // Shared Preference Keys related to state which do not change in lifetime of an app.
    public static final String SHP_KEY_APP_VERSION_CODE = "versionCode";
    public static final String SHP_KEY_APP_VERSION_NAME = "versionName";
    public static final String SHP_KEY_OS_VERSION = "SDK_INT";
    public static final String SHP_KEY_NETWORK_OPERATOR = "networkOperatorName";

}
