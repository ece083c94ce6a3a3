/*
 * Serializable holder of public fields for one video, including width and height, snapshot and
 * download path, and an md5 string. It has no methods, so callers read and write the fields
 * directly.
 */
package app.model2;

import java.io.Serializable;

public class VideoItem implements Serializable {
    public int id;
    public int uid;
    public String name;
    public String desc;
    public String uname;
    public String picl;
    public int duration;
    public int snapheight;
    public int snapwidth;
    public int height;
    public int width;

    public int playcnt;
    public int praise;
    public int method;
    public int share;

    public String ctime;
    public String snapshot;//视频快照
    public String uavatar;
    public String downurl;// 视频下载路径
    public String md5;
}
