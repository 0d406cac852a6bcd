/*
 * Turns RxVolley's raw callbacks into typed results. onSuccess parses the envelope and sends it to
 * onDataSuccess or to onFailure(String, String), and transport errors reach that same onFailure.
 * The optional loading dialog opens in onPreStart and closes in onFinish through DialogUtil's one
 * shared dialog. A subclass must name T directly, since dataType reads T from the generic
 * superclass.
 */
package com.pelnefen.game.base.http;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kymjs.rxvolley.client.HttpCallback;
import com.pelnefen.game.base.util.DialogUtil;
import com.pelnefen.game.base.util.ToastUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Decodes the backend's envelope {"code":200,"msg":...,"data":...}: code 200 hands data, built as
 * the subclass's type argument T, to onDataSuccess; any other code, or a failed request, goes to
 * onFailure(code, msg).
 */
@Keep
public abstract class HttpCallbackDecode<T> extends HttpCallback {
    protected Context mContext;
    protected String authkey;
    private boolean showToast = true;
    private boolean showLoading;
    private boolean loadingCancel = true;
    private String loadMsg;

    public HttpCallbackDecode(Context context, String authkey) {
        this.mContext = context;
        this.authkey = authkey;
    }

    public abstract void onDataSuccess(T data);

    /**
     * By default this only shows msg as a centred toast when showToast is on; an override that
     * skips super, as SmsCodeHelper's does, shows no toast.
     */
    public void onFailure(String errorNo, String strMsg) {
        if (showToast && !TextUtils.isEmpty(strMsg)) {
            ToastUtil.showCentered(mContext, strMsg);
        }
    }

    @Override
    public void onPreStart() {
        if (showLoading) {
            // Gets null when mContext is not a live Activity, and then no dialog is shown.
            Dialog dialog = DialogUtil.showDialog(mContext, loadMsg);
            if (dialog != null) {
                dialog.setCancelable(loadingCancel);
            }
        }
    }

    @Override
    public void onSuccess(String t) {
        T data;
        try {
            JsonObject json = JsonParser.parseString(t).getAsJsonObject();
            // The code is read as a string, so both 200 and "200" count as success; a missing code
            // becomes null and takes the failure path.
            String code = json.has("code") ? json.get("code").getAsString() : null;
            if (!"200".equals(code)) {
                onFailure(code, json.has("msg") && !json.get("msg").isJsonNull() ? json.get("msg").getAsString() : null);
                return;
            }
            JsonElement element = json.get("data");
            // Missing or JSON-null data hands onDataSuccess a null, so subclasses must handle
            // null; otherwise Gson builds T from the element.
            data = element == null || element.isJsonNull() ? null : new Gson().<T>fromJson(element, dataType());
        } catch (Exception e) {
            // Malformed JSON, a body that is not an object, or data that Gson cannot map to T is
            // reported as code "-1" with the exception's message.
            onFailure("-1", e.getMessage());
            return;
        }
        // This call sits outside the try, so an exception thrown inside subclass code is not
        // turned into a "-1" failure.
        onDataSuccess(data);
    }

    @Override
    public void onFailure(int errorNo, String strMsg) {
        // Passes a transport error on in string form, e.g. 404 becomes "404".
        onFailure(String.valueOf(errorNo), strMsg);
    }

    @Override
    public void onFinish() {
        if (showLoading) {
            DialogUtil.dismissDialog();
        }
    }

    private Type dataType() {
        Type type = getClass().getGenericSuperclass();
        // For new HttpCallbackDecode<LoginResultBean>(...){...} this gives LoginResultBean. A
        // subclass of a concrete subclass sees a superclass that is not parameterized, so it gets
        // Object.class.
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void setLoadingCancel(boolean loadingCancel) {
        this.loadingCancel = loadingCancel;
    }

    public void setLoadMsg(String loadMsg) {
        this.loadMsg = loadMsg;
    }
}
