/*
 * Robolectric tests of the daily verse. Starting MainActivity must leave exactly one repeating
 * RTC_WAKEUP alarm aimed at AlarmReceiver. Firing that alarm through the shadow alarm manager must
 * post a notification for the verse whose index is stored under "dailyVerse". The helpers read the
 * application's alarm and notification services through their shadows, and fire() chains firing,
 * idling and reading the newest title. Further tests cover the notifications switch, the tap
 * intent of each notification, and the boot path that reaches the alarm through ForegroundService
 * and then MyService.
 */
package com.talriria.concordance;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.talriria.concordance.activities.MainActivity;
import com.talriria.concordance.utils.AlarmReceiver;
import com.talriria.concordance.utils.ForegroundService;
import com.talriria.concordance.utils.MyService;
import com.talriria.concordance.utils.VerseReferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DailyVerseTest extends AppTest {

    /**
     * Looked up on every call, so each read sees whatever the app has scheduled up to then.
     */
    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * fire() and the tests take index 0 as the notification just posted, and the tap test relies
     * on that after several fires.
     */
    static List<Notification> notifications() {
        return shadowOf(manager()).getAllNotifications();
    }

    // Fires the next alarm and returns the title of the verse it posts
    static String fire() {
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        // idle() lets the receiver's work queued on the main looper finish before the notification
        // is read.
        idle();
        return notifications().get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    // The one alarm is AlarmReceiver's, daily from the next 7:00
    static ShadowAlarmManager.ScheduledAlarm assertDailyAlarm() {
        // Exactly one alarm is allowed, so a start that added a second alarm instead of replacing
        // the first fails here.
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Calendar uses the default time zone, so the check is for 7:00 local time.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, start.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, start.get(Calendar.MINUTE));
        // The trigger must be strictly later than now and no more than a day ahead: at 8:30 it
        // must be tomorrow's 7:00, 22.5 hours away.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        Intent target = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), target.getComponent().getClassName());
        return alarm;
    }

    @Test
    public void alarmPostsTheVerseWhichTheNextStartShows() {
        start();
        alarms().fireAlarm(assertDailyAlarm());
        idle();

        assertEquals(1, notifications().size());
        String title = notifications().get(0).extras.getString(Notification.EXTRA_TITLE);
        String text = notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertFalse(text, text.isEmpty() || text.contains("[["));
        // The alarm stores the index it used under "dailyVerse"; the default -1 would throw here
        // if nothing were stored.
        String reference = VerseReferences.references[prefs().getInt("dailyVerse", -1)];
        // The reference becomes the title by turning the first underscore into a space and the
        // rest into colons, so "Genesis_1_1" gives "Genesis 1:1".
        assertEquals(reference.replaceFirst("_", " ").replace('_', ':'), title);

        // A second start must show the very verse the notification carried.
        MainActivity next = start();
        assertEquals(title, ((TextView) next.findViewById(R.id.sub_text)).getText().toString());
        assertEquals(text, ((TextView) next.findViewById(R.id.supporting_text)).getText().toString());
    }

    @Test
    public void noNotificationWhenTurnedOff() {
        prefs().edit().putBoolean("notificationsPref", false).commit();
        start();
        alarms().fireAlarm(assertDailyAlarm());
        idle();

        assertEquals(0, notifications().size());
    }

    @Test
    public void tappingTheNotificationCarriesItsOwnVerse() {
        start();
        assertDailyAlarm();
        String first = fire();
        String title = fire();
        // Two fires may post the same verse, so up to twenty more are tried before the change is
        // asserted.
        for (int i = 0; i < 20 && title.equals(first); i++) {
            title = fire();
        }
        assertNotEquals(first, title);
        // The tap intent must carry the latest title, not the first one posted.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(title, tap.getStringExtra("title"));
    }

    @Test
    public void restartSetsTheAlarmAgainThroughForegroundServiceAndMyService() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Each getNextStartedService call takes the next queued start, so the second call below
        // sees what ForegroundService started.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());

        // Only create() runs, and creating ForegroundService is expected to start MyService and
        // stop itself.
        ServiceController<ForegroundService> foreground = Robolectric.buildService(ForegroundService.class, started).create();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        assertTrue(shadowOf(foreground.get()).isStoppedBySelf());

        // startCommand(0, 1) passes no flags and start id 1, after which MyService is expected to
        // have set the alarm.
        Robolectric.buildService(MyService.class, started).create().startCommand(0, 1);
        // The restart's silent notification leaves the daily verse's channel at its own importance
        assertDailyAlarm();
        fire();
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, manager().getNotificationChannel(AlarmReceiver.channelId).getImportance());
    }
}
