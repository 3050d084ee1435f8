/*
 * Keeps a process-wide stack of activities so callers can find the top or bottom one, find the one
 * beneath a given activity, or finish many at once. The stack lives in a static field shared by
 * every caller; the singleton from getInstance holds no state of its own. Nothing is added
 * automatically: an activity is tracked only after pushActivity, and the pop methods both call
 * finish() and remove the entry.
 */
package com.velberia.ksgkefu.util;

import android.app.Activity;

import java.util.List;
import java.util.Stack;

public final class ActivityManager {
    private static ActivityManager instance;
    private static Stack<Activity> activityStack = new Stack<Activity>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        if (instance == null) {
            synchronized (ActivityManager.class) {
                instance = new ActivityManager();
            }
        }
        return instance;
    }

    /**
     * Returns a view backed by the stack, not a copy, so under the List.subList contract a push or
     * pop afterwards makes the view unusable.
     */
    public List<Activity> getAll() {
        return activityStack.subList(0, activityStack.size());
    }

    public Activity getBottomActivity() {
        Activity activity = !activityStack.empty() ? activityStack.firstElement() : null;
        return activity;
    }

    public int getCount() {
        return activityStack.size();
    }

    public Activity getTopActivity() {
        Activity activity = !activityStack.empty() ? activityStack.lastElement() : null;
        return activity;
    }

    /**
     * Returns the entry one position nearer the bottom, the activity pushed just before the given
     * one, matched by reference; null when the given activity is at the bottom or the stack is
     * empty.
     */
    public Activity getUpperActivity(Activity activity) {
        Activity upper = null;
        int index = 0;
        while (index < activityStack.size() && activityStack.get(index) != activity) {
            index++;
        }
        // if the activity is not in the stack, index is past the end and the top activity is returned
        if (index != 0) {
            upper = activityStack.get(index - 1);
        }
        return upper;
    }

    /**
     * Finishes the activity even when it is not tracked; removal uses equals and drops only the
     * first matching entry.
     */
    public void popActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
            activityStack.remove(activity);
        }
    }

    public void popAll() {
        // Pops from the top, so activities finish newest first and the stack ends empty.
        while (!activityStack.empty()) {
            Activity activity = activityStack.pop();
            activity.finish();
        }
    }

    public void popOthers(Activity activity) {
        int i = 0;
        while (i < activityStack.size()) {
            Activity current = activityStack.get(i);
            if (current == activity) {
                ++i;
                continue;
            }
            // No increment after removal: the next entry shifts down into index i. Entries
            // identical to the given activity are kept and every other one is finished.
            activityStack.remove(i);
            current.finish();
        }
    }

    public void pushActivity(Activity activity) {
        if (activity != null) {
            activityStack.push(activity);
        }
    }
}
