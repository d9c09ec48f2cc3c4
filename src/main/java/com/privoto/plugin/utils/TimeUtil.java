/*
 * getDays returns the whole days between a "yyyy-MM-dd kk:mm:ss" timestamp and now, and
 * stampToDate turns a millisecond epoch string into year.month.day text.
 */
package com.privoto.plugin.utils;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    public static long getDays(String createTime){
        // Now is formatted and then parsed with this same pattern, so both dates drop milliseconds
        // and are read the same way.
        String format = "yyyy-MM-dd kk:mm:ss";
        String systemTime = DateFormat.format(format, Calendar.getInstance().getTime()).toString();
        SimpleDateFormat dfs = new SimpleDateFormat(format);
        Date begin = null;
        try {
            begin = dfs.parse(createTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date end = null;
        try {
            end = dfs.parse(systemTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (begin == null) {
            //时间读不出来时按很久以前算
            return Long.MAX_VALUE;
        }
        long between = (end.getTime() - begin.getTime());
        // Division truncates toward zero, so 47 hours apart gives 1. A createTime in the future
        // gives zero or a negative count.
        long day = between / (24 * 60 * 60 * 1000);
        System.out.println(day);
        return  day ;
    }

    public static String stampToDate(String s){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        // Parses the string as a decimal long; text that is not a number throws
        // NumberFormatException.
        long lt = new Long(s);
        Date date = new Date(lt);
        return simpleDateFormat.format(date);
    }
}
