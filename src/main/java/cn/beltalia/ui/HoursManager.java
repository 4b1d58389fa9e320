/*
 * Turns a restaurant's opening-time list into display text with at most two begin-end ranges, one
 * per line.
 */
package cn.beltalia.ui;

import cn.beltalia.bean.RestaurantDetail;
import cn.beltalia.bean.RestaurantTime;

import java.util.List;

public class HoursManager {

    private RestaurantDetail mRestaurantDetail;

    private List<RestaurantTime> times;// 营业时间

    /**
     * The detail must not be null; its time list is read once here and may be null, which
     * formatTimes treats as empty.
     */
    public HoursManager(RestaurantDetail mRestaurantDetail) {
        this.mRestaurantDetail = mRestaurantDetail;
        times = mRestaurantDetail.getTimes();
    }


    /**
     * 拼接前两段营业时间，如 10:00-12:00\n14:00-17:00
     */
    public String formatTimes() {
        String timesStr = "";
        // Only the first two entries are used; a null or empty list gives an empty string.
        if (times != null && times.size() > 0) {
            String time_begin = times.get(0).getTime_begin();
            String time_end = times.get(0).getTime_end();
            timesStr = time_begin + "-" + time_end;
            if (times.size() > 1) {
                time_begin = times.get(1).getTime_begin();
                time_end = times.get(1).getTime_end();
                timesStr += "\n" + time_begin + "-" + time_end;
            }
        }
        return timesStr;
    }

}
