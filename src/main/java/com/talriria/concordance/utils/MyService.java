/*
 * Schedules a broadcast to `AlarmReceiver` when the service is created. In the branch used here it
 * repeats once a day from the next 7:00 local time. Both start and bind do nothing else:
 * `onStartCommand` returns `START_NOT_STICKY` and `onBind` returns null.
 */
package com.talriria.concordance.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.Calendar;

public class MyService extends Service {

    private void scheduleAlarm(boolean deviceReset, boolean recurring) {
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The calendar keeps today's date and sets the time to 7:00:00.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The same intent with request code 0 and flags 0 yields a matching PendingIntent each
        // time. Scheduling again therefore replaces the earlier alarm rather than adding a second
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this,
                0,
                alarmIntent,
                0);

        // First launch at 7:00, repeating once a day.
        long firstLaunchTime = calendar.getTimeInMillis();
        // For example, a service created at 9:30 sees 7:00 already past, so the first alarm fires
        // at 7:00 the next day.
        if (System.currentTimeMillis() > firstLaunchTime) {
            // 7:00 has already passed today - start on the following day.
            firstLaunchTime += AlarmManager.INTERVAL_DAY;
        }
        long launchInterval = AlarmManager.INTERVAL_DAY;

        // `onCreate` always passes `recurring` as true, so only the daily repeating branch runs
        // from this class.
        if (!recurring) {
            am.set(
                    AlarmManager.RTC_WAKEUP,
                    SystemClock.elapsedRealtime() + 3000,
                    pendingIntent
            );
        } else {
            am.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    firstLaunchTime,
                    launchInterval,
                    pendingIntent
            );
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        scheduleAlarm(true, true);
    }
}
