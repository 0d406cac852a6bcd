package com.vallavan.lib.leto.widget;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a game's reward as a toast: the title and "+amount" of the JSON {"title", "amount"} that
 * the modules hand in, or the text itself when it is not JSON.
 */
public class RewardToast {

    public static void show(Context context, String data) {
        String text = data;
        try {
            JSONObject json = new JSONObject(data);
            // For example, {"title":"Gold","amount":5} shows "Gold +5". Without "amount" only the
            // title shows, and an amount that is not a number shows as +0.
            text = json.optString("title") + (json.has("amount") ? " +" + json.optInt("amount") : "");
        } catch (JSONException e) {
            // plain text
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
