/*
 * Tracks every BaseActivity between its onCreate and onDestroy in one shared list, so any code can
 * close all screens or all but one class. BaseActivity adds and removes itself, while the close
 * methods only call forceFinish; the list shrinks later, as each screen's onDestroy runs.
 */
package com.base.main.activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live BaseActivity screens, in the order they were created.
 */
public class BaseActivityManager {

    private static BaseActivityManager instance;

    private final List<BaseActivity> activityList = new ArrayList<>();

    /**
     * Synchronized so that two threads making the first call at the same moment cannot create two
     * managers with separate lists.
     */
    public static synchronized BaseActivityManager getInstance() {
        if (instance == null) {
            instance = new BaseActivityManager();
        }
        return instance;
    }

    public List<BaseActivity> getActivityList() {
        return activityList;
    }

    void addActivity(BaseActivity activity) {
        activityList.add(activity);
    }

    void removeActivity(BaseActivity activity) {
        activityList.remove(activity);
    }

    public void closeAllActivity() {
        // Loops over a copy so that removeActivity changing the list cannot break the iteration.
        for (BaseActivity activity : new ArrayList<>(activityList)) {
            activity.forceFinish();
        }
    }

    /**
     * Closes every screen except those of the given class.
     */
    public void closeOtherActivity(Class<?> cls) {
        for (BaseActivity activity : new ArrayList<>(activityList)) {
            // The class must match exactly: a subclass of cls is closed too.
            if (activity.getClass() != cls) {
                activity.forceFinish();
            }
        }
    }

}
