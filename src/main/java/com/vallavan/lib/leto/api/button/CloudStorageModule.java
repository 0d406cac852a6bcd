/*
 * Answers the five cloud storage calls named in the annotation, each of which takes an event name,
 * a JSON parameter string and a SessionStore that receives one result built by buildResult. Every
 * method parses the parameter string first. A JSONException at any point reports status 1 with no
 * data; otherwise the method reports status 0. Only getUserCloudStorage fills a payload, with one
 * entry per requested key; the group and friend reads reply with an empty object, and remove and
 * set reply with no data.
 */
package com.vallavan.lib.leto.api.button;

import android.content.Context;

import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.api.ApiModule;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.SessionStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@ApiMethod(value = {
        "getUserCloudStorage",
        "getGroupCloudStorage",
        "getFriendCloudStorage",
        "removeUserCloudStorage",
        "setUserCloudStorage"
})
public class CloudStorageModule extends ApiModule {
    private AppConfig appConfig;

    public CloudStorageModule(Context context, AppConfig appConfig) {
        super(context);
        this.appConfig = appConfig;
    }

    /**
     * 获取用户数据
     */
    public void getUserCloudStorage(String event, String param, SessionStore store) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            // getJSONArray, unlike the optJSONArray used by the other methods, throws when keyList
            // is missing or is not an array, so such a request ends in status 1.
            JSONArray keyList = jsonObject.getJSONArray("keyList");

            JSONObject resultObj = new JSONObject();
            JSONArray kvDataList = new JSONArray();
            // The array is attached before it is filled; put keeps the reference, so entries added
            // in the loop below still appear in the result.
            resultObj.put("KVDataList", kvDataList);

            //todo 待对接云数据实现

            int length = keyList.length();
            // Entries follow keyList order, and a key listed twice yields two entries; keyList
            // ["a","b"] gives KVDataList [{key:"a",...},{key:"b",...}].
            for (int i = 0; i < length; i++) {
                // optString turns a non-string element into its string form, so a numeric key 5
                // becomes "5".
                String key = keyList.optString(i);
                JSONObject kvData = new JSONObject();
                kvData.put("key", key);
                kvData.put("value", "todo");
                kvDataList.put(kvData);
            }


            store.onResult(buildResult(event, 0, resultObj));
        } catch (JSONException e) {
            // Error replies carry a null payload, so the caller sees only the status code.
            store.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }

    /**
     * 获取用户群数据
     */
    public void getGroupCloudStorage(String event, String param, SessionStore store) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            // optJSONArray and optString do not throw on absent keys, so here only a parameter
            // string that is not valid JSON leads to status 1.
            JSONArray keyList = jsonObject.optJSONArray("keyList");
            String shareTicket = jsonObject.optString("shareTicket");

            //todo 待对接云数据实现

            JSONObject resultObj = new JSONObject();
            store.onResult(buildResult(event, 0, resultObj));
        } catch (JSONException e) {
            store.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }

    /**
     * 获取好友数据
     */
    public void getFriendCloudStorage(String event, String param, SessionStore store) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            JSONArray keyList = jsonObject.optJSONArray("keyList");
            String shareTicket = jsonObject.optString("shareTicket");

            //todo 待对接云数据实现

            JSONObject resultObj = new JSONObject();
            store.onResult(buildResult(event, 0, resultObj));
        } catch (JSONException e) {
            store.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }

    /**
     * 删除用户数据
     */
    public void removeUserCloudStorage(String event, String param, SessionStore store) {
        try {
            JSONObject jsonObject = new JSONObject(param);
            JSONArray keyList = jsonObject.optJSONArray("keyList");

            //todo 待对接云数据实现


            store.onResult(buildResult(event, 0, null));
        } catch (JSONException e) {
            store.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }

    /**
     * 保存用户数据
     */
    public void setUserCloudStorage(String event, String param, SessionStore store) {

        try {
            JSONObject jsonObject = new JSONObject(param);
            // The same rule holds for writes: a missing KVDataList is not an error.
            JSONArray KVDataList = jsonObject.optJSONArray("KVDataList");

            //todo 待对接云数据实现

            store.onResult(buildResult(event, 0, null));
        } catch (JSONException e) {
            store.onResult(buildResult(event, 1, null));
            e.printStackTrace();
        }
    }
}
