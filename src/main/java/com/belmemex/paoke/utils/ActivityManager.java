/*
 * Keeps a process-wide list of BaseActivity instances that callers add and remove, and answers
 * whether an activity of a given class is in that list. The list is a static Vector behind the
 * single instance returned by getInstance, and iteration walks it by index without copying it.
 */
package com.belmemex.paoke.utils;

import com.belmemex.paoke.ui.activities.BaseActivity;

import java.util.Iterator;
import java.util.Vector;

public class ActivityManager implements Iterable<BaseActivity> {

    public static final String TAG = "ActivityManager";
    private static ActivityManager mInstance;
    /**
     * Duplicates are allowed; removeLauncherRecord drops only the first entry equal to its
     * argument.
     */
    private static final Vector<BaseActivity> launcherRecord = new Vector<>();

    private ActivityManager() {

    }

    public static ActivityManager getInstance() {
        // The null check and the creation both run while the class lock is held, so getInstance
        // hands back the same instance on every call.
        synchronized (ActivityManager.class) {
            if (mInstance == null) {
                synchronized (ActivityManager.class) {
                    mInstance = new ActivityManager();
                }
            }
            return mInstance;
        }
    }

    public synchronized void addLauncherRecord(BaseActivity activity) {
        synchronized (launcherRecord) {
            launcherRecord.add(activity);
        }
    }

    public synchronized void removeLauncherRecord(BaseActivity activity) {
        synchronized (launcherRecord) {
            launcherRecord.remove(activity);
        }
    }

    /**
     * Matches by class name, not identity: any recorded instance of the same activity class
     * counts. A null argument returns true, and null entries are skipped.
     */
    public boolean isLaunched(BaseActivity activity) {
        if (activity == null)
            return true;
        for (BaseActivity recorded : launcherRecord) {
            if (recorded != null)
                if (recorded.getClass().getName().equals(activity.getClass().getName())) {
                    return true;
                }
        }
        return false;
    }

    /**
     * Reads the live Vector by index, so additions or removals during iteration shift which
     * elements are returned; remove always throws.
     */
    public class ActivityIterator implements Iterator<BaseActivity> {

        private final Vector<BaseActivity> acs;
        private int currentIndex;

        public ActivityIterator(Vector<BaseActivity> acs) {
            this.acs = acs;
        }

        @Override
        public boolean hasNext() {
            return currentIndex < acs.size();
        }

        @Override
        public BaseActivity next() {
            return acs.get(currentIndex++);
        }

        @Override
        public void remove() {
            throw new IllegalStateException("not support operator");
        }
    }

    @Override
    public Iterator<BaseActivity> iterator() {
        return new ActivityIterator(launcherRecord);
    }
}
