/*
 * Checks the arrival reminder end to end under Robolectric, each test against a fresh run of
 * stubs/server.py. Logging in, or opening a card, should schedule exactly one AlarmManager alarm.
 * Firing that alarm's PendingIntent should start NotificationService, whose onHandleIntent posts
 * the notification. The test reads that notification back through the NotificationManager shadow.
 * When a reminder is already due at login, no alarm is set and the notice instead appears on the
 * main looper five seconds later.
 */
package com.zendafen.esteticpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.List;

/** The arrival reminder, by alarm and at login. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * The rule starts the server before each test and destroys it after, so every test sees the
     * server's seed data unchanged by earlier tests.
     */
    @Rule
    public final Ui.Server server = new Ui.Server();

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void loginSetsTheAlarmTwoHoursBeforeTheExitAndTheAlarmPostsTheReminder() throws Exception {
        MainActivity activity = Ui.start();
        Ui.login(activity, LoginTest.USER, LoginTest.PASSWORD);
        // Reads the SalidaR text of row 2 in the contenedor list, the exit time that the alarm is
        // set from.
        String exit = LoginTest.rowText(LoginTest.row(activity, R.id.contenedor, 2), R.id.SalidaR);
        // For example, an exit of 12:00 gives an expected trigger at 10:01, two hours back and one
        // minute on; the pattern has to match how the row prints the exit, or parse throws.
        long expected = new SimpleDateFormat("dd-MM-yyyy HH:mm").parse(exit).getTime() - 2 * 3600000L + 60000L;
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(expected, alarm.getTriggerAtMs());

        // Fires the alarm's PendingIntent directly instead of waiting for its trigger time;
        // idle(100) then lets the delivery run on the main looper.
        alarm.operation.send();
        Ui.idle(100);
        Application application = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(application).getNextStartedService();
        assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
        // Robolectric records a started service without running it, so the test builds the
        // IntentService from the recorded intent and calls onHandleIntent itself.
        NotificationService started = Robolectric.buildIntentService(NotificationService.class, service).create().get();
        started.onHandleIntent(service);
        Notification reminder = notifications().get(0);
        assertEquals("Garaje Demo", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Recuerde avisar de su llegada", reminder.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent behind the content intent shows that tapping the reminder opens
        // MainActivity.
        Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aCardPastItsReminderTimeSetsTheAlarmAtOnce() {
        long before = System.currentTimeMillis();
        CardTest.open("6001", "X1234567L");
        long at = alarms().getNextScheduledAlarm().getTriggerAtMs();
        // The window runs from 12000 ms after the call began to 12000 ms after it ended, which
        // shows the trigger was computed from the current time and not from the card's own time.
        assertTrue(at >= before + 12000 && at <= System.currentTimeMillis() + 12000);
    }

    @Test
    public void aReminderDueAtLoginIsPostedFiveSecondsLater() {
        MainActivity activity = Ui.start();
        Ui.login(activity, "luis@correo.example", "luis1234");
        // Nothing is posted as login completes; only after five more seconds of looper time does
        // the notice appear, and no alarm is ever scheduled for this user.
        assertTrue(notifications().isEmpty());
        Ui.idle(5000);
        Notification notice = notifications().get(0);
        assertEquals("AVISO GARAJE", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Recuerde avisar de su llegada", notice.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
