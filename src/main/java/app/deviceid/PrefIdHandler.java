package app.deviceid;

import app.common.PrefUtil;

public class PrefIdHandler extends IdHandler {
    /**
     * Renaming this key loses ids saved under the old one.
     */
    public static final String PREF_KEY = "sp_dhw_aid";

    @Override
    public String readId() {
        return PrefUtil.getString(PREF_KEY);
    }

    @Override
    public void writeId(String id) {
        PrefUtil.putString(PREF_KEY, id);
    }
}
