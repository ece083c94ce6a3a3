package app.provider;

import android.app.Application;

// Stand-in for the OAID SDK, which this build does not have: it finds no OAID and reports nothing.
public class OaidFetcher {
    public static void run(Application application) {
    }
}
