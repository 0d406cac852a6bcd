/*
 * Model of a single game, built from a label and an id, with an optional int icon resource id;
 * every other field is filled through setters. All state is mutable and unchecked, so any field
 * may be null or 0 until set. The two constructors are the only way to create one, because there
 * is no no-argument constructor. The id here is a String, while GameModel uses an int. The icon
 * can be held both as a string (icon) and as an int (iconResId). @Keep keeps member names intact
 * under code shrinking.
 */
package com.pelnefen.game.base.bean;

import android.support.annotation.Keep;

/**
 * 游戏
 */
@Keep
public class Game {
    /**
     * APPID is separate from id. Neither constructor sets it, so it stays null until setAPPID is
     * called.
     */
    private String APPID; //appId
    private String id;  //id
    private String label;
    /**
     * Left at 0 by the two-argument constructor, because Java int fields default to 0.
     */
    private int iconResId;
    private String wechat_url;
    private String name;
    private String type_id;
    private String icon;
    /**
     * play_num is kept as a String, so no numeric check or formatting happens in this class.
     */
    private String play_num;
    private String publicity;
    private String path;
    private String packageurl;
    private String wechat_qrcode;

    private String wechat_access_type;
    private String version;
    /**
     * As in the other beans, is_big_game and is_cps are ints, not booleans, so any value can be
     * stored.
     */
    private int is_big_game;//是否是大游戏
    
    private String apkurl;
    private String apkpackagename;
    
    private int is_cps;
    private String splash_pic;//启动雪碧图
    
	/**
	 * Both constructors take the label first and the id second. Both are Strings, so swapping them
	 * still compiles without any warning.
	 */
	public Game(String _label, String id) {
        this.id = id;
        this.label = _label;
    }

    public Game(String label, String id, int iconResId) {
        this.id = id;
        this.label = label;
        this.iconResId = iconResId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public String getAPPID() {
        return APPID;
    }

    public void setAPPID(String APPID) {
        this.APPID = APPID;
    }

    public String getWechat_url() {
        return wechat_url;
    }

    public void setWechat_url(String wechat_url) {
        this.wechat_url = wechat_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlay_num() {
        return play_num;
    }

    public void setPlay_num(String play_num) {
        this.play_num = play_num;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPublicity() {
        return publicity;
    }

    public void setPublicity(String publicity) {
        this.publicity = publicity;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getWechat_access_type() {
        return wechat_access_type;
    }

    public void setWechat_access_type(String wechat_access_type) {
        this.wechat_access_type = wechat_access_type;
    }

    public String getWechat_qrcode() {
        return wechat_qrcode;
    }

    public void setWechat_qrcode(String wechat_qrcode) {
        this.wechat_qrcode = wechat_qrcode;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

	public String getPackageurl() {
		return packageurl;
	}

	public void setPackageurl(String packageurl) {
		this.packageurl = packageurl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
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
    
}
