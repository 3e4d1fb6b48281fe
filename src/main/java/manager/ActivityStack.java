package manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Keeps the app's open activities in the order they were created, the top one last. */
public final class ActivityStack implements Application.ActivityLifecycleCallbacks {

    /** The one stack of the app. */
    public static final ActivityStack instance = new ActivityStack();

    private final List<Activity> mActivities = new ArrayList<>();
    private Application mApplication;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    /** Starts tracking the activities of the application. */
    public void init(Application application) {
        if (mApplication != null) {
            mApplication.unregisterActivityLifecycleCallbacks(this);
        }
        mApplication = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public Application getApplication() {
        return mApplication;
    }

    public Context getApplicationContext() {
        return mApplication;
    }

    /** The activity created last and not yet destroyed, or null. */
    public Activity getTopActivity() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    /** The same as {@link #getTopActivity()}. */
    public Activity topActivity() {
        return getTopActivity();
    }

    /** The same as {@link #getTopActivity()}. */
    public Activity top() {
        return getTopActivity();
    }

    /** The same as {@link #getTopActivity()}. */
    public Activity currentActivity() {
        return getTopActivity();
    }

    /** Finishes every open activity. */
    public void finishAll() {
        finishAllActivitiesExcept(null);
    }

    /** The same as {@link #finishAll()}. */
    public void finishAllActivities() {
        finishAll();
    }

    /** Finishes every open activity of this class. */
    public void finishActivity(Class<? extends Activity> clazz) {
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (activity.getClass() == clazz) {
                activity.finish();
            }
        }
    }

    /** Finishes every open activity except those of this class (null: all). */
    public void finishAllActivitiesExcept(Class<? extends Activity> clazz) {
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (activity.getClass() != clazz) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A resumed activity is the one on top.
        mActivities.remove(activity);
        mActivities.add(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        mActivities.remove(activity);
    }
}
