/*
 * Gson model for the end-frame data of a video ad, reached through Video.ext. It holds an end
 * title, a description, button text and urls, images or html, and the two long counters
 * endcomments and endrating, which default to 0.
 */
package com.pelnefen.game.base.ad.bean.adview;

import com.google.gson.annotations.SerializedName;

public class VideoExt {
	//尾帧展示的数据，包含尾帧展示标题/描述/应用大小/尾帧点击等数据/
	//尾帧图片标识当视频没有数据的时候，封面图信息/
	@SerializedName("preimgurl")
	public String preimgurl;


	@SerializedName("enddesc")
	public String enddesc;


	@SerializedName("endbutton")
	public String endbutton;


	@SerializedName("endiconurl")
	public String endiconurl;


	@SerializedName("endbuttonurl")
	public String endbuttonurl;


	@SerializedName("endcomments")
	public long endcomments;


	@SerializedName("endrating")
	public long endrating;


	@SerializedName("endtitle")
	public String endtitle;


	@SerializedName("endimgurl")
	public String endimgurl;


	@SerializedName("endhtml")
	public String endhtml;

}
