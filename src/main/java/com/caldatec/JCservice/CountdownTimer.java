package com.caldatec.JCservice;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Countdown timer for market open/close transitions.
 */
public class CountdownTimer {

    private static int marketState = 0; // 1 = counting down to market stop
    private int durationFlag;

    private Handler handler = new Handler();
    private boolean counting = false;
    private String startTime;
    private String closeTime;
    private String openTime;
    private TextView timerView;
    private int elapsed;                // elapsed seconds since start
    private int remainingSeconds = 0;   // seconds until next transition
    private Activity activity;
    private Context context;

    public CountdownTimer(Context context, TextView timerView) {
        this.context = context;
        activity = (Activity) context;
        this.timerView = timerView;
    }

    /**
     * Recalculates and starts a background ticker thread that updates the view.
     */
    public void start(String startTime, String closeTime, String openTime, int durationFlag) {
        this.startTime = startTime;
        elapsed = 0;
        this.closeTime = closeTime;
        this.openTime = openTime;
        this.durationFlag = durationFlag;
        recalculate();
        new Thread(new Ticker()).start();
    }

    /**
     * Updates timer state, recalculating if already running, or starting a new ticker if not.
     */
    public void update(String startTime, String closeTime, String openTime, int durationFlag) {
        this.startTime = startTime;
        elapsed = 0;
        this.closeTime = closeTime;
        this.openTime = openTime;
        this.durationFlag = durationFlag;
        if (counting) {
            recalculate();
        } else {
            start(startTime, closeTime, openTime, durationFlag);
        }
    }

    /**
     * Recalculates remaining seconds to the next transition (open or close).
     */
    public void recalculate() {
        marketState = durationFlag;
        String target = this.openTime;
        // Throws if the close time is not numeric
        Integer.parseInt(this.closeTime);
        // Current time = start time + elapsed seconds
        String currentTime = TimeFormatter.formatTimestamp(String.valueOf(Integer.parseInt(this.startTime) + this.elapsed));
        String closeFormatted = TimeFormatter.formatTimestamp(this.closeTime);
        int secondsToClose = secondsBetween(closeFormatted, currentTime);
        // If durationFlag == 0 or closeDate is still in the future, target is close time
        if (this.durationFlag == 0 || secondsToClose > 0) {
            target = this.closeTime;
            marketState = 0;
        }
        String targetFormatted = TimeFormatter.formatTimestamp(target);
        this.remainingSeconds = secondsBetween(targetFormatted, currentTime);
    }

    /**
     * Returns the number of seconds between two time strings in "yyyy-MM-dd HH:mm:ss" format.
     */
    public static int secondsBetween(String later, String earlier) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int seconds = 0;
        try {
            Date earlierDate = sdf.parse(earlier);
            Date laterDate = sdf.parse(later);
            // Subtract epoch millis, convert to seconds
            seconds = (int) ((laterDate.getTime() - earlierDate.getTime()) / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return seconds;
    }

    /**
     * Formats a seconds count into a readable Chinese duration string.
     */
    public static String formatCountdown(int totalSeconds) {
        String label = "离开盘";
        if (marketState == 1) {
            label = "离停盘";
        }
        String result;
        if (totalSeconds >= 0) {
            long seconds = totalSeconds % 60;
            long minutes = totalSeconds % 3600 / 60;
            long hours = totalSeconds % 86400 / 3600;
            long days = totalSeconds / 86400;
            String timeStr = label + "：";
            if (days > 0L) {
                timeStr += days + "天";
            }
            if (hours > 0L) {
                timeStr += hours + "小时";
            }
            if (minutes > 0L) {
                timeStr += minutes + "分";
            }
            timeStr += seconds + "秒";
            result = timeStr;
        } else {
            result = "已封盘，尚未开盘!";
        }
        return result;
    }

    /**
     * Background thread that decrements and posts updates until zero.
     */
    class Ticker implements Runnable {

        @Override
        public void run() {
            while (remainingSeconds > 0) {
                --remainingSeconds;
                ++elapsed;
                if (remainingSeconds == 0) {
                    recalculate();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        counting = true;
                        timerView.setText(formatCountdown(remainingSeconds));
                    }
                });
                try {
                    Thread.sleep(1000L); // 1 second
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    counting = false;
                    timerView.setText("已封盘，尚未开盘!");
                }
            });
        }
    }
}
