/*
 * Plain end-frame data for VideoBean that matches the Gson VideoExt but adds an endurl field; the
 * two longs default to 0.
 */
package com.pelnefen.game.base.ad.bean.mgc;

public class VideoExt {
    //尾帧展示的数据，包含尾帧展示标题/描述/应用大小/尾帧点击等数据/
    //尾帧图片标识当视频没有数据的时候，封面图信息/
    public String preimgurl;


    public String enddesc;


    public String endbutton;


    public String endiconurl;


    public String endbuttonurl;


    public long endcomments;


    public long endrating;


    public String endtitle;


    public String endimgurl;

    public String endurl;


    public String endhtml;

}
