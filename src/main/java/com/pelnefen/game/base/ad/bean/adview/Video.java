/*
 * Gson model for video ad data, used both on Ad and inside Native. xmltype chooses between a VAST
 * document in vastxml and the plain fields videourl, width, height and ext. The model does not
 * enforce that choice, so readers must check xmltype before picking fields.
 */
package com.pelnefen.game.base.ad.bean.adview;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Video {
	//VAST对应的xmltype为1，扩展对应的XMLtype为2
	@SerializedName("xmltype")
	public int xmltype;

	@SerializedName("vastxml")
	public String vastxml;

	//视频封面图
	@SerializedName("iconurl")
	public String iconurl;

	@SerializedName("duration")
	public long duration;


	@SerializedName("desc")
	public String desc;


	//对于xmltype为1的VASTXML，其余字段置空，直接走VAST的逻辑
	//对于xmltype为2的字段，其主要字段为videourl，表示视频的地址，width，height表示视频的宽高
	//ext标识广告品牌相关的一些扩展信息。
	@SerializedName("videourl")
	public String videourl;

	@SerializedName("width")
	public int width;

	@SerializedName("height")
	public int height;

	@SerializedName("ext")
	public VideoExt ext;

	@SerializedName("title")
	public String title;

	/**
	 * Unlike the eager lists in the plain VideoBean, playmonurls and the tracker lists here are
	 * null when the JSON omits them.
	 */
	@SerializedName("playmonurls")
	public List<String> playmonurls;

	@SerializedName("mptrackers")//视频播放Quartile上报监测，对应25%，50%，75%，25%
	public List<String> mptrackers;

	@SerializedName("sptrackers")//视频开始播放（25%）上报监测地址
	public List<String> sptrackers;

	@SerializedName("cptrackers")//视频播放结束上报监测地址，来源于VASTXML，xmltype=1
	public List<String> cptrackers;

}
