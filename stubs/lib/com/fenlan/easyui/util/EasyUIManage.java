/* Stand-in for the EasyUI framework's EasyUIManage (a private framework of the app's maker): holds the config, the listeners
 * and the application, and tracks the current (last resumed, not yet destroyed) activity. */
package com.fenlan.easyui.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class EasyUIManage {
    private static EasyUIManage easyUIManage;
    public EasyUIConfig easyUIConfig = new EasyUIConfig();
    private final List<EasyUIListener> listeners = new ArrayList<EasyUIListener>();
    private Application application;
    private Activity current;
    private final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            current = activity;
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
            if (current == activity) current = null;
        }
    };

    public static synchronized EasyUIManage getEasyUIManage() {
        if (easyUIManage == null) easyUIManage = new EasyUIManage();
        return easyUIManage;
    }

    public void setApplication(Application app) {
        if (app == application) return;
        // A new application object (a new process, or a new test): the old one's activities and listeners are gone.
        if (application != null) application.unregisterActivityLifecycleCallbacks(tracker);
        listeners.clear();
        current = null;
        application = app;
        if (app != null) app.registerActivityLifecycleCallbacks(tracker);
    }

    public void addEasyUIListener(EasyUIListener listener) {
        listeners.add(listener);
    }

    public Activity currentActivity() {
        return current;
    }
}
