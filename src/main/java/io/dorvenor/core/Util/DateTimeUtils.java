package io.dorvenor.core.Util;

import io.dorvenor.core.CoreConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

    /**
     * Now, in ISO 8601, in CoreConstants.DEFAULT_TIME_ZONE.
     */
    public static String getIsoFormattedDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(CoreConstants.DEFAULT_TIME_ZONE));
        return format.format(new Date());
    }
}
