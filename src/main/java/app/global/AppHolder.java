/*
 * Keeps the application and time source passed to init in static fields for the getters; both stay
 * null until init runs.
 */
package app.global;

import android.app.Application;

public class AppHolder {
    public static Application application;
    public static TimeSource timeSource;
    public static void init(Application app,TimeSource timeSource2){
        application=app;
        timeSource=timeSource2;
    }

    public static void reset(){
    }

    public static Application getApplication() {
        return application;
    }

    public static TimeSource getTimeSource() {
        return timeSource;
    }
}
