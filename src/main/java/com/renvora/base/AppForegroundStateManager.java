package com.renvora.base;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tracks whether the app is in the foreground. The screens that take part report
 * onActivityVisible (onResume) and onActivityNotVisible (onStop). A screen class put on the
 * exclude list (before it opens the camera, the gallery, WeChat or the liveness SDK) keeps the
 * app counted as in the foreground until it is removed again or a tracked screen shows.
 */
public class AppForegroundStateManager {

    public enum AppForegroundState {
        IN_FOREGROUND,
        NOT_IN_FOREGROUND
    }

    public interface OnAppForegroundStateChangeListener {
        void onAppForegroundStateChange(AppForegroundState newState);
    }

    private static AppForegroundStateManager instance;

    private final List<OnAppForegroundStateChangeListener> listeners = new ArrayList<>();
    private final Set<Class<?>> excludeActivities = new HashSet<>();
    private WeakReference<Activity> foregroundActivity;
    private AppForegroundState state = AppForegroundState.IN_FOREGROUND;

    private AppForegroundStateManager() {
    }

    public static synchronized AppForegroundStateManager getInstance() {
        if (instance == null) {
            instance = new AppForegroundStateManager();
        }
        return instance;
    }

    public void addListener(OnAppForegroundStateChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addExcludeActivity(Class<?> activityClass) {
        excludeActivities.add(activityClass);
    }

    public void removeExcludeActivity(Class<?> activityClass) {
        excludeActivities.remove(activityClass);
    }

    /**
     * A tracked screen showing again also ends any outside-app visit, so an exclusion its screen
     * never removed cannot keep the app counted as in the foreground for good.
     */
    public void onActivityVisible(Activity activity) {
        excludeActivities.clear();
        foregroundActivity = new WeakReference<>(activity);
        setState(AppForegroundState.IN_FOREGROUND);
    }

    /**
     * Only the screen last reported visible can take the app to the background, so the stop of a
     * screen that another one already replaced changes nothing.
     */
    public void onActivityNotVisible(Activity activity) {
        if (foregroundActivity == null || foregroundActivity.get() != activity) {
            return;
        }
        foregroundActivity = null;
        if (excludeActivities.isEmpty()) {
            setState(AppForegroundState.NOT_IN_FOREGROUND);
        }
    }

    private void setState(AppForegroundState newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        for (OnAppForegroundStateChangeListener listener : new ArrayList<>(listeners)) {
            listener.onAppForegroundStateChange(newState);
        }
    }
}
