/*
 * Game data holder with an int id, display and sharing text, package and download fields, and int
 * flags. Each field has a getter and setter, and several are also public. getAppId turns the
 * numeric id into a string, with 0 mapped to empty. setGameModel copies another instance's values
 * into this one, field by field, through the setters. @Keep keeps members from being removed or
 * renamed by code shrinking.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

@Keep
public class GameModel {

	/**
	 * Defaults to 0 until set, and getAppId treats 0 as having no id.
	 */
	private int id;
	private String name;
	private String play_num;
	private String icon;
	private String publicity;
	private String packageurl;
	private String type_id; // 游戏类型
	public String share_url;  //分享url
	public String share_msg;  //分享信息
	
	private String version;
	/**
	 * is_cps, is_big_game, is_keynote, is_more and is_kp_ad are ints defaulting to 0, and
	 * setGameModel copies each of them.
	 */
	private int is_cps;
    private String splash_pic;//启动雪碧图
    
	private int is_big_game;//是否是大游戏
	private String apkurl;
	private String apkpackagename;
	private int is_keynote;
	/**
	 * is_like is public and has accessors, but setGameModel does not copy it.
	 */
	public int is_like;
	private int is_more;
	private int is_kp_ad;
	public String share_title;
	
	public int classify;
	public int is_open_ad;
	public int is_collect;
	public int share_type;
	public String deviceOrientation;
	/**
	 * Null until set. The array is stored, returned and copied between models by reference, never
	 * cloned.
	 */
	public String[] tags;
	
	public int getShare_type() {
		return share_type;
	}

	public void setShare_type(int share_type) {
		this.share_type = share_type;
	}

	public int getIs_collect() {
		return is_collect;
	}

	public void setIs_collect(int is_collect) {
		this.is_collect = is_collect;
	}

	public int getIs_like() {
		return is_like;
	}

	public void setIs_like(int is_like) {
		this.is_like = is_like;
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

	public void setId(int _id) {
		this.id = _id;
	}

	public int getId() {
		return id;
	}
	
	/**
	 * Only 0 maps to the empty string. For example, id 1024 gives "1024", the default id 0 gives
	 * "", and a negative id such as -7 gives "-7".
	 */
	public String getAppId() {
		return id == 0 ? "" : String.valueOf(id);
	}

	public void setName(String _name) {
		this.name = _name;
	}

	public String getName() {
		return name;
	}

	public void setPlay_num(String _playnum) {
		this.play_num = _playnum;
	}

	public String getPlay_num() {
		return play_num;
	}

	public void setIcon(String _icon) {
		this.icon = _icon;
	}

	public String getIcon() {
		return icon;
	}

	public void setPublicity(String _publicity) {
		this.publicity = _publicity;
	}

	public String getPublicity() {
		return publicity;
	}

	public void setPackageurl(String _packageurl) {
		this.packageurl = _packageurl;
	}

	public String getPackageurl() {
		return packageurl;
	}

	public void setType_id(String _typeId) {
		this.type_id = _typeId;
	}

	public String getType_id() {
		return type_id;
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

	public String getShare_title() {
		return share_title;
	}

	public void setShare_title(String share_title) {
		this.share_title = share_title;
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

	public String[] getTags() {
		return tags;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	/**
	 * Copies values from gameModel into this object through the setters. gameModel must not be
	 * null, or the first getter call throws NullPointerException. icon and is_like are not copied
	 * and keep this object's current values. Strings and the tags array are shared by reference,
	 * so afterwards both objects point at the same tags array and a change made through one is
	 * seen by the other.
	 */
	public  void setGameModel (GameModel gameModel) {
		setId(gameModel.getId());
		setName(gameModel.getName());
		setClassify(gameModel.getClassify());
		setPackageurl(gameModel.getPackageurl());
		setApkpackagename(gameModel.getApkpackagename());
		setApkurl(gameModel.getApkurl());
		setIs_big_game(gameModel.getIs_big_game());
		setIs_cps(gameModel.getIs_cps());
		setSplash_pic(gameModel.getSplash_pic());
		setClassify(gameModel.getClassify());
		setDeviceOrientation(gameModel.getDeviceOrientation());
		setIs_keynote(gameModel.getIs_keynote());
		setIs_kp_ad(gameModel.getIs_kp_ad());
		setIs_more(gameModel.getIs_more());
		setIs_open_ad(gameModel.getIs_open_ad());
		setPlay_num(gameModel.getPlay_num());
		setType_id(gameModel.getType_id());
		setTags(gameModel.getTags());
		setVersion(gameModel.getVersion());
		setShare_msg(gameModel.getShare_msg());
		setShare_url(gameModel.getShare_url());
		setPublicity(gameModel.getPublicity());
		setIs_collect(gameModel.getIs_collect());
		setShare_title(gameModel.getShare_title());
		setShare_type(gameModel.getShare_type());
	}

}
