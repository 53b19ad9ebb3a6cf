/*
 * Enforces a daily schedule: when the day's switch is on, use is allowed only inside a begin–end
 * window and alternates between a use countdown and a rest countdown. ifRest loads the saved
 * TimeLimitBean and TimeUseBean, classifies the moment and starts the matching countdown on one
 * scheduler thread. Each tick subtracts 1000 ms and saves the TimeUseBean, so a countdown resumes
 * after a restart, and flips to the other phase at zero; RestListener hears when rest starts or
 * the window closes.
 */
package com.gq.hp.downloadlib.parentscenter;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.gq.hp.downloadlib.utils.SpUtil;

import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TimeManager {
    private static final String TAG = "TimeManager";
    private static final String TIME_LIMIT = "timeLimit";

    private static final String TIME_USE = "timeUse";
    private static final long MIN = 60 * 1000;
    private static Context mContext;
    private TimeLimitBean mTimeLimitBean;
    private TimeUseBean mTimeUseBean;
    private ScheduledExecutorService singleThreadSE;
    private ScheduledFuture<?> mfuture;
    private RestListener mRestListener;
    /**
     * Built when the class loads, so the scheduler thread exists before getInstance is first
     * called.
     */
    private static TimeManager timeManager = new TimeManager();
    private TimeManager(){
       singleThreadSE =  Executors.newSingleThreadScheduledExecutor();
    }
    /**
     * Only the first call's application is kept; every storage method reads mContext, so call this
     * before any of them.
     */
    public static TimeManager getInstance(Application application){
        if(mContext==null){
            mContext = application;
        }
        return timeManager;
    }
    // 获取时间限制
    protected TimeLimitBean initTimeLimit(){
        // Nothing saved yields defaults with both switches off, so ifRest returns 0 until settings
        // are saved.
        String timeLimitJson = SpUtil.getString(mContext, TIME_LIMIT);
        if(timeLimitJson!=null && !timeLimitJson.equals("")){
            mTimeLimitBean = new Gson().fromJson(timeLimitJson, TimeLimitBean.class);
        }else{
            mTimeLimitBean = new TimeLimitBean(false,false,"06:00","23:00","1小时","5分钟","06:00","23:00","1小时","5分钟");
        }
        return mTimeLimitBean;
    }
    // 保存限制时间
    protected void saveTimeLimit(TimeLimitBean timeLimit){
        this.mTimeLimitBean = timeLimit;
        String timeLimitJson = new Gson().toJson(timeLimit);
        SpUtil.putString(mContext, TIME_LIMIT, timeLimitJson);

    }
    // 获取当前剩余时间
    private void initTimeUse(){
        // With nothing saved, the phase starts as use (type 0) with 60 × 60,000 = 3,600,000 ms.
        String timeUseJson = SpUtil.getString(mContext, TIME_USE);
        if(timeUseJson!=null && !timeUseJson.equals("")){
            mTimeUseBean = new Gson().fromJson(timeUseJson, TimeUseBean.class);
        }else{// 默认给1小时
            mTimeUseBean = new TimeUseBean();
            mTimeUseBean.setType(0);
            mTimeUseBean.setLeftTime(60 * MIN);
        }
    }
    // 保存当前剩余时间
    private void saveTimeUse(){
        if(mTimeUseBean!=null){
            String timeUseJson = new Gson().toJson(mTimeUseBean);
            SpUtil.putString(mContext, TIME_USE, timeUseJson);
        }
    }
    // 0-开关关闭 1-处于使用时间 2-处于休息时间 3-不在时间段内
    public int ifRest(){
        // Both beans are reloaded on every call; a running tick task reads the field, so it
        // carries on with the reloaded object.
        initTimeLimit();
        initTimeUse();
        // When the result is 0 or 3, no countdown is started or cancelled.
        if(CalendarUtil.isWorkday()){ // 工作日
            if(!mTimeLimitBean.isWorkdayOpen()){
                Log.e(TAG," 开关关闭，不需要休息:");
                return 0;
            }
        }else{ // 周末
            if(!mTimeLimitBean.isWeekendOpen()){
                Log.e(TAG," 开关关闭，不需要休息:");
                return 0;
            }
        }
        Log.e(TAG," 开关打开:");
        // 开关打开
        if(!isCurrentInTimeScope()){ // 不在时间段内
            Log.e(TAG," 不在时间段内, 需要休息:");
            return 3;
        }
        // A finished rest (type 1, left ≤ 0) takes the use branch, where setUseCount refills the
        // full use time.
        if(mTimeUseBean.getType()==1 && mTimeUseBean.getLeftTime()>0){// 处于休息时间
            setRestCount();
            Log.e(TAG," 处于休息时间，需要休息:");
            return 2;
        }else{// 处于使用时间
            setUseCount();
            Log.e(TAG," 处于使用时间，不需要休息:");
            return 1;
        }
    }
    // 设置使用倒计时
    private synchronized void setUseCount(){
        mTimeUseBean.setType(0);
        // A positive value is kept so use resumes; an exhausted one is refilled, e.g. to 3,600,000
        // ms if desToMin returns 60.
        if(mTimeUseBean.getLeftTime()<=0){
            mTimeUseBean.setLeftTime(getCurrentUseMin() * MIN);
        }
        cancelFuture();
        // The first tick runs at once and then every 1000 ms; cancelling the previous future first
        // keeps a single countdown.
        mfuture = singleThreadSE.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                mTimeUseBean.setLeftTime(mTimeUseBean.getLeftTime()-1000);
                Log.e(TAG," 使用时间剩余:"+mTimeUseBean.getLeftTime());
                saveTimeUse();
                // When the window closes mid-use, the countdown stops and onRest runs on the
                // scheduler thread.
                if(!isCurrentInTimeScope()){
                    cancelFuture();
                    if(mRestListener!=null){
                        mRestListener.onRest();
                    }
                }
                if(mTimeUseBean.getLeftTime()<=0){
                    setRestCount();
                }
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }
    // 设置休息倒计时
    private synchronized void setRestCount(){
        mTimeUseBean.setType(1);
        // Coming from an exhausted use phase, rest time is loaded and onRest fires; a rest resumed
        // by ifRest with time left sends no onRest.
        if(mTimeUseBean.getLeftTime()<=0){
            mTimeUseBean.setLeftTime(getCurrentRestMin() * MIN);
            if(mRestListener!=null){
                mRestListener.onRest();
            }
        }
        cancelFuture();
        mfuture = singleThreadSE.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                mTimeUseBean.setLeftTime(mTimeUseBean.getLeftTime()-1000);
                saveTimeUse();
                if(mTimeUseBean.getLeftTime()<=0){
                    setUseCount();
                }
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }
    protected synchronized void cancelFuture(){
        if(mfuture!=null){
            // cancel(true) also interrupts a tick in progress; the stale reference stays, and
            // cancelling it again has no effect.
            mfuture.cancel(true);
        }
    }
    // 获取休息结束的时间点
    protected long getRestEnd() {
        // Returns epoch milliseconds. Outside the window, the result is today's begin time if it
        // is still to come, else tomorrow's begin time, taken from tomorrow's day type. During
        // rest, it is now plus the rest time left. Otherwise it is now, meaning there is no wait.
        if(!isCurrentInTimeScope()){// 如果不在时间段内，需要等到开始时间点才能结束休息
            // Relies on both beans being loaded by an earlier ifRest. Example: begin 06:00, and at
            // 23:30 on a workday before a weekend, outside the window, today's 06:00 has passed,
            // so tomorrow's weekend begin time is returned.
            int hour, min;
            String todayBegin = CalendarUtil.isWorkday() ? mTimeLimitBean.getWorkdayBegin() : mTimeLimitBean.getWeekendBegin();
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, Integer.parseInt(todayBegin.split(":")[0]));
            today.set(Calendar.MINUTE, Integer.parseInt(todayBegin.split(":")[1]));
            today.set(Calendar.SECOND, 0);
            if (today.getTimeInMillis() > System.currentTimeMillis()) {
                return today.getTimeInMillis();
            }
            if (CalendarUtil.isWorkdayOfTomorrow()) {
                hour = Integer.parseInt(mTimeLimitBean.getWorkdayBegin().split(":")[0]);
                min = Integer.parseInt(mTimeLimitBean.getWorkdayBegin().split(":")[1]);
            } else {// 明天是周末
                hour = Integer.parseInt(mTimeLimitBean.getWeekendBegin().split(":")[0]);
                min = Integer.parseInt(mTimeLimitBean.getWeekendBegin().split(":")[1]);
            }
            return CalendarUtil.getTimeMillisOfTomorrowHM(hour, min);
        }
        if (mTimeUseBean.getType() == 1) {// 休息时间
            return System.currentTimeMillis() + mTimeUseBean.getLeftTime();
        }
        return System.currentTimeMillis();
    }
    // 获取当前满额使用时间
    private int getCurrentUseMin(){
        // The day type is checked at refill time, so a refill after midnight uses the new day's
        // setting.
        return CalendarUtil.desToMin(CalendarUtil.isWorkday()?mTimeLimitBean.getWorkdayUse():mTimeLimitBean.getWeekendUse());
    }
    // 获取当前休息时间
    private int getCurrentRestMin(){
        return CalendarUtil.desToMin(CalendarUtil.isWorkday()?mTimeLimitBean.getWorkdayRest():mTimeLimitBean.getWeekendRest());
    }
    // 是否在时间范围内
    private boolean isCurrentInTimeScope(){// 判断当前时间是否在设定的时间范围之内
        // Times must be "HH:mm": "06:00" gives 6 and 0, while a value without a colon or with
        // non-digits throws.
        int beginHour;
        int beginMin;
        int endHour;
        int endMin;
        if(CalendarUtil.isWorkday()){ // 工作日
             beginHour = Integer.parseInt(mTimeLimitBean.getWorkdayBegin().split(":")[0]);
             beginMin = Integer.parseInt(mTimeLimitBean.getWorkdayBegin().split(":")[1]);
             endHour = Integer.parseInt(mTimeLimitBean.getWorkdayEnd().split(":")[0]);
             endMin = Integer.parseInt(mTimeLimitBean.getWorkdayEnd().split(":")[1]);
        }else{
             beginHour = Integer.parseInt(mTimeLimitBean.getWeekendBegin().split(":")[0]);
             beginMin = Integer.parseInt(mTimeLimitBean.getWeekendBegin().split(":")[1]);
             endHour = Integer.parseInt(mTimeLimitBean.getWeekendEnd().split(":")[0]);
             endMin = Integer.parseInt(mTimeLimitBean.getWeekendEnd().split(":")[1]);
        }
        return CalendarUtil.isCurrentInTimeScope(beginHour,beginMin,endHour,endMin);
    }
    public interface RestListener{
        void onRest();
    }
    /**
     * Only one listener is kept; a new one replaces the old.
     */
    protected void addRestListener(RestListener restListener){
        this.mRestListener = restListener;
    }

    protected RestListener getRestListener(){
       return mRestListener;
    }
}
