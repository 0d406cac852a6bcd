/*
 * Data holder for one banner entry. It carries display text and images, a target game and its
 * package details, sharing text and several int flags. Every field has a getter and setter, and
 * eight fields are also public, so callers can read or write those either way and see the same
 * value. @Keep stops code shrinking from removing or renaming the class and its members, so field
 * and accessor names stay exactly as written.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

@Keep
public class BannerModel {
    private String title; //标题
    public int banner_type;
    private String pic;
    private String packageurl;
    private String gameid; //游戏id 跳转游戏
    private String name; //游戏名称
    private String version; //游戏版本
    /**
     * The int flags here (is_cps, is_big_game, is_keynote, is_more, is_kp_ad, plus the public
     * is_collect and is_open_ad) are 0 until set, and nothing in this class limits which ints they
     * can hold.
     */
    private int is_cps;
    private String splash_pic;//启动雪碧图
    public int is_collect;//是否收藏
    
	/**
	 * Kept as an int rather than a boolean, like the other is_ fields, so any int can be stored,
	 * not only 0 or 1.
	 */
	private int is_big_game;//是否是大游戏

	private String apkurl;
	private String apkpackagename;
	private int is_keynote;
	private int is_more;
	private int is_kp_ad;
	private String icon;
	
	public String share_url;  //分享url
	public String share_msg;  //分享信息
	public int classify;
	public int is_open_ad;
	public String deviceOrientation;
	/**
	 * deviceOrientation is a free-form string, and tags is null until set; neither value is
	 * checked here.
	 */
	public String[] tags;
	
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public String getPic() {
		return pic;
	}
	public int getBanner_type() {
		return banner_type;
	}
	public void setBanner_type(int banner_type) {
		this.banner_type = banner_type;
	}
	public void setPackageurl(String packageurl) {
		this.packageurl = packageurl;
	}
	public String getPackageurl() {
		return packageurl;
	}
	public void setGameid(String gameid) {
		this.gameid = gameid;
	}
	public String getGameid() {
		return gameid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public int getIs_cps() {
		return is_cps;
	}
	public void setIs_cps(int is_cps) {
		this.is_cps = is_cps;
	}
	public String getSplash_pic() {
		return splash_pic;
	}
	public void setSplash_pic(String splash_pic) {
		this.splash_pic = splash_pic;
	}
	public int getIs_big_game() {
		return is_big_game;
	}
	public void setIs_big_game(int is_big_game) {
		this.is_big_game = is_big_game;
	}
	public String getApkurl() {
		return apkurl;
	}
	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}
	public String getApkpackagename() {
		return apkpackagename;
	}
	public void setApkpackagename(String apkpackagename) {
		this.apkpackagename = apkpackagename;
	}
	public int getIs_keynote() {
		return is_keynote;
	}
	public void setIs_keynote(int is_keynote) {
		this.is_keynote = is_keynote;
	}
	public int getIs_more() {
		return is_more;
	}
	public void setIs_more(int is_more) {
		this.is_more = is_more;
	}
	public int getIs_kp_ad() {
		return is_kp_ad;
	}
	public void setIs_kp_ad(int is_kp_ad) {
		this.is_kp_ad = is_kp_ad;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getShare_url() {
		return share_url;
	}
	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
	public String getShare_msg() {
		return share_msg;
	}
	public void setShare_msg(String share_msg) {
		this.share_msg = share_msg;
	}
	public int getClassify() {
		return classify;
	}
	public void setClassify(int classify) {
		this.classify = classify;
	}
	public int getIs_open_ad() {
		return is_open_ad;
	}
	public void setIs_open_ad(int is_open_ad) {
		this.is_open_ad = is_open_ad;
	}
	public String getDeviceOrientation() {
		return deviceOrientation;
	}
	public void setDeviceOrientation(String deviceOrientation) {
		this.deviceOrientation = deviceOrientation;
	}
	/**
	 * Returns the stored array itself rather than a copy, so writing into it changes this bean. It
	 * is null when tags was never set.
	 */
	public String[] getTags() {
		return tags;
	}
	public void setTags(String[] tags) {
		this.tags = tags;
	}
	public int getIs_collect() {
		return is_collect;
	}
	public void setIs_collect(int is_collect) {
		this.is_collect = is_collect;
	}
	
}
