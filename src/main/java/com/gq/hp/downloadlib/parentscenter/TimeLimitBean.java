/*
 * Holds the time settings for workdays and weekends: an on/off switch, the allowed window's begin
 * and end, and the lengths of each use and rest period. TimeManager stores it as Gson JSON under
 * one preferences key and reads it back, so the field names are the JSON keys.
 */
package com.gq.hp.downloadlib.parentscenter;

public class TimeLimitBean {
    /**
     * isWorkdayOpen : false
     * isWeekendOpen : false
     * workdayBegin : 06:00
     * workdayEnd : 23:00
     * workdayUse : 1小时
     * workdayRest : 5分钟
     * weekendBegin : 06:00
     * weekendEnd : 23:00
     * weekendUse : 1小时
     * weekendRest : 5分钟
     */

    private boolean isWorkdayOpen;
    private boolean isWeekendOpen;
    /**
     * Begin and end are "HH:mm" texts that TimeManager splits on the colon; "06:00" gives hour 6,
     * minute 0.
     */
    private String workdayBegin;
    private String workdayEnd;
    /**
     * Use and rest lengths are descriptive text, not numbers; TimeManager converts them to minutes
     * with CalendarUtil.desToMin.
     */
    private String workdayUse;
    private String workdayRest;
    private String weekendBegin;
    private String weekendEnd;
    private String weekendUse;
    private String weekendRest;

    /**
     * Gson can build the object through this no-argument constructor before filling fields from
     * JSON.
     */
    public TimeLimitBean() {
    }

    /**
     * Both switches come first, then workday begin, end, use and rest, then the same four for
     * weekends; TimeManager's defaults rely on this order.
     */
    public TimeLimitBean(boolean isWorkdayOpen, boolean isWeekendOpen, String workdayBegin, String workdayEnd, String workdayUse, String workdayRest, String weekendBegin, String weekendEnd, String weekendUse, String weekendRest) {
        this.isWorkdayOpen = isWorkdayOpen;
        this.isWeekendOpen = isWeekendOpen;
        this.workdayBegin = workdayBegin;
        this.workdayEnd = workdayEnd;
        this.workdayUse = workdayUse;
        this.workdayRest = workdayRest;
        this.weekendBegin = weekendBegin;
        this.weekendEnd = weekendEnd;
        this.weekendUse = weekendUse;
        this.weekendRest = weekendRest;
    }

    /**
     * Gson reads and writes the field isWorkdayOpen directly, so these getter and setter names do
     * not change the JSON key.
     */
    public boolean isWorkdayOpen() {
        return isWorkdayOpen;
    }

    public void setWorkdayOpen(boolean isWorkdayOpen) {
        this.isWorkdayOpen = isWorkdayOpen;
    }

    public boolean isWeekendOpen() {
        return isWeekendOpen;
    }

    public void setWeekendOpen(boolean isWeekendOpen) {
        this.isWeekendOpen = isWeekendOpen;
    }

    public String getWorkdayBegin() {
        return workdayBegin;
    }

    public void setWorkdayBegin(String workdayBegin) {
        this.workdayBegin = workdayBegin;
    }

    public String getWorkdayEnd() {
        return workdayEnd;
    }

    public void setWorkdayEnd(String workdayEnd) {
        this.workdayEnd = workdayEnd;
    }

    public String getWorkdayUse() {
        return workdayUse;
    }

    public void setWorkdayUse(String workdayUse) {
        this.workdayUse = workdayUse;
    }

    public String getWorkdayRest() {
        return workdayRest;
    }

    public void setWorkdayRest(String workdayRest) {
        this.workdayRest = workdayRest;
    }

    public String getWeekendBegin() {
        return weekendBegin;
    }

    public void setWeekendBegin(String weekendBegin) {
        this.weekendBegin = weekendBegin;
    }

    public String getWeekendEnd() {
        return weekendEnd;
    }

    public void setWeekendEnd(String weekendEnd) {
        this.weekendEnd = weekendEnd;
    }

    public String getWeekendUse() {
        return weekendUse;
    }

    public void setWeekendUse(String weekendUse) {
        this.weekendUse = weekendUse;
    }

    public String getWeekendRest() {
        return weekendRest;
    }

    public void setWeekendRest(String weekendRest) {
        this.weekendRest = weekendRest;
    }
}
