package com.renvora.mpos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.utils.SpUtils;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.LongSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the device and the user do for the app under Robolectric, and no more: starts an activity,
 * runs the main looper on the app's clock, answers the runtime-permission dialog by granting what
 * it asks (a user tapping "allow"), starts the activities the app starts (the previous one pauses
 * and stops, or is destroyed when it finished; one started single-top while in front gets the
 * intent instead), brings back the one below when the one in front
 * finishes, and tells a Listener each screen, dialog and toast the app shows.
 */
final class AppHost {
    /** App time the clock moves on per step; the host sleeps STEP_REAL_MS meanwhile, for replies from the network. */
    private static final Duration STEP = Duration.ofMillis(50);
    private static final long STEP_REAL_MS = 10;
    /** What an activity starts when it asks for runtime permissions (PackageManager.ACTION_REQUEST_PERMISSIONS). */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";

    interface Listener {
        default void onActivity(Activity activity) {
        }

        default void onDialog(Dialog dialog) {
        }

        default void onToast(CharSequence text) {
        }

        /** Something the host did (granted permissions, an intent it cannot start...). */
        default void onHost(String what) {
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
    private final Listener listener;
    /** Counts what happens outside the app that it waits for (e.g. the requests a server answered). */
    private final LongSupplier outside;
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    /** The services the app started and that have not stopped, by class name. */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int serviceStarts;
    private final List<Dialog> dialogsSeen = new ArrayList<>();
    private final List<Toast> toastsSeen = new ArrayList<>();
    private ShadowActivity.PermissionsRequest permissionsAnswered;
    private long changes;
    /** The request code of each activity started for a result (none: not started for one). */
    private final Map<ActivityController<? extends Activity>, Integer> requestCodes = new LinkedHashMap<>();
    /** What the app last opened outside itself (e.g. the camera app), or null, and its request code (-1: no result asked). */
    private Intent outsideIntent;
    private int outsideRequestCode = -1;
    /** Permission requests of activities answered by answerPermissions whose request intent is still to come. */
    private int activityRequestsAnswered;

    AppHost(Listener listener, LongSupplier outside) {
        this.listener = listener;
        this.outside = outside;
    }

    /**
     * The one server address the app uses (Constants.SERVER_ROOT). Unless -Dmpos.server.root was
     * given, a free port of this machine is chosen first; call before the app's classes load.
     */
    static String serverRoot() throws IOException {
        StartApp.chooseServerPort();
        return Constants.SERVER_ROOT;
    }

    /** The activity the manifest names for the launcher. */
    Class<? extends Activity> launcher() throws ClassNotFoundException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        return Class.forName(app.getPackageManager().resolveActivity(launch, 0)
                .activityInfo.name).asSubclass(Activity.class);
    }

    void launch(Class<? extends Activity> activity) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, activity.getName());
        show(intent);
    }

    /** The system starts the activity this intent names (e.g. one the app itself never opens). */
    void start(Intent intent) {
        show(intent);
    }

    /** The activity in front, or null. */
    Activity current() {
        return running.isEmpty() ? null : running.get(running.size() - 1).get();
    }

    /**
     * Lets the app run until stop holds for the activity in front (true), or nothing has changed
     * (no screen, dialog, toast, permission request or outside event) for quietMs of app time and
     * at least a second of real time: the app waits for the user (false). Gives up after
     * maxRealMs of real time (false).
     */
    boolean run(Predicate<Activity> stop, long quietMs, long maxRealMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + maxRealMs;
        long lastChanges = -1;
        long lastOutside = outside.getAsLong();
        long quietSinceReal = System.currentTimeMillis();
        long quietApp = 0;
        while (System.currentTimeMillis() < deadline) {
            mainLooper.idle();
            answerPermissions();
            followStartedActivity();
            followFinishedActivity();
            followServices();
            reportDialogsAndToasts();
            Activity front = current();
            if (front != null && !front.isFinishing() && stop.test(front) && mainLooper.isIdle()) {
                return true;
            }
            long nowOutside = outside.getAsLong();
            if (changes != lastChanges || nowOutside != lastOutside) {
                lastChanges = changes;
                lastOutside = nowOutside;
                quietSinceReal = System.currentTimeMillis();
                quietApp = 0;
            } else if (quietApp >= quietMs && System.currentTimeMillis() - quietSinceReal >= 1000) {
                return false;
            }
            Thread.sleep(STEP_REAL_MS);
            mainLooper.idleFor(STEP);
            quietApp += STEP.toMillis();
        }
        return false;
    }

    private void answerPermissions() {
        Activity front = current();
        if (front == null) {
            return;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(front).getLastRequestedPermission();
        if (request == null || request == permissionsAnswered) {
            return;
        }
        permissionsAnswered = request;
        activityRequestsAnswered++;
        changes++;
        listener.onHost("granted " + Arrays.toString(request.requestedPermissions));
        // the permission dialog covers the activity: it pauses, gets the result, and resumes
        ActivityController<? extends Activity> controller = running.get(running.size() - 1);
        controller.pause();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        front.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        controller.resume();
    }

    private void followStartedActivity() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return;
        }
        ShadowActivity.IntentForResult forResult = current() == null ? null
                : shadowOf(current()).getNextStartedActivityForResult();
        int requestCode = forResult != null && forResult.intent == intent ? forResult.requestCode : -1;
        if (REQUEST_PERMISSIONS.equals(intent.getAction())) {
            if (activityRequestsAnswered > 0) {
                activityRequestsAnswered--; // the permission dialog of an activity, answered by answerPermissions
            } else if (requestCode >= 0) {
                answerFragmentPermissions(intent);
            }
            return;
        }
        changes++;
        if (intent.getComponent() == null) {
            outsideIntent = intent;
            outsideRequestCode = requestCode;
            listener.onHost("the app opens something outside itself: " + intent);
            return;
        }
        ActivityController<? extends Activity> front = running.isEmpty() ? null : running.get(running.size() - 1);
        if (front != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                && intent.getComponent().getClassName().equals(front.get().getClass().getName())) {
            front.newIntent(intent); // started single-top while in front: it gets the intent (onNewIntent)
            return;
        }
        show(intent);
        if (requestCode >= 0) {
            requestCodes.put(running.get(running.size() - 1), requestCode);
        }
    }

    /** The permission dialog a fragment asked for: the user grants what it asks, as for an activity. */
    private void answerFragmentPermissions(Intent request) {
        String[] permissions = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        listener.onHost("granted " + Arrays.toString(permissions));
        ActivityController<? extends Activity> controller = running.get(running.size() - 1);
        controller.pause();
        shadowOf(app).grantPermissions(permissions);
        int[] results = new int[permissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        controller.resume();
    }

    /** What the app last opened outside itself, or null. */
    Intent openedOutside() {
        return outsideIntent;
    }

    /**
     * The user comes back from what the app last opened outside itself (e.g. the camera app) with
     * this result, to the activity in front.
     */
    void returnFromOutside(int resultCode, Intent data) {
        ActivityController<? extends Activity> front = running.get(running.size() - 1);
        front.pause();
        shadowOf(front.get()).callOnActivityResult(outsideRequestCode, resultCode, data);
        front.resume();
        changes++;
    }

    /**
     * The app's process ends: the services still running are destroyed (their subscriptions, e.g.
     * on the EventBus, would otherwise outlive the application of a test).
     */
    void stopServices() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
    }

    /**
     * Runs the services the app starts (created once, then each start is a command) until they
     * stop themselves or the app stops them.
     */
    private void followServices() {
        for (Map.Entry<String, ServiceController<? extends Service>> entry : new ArrayList<>(services.entrySet())) {
            if (shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                services.remove(entry.getKey()).destroy();
                changes++;
            }
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> stopped = intent.getComponent() == null ? null
                    : services.remove(intent.getComponent().getClassName());
            if (stopped != null) {
                stopped.destroy();
                changes++;
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            changes++;
            if (intent.getComponent() == null) {
                listener.onHost("the app starts a service outside itself: " + intent);
                continue;
            }
            String name = intent.getComponent().getClassName();
            if (name.startsWith("com.amap.")) {
                // the served location SDK's own service finds no fix under Robolectric and only holds
                // up the main thread; the tests hand the app a fix (LocationFix)
                continue;
            }
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    listener.onHost("no such service: " + intent);
                    continue;
                }
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++serviceStarts);
        }
    }

    /**
     * The activity in front finished and started none: it goes away, and the one below comes back
     * (with its result, when it was started for one).
     */
    private void followFinishedActivity() {
        if (running.size() < 2 || !current().isFinishing()) {
            return;
        }
        ActivityController<? extends Activity> finished = running.remove(running.size() - 1);
        ActivityController<? extends Activity> back = running.get(running.size() - 1);
        finished.pause();
        back.restart();
        Integer requestCode = requestCodes.remove(finished);
        if (requestCode != null) {
            shadowOf(back.get()).callOnActivityResult(requestCode, shadowOf(finished.get()).getResultCode(),
                    shadowOf(finished.get()).getResultIntent());
        }
        back.resume();
        finished.stop().destroy();
        changes++;
        listener.onActivity(back.get());
    }

    private void show(Intent intent) {
        Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            listener.onHost("no such activity: " + intent);
            return;
        }
        ActivityController<? extends Activity> previous = running.isEmpty() ? null : running.get(running.size() - 1);
        if (previous != null) {
            previous.pause();
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(activityClass, intent);
        running.add(next);
        next.setup();
        changes++;
        listener.onActivity(next.get());
        if (previous != null) {
            previous.stop();
        }
        // activities that finished meanwhile go away
        for (ActivityController<? extends Activity> controller : new ArrayList<>(running)) {
            if (controller != next && controller.get().isFinishing()) {
                controller.destroy();
                running.remove(controller);
            }
        }
    }

    private void reportDialogsAndToasts() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !dialogsSeen.contains(dialog)) {
                dialogsSeen.add(dialog);
                changes++;
                listener.onDialog(dialog);
            }
        }
        for (Toast toast : shadowOf(app).getShownToasts()) {
            if (!toastsSeen.contains(toast)) {
                toastsSeen.add(toast);
                changes++;
                listener.onToast(ReflectionHelpers.<String>getField(shadowOf(toast), "text")); // its own text (ShadowToast has no getter)
            }
        }
    }

    /**
     * The device as a first start finds it: no keys, ticket, login, server config or privacy
     * consent stored. The app keeps these in singletons that outlive the application of a test, so
     * what one test stored would still be there for the next in the same JVM.
     */
    static void nothingStored() {
        AccountManager.getInstance().setAesAppKey("");
        AccountManager.getInstance().setAesSdkKey("");
        AccountManager.getInstance().setTicket("");
        AccountManager.getInstance().setUserName("");
        AccountManager.getInstance().setUserPwd("");
        AccountManager.getInstance().setSplashSvrJson("");
        AccountManager.getInstance().getBussinessInfo().clear();
        SpUtils.setPrefBoolean("HAS_SHOW_PROVACY", false);
    }

    /** The user types text into the field. */
    static void type(Activity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }

    static boolean shows(Activity activity, int message) {
        return shows(activity, activity.getString(message));
    }

    /** Whether the screen shows the message (the app's toasts are views over its content). */
    static boolean shows(Activity activity, String message) {
        return shows(activity.getWindow().getDecorView(), message);
    }

    private static boolean shows(View view, String message) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && !(view instanceof EditText)) {
            return message.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), message)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The view (a label or a button) with that text, shown or not, or null. */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
