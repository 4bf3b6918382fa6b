/*
 * Drives MainActivity under Robolectric through clicks, typing and waits, after starting
 * stubs/server.py and pointing MainActivity.serverUrl at it. start() must run first in each test:
 * it replaces the AsyncTask executor with a single real thread and resets MainActivity's statics.
 * It also drops Material's leftover SnackbarManager. The app's tasks then run on that thread while
 * the main looper stays paused. waitFor and snackbar bridge the two by advancing the looper clock
 * in step with real time until the screen shows what is expected.
 */
package com.zendafen.esteticpark;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Drives MainActivity as a person would, against the server stand-in of stubs/ on this machine.
 */
final class Ui {
    private Ui() {
    }

    /** Runs each test against a fresh server stand-in. */
    public static final class Server extends ExternalResource {
        /**
         * Set in before() and destroyed in after(), so one server process lives exactly as long as
         * one test.
         */
        private Process process;

        @Override
        protected void before() throws Exception {
            process = startServer();
        }

        @Override
        protected void after() {
            process.destroy();
        }
    }

    /** Starts stubs/server.py on a free port with its seed data and points the app at it. */
    static Process startServer() throws Exception {
        // Port 0 leaves the choice of a free port to the server. Merging stderr into stdout means
        // a start-up error becomes the line shown in the assertion message.
        Process server = new ProcessBuilder("python3", new File("stubs/server.py").getAbsolutePath(), "--port", "0")
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue("stand-in did not start: " + line, line != null && line.startsWith("listening on "));
        MainActivity.serverUrl = "http://127.0.0.1:" + line.substring("listening on ".length());
        return server;
    }

    /**
     * The executor installed by the latest start(), kept so that the next start() can stop tasks
     * still pending from an earlier test.
     */
    private static ExecutorService background;

    /** Starts the app as its launcher does, with the statics of an earlier run cleared, and waits out the start. */
    static MainActivity start() {
        // The app's tasks wait a second (SystemClock.sleep) before they read the screen, time in which
        // a device lays it out; here that sleep takes no time, so each task first waits a second for real.
        if (background != null) {
            // shutdownNow interrupts a task that is still in its one-second sleep, and the catch
            // below then returns without running it, so an earlier test's task never touches the
            // new activity.
            background.shutdownNow();
        }
        ExecutorService tasks = Executors.newSingleThreadExecutor();
        background = tasks;
        // A single thread keeps the app's tasks in submission order, as AsyncTask's serial
        // executor does.
        ShadowPausedAsyncTask.overrideExecutor(task -> tasks.execute(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            task.run();
        }));
        // These statics survive between tests in one JVM, so they are reset to the values that the
        // next launch is expected to start from.
        MainActivity.screenState = 99;
        MainActivity.reminderState = 0;
        MainActivity.provisionalStatus = 0;
        MainActivity.hasCompanies = 0;
        MainActivity.pendingReservation = "";
        MainActivity.userName = null;
        // A new process has no Snackbar queued; Material's SnackbarManager outlives a test here.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Ui.class.getClassLoader(),
                "com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper's clock by 2.1 seconds at once; it does not wait in real time.
        idle(2100);
        return activity;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until the condition holds (the
     * app's tasks run on real threads).
     */
    static void waitFor(BooleanSupplier condition) {
        // Gives the condition up to 20 seconds of real time before failing with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the looper 50 ms and sleeps 50 ms for real, so posted delays and
            // the background thread's real sleeps stay roughly in step.
            idle(50);
            pause(50);
        }
        // Once the condition holds, any work already queued on the looper runs, so callers see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted, but not tasks delayed into the future or work on the
        // background thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(MainActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether a shown view anywhere on the screen reads exactly this text. */
    static boolean shows(View view, String text) {
        // isShown also requires every ancestor to be visible, and the depth-first walk stops at
        // the first match.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Waits for a Snackbar with this text, then for it to leave: one shown while another is up waits
     * in Material's queue, which holds it weakly, so a garbage collection can drop it.
     */
    static void snackbar(MainActivity activity, String text) {
        waitFor(() -> shows(activity.getWindow().getDecorView(), text));
        // Advances 3.5 s of looper time after the text appears, so the shown Snackbar can time out
        // before a later one is posted.
        idle(3500);
    }

    /** Logs in from the start screen with the client form. */
    static void login(MainActivity activity, String user, String password) {
        click(activity, R.id.btcliente);
        type(activity, R.id.inputemail, user);
        type(activity, R.id.inputpswd, password);
        click(activity, R.id.entrarcliente);
        // The wait ends once entrarcliente is enabled; if the button was never disabled, it
        // returns at the first check.
        waitFor(() -> activity.findViewById(R.id.entrarcliente).isEnabled());
    }
}
