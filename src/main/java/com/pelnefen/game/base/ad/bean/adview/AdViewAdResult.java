/*
 * Gson top-level reply: int fields res and co, the string mg, and the Ad list, which is null when
 * its key is absent.
 */
package com.pelnefen.game.base.ad.bean.adview;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdViewAdResult {
	@SerializedName("res")
	public int res;

	@SerializedName("co")
	public int co;
	
	@SerializedName("mg")
	public String mg;
	
	@SerializedName("ad")
	public List<Ad> ad;

}
