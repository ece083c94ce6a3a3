/*
 * Event record carrying a type code, a JSON info string, a sequential ID and a creation time. The
 * two-argument constructor draws IDs from a counter kept in Prefs under KEY_MSG_ID, so each
 * Message built that way advances it, while isEmpty only checks whether that counter holds a
 * positive value.
 */
package com.melnodex.msg.analysis.message;

import app.util.IdValidator;
import app.util.Prefs;

public class Message {
    private static String KEY_MSG_ID = "key_msg_id";

    public static int EVENT_TYPE_NULL = 0;
    public static int EVENT_TYPE_LIFECYCLE = 1;
    public static int EVENT_TYPE_IAP = 2;
    public static int EVENT_TYPE_AD_PRICE = 3;
    public static int EVENT_TYPE_AD_STATIC = 4;
    public static int EVENT_TYPE_CUSTOM = 100;

    private int type;
    private String info;
    private int id;
    private long createTime;

    /**
     * True while the stored counter reads zero or below, as before any Message has been built with
     * the two-argument constructor.
     */
    public static boolean isEmpty() {
        int id = Prefs.getIntValue(KEY_MSG_ID, 0);
        return id <= 0;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public int getType() {
        return type;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Leaves every field at its default and does not touch the ID counter.
     */
    public Message() {
    }

    public Message(int type, String info) {
        this.info = info;
        this.type = type;
        this.createTime = System.currentTimeMillis();
        // The fallback passed to Prefs is 1 when IdValidator.isValid holds and 10001 otherwise;
        // e.g. the first message with a valid ID gets 1 and stores 2 as the next ID.
        int i = Prefs.getIntValue(KEY_MSG_ID,
                IdValidator.isValid() ? 1 : 10001);
        id = i;
        // The next ID is saved right away, so each constructed Message takes a new number.
        Prefs.saveInt(KEY_MSG_ID, i + 1);
    }
}
