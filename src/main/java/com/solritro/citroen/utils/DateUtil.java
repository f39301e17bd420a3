/*
 * Formats dates for display and converts to and from the date text used in .NET-style JSON.
 * Parsing and display go through static shared SimpleDateFormat instances, while writing builds
 * the "/Date(...)/" text by hand.
 */
package com.solritro.citroen.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil
{

    private static final DateFormat FMT_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static final DateFormat FMT_TIME = new SimpleDateFormat("HH:mm");
    private static final SimpleDateFormat FMT_DATE_TIME = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * 将某个date格式化为显示时间
     * 
     * @param date
     * @return
     */
    public static String format(Date date)
    {
        // Year, month and day of month are compared in the default time zone. A date from today
        // shows only HH:mm; any other date, past or future, shows yyyy-MM-dd HH:mm.
        Date now = new Date();
        @SuppressWarnings("deprecation")
        boolean today = (now.getYear() == date.getYear()) && (now.getMonth() == date.getMonth())
                && (now.getDate() == date.getDate());
        if (today)
        {
            return FMT_TIME.format(date);
        }
        return FMT_DATE.format(date);
    }

    /**
     * 格式化微软系统的json时间
     * 
     * @param text
     * @return
     */
    public static Date parseJsonFromDotNet(String text)
    {
        try
        {
            // Parses text shaped like "2000-01-31T08:05:00" in the default time zone. On a parse
            // failure the current time is returned, so callers cannot tell a bad value from now.
            return FMT_DATE_TIME.parse(text);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return new Date();
    }

    /**
     * 将时间戳格式化为微软Json格式的时间格式
     * 
     * @param millis
     * @return
     */
    public static String writeJsonForDotNet(long millis)
    {
        // Produces "/Date(<millis>+0800)/", e.g. 0 gives "/Date(0+0800)/"; the offset is always
        // written as +0800.
        return "/Date(" + millis + "+0800)/";
    }

    /**
     * 将某个时间格式化为微软Json格式的时间格式
     * 
     * @param date
     * @return
     */
    public static String writeJsonForDotNet(Date date)
    {
        // A null date is written as 0 milliseconds.
        return writeJsonForDotNet(date != null ? date.getTime() : 0L);
    }

}
