package com.ixtador.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date utilities used within IxtaDor
 * 
 *
 */
public class DateUtil {
    /**
     * The HTTP-date form of RFC 1123: English names, two-digit day, GMT time.
     */
    private static final String HTTP_DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";
     
    public static String getHTTPDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(HTTP_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}
