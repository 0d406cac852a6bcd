/*
 * Keeps the logged-in user's session data in static fields, backed by one private
 * SharedPreferences file named after this class. Most string getters read the file only while
 * their field is null, and every setter updates the field and then writes through to the file. The
 * file must be opened by init or by a Context overload before the methods without a Context are
 * used. saveLoginInfo stores a whole login result at once, and the token is mirrored into
 * SdkConstant.userToken. clearLogin wipes the file.
 */
package com.pelnefen.game.base.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelnefen.game.base.bean.LoginResultBean;
import com.pelnefen.game.base.http.SdkConstant;
import com.pelnefen.game.base.util.JsonFileStore;

@Keep
public class LoginControl {

    public static final String PRFS_USER_TOKEN = "prfs_user_token";
    public static final String PRFS_USER_ID = "prfs_user_id";
    public static final String PRFS_NICKNAME = "prfs_nickname";
    public static final String PRFS_AGENT_GAME = "prfs_agent_game";
    public static final String PRFS_MEM_ID = "prfs_mem_id";
    public static final String PRFS_CITY_ID = "prfs_city_id";
    public static final String PRFS_CITY_UPDATE_TIME = "prfs_city_update_time";
    public static final String PRFS_WHITE_VERSION = "prfs_white_version";
    public static final String PRFS_AVATAR = "prfs_avatar";
    public static final String PRFS_CHANNEL_NAME = "prfs_channel_name";
    public static final String PRFS_MORE_NUMBER = "prfs_more_number";
    public static final String PRFS_MORE_NUMBER_DATE = "prfs_more_number_date";
    public static final String PRFS_MORE_NUMBER_SHOW = "prfs_more_number_show";
    /**
     * Null until init or a Context overload opens the file; most methods without a Context
     * dereference it directly and throw a NullPointerException if called before that.
     */
    protected static SharedPreferences login_sp;
    protected static String mUserToken;
    protected static String mNickname;
    protected static String mUserId;
    protected static String mAgentgame;
    protected static String mMemId;
    protected static String mCityId;
    protected static long mCityUpdateTime;
    protected static String portrait;
    protected static String mChannelName;
    private static String mWhiteVersion;
    private static int mMoreGameNumber;
    private static long mMoreNumberDate;
    private static boolean mMoreNumberShow;

    /**
     * Only the first call opens the file; later calls keep it even when they pass a different
     * context.
     */
    public static synchronized void init(Context context) {
        if (login_sp == null)
            login_sp = context.getSharedPreferences(LoginControl.class.getName(), context.MODE_PRIVATE);
    }

    /**
     * A null or empty token is ignored and the previous one kept. commit writes synchronously,
     * unlike the apply used by the other setters.
     */
    public static void saveUserToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            mUserToken = token;
            login_sp.edit().putString(PRFS_USER_TOKEN, mUserToken).commit();

            // Kept in step so SdkConstant.userToken matches the stored token.
            SdkConstant.userToken = mUserToken;
        }
    }

    public static String getUserToken(Context context) {
        init(context);
        return getUserToken();
    }

    public static String getUserToken() {
        // The file is read only while the cached token is null or empty, so a token set in memory
        // wins over the stored one.
        if (TextUtils.isEmpty(mUserToken)) {
            mUserToken = login_sp.getString(PRFS_USER_TOKEN, null);
        }
        // Refreshed on every call, even when the value is null.
        SdkConstant.userToken = mUserToken;
        return mUserToken;
    }

    public static boolean isLogin(Context context) {
        // Opens the file inline, so this overload also works before init has run.
        if (login_sp == null)
            login_sp = context.getSharedPreferences(LoginControl.class.getName(), context.MODE_PRIVATE);
        return !TextUtils.isEmpty(getUserToken());
    }

    public static boolean isLogin() {
        // Returns false without reading anything when no call has opened the file yet.
        if (login_sp == null)
            return false;
        return !TextUtils.isEmpty(getUserToken());
    }

    public static void clearLogin() {
        // Only these three fields are reset in memory; user id, mem id, agent game, city, channel
        // and white version stay cached, so their getters keep returning the old values after the
        // file is cleared.
        mUserToken = null;
        portrait = null;
        mNickname = null;

        // Returns quietly when the file was never opened.
        if (null == login_sp || null == login_sp.edit()) return;
        // Clears every key in the file, including the city and more-game values, not just the
        // login data.
        login_sp.edit().clear().commit();
    }

    public static String getAgentgame() {
        if (mAgentgame == null) {
            mAgentgame = login_sp.getString(PRFS_AGENT_GAME, null);
        }
        return mAgentgame;
    }

    public static void setAgentgame(String agentgame) {
        mAgentgame = agentgame;
        SharedPreferences.Editor editor = login_sp.edit();
        editor.putString(PRFS_AGENT_GAME, agentgame);
        editor.apply();
    }

    /**
     * The id that names the user's own files and games: "guest" while nobody has logged in.
     */
    public static String getUserId(Context context) {
        init(context);
        // The no-argument call also loads mUserId from the file, so mUserId holds that value when
        // it is returned.
        return getUserId() == null ? "guest" : mUserId;
    }

    public static String getUserId() {
        if (mUserId == null) {
            mUserId = login_sp.getString(PRFS_USER_ID, null);
        }
        return mUserId;
    }

    public static void setUserId(String userId) {
        mUserId = userId;
        SharedPreferences.Editor editor = login_sp.edit();
        editor.putString(PRFS_USER_ID, userId);
        editor.apply();
    }

    public static String getMemId() {
        if (mMemId == null) {
            mMemId = login_sp.getString(PRFS_MEM_ID, null);
        }
        return mMemId;
    }

    public static void setMemId(String memId) {
        mMemId = memId;
        SharedPreferences.Editor editor = login_sp.edit();
        editor.putString(PRFS_MEM_ID, memId);
        editor.apply();
    }

    public static void setCityId(String cityId) {
        mCityId = cityId;
        SharedPreferences.Editor editor = login_sp.edit();
        editor.putString(PRFS_CITY_ID, cityId);
        editor.apply();
    }

    public static String getCityId() {
        if (mCityId == null) {
            mCityId = login_sp.getString(PRFS_CITY_ID, null);
        }
        return mCityId;
    }

    public static String getCityId(Context context) {
        // Opens the file itself, so this works before init, unlike getCityId().
        if (login_sp == null) {
            login_sp = context.getSharedPreferences(LoginControl.class.getName(), context.MODE_PRIVATE);
        }
        if (mCityId == null) {
            mCityId = login_sp.getString(PRFS_CITY_ID, null);
        }
        return mCityId;
    }

    public static long getCityUpdateTime(Context context) {
        if (login_sp == null) {
            login_sp = context.getSharedPreferences(LoginControl.class.getName(), context.MODE_PRIVATE);
        }
        // Reads the file on every call instead of caching; returns 0 when no time was ever stored.
        mCityUpdateTime = login_sp.getLong(PRFS_CITY_UPDATE_TIME, 0);
        return mCityUpdateTime;
    }

    public static void setCityUpdateTime(Context context, long updateTime) {
        if (login_sp == null) {
            login_sp = context.getSharedPreferences(LoginControl.class.getName(), context.MODE_PRIVATE);
        }
        mCityUpdateTime = updateTime;
        SharedPreferences.Editor editor = login_sp.edit();
        editor.putLong(PRFS_CITY_UPDATE_TIME, updateTime);
        editor.apply();
    }

    public static void setWhiteVersion(String whiteVersion) {
        mWhiteVersion = whiteVersion;
        SharedPreferences.Editor editor = login_sp.edit();
        editor.putString(PRFS_WHITE_VERSION, whiteVersion);
        editor.apply();
    }

    public static String getWhiteVersion() {
        if (mWhiteVersion == null) {
            mWhiteVersion = login_sp.getString(PRFS_WHITE_VERSION, null);
        }
        return mWhiteVersion;
    }

    public static void setMoreGameNumber(int number) {
        mMoreGameNumber = number;
        SharedPreferences.Editor editor = login_sp.edit();
        editor.putInt(PRFS_MORE_NUMBER, mMoreGameNumber);
        editor.apply();
    }

    public static int getMoreGameNumber() {
        // Always reread from the file; returns 0 when unset. The date and show getters below
        // behave the same way, defaulting to 0 and false.
        mMoreGameNumber = login_sp.getInt(PRFS_MORE_NUMBER, 0);
        return mMoreGameNumber;
    }

    public static void setMoreGameDate(long date) {
        mMoreNumberDate = date;
        SharedPreferences.Editor editor = login_sp.edit();
        editor.putLong(PRFS_MORE_NUMBER_DATE, mMoreNumberDate);
        editor.apply();
    }

    public static long getMoreGameDate() {
        mMoreNumberDate = login_sp.getLong(PRFS_MORE_NUMBER_DATE, 0);
        return mMoreNumberDate;
    }

    public static void setMoreGameShow(boolean show) {
        mMoreNumberShow = show;
        SharedPreferences.Editor editor = login_sp.edit();
        editor.putBoolean(PRFS_MORE_NUMBER_SHOW, mMoreNumberShow);
        editor.apply();
    }

    public static boolean getMoreGameShow() {
        mMoreNumberShow = login_sp.getBoolean(PRFS_MORE_NUMBER_SHOW, false);
        return mMoreNumberShow;
    }

    public static String getChannelName() {
        if (mChannelName == null) {
            mChannelName = login_sp.getString(PRFS_CHANNEL_NAME, null);
        }
        return mChannelName;
    }

    public static void setChannelName(String channelName) {
        mChannelName = channelName;
        SharedPreferences.Editor editor = login_sp.edit();
        editor.putString(PRFS_CHANNEL_NAME, channelName);
        editor.apply();
    }

    public static String getPortrait() {
        if (portrait == null) {
            portrait = login_sp.getString(PRFS_AVATAR, null);
        }
        return portrait;
    }

    public static void setPortrait(String avatar) {
        portrait = avatar;
        SharedPreferences.Editor editor = login_sp.edit();
        editor.putString(PRFS_AVATAR, avatar);
        editor.apply();
    }

    public static String getNickname() {
        if (mNickname == null) {
            mNickname = login_sp.getString(PRFS_NICKNAME, null);
        }
        // Falls back to the user id, which may itself be null because this path does not
        // substitute "guest".
        if (TextUtils.isEmpty(mNickname)) {
            return getUserId();
        }
        return mNickname;
    }

    public static void setNickname(String nickname) {
        mNickname = nickname;
        SharedPreferences.Editor editor = login_sp.edit();
        editor.putString(PRFS_NICKNAME, nickname);
        editor.apply();
    }

    public static void saveLoginInfo(Context context, LoginResultBean result) {
        // A null result changes nothing in memory or on disk.
        if (result == null) {
            return;
        }
        init(context);
        mUserToken = result.getUser_token();
        portrait = result.getPortrait();
        mNickname = result.getNickname();
        mAgentgame = result.getAgentgame();
        mMemId = result.getMem_id();
        // Fields are updated before the asynchronous apply below, so getters see the new values at
        // once.
        SdkConstant.userToken = mUserToken;
        SharedPreferences.Editor editor = login_sp.edit();
        editor.putString(PRFS_NICKNAME, result.getNickname());
        editor.putString(PRFS_AVATAR, result.getPortrait());
        editor.putString(PRFS_MEM_ID, result.getMem_id());
        editor.putString(PRFS_AGENT_GAME, result.getAgentgame());

        // The user id is replaced only when a mobile number is present; otherwise the earlier id
        // is kept both in memory and in the file.
        if (!TextUtils.isEmpty(result.getMobile())) {
            mUserId = result.getMobile();
            editor.putString(PRFS_USER_ID, result.getMobile());
        }

        editor.putString(PRFS_USER_TOKEN, result.getUser_token());
        editor.apply();

        // Besides the preference keys, the full result is serialized with Gson and stored under
        // the "DEFAULT_USER_INFO" name.
        JsonFileStore.saveJson(context, new Gson().toJson(result), "DEFAULT_USER_INFO");
    }
}
