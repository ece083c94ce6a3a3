/*
 * Serializable record of one video entry with title, images, counts, a history flag and a
 * timestamp, plus a second group of video-prefixed fields for name, id, picture, URL and play
 * count. Fields are public and are also wrapped by plain getters and setters, so both styles reach
 * the same state. One constructor takes no arguments and the other takes every field in declared
 * order.
 */
package app.model2;

import java.io.Serializable;

public class VideoRecord implements Serializable {

    /**
     * A fixed serial version keeps earlier serialized records readable after compatible edits to
     * this class; changing it makes Java deserialization reject older streams with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -6545845431100776483L;

    /**
     * Boxed Long so the id can be null, unlike the primitive fields, which default to zero or
     * false.
     */
    public Long id;
    public String name;
    public String pic;
    public int method;
    public String restype;
    public int tracks;
    public long playcnt;
    public boolean isHistory;
    public long timestamp;
    public String score;
    public String mark;
    public String area;
    public String desc;
    public String tvYear;
    public String pic_v;
    public String videoName;
    public int videoId;
    public String videoPic;
    public String videoUrl;
    public long videoPlaycnt;

    /**
     * Leaves every other field at its Java default; the explicit false matches that default, so
     * isHistory starts false either way.
     */
    public VideoRecord() {
        isHistory = false;
    }

    /**
     * Copies each argument into the field of the same name, in declared order; many arguments
     * share a type, such as String, so callers must keep this exact order.
     */
    public VideoRecord(Long id, String name, String pic, int method, String restype, int tracks, long playcnt,
                       boolean isHistory, long timestamp, String score, String mark, String area, String desc,
                       String tvYear, String pic_v, String videoName, int videoId, String videoPic,
                       String videoUrl, long videoPlaycnt) {
        this.id = id;
        this.name = name;
        this.pic = pic;
        this.method = method;
        this.restype = restype;
        this.tracks = tracks;
        this.playcnt = playcnt;
        this.isHistory = isHistory;
        this.timestamp = timestamp;
        this.score = score;
        this.mark = mark;
        this.area = area;
        this.desc = desc;
        this.tvYear = tvYear;
        this.pic_v = pic_v;
        this.videoName = videoName;
        this.videoId = videoId;
        this.videoPic = videoPic;
        this.videoUrl = videoUrl;
        this.videoPlaycnt = videoPlaycnt;
    }

    /**
     * The accessors below only read or write the matching public field, with no checks or copies,
     * so direct field access and accessor calls are interchangeable.
     */
    public String getArea() {
        return this.area;
    }

    public String getDesc() {
        return this.desc;
    }

    public Long getId() {
        return this.id;
    }

    /**
     * Uses the get prefix for a boolean to pair with setIsHistory; the field is also public, so
     * callers may read it directly.
     */
    public boolean getIsHistory() {
        return this.isHistory;
    }

    public String getMark() {
        return this.mark;
    }

    public int getMethod() {
        return this.method;
    }

    public String getName() {
        return this.name;
    }

    public String getPic() {
        return this.pic;
    }

    public String getPic_v() {
        return this.pic_v;
    }

    public long getPlaycnt() {
        return this.playcnt;
    }

    public String getRestype() {
        return this.restype;
    }

    public String getScore() {
        return this.score;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getTracks() {
        return this.tracks;
    }

    public String getTvYear() {
        return this.tvYear;
    }

    public int getVideoId() {
        return this.videoId;
    }

    public String getVideoName() {
        return this.videoName;
    }

    public String getVideoPic() {
        return this.videoPic;
    }

    public long getVideoPlaycnt() {
        return this.videoPlaycnt;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Accepts null, which getId then returns as null; unboxing that value into a long throws
     * NullPointerException.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public void setIsHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPic_v(String pic_v) {
        this.pic_v = pic_v;
    }

    public void setPlaycnt(long playcnt) {
        this.playcnt = playcnt;
    }

    public void setRestype(String restype) {
        this.restype = restype;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTracks(int tracks) {
        this.tracks = tracks;
    }

    public void setTvYear(String tvYear) {
        this.tvYear = tvYear;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoPic(String videoPic) {
        this.videoPic = videoPic;
    }

    public void setVideoPlaycnt(long videoPlaycnt) {
        this.videoPlaycnt = videoPlaycnt;
    }

    /**
     * Like the other setters, this does no validation: null or empty strings are stored as given.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
