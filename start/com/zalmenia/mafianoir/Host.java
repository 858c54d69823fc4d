/*
 * Drives the app by polling: every public action ends in step, until or settle, which idle
 * Robolectric's main looper in 20 ms steps and call collect. collect turns what is new in the
 * server log, chosen log tags, shown toasts, the latest dialog and started activities into strings
 * in events. The counters logsSeen, toastsSeen and serverSeen keep anything from being reported
 * twice, even after a test clears events. Activities live on a stack of controllers whose top is
 * the one acted on; finished ones are destroyed and the one beneath is resumed.
 */
package com.zalmenia.mafianoir;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.security.Permission;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server, as the player and the game would:
 * it opens the activities the app starts, hands the game's messages to the engine, taps buttons,
 * and collects what the app shows or sends as events.
 */
public class Host {

    public final StandInServer server;
    public final List<String> events = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int logsSeen;
    private int toastsSeen;
    private int serverSeen;
    /**
     * The dialog last reported, so a dialog that stays showing is reported once.
     */
    private AlertDialog dialogSeen;
    private final boolean echo;

    /** echo: each event is printed as it comes. */
    public Host(boolean echo) throws IOException {
        this.echo = echo;
        server = new StandInServer();
        server.start();
    }

    /** A new launch of the app; its earlier run is gone. */
    public MainActivity launch() {
        // Counted first so that only a toast from this launch, such as an error toast, ends the
        // wait below.
        int toasts = shadowOf(app).getShownToasts().size();
        open(MainActivity.class, new Intent(app, MainActivity.class));
        MainActivity activity = main();
        until(() -> ReflectionHelpers.getField(activity, "mGameEngine") != null || shadowOf(app).getShownToasts().size() > toasts);
        return activity;
    }

    public Activity top() {
        // Needs a launched activity: on an empty stack peek gives null.
        return stack.peek().get();
    }

    public MainActivity main() {
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get() instanceof MainActivity) {
                return (MainActivity) controller.get();
            }
        }
        return null;
    }

    /** A message from the game to the app's interface registered under name. */
    public void game(String name, String message) {
        // Without a running engine the message fails with IllegalArgumentException, which Start
        // prints before reading on.
        EgretNativeAndroid engine = main() == null ? null : ReflectionHelpers.getField(main(), "mGameEngine");
        if (engine == null) {
            throw new IllegalArgumentException("the game is not running");
        }
        engine.gameCall(name, message);
        settle();
    }

    /** Taps the shown button with this text, in the dialog on top or else in the top activity. */
    public void tap(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog is searched only while it is showing; otherwise the top activity's window is
        // searched.
        View root = (dialog != null && dialog.isShowing() ? dialog.getWindow() : top().getWindow()).getDecorView();
        View button = find(root, text);
        if (button == null) {
            throw new IllegalArgumentException("no button " + text);
        }
        exitGuarded(() -> {
            button.performClick();
            settle();
        });
    }

    /** The back key; only what it does at once is collected, so that a second press can follow it quickly. */
    public void back() {
        Activity activity = top();
        exitGuarded(() -> {
            activity.onBackPressed();
            // step instead of settle: settle waits for at least 0.5 s of quiet, so a second press
            // within a second could not follow.
            step();
        });
    }

    public void pause() {
        stack.peek().pause();
        settle();
    }

    public void resume() {
        stack.peek().resume();
        settle();
    }

    public boolean saw(String text) {
        for (String event : events) {
            if (event.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Runs the app until an event with this text has been seen, then until it settles. */
    public void until(String text) {
        until(() -> saw(text));
    }

    public void until(BooleanSupplier condition) {
        // 20_000_000_000 ns is 20 s; on timeout the error lists every event so far.
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out; events: " + events);
            }
            step();
        }
        // Settling after the match also collects what follows the awaited event.
        settle();
    }

    /** Runs the app's main looper until no task has run or been under way for a while. */
    public void settle() {
        long quietSince = System.nanoTime();
        // 500_000_000 ns is 0.5 s; each step sleeps 20 ms, so roughly 25 quiet steps in a row end
        // the wait, and any busy step restarts it.
        while (System.nanoTime() - quietSince < 500_000_000L) {
            if (step()) {
                quietSince = System.nanoTime();
            }
        }
    }

    private boolean step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Read before idling: tasks still queued and AsyncTask threads still running count as
        // activity, because their results arrive later.
        boolean busy = !looper.isIdle() || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
        looper.idle();
        return collect() || busy;
    }

    /** System.exit ends the app, not the JVM: it becomes the event "app exited". */
    private void exitGuarded(Runnable action) {
        // Every other permission check passes, so only exiting is blocked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            // Collected first so that what the app showed before exiting comes before the exit
            // event.
            collect();
            event("app exited");
        } finally {
            // Removed in finally so that a System.exit outside these actions ends the JVM as
            // usual.
            System.setSecurityManager(null);
        }
    }

    private void open(Class<? extends Activity> type, Intent intent) {
        // Opening MainActivity destroys the whole stack first; any other activity pauses the top
        // one and goes on top of it.
        while (type == MainActivity.class && !stack.isEmpty()) {
            stack.pop().destroy(); // a (re)start: the app's earlier run is gone
        }
        if (!stack.isEmpty()) {
            stack.peek().pause();
        }
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    private boolean collect() {
        int seen = events.size();
        // A loop, since the activity resumed beneath may itself be finishing.
        while (!stack.isEmpty() && top().isFinishing()) {
            stack.pop().destroy();
            if (!stack.isEmpty()) {
                stack.peek().resume();
            }
        }
        for (; serverSeen < server.log.size(); serverSeen++) {
            event("server: " + server.log.get(serverSeen));
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            if (item.tag.equals("EgretGame") || item.tag.equals("AppsFlyer")) {
                event(item.tag + ": " + item.msg);
            } else if (item.tag.equals("GDESdk") || item.type >= android.util.Log.WARN && item.tag.equals("MafiaNoir")) {
                event("log: " + item.msg);
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            // The toast text is read by reflection from the shadow's text field.
            event("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsSeen)), "text"));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the newest dialog is checked, so a dialog shown and replaced between two collects
        // is not reported.
        if (dialog != null && dialog != dialogSeen && dialog.isShowing()) {
            dialogSeen = dialog;
            event("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage()
                    + " [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                    + "] [" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // An intent without a component, such as a VIEW link, is only reported; one naming a
            // class is opened on the stack so it can be tapped.
            if (intent.getComponent() == null) {
                event("link: " + intent.getAction() + " " + intent.getData());
            } else {
                String name = intent.getComponent().getClassName();
                event("activity: " + name);
                try {
                    open(Class.forName(name).asSubclass(Activity.class), intent);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // True when this call added an event, which step counts as activity.
        return events.size() > seen;
    }

    private void event(String text) {
        events.add(text);
        if (echo) {
            System.out.println(text);
        }
    }

    private static View find(View view, String text) {
        // Depth first: returns the first shown TextView, buttons included, whose text equals this
        // exactly.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
