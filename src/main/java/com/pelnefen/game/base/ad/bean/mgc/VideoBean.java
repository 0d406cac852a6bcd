/*
 * Plain counterpart of the Gson Video model that follows the same xmltype rule. Unlike that model,
 * it starts with a non-null VideoExt and empty tracker lists, so callers can fill or iterate them
 * without null checks.
 */
package com.pelnefen.game.base.ad.bean.mgc;

import java.util.ArrayList;
import java.util.List;

public class VideoBean {
    //VAST对应的xmltype为1，扩展对应的XMLtype为2
    public int xmltype;

    public String vastxml;

    //视频封面图
    public String iconurl;

    public long duration;


    public String desc;


    //对于xmltype为1的VASTXML，其余字段置空，直接走VAST的逻辑
    //对于xmltype为2的字段，其主要字段为videourl，表示视频的地址，width，height表示视频的宽高
    //ext标识广告品牌相关的一些扩展信息。
    public String videourl;

    public int width;

    public int height;

    /**
     * Created eagerly; setting it to null brings back the null check that callers can otherwise
     * skip.
     */
    public VideoExt ext = new VideoExt();

    public String title;

    public List<String> playmonurls = new ArrayList<String>();
    /**
     * 视频播放Quartile上报监测，对应25%，50%，75%，25%
     */
    public List<String> mptrackers = new ArrayList<String>();
    /**
     * 视频开始播放（25%）上报监测地址
     */
    public List<String> sptrackers = new ArrayList<String>();
    /**
     * 视频播放结束上报监测地址，来源于VASTXML，xmltype=1
     */
    public List<String> cptrackers = new ArrayList<String>();
}
