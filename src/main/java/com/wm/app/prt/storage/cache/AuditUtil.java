package com.wm.app.prt.storage.cache;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Utility class for methods and attribute that are shared among the PRT Audit
 * logging.
 */
public final class AuditUtil 
{
    private static TimeZone tz = TimeZone.getTimeZone("GMT");
    
    // used to force timestamps into GMT time zone when we storing into the database
    private static Calendar calendar =
        Calendar.getInstance(tz);

    /**
     * Suppress default constructor to make this class noninstantiable.
     */
    private AuditUtil() 
    {
        // nothing to do
    }


    /**
     * Every caller gets this same Calendar instance, fixed to GMT. It is handed to setTimestamp so
     * stored timestamps are interpreted in GMT whatever the JVM default zone is.
     */
    public static Calendar getGMTCalendar() {
        return(calendar);
    }
    
}
