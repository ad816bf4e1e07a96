package com.fendatro.android.smartretail.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts the seconds spent on a process and shows them as HH:mm:ss in a text view. Runs on its
 * own thread (new Thread(chronometer).start()) and stops when its text view's screen is gone.
 * setPastTime resumes the count from a time saved before.
 */
public class Chronometer implements Runnable {
    private final String name;
    private final TextView textView;
    /**
     * Volatile because the timer thread writes it while other threads read it through
     * getCurrentTime.
     */
    private volatile long seconds;

    public Chronometer(String name, TextView textView) {
        this.name = name;
        this.textView = textView;
    }

    /**
     * @param time a time given by getCurrentTime; null or unreadable starts from zero
     */
    public void setPastTime(String time) {
        // A null or unreadable time sets the count to zero instead of keeping the old one.
        seconds = parse(time);
        show();
    }

    public String getCurrentTime() {
        // Read once so hours, minutes and seconds all come from the same value.
        long value = seconds;
        // Example: 3725 seconds gives "01:02:05". Hours are not capped, so 100 hours gives
        // "100:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", value / 3600, (value / 60) % 60, value % 60);
    }

    @Override
    public void run() {
        Thread.currentThread().setName(name);
        try {
            // Checked before each sleep, so the count can tick once more after the screen is
            // destroyed.
            while (!isScreenGone()) {
                Thread.sleep(1000);
                seconds++;
                show();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag; an interrupt is the only other way the loop ends.
            Thread.currentThread().interrupt();
        }
    }

    private boolean isScreenGone() {
        Context context = textView.getContext();
        // Unwraps wrapped contexts until an Activity is reached. With no Activity in the chain
        // this returns false and the loop never stops on its own.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return ((Activity) context).isDestroyed();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return false;
    }

    private void show() {
        // The text is built on this thread and only setText is posted, because views must be
        // changed on their UI thread.
        String text = getCurrentTime();
        textView.post(() -> textView.setText(text));
    }

    /**
     * Example: "01:02:05" gives 3725. Anything without exactly three colon-separated numbers gives
     * 0.
     */
    private static long parse(String time) {
        if (time == null) {
            return 0;
        }
        String[] parts = time.split(":");
        if (parts.length != 3) {
            return 0;
        }
        try {
            return Long.parseLong(parts[0]) * 3600 + Long.parseLong(parts[1]) * 60 + Long.parseLong(parts[2]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
