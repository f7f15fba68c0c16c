/*
 * Three static formatters turn a count of seconds into clock text, all splitting it into days,
 * hours, minutes and seconds with the same arithmetic and padding each field to two digits. Days
 * only decide whether the hour field is printed and never appear in the output, so hours wrap at
 * 24. For example, 90061 seconds (1 day, 1 h, 1 min, 1 s) gives "01:01:01" from formatElapsed.
 * Each call logs its parts and result.
 */
package app.guard;

import java.text.DecimalFormat;

public class TimeFormatter {

    /**
     * 转换类似00:00:00的格式
     */
    public static String formatElapsed(long second) {
        StringBuilder sb = new StringBuilder();
        // For 3725 s: days 0, hours 3725 / 3600 = 1, minutes (3725 % 3600) / 60 = 2, seconds 5;
        // since hours is above 0 the result is "01:02:05", while 125 s gives "02:05".
        long days = second / (24 * 60 * 60);
        long hours = second % (24 * 60 * 60) / 3600;
        long minutes = (second % 3600) / 60;
        long seconds = second % 60;
        DecimalFormat format = new DecimalFormat("00");

        LogUtil.log("Time", "--days:" + days + "--hours:" + hours + "--minutes:" + minutes + "--seconds:" + seconds);
        // Checking days as well keeps exact multiples of a day in the hour form, so 86400 gives
        // "00:00:00" rather than "00:00".
        if (days > 0 || hours > 0) {
            //超过一个小时,前边才显示小时
            sb.append(format.format(hours));
            sb.append(":");
            sb.append(format.format(minutes));
            sb.append(":");
            sb.append(format.format(seconds));
        } else {
            sb.append(format.format(minutes));
            sb.append(":");
            sb.append(format.format(seconds));
        }
        LogUtil.log("Time", "--data:" + sb.toString());

        return sb.toString();
    }

    /**
     * Always returns three fields: 125 s gives "00:02:05" and 3725 s gives "01:02:05".
     */
    public static String formatElapsedHourPadded(long second) {
        StringBuilder sb = new StringBuilder();
        long days = second / (24 * 60 * 60);
        long hours = second % (24 * 60 * 60) / 3600;
        long minutes = (second % 3600) / 60;
        long seconds = second % 60;
        DecimalFormat format = new DecimalFormat("00");

        LogUtil.log("Time", "--days:" + days + "--hours:" + hours + "--minutes:" + minutes + "--seconds:" + seconds);
        if (days > 0 || hours > 0) {
            //超过一个小时,前边才显示小时
            sb.append(format.format(hours));
            sb.append(":");
            sb.append(format.format(minutes));
            sb.append(":");
            sb.append(format.format(seconds));
        } else {
            // 补个小时位
            sb.append("00:");
            sb.append(format.format(minutes));
            sb.append(":");
            sb.append(format.format(seconds));
        }
        LogUtil.log("Time", "--data:" + sb.toString());

        return sb.toString();
    }

    /**
     * 转换类似00分00秒的格式
     */
    public static String formatElapsedChinese(long second) {
        StringBuilder sb = new StringBuilder();
        long days = second / (24 * 60 * 60);
        long hours = second % (24 * 60 * 60) / 3600;
        long minutes = (second % 3600) / 60;
        long seconds = second % 60;
        DecimalFormat format = new DecimalFormat("00");

        LogUtil.log("Time", "--days:" + days + "--hours:" + hours + "--minutes:" + minutes + "--seconds:" + seconds);
        if (days > 0 || hours > 0) {
            //超过一个小时,前边才显示小时
            sb.append(format.format(hours));
            sb.append("时");
            sb.append(format.format(minutes));
            sb.append("分");
            sb.append(format.format(seconds));
            sb.append("秒");
        } else {
            sb.append(format.format(minutes));
            sb.append("分");
            sb.append(format.format(seconds));
            sb.append("秒");
        }
        LogUtil.log("Time", "--data:" + sb.toString());

        return sb.toString();
    }
}
