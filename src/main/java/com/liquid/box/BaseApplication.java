/*
 * Keeps a process-wide Context and records activities in ActivityStack: each activity is pushed
 * when it is created and again on every resume, and removed when it is destroyed. At startup it
 * binds CloneGuard's local socket under the package name. Once the listener reports a clone, a
 * static flag is set, and every activity created after that is finished right after being pushed.
 * getProxy hands out the shared PreloadManager instance.
 */
package com.liquid.box;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.guard.ActivityStack;
import app.guard.CloneDetectedListener;
import app.guard.CloneGuard;
import app.guard.LogUtil;
import app.guard.PreloadManager;

public class BaseApplication extends Application {

    /**
     * Set at the start of onCreate, so it is null until the Application's onCreate has run.
     */
    private static Context context;
    /**
     * Reset to false on each onCreate, set by the CloneGuard listener, and read only in
     * onActivityCreated.
     */
    private static boolean cloneDetected;

    public static Context getContext() {
        return context;
    }

    /**
     * Gives the local copy of a song URL once PreloadManager has it whole, else the URL itself.
     */
    public static PreloadManager getProxy() {
        return PreloadManager.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        cloneDetected = false;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Pushed before the clone check, so a finished clone activity still enters the
                // stack and leaves it through onActivityDestroyed.
                ActivityStack.getInstance().push(activity);
                // A cloned copy of the app does not start: its activities close at once.
                if (cloneDetected) {
                    activity.finish();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // push is called here on every resume as well as on create, so one activity can
                // reach ActivityStack more than once in its life.
                ActivityStack.getInstance().push(activity);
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
                // Removal happens only on destroy, so paused and stopped activities stay in the
                // stack.
                ActivityStack.getInstance().remove(activity);
            }
        });
        // The socket is bound after the lifecycle callbacks are registered, and the flag only
        // affects activities created after the listener fires; ones already created are left
        // running.
        CloneGuard.getInstance().bindLocalSocket(getPackageName(), new CloneDetectedListener() {
            @Override
            public void onCloneDetected() {
                LogUtil.log("BaseApplication", "clone detected, start ended");
                cloneDetected = true;
            }
        });
    }
}
