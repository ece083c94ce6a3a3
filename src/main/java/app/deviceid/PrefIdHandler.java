/*
 * Keeps the id as a string in Prefs under one fixed key, read and written as the same entry.
 */
package app.deviceid;

import app.util.Prefs;

public class PrefIdHandler extends IdHandler {
    public static final String PREF_KEY = "sp_dhw_aid";

    @Override
    public String readId() {
        return Prefs.getString(PREF_KEY);
    }

    @Override
    public void writeId(String id) {
        Prefs.saveString(PREF_KEY, id);
    }
}
