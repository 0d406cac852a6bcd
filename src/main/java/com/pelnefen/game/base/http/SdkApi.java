/*
 * Builds the endpoint URLs of the SDK's HTTP API and the common signed parameters sent with
 * requests. Most getters log their URL through printUrl, then append a fixed path to the base from
 * getRequestUrl, which is built from SdkConstant on first use and cached in requestUrl. A few
 * differ: getWebSdkPay returns a fixed address, code2Session appends to BASE_URL without the
 * suffix, and getQueryorder and checkUserStatus skip the log. getCommonHttpParams adds the app and
 * client ids, a timestamp and an MD5 signature over the caller's JSON.
 */
package com.pelnefen.game.base.http;

import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.kymjs.rxvolley.client.HttpParams;
import com.pelnefen.game.base.util.MD5;

@Keep
public class SdkApi {
    private static final String TAG = "SdkApi";
    /**
     * Public and non-final, so other code can set the base directly. Any non-empty value held here
     * wins over SdkConstant in getRequestUrl.
     */
    public static String requestUrl;

    /**
     * Returns the cached base if one is set. If BASE_URL and BASE_IP are both empty, it returns
     * requestUrl unchanged, so nothing is cached and a later call tries again. Otherwise it caches
     * BASE_URL + BASE_SUFFIX_URL. BASE_IP only decides whether this step runs and is not part of
     * the result, and later changes to the constants never reach a filled cache.
     */
    private static String getRequestUrl() {
        if(!TextUtils.isEmpty(requestUrl)) {
            return requestUrl;
        }
        if(TextUtils.isEmpty(SdkConstant.BASE_URL) && TextUtils.isEmpty(SdkConstant.BASE_IP)) {
            return requestUrl;
        }
        requestUrl = SdkConstant.BASE_URL + SdkConstant.BASE_SUFFIX_URL;
        return requestUrl;
    }

    /**
     * 获取更多小游戏信息
     *
     * @return
     */
    public static String getMinigameMore() {
        // printUrl also calls getRequestUrl, so the log line of whichever getter runs first is
        // what fills the cache.
        printUrl("charge/more");
        return getRequestUrl() + "charge/more";
    }

    /**
     * 获取小游戏列表
     *
     * @return
     */
    public static String getMinigameList() {
        printUrl("charge/groups");
        return getRequestUrl() + "charge/groups";
    }

    /**
     * 获取用户的小游戏列表
     *
     * @return
     */
    public static String getMyMiniGame() {
        printUrl("charge/mygames");
        return getRequestUrl() + "charge/mygames";
    }

    /**
     * 获取用户试玩申请小游戏的信息
     *
     * @return
     */
    public static String getMiniGameBox() {
        printUrl("wechat/gamemgcInfo");
        return getRequestUrl() + "wechat/gamemgcInfo";
    }

    /**
     * 查看手机号是否注册
     *
     * @return
     */
    public static String getLoadLoginRegister() {
        printUrl("user/loadMgcByMobile");
        return getRequestUrl() + "user/loadMgcByMobile";
    }

    /**
     * 查看手机号是否注册
     *
     * @return
     */
    public static String getLoginRegister() {
        printUrl("user/loginMgcByMobile");
        return getRequestUrl() + "user/loginMgcByMobile";
    }

    /**
     * 获取登录的用户信息
     *
     * @return
     */
    public static String getLoginMobile() {
        printUrl("user/loginmobile");
        return getRequestUrl() + "user/loginmobile";
    }

    /**
     * 快速登录
     *
     * @return
     */
    public static String getQuickLogin() {
        printUrl("user/loginMgc");
        return getRequestUrl() + "user/loginMgc";
    }

    /**
     * 获取获取短信验证码
     *
     * @return
     */
    public static String getSmsSend() {
        printUrl("sms/send");
        return getRequestUrl() + "sms/send";
    }

    /**
     * 获取获取短信验证码
     *
     * @return
     */
    public static String getSendCode() {
        printUrl("sms/sendcode");
        return getRequestUrl() + "sms/sendcode";
    }

    /**
     * 获取广告的接口
     *
     * @return
     */
    public static String getAd() {
        printUrl("ad/getads");
        return getRequestUrl() + "ad/getads";
    }

    /**
     * 获取H5支付页面接口
     *
     * @return
     */
    public static String getWebSdkPay() {
        printUrl("pay/h5pay");
        // The logged URL is built from the base and the path, while the returned value is a fixed
        // address that ignores both requestUrl and SdkConstant.
        return "http://wx.minigames.example/api/v7/pay/h5pay";
    }

    /**
     * 获取游戏跳转接口
     *
     * @return
     */
    public static String getJumpDot() {
        printUrl("exPlatform/click");
        return getRequestUrl() + "exPlatform/click";
    }

    /**
     * 获取用户点击下载接口
     *
     * @return
     */
    public static String getDownloadGameDot() {
        printUrl("exPlatform/exchange");
        return getRequestUrl() + "exPlatform/exchange";
    }

    /**
     * 获取用户点击查看更多互推游戏接口
     *
     * @return
     */
    public static String getMoreGameClickDot() {
        printUrl("exPlatform/more_click");
        return getRequestUrl() + "exPlatform/more_click";
    }

    /**
     * 获取小程序登录短信验证码接口
     *
     * @return
     */
    public static String getCode() {
        printUrl("wxlogin/sendcode");
        return getRequestUrl() + "wxlogin/sendcode";
    }

    /**
     * 获取微信获取用户的信息接口
     *
     * @return
     */
    public static String getUserInfo() {
        printUrl("wxuser/userinfo");
        return getRequestUrl() + "wxuser/userinfo";
    }


    /**
     * 获取openid
     *
     * @return
     */
    public static String code2Session() {
        printUrl("/api/sns/jscode2session");
        // Built from BASE_URL alone, without BASE_SUFFIX_URL or the cache, and the path starts
        // with a slash, unlike the relative paths elsewhere. The log line instead joins the cached
        // base with this path.
        return SdkConstant.BASE_URL + "/api/sns/jscode2session";
    }


    /**
     * 小程序登录的接口
     *
     * @return
     */
    public static String checkSession() {
        printUrl("wxlogin/checkSession");
        return getRequestUrl() + "wxlogin/checkSession";
    }


    /**
     * 获取黑名单游戏接口
     *
     * @return
     */
    public static String getWhiteList() {
        printUrl("blacklist/index");
        return getRequestUrl() + "blacklist/index";
    }

    /**
     * 获取小游戏相关信息
     *
     * @return
     */
    public static String getGameInfo() {
        printUrl("game/gameInfo");
        return getRequestUrl() + "game/gameInfo";
    }

    /**
     * 猜你喜欢
     *
     * @return
     */
    public static String getGameOnGuessYouLike() {
        printUrl("like/games");
        return getRequestUrl() + "like/games";
    }

    /**
     * 精选游戏
     *
     * @return
     */
    public static String getGameOnSingleTop() {
        printUrl("like/singlegame");
        return getRequestUrl() + "like/singlegame";
    }

    /**
     * 获取用户所获取的奖励
     *
     * @return
     */
    public static String getGameReward() {
        printUrl("mgc/award_candy");
        return getRequestUrl() + "mgc/award_candy";
    }

    /**
     * 获取用户资产
     *
     * @return
     */
    public static String getMgcProperty() {
        printUrl("mgc/property");
        return getRequestUrl() + "mgc/property";
    }

    /**
     * 同步用户信息
     *
     * @return
     */
    public static String syncUserInfo() {
        printUrl("minigame/synchro");
        return getRequestUrl() + "minigame/synchro";
    }

    /**
     * 验证用户合法性
     *
     * @return
     */
    public static String verifyUser() {
        printUrl("minigame/verification");
        return getRequestUrl() + "minigame/verification";
    }

    /**
     * 上报设备信息
     *
     * @return
     */
    public static String reportDeviceInfo() {
        printUrl("exPlatform/deviceInfo");
        return getRequestUrl() + "exPlatform/deviceInfo";
    }

    /**
     * 获取广告信息
     * @return
     */
    public static String getAdInfo() {
        printUrl("ads/getinfo");
        return getRequestUrl() + "ads/getinfo";
    }

    /**
     * 获取同步账号接口
     */
    public static String getSynchroAccount() {
        printUrl("user/synchroAccount");
        return getRequestUrl() + "user/synchroAccount";
    }

    /**
     * 获取广告点击接口
     * @return
     */
    public static String getMgcAdClickDot() {
        printUrl("ssp/adclickreport");
        return getRequestUrl() + "ssp/adclickreport";
    }
    /**
     * 获取广告展示接口
     * @return
     */
    public static String getMgcAdShowDot() {
        printUrl("ssp/adshowreport");
        return getRequestUrl() + "ssp/adshowreport";
    }

    /**
     * 获取默认视频地址
     *
     * @return
     */
    public static String getDefaultVideo() {
        printUrl("getdefaultvideo");
        return getRequestUrl() + "getdefaultvideo";
    }

    /**
     * 获取查询订单接口
     *
     * @return
     */
    public static String getQueryorder() {
        // Unlike most getters, this one and checkUserStatus write no log line.
        return getRequestUrl() + "pay/queryorder";
    }

    /**
     * 检查用户状态
     *
     * @return
     */
    public static String checkUserStatus() {
        return getRequestUrl() + "minigame/checkUser";
    }


    private static void printUrl(String path) {
        // Logs at error level, so the URL shows even when lower log levels are filtered. Calling
        // it can fill the cache through getRequestUrl.
        Log.e(TAG, "http_url=" + getRequestUrl() + path);
    }


    //公共的接口请求参数
    public static HttpParams getCommonHttpParams(String jsonData) {
        HttpParams params = new HttpParams();
        //参数
        params.put("app_id", SdkConstant.MGC_APPID);
        params.put("client_id", SdkConstant.MGC_CLIENTID);
        params.put("from", SdkConstant.FROM);
        // The timestamp is in whole seconds, and the same value is both sent and signed.
        long timestamp = System.currentTimeMillis() / 1000;
        params.put("timestamp", timestamp + "");
        // The signature is the MD5 of jsonData, then the timestamp digits, then MGC_CLIENTKEY,
        // joined with no separators. For example, jsonData "{}" at timestamp 1000 signs "{}1000"
        // followed by the key. jsonData itself is not added to params here.
        params.put("sign", MD5.md5(new StringBuffer(jsonData).append(timestamp).append(SdkConstant.MGC_CLIENTKEY).toString()));
        params.put("agentgame", SdkConstant.MGC_AGENT);
        // The token is added only when a non-empty one is held. Otherwise the key is left out
        // instead of being sent empty.
        if (!TextUtils.isEmpty(SdkConstant.userToken)) {
            params.put("user_token", SdkConstant.userToken);
        }
        // The client version is a fixed string and is not read from the build.
        params.put("client_version", "android_v2.1.4");
        return params;
    }
}
