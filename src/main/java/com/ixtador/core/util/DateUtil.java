package com.ixtador.core.util;

import com.ixtador.util.Util;

import java.util.Date;

/**
 * Date utilities used within IxtaDor
 * 
 *
 */
public class DateUtil {
    /**
     * Z renders a numeric zone offset such as +0530, not "GMT".
     */
    private static final String HTTP_DATE_FORMAT = "EEE, d MMM yyyy HH:mm:ss Z";
     
    public static String getHTTPDate(Date date) {
        return Util.getFormattedDate(date, HTTP_DATE_FORMAT);
    }
}
