/*
 * Reads the id from the SDK controller, or null when there is none; writing is ignored.
 */
package app.deviceid;

import app.sdk.AppSdk;

public class RemoteIdHandler extends IdHandler {
    @Override
    public String readId() {
        if (AppSdk.getController()!=null)return AppSdk.getController().getId();
        return null;
    }

    @Override
    public void writeId(String id) {

    }
}
