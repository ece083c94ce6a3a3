/*
 * Reads and saves the id through PrefStore, using the application from AppSdk as context.
 */
package app.deviceid;

import app.pref.PrefStore;
import app.sdk.AppSdk;

public class StoredIdHandler extends IdHandler{
    @Override
    public String readId() {
        return PrefStore.getDeviceId(AppSdk.getApplication());
    }

    @Override
    public void writeId(String id) {
        PrefStore.saveDeviceId(AppSdk.getApplication(),id);
    }
}
