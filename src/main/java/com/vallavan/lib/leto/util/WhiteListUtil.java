/*
 * Decides whether the app is blocked for a channel. It finds the device's city by asking the
 * services in cityApiUrls one after another, then fetches the current list version and uses the
 * locally cached list when the versions match, or else downloads and caches a fresh one. The check
 * tests a weekly time window first and then the areas listed for the channel. Each network step
 * runs asynchronously through HttpUtil callbacks, and results reach the IBlackListListener as
 * inBlackList or onFail.
 */
package com.vallavan.lib.leto.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.vallavan.lib.leto.listener.IBlackListListener;
import com.pelnefen.game.base.bean.WhiteListBean;
import com.pelnefen.game.base.db.LoginControl;
import com.pelnefen.game.base.http.SdkApi;
import com.pelnefen.game.base.util.GameUtil;
import com.pelnefen.game.base.util.HttpUtil;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WhiteListUtil {

    /** The IP-lookup services, tried in turn; parseCity reads each one's answer by its index. */
    public static String[] cityApiUrls = new String[] {
            "http://ip.taobao.com/service/getIpInfo.php?ip=myip",
            "http://ip.ws.126.net/ipquery",
            "http://pv.sohu.com/cityjson?ie=utf-8",
            "https://restapi.amap.com/v3/ip?key=YOUR_AMAP_KEY"};

    /**
     * This always starts a fresh city lookup at the first service, even when a city was found
     * before.
     */
    public static void checkChannel(final Context context, final String channel, final IBlackListListener listener) {
        Log.i("WhiteUtil", "channel: " + channel);
        fetchCityInfo(context, channel, 0, listener);
    }

    public static void checkChannelInCity(final Context context, final String channel, final String city,
                                          final IBlackListListener listener) {
        Log.i("WhiteUtil", "channel: " + channel + "   ------ city=" + city);
        // An empty or null city starts the lookup from the first service. A known city goes
        // straight to the list check.
        if(TextUtils.isEmpty(city)) {
            fetchCityInfo(context, channel, 0, listener);
        } else {
            fetchWhiteList(context, channel, city, listener);
        }
    }

    /**
     * Fetches only the list's current version and download URL, then chooses between the cached
     * copy and a download.
     */
    public static void fetchWhiteList(final Context context, final String channel, final String city,
                                      final IBlackListListener listener) {
        String url = SdkApi.getWhiteList();
        Request request = new Request.Builder().get().url(url).build();
        HttpUtil.sendRequest(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                listener.onFail("-1", "服务器访问异常");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String json = response.body().string();
                    JSONObject resp = new JSONObject(json);
                    // getInt and getString throw JSONException when a field is missing, which
                    // sends control to the cached-list fallback below.
                    int code = resp.getInt("code");
                    Log.d("WhiteUtil", "resp: " + json);
                    if (code == 200) {
                        JSONObject data = resp.getJSONObject("data");
                        String version = data.getString("version");
                        String blacklistUrl = data.getString("url");
                        WhiteListBean localWhiteList = GameUtil.loadWhiteList(context);
                        if(localWhiteList != null) {
                            String localVersion = localWhiteList.getVersion();
                            // A matching, non-empty local version means the cache is current, so
                            // no download is needed. An empty local version always forces a
                            // download.
                            if(!TextUtils.isEmpty(localVersion) && localVersion.equals(version)) {
                                checkBlackList(channel, city, localWhiteList, listener);
                            } else {
                                downloadWhiteList(context, channel, city, blacklistUrl, listener);
                            }
                        } else {
                            downloadWhiteList(context, channel, city, blacklistUrl, listener);
                        }
                    } else {
                        listener.onFail("-1", "服务器访问失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // When the reply can't be read, the cached list is still used if there is one,
                    // even though its version could not be compared.
                    WhiteListBean localWhiteList = GameUtil.loadWhiteList(context);
                    if(localWhiteList != null) {
                        checkBlackList(channel, city, localWhiteList, listener);
                    } else {
                        listener.onFail("-1", "服务器访问异常");
                    }
                }
            }
        });
    }

    /**
     * Downloads the whole list from the URL that fetchWhiteList supplies and saves the JSON under
     * the WHITE_LIST key through GameUtil.saveJson. It then checks the list at once, without
     * reading the cache back.
     */
    public static void downloadWhiteList(final Context context, final String channel, final String city, String url,
                                         final IBlackListListener listener) {
        Request request = new Request.Builder().get().url(url).build();
        HttpUtil.sendRequest(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                listener.onFail("-1", "服务器访问异常");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String json = response.body().string();
                    // Parsing with JSONObject first means a reply that is not a JSON object ends
                    // in onFail before anything is saved.
                    JSONObject resp = new JSONObject(json);
                    GameUtil.saveJson(context, resp.toString(), "WHITE_LIST");
                    WhiteListBean localWhiteList = new Gson().fromJson(resp.toString(), WhiteListBean.class);
                    checkBlackList(channel, city, localWhiteList, listener);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFail("-1", "服务器访问异常");
                }
            }
        });
    }

    /**
     * which indexes cityApiUrls and must lie in 0..length-1. Each miss moves on to which + 1, so
     * with four services there are at most four requests, and a miss at index 3 ends in onFail.
     */
    public static void fetchCityInfo(final Context context, final String channel, final int which,
                                     final IBlackListListener listener) {
        String url = cityApiUrls[which];
        Log.i("WhiteUtil", "getCityInfo: " + url);
        Request request = new Request.Builder().get().addHeader("accept", "*/*")
                .addHeader("connection", "Keep-Alive")
                .addHeader("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)")
                .url(url)
                .build();
        HttpUtil.sendRequest(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // A network failure tries the next service. Only the last service's failure is
                // reported.
                if(which + 1 < cityApiUrls.length) {
                    fetchCityInfo(context, channel, which + 1, listener);
                } else {
                    listener.onFail("-1", "IP查询异常");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String resp = response.body().string();
                    Log.i("WhiteUtil", "getCityInfo resp: " + resp);
                    // The same index picks the parser, so parseCity's branches must stay in the
                    // order of cityApiUrls.
                    String city = parseCity(which, resp);
                    // An empty city counts as a miss, the same as a failure, and moves on to the
                    // next service.
                    if(TextUtils.isEmpty(city)) {
                        if(which + 1 < cityApiUrls.length) {
                            fetchCityInfo(context, channel, which + 1, listener);
                        } else {
                            listener.onFail("-1", "IP查询失败");
                        }
                    } else {
                        // The city and the lookup time are stored before the list check starts.
                        LoginControl.setCityId(city);
                        LoginControl.setCityUpdateTime(context, System.currentTimeMillis());
                        fetchWhiteList(context, channel, city, listener);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(which + 1 < cityApiUrls.length) {
                        fetchCityInfo(context, channel, which + 1, listener);
                    } else {
                        listener.onFail("-1", "IP查询异常");
                    }
                }
            }
        });
    }

    /**
     * Maps Calendar's Sunday-first numbering, where Sunday is 1 and Saturday is 7, to Monday = 1
     * through Sunday = 7. That is the numbering checkBlackList looks up in the week list; for
     * example, Calendar.SUNDAY gives 7. The day comes from the default calendar, so it follows the
     * device's time zone.
     */
    public static int getWeekIndex() {
        Calendar calendar = Calendar.getInstance();
        int weekDay = 0;
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                weekDay = 1;
                break;
            case Calendar.TUESDAY:
                weekDay = 2;
                break;
            case Calendar.WEDNESDAY:
                weekDay = 3;
                break;
            case Calendar.THURSDAY:
                weekDay = 4;
                break;
            case Calendar.FRIDAY:
                weekDay = 5;
                break;
            case Calendar.SATURDAY:
                weekDay = 6;
                break;
            case Calendar.SUNDAY:
                weekDay = 7;
                break;
        }
        return weekDay;
    }

    /**
     * Takes times as "H:MM" or just "H" and turns both, and the current time, into minutes since
     * midnight. Both ends count as inside. A part that is not a number throws
     * NumberFormatException.
     */
    public static boolean isInTimeRange(String start, String end) {
        String[] strStart = start.split(":");
        String[] strEnd = end.split(":");
        Calendar calendar = Calendar.getInstance();
        int now = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        int startMinute = 0;
        if(strStart.length > 1) {
            startMinute = Integer.parseInt(strStart[1]);
        }
        int endMinute = 0;
        if(strEnd.length > 1) {
            endMinute = Integer.parseInt(strEnd[1]);
        }
        int hourStart = Integer.parseInt(strStart[0]);
        // For example, start "22:30" gives 22 * 60 + 30 = 1350 and end "6" gives 360. Since 1350 >
        // 360 the wrapped test applies, so 23:00 (1380) and 06:00 (360) are inside while 07:00
        // (420) is not. When start and end are equal, only that one minute matches.
        int minStart = hourStart * 60 + startMinute;
        int hourEnd = Integer.parseInt(strEnd[0]);
        int minEnd = hourEnd * 60 + endMinute;

        // A window that ends before it starts runs past midnight.
        if (minStart <= minEnd ? now >= minStart && now <= minEnd : now >= minStart || now <= minEnd) {
            return true;
        }
        return false;
    }

    /**
     * The order matters. The time window is checked first and applies whatever the channel is, so
     * an empty channel can still get inBlackList(true). Only after that is a non-empty channel
     * required and the channel list searched.
     */
    public static void checkBlackList(String channel, String city, WhiteListBean localWhiteList,
                               final IBlackListListener listener) {
        WhiteListBean.BlacktimeBean blacktimeBean = localWhiteList.getBlacktime();
        if(blacktimeBean != null) {
            //先判断星期几
            int week = getWeekIndex();
            List<Integer> weekList = blacktimeBean.getWeek();
            if(weekList.contains(week)) {
                //再判断小时和分钟
                String starttime = blacktimeBean.getStarttime();
                String endtime = blacktimeBean.getEndtime();
                boolean isInTimeRange = isInTimeRange(starttime, endtime);
                // Outside the window the code falls through to the channel check instead of
                // answering false.
                if(isInTimeRange) {
                    listener.inBlackList(true);
                    return;
                }
            }
        }
        if(TextUtils.isEmpty(channel)) {
            if(listener != null) listener.onFail("-1", "渠道信息为空");
            return;
        }
        List<WhiteListBean.BlacklistBean> blacklistBeanList = localWhiteList.getBlacklist();
        if(blacklistBeanList != null && blacklistBeanList.size() > 0) {
            for (WhiteListBean.BlacklistBean bb : blacklistBeanList) {
                // The first entry with an equal channel decides: the app is blocked only if that
                // entry's areas contain the city as an exact string. The areas must therefore use
                // the same form parseCity returns, without the trailing character it strips.
                if(bb.getChannel().equals(channel)) {
                    List<String> areaList = bb.getArea();
                    if(listener != null) {
                        listener.inBlackList(areaList.contains(city));
                        return;
                    }
                }
            }
            // A channel missing from a non-empty list is not blocked.
            listener.inBlackList(false);
        } else {
            listener.inBlackList(false);
        }
    }

    /**
     * Returns the city from the reply of the service at index which. It returns an empty string
     * when it finds no city or the reply does not parse, and fetchCityInfo treats that as a miss.
     */
    public static String parseCity(int which, String response) {
        //http://ip.taobao.com/service/getIpInfo.php?ip=myip
        if(which == 0) {
            try {
                JSONObject resp = new JSONObject(response);
                int code = resp.getInt("code");
                Log.d("WhiteUtil", "resp: " + response);
                if (code == 0) {
                    JSONObject data = resp.getJSONObject("data");
                    String city = data.getString("city");
                    return city;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //http://ip.ws.126.net/ipquery
        else if(which == 1) {
            try {
                // Index 1 expects a JSON object after localAddress=. The greedy pattern runs to
                // the last closing brace on the line, and the last match wins. With no match, the
                // empty text fails to parse and the catch gives an empty result.
                Pattern pattern = Pattern.compile("localAddress=(\\{.*\\})");
                Matcher matcher = pattern.matcher(response);
                String pCity = "";
                while (matcher.find()) {
                    pCity = matcher.group(1);
                }
                JSONObject obj = new JSONObject(pCity);
                String city = obj.getString("city");
                // Only a name ending in that character is accepted, and the character is removed.
                // Any other name gives an empty result.
                if(city.endsWith("市")) return city.substring(0, city.length() - 1);
                return "";
            } catch (Exception e) {

            }
        }
        // http://pv.sohu.com/cityjson?ie=utf-8
        else if(which == 2) {
            try {
                // Index 2 expects a JSON object after returnCitySN = and reads its cname field.
                // The lazy pattern stops at the first closing brace.
                Pattern pattern = Pattern.compile("returnCitySN = (\\{.*?\\})");
                Matcher matcher = pattern.matcher(response);
                String pCity = "";
                while(matcher.find()) {
                    pCity = matcher.group(1);
                }
                JSONObject jsonObj = new JSONObject(pCity);
                String city = jsonObj.getString("cname");
                if(city.endsWith("市")) return city.substring(0, city.length()-1);
                return "";
            } catch (Exception e) {

            }
        } else if(which == 3) {
            //https://restapi.amap.com/v3/ip
            try {
                JSONObject data = new JSONObject(response);
                // Index 3 expects a JSON object whose status is 1 and which has a city field. The
                // trailing character is handled as for indexes 1 and 2.
                int status = data.getInt("status");
                if(status == 1) {
                    String city = data.getString("city");
                    if(city.endsWith("市")) return city.substring(0, city.length()-1);
                    return "";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
