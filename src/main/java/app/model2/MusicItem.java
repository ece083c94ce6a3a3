/*
 * Serializable holder of public fields for one audio item, including name, artist, duration and
 * links. It has no behavior, and unset fields keep Java defaults: zero, false or null.
 */
package app.model2;

import java.io.Serializable;

public class MusicItem implements Serializable {
    public int id;
    public int method;
    public int ismusic;
    public int cateid;
    public int duration;
    public String restype;
    public String cdnurl;
    public String playkey;
    public String name;
    public String artist;
    public long playcnt;
    public int banlist;
    public String pic;
    public String tags;
    public int filesize;
    public boolean isHis;
    public boolean isDownloading;
    public boolean isDown;
    public int progress;


}
