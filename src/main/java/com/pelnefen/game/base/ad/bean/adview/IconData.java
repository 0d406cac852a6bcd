/*
 * Gson model for an image reference: a url plus int sizes w and h, which are 0 when missing.
 */
package com.pelnefen.game.base.ad.bean.adview;

import com.google.gson.annotations.SerializedName;

public class IconData {
	@SerializedName("url")
	public String url;

	@SerializedName("w")
	public int w;

	@SerializedName("h")
	public int h;
}
