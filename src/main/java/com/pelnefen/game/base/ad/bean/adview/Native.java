/*
 * Gson model of the native creative nested in Ad under the JSON key native. It holds text fields,
 * an icon and a logo as IconData, a list of images and an optional Video, and each of these is
 * null when absent from the JSON.
 */
package com.pelnefen.game.base.ad.bean.adview;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Native {
	//原生数据中主要描述原生广告数据的广告素材，其中title/icon/img这三个字段为示例，开发者位同媒体约定好这几个字段的数据格
	//式以及协议信息。其中ctatext为创意点击监测字段。
	@SerializedName("title")
	public String title;

	@SerializedName("desc")
	public String desc;

	@SerializedName("desc2")
	public String desc2;

	@SerializedName("icon")
	public IconData icon;

	@SerializedName("images")
	public List<IconData> images;

	@SerializedName("video")
	public Video video;

	@SerializedName("ctatext")//广告需要点击的文字
	public String ctatext;

	@SerializedName("ver")
	public String ver;

	@SerializedName("sponsored")
	public String sponsored;

	/**
	 * Price values arrive as strings, so a caller doing arithmetic must parse them and handle null
	 * or non-numeric text.
	 */
	@SerializedName("price")
	public String price;//美元价格

	@SerializedName("saleprice")
	public String saleprice;//打折后的美元价格

	@SerializedName("phone")
	public String phone;

	@SerializedName("address")
	public String address;

	@SerializedName("displayurl")
	public String displayurl;

	@SerializedName("rating")//广告评分
	public String rating;

	@SerializedName("downloads")
	public String downloads;//下载量

	@SerializedName("likes")
	public String likes;// 爱心

	@SerializedName("logo")
	public IconData logo;

}
