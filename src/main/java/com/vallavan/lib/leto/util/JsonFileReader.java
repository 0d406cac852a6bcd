package com.vallavan.lib.leto.util;

import com.pelnefen.game.base.util.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class JsonFileReader {

    /**
     * The file's JSON object, or null when it is missing or not a JSON object.
     */
    public static JSONObject readJson(String path) {
        String text = FileUtil.readFile(new File(path));
        // A failed read gives null without parsing; text that does not parse as a JSON object also
        // gives null.
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
