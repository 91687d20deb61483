/*
 * Static helpers that turn date strings and millisecond counts into display text; timeToString
 * pads each field through addZeroPrefix.
 */
package com.yg.xmxx.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 
 * @ClassName: DateTime 
 * @Description: 用来解析各种时间串(String)，返回String
 * 
 */
public class DateTime {

	public final static String DateFormat(String datein) {
		// 输入数据格式例如：20130429
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// On a ParseException the trace is printed and this epoch Date(0) is formatted instead.
		Date da = new Date(0);
		try {
			da = sdf1.parse(datein);
		} catch (ParseException px) {
			px.printStackTrace();
		};
		// 输出数据格式例如：2013-04-29
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		return sdf2.format(da); 	
	}
	
	/**
	 * Returns the text before the first space, e.g. "2013-04-29 10:00" gives "2013-04-29".
	 */
	public final static String ValidDaySplit(String ValidDay) {
		String[] ValidDays = ValidDay.split(" ");
		return ValidDays[0];
	}
	
	/**
	 * 输入毫秒数，获取时间串<br>
	 * UI界面显示处理时长
	 * @param timeMs 毫秒数
	 * @return 形如 hh:mm:ss 或 mm:ss 的时间串
	 */
	public static String timeToString(int timeMs) {
		// Truncates to whole seconds, then splits: 3725000 ms gives 1 h, 2 min, 5 s, so
		// "01:02:05"; 65000 ms gives "01:05", since zero hours are left out.
		timeMs = timeMs / 1000;
		int hours = timeMs / 3600;
		int remainder = timeMs % 3600;
		int minutes = remainder / 60;
		int seconds = remainder % 60;
		StringBuffer sBuffer = new StringBuffer();
		if (hours > 0){
			sBuffer.append(addZeroPrefix(hours));
			sBuffer.append(":");
		}
		sBuffer.append(addZeroPrefix(minutes));
		sBuffer.append(":");
		sBuffer.append(addZeroPrefix(seconds));
		return sBuffer.toString();
	}
	 
	public static String addZeroPrefix(int value){
		return value < 10? "0"+value:value+"";
	}
}
