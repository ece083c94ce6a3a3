package app.model;

import java.io.Serializable;

/**
 * One playable item (a video of an album) as TrackParser reads it from the list reply, handed to
 * the play queue, the player screens and the cache proxy.
 */
public class DownloadRequest implements Serializable {
    public int id;
    public String name;
    public String pic;
    private String downUrl;
    /** Where DownloadTask saves the file. */
    public String savePath;
    public int uid;
    public String uname;
    public String uavatar;
    public int child;
    public int method;
    public long playcnt;
    public int duration;
    public String artist;
    public String album;
    public int music;
    public int cateId;
    public int fileSize;
    public String score;
    public String ctime;
    public int total;
    public String adSrc;
    public boolean clickOnce;
    public String webUrl;
    public int price;
    public int originalPrice;
    public int sales;
    public String fixed;
    public String packageName;
    public String desc;
    public int ver;
    public int viewStyle;
    public int openType;
    public boolean vip;
    public SourceType sourceType = SourceType.Melnodex;
    public boolean leaf;
    public String tvYear;
    public String area;
    public String lang;
    public String contentType;
    public boolean end;
    public boolean newItem;
    public String searchKey;

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }
}
