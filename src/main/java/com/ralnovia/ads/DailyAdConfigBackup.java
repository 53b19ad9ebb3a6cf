/*
 * Keeps a per-day ad configuration parsed from JSON, with an extra "fv" field per day, and answers
 * lookups for the current day of use. loadConfig fills a map keyed "dayN_field" for days one to
 * five, and getDayValue reads the entry for the counter from getDayBetweenInstall. The counter
 * uses the same "tt_adc" preferences file and keys as DailyAdConfig, so lookups through either
 * class advance one shared count.
 */
package com.ralnovia.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyAdConfigBackup {
    
    private static final DailyAdConfigBackup instance = new DailyAdConfigBackup();

    public static DailyAdConfigBackup getInstance() {
        return instance;
    }

    private DailyAdConfigBackup() {
    }

    /**
     * Returns "" when disabled, when the count is not positive or when the key is absent. Counts
     * past five reuse day five, so count 7 with key "fv" reads "day5_fv".
     */
    public String getDayValue(String key) {
        if (enabled == false) return "";
        int day = getDayBetweenInstall();
        if (day <= 0) return "";
        int maxDay = 5;
        if (day >= maxDay + 1) {
            day = maxDay;
        }
        String dayKey = "day" + day + "_" + key;
        if (configValues.containsKey(dayKey)) {
            return configValues.get(dayKey);
        }
        return "";
    }

    public String appId = "";
    public Boolean enabled = false;
    private HashMap<String, String> configValues = new HashMap<String, String>();


    /**
     * A missing "on" or "appid" throws and clears enabled, but an "on" other than "1" returns with
     * enabled unchanged.
     */
    public void loadConfig(String config) {
        if (config == null || config.equals("0") || config.equals("")) {
            return;
        }

        try {
            JSONObject json = new JSONObject(config);
            String on = json.getString("on");
            if (!on.equals("1")) {
                return;
            }
            appId = json.getString("appid");

            loadDay("day1", json);
            loadDay("day2", json);
            loadDay("day3", json);
            loadDay("day4", json);
            loadDay("day5", json);

            enabled = true;
        } catch (JSONException e) {
            enabled = false;
        }
    }

    private void loadDay(String day, JSONObject parent) {
        try {
            if (parent.has(day)) {
                JSONObject dayObj = parent.getJSONObject(day);
                // Fields are put in the order b, s, v, n, fv. A missing one stops this day there,
                // keeping the earlier entries, and loadConfig still enables.
                configValues.put(day + "_b", dayObj.getString("b"));
                configValues.put(day + "_s", dayObj.getString("s"));
                configValues.put(day + "_v", dayObj.getString("v"));
                configValues.put(day + "_n", dayObj.getString("n"));
                configValues.put(day + "_fv", dayObj.getString("fv"));
            }
        } catch (JSONException e) {
        }
    }

    private int getDayBetweenInstall() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

        String curDate = formatter.format(new Date(System.currentTimeMillis()));
        SharedPreferences pref = UnityPlayer.currentActivity.getSharedPreferences("tt_adc", Context.MODE_PRIVATE);
        int day = pref.getInt("day", 0);
        String date = pref.getString("date", "0");

        // The first call stores day 1 with today's date; later calls add the whole days since the
        // stored date and move that date to today.
        if (day == 0) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("day", 1);
            editor.putString("date", curDate);
            editor.commit();
            return 1;
        } else {
            try {
                Date oldDate = formatter.parse(date);

                Calendar calendar = new GregorianCalendar();

                calendar.setTime(oldDate);

                long curTime = System.currentTimeMillis() - calendar.getTimeInMillis();
                // The stored date parses to its midnight and the long division drops the fraction.
                // So a date two days back checked in the afternoon gives 2 and turns day 4 into
                // day 6, which getDayValue reads as day 5. A date more than a day ahead or a parse
                // failure reaches -1.
                double days = curTime / (1000 * 60 * 60 * 24);

                if (days >= 1) {
                    day += (int) days;
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("day", day);
                    editor.putString("date", curDate);
                    editor.commit();

                    return day;
                } else if (days == 0) {
                    return day;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }


}
