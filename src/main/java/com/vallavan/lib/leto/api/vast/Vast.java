/*
 * Root of a parsed VAST document: the version attribute and the Ad entries in document order.
 */
package com.vallavan.lib.leto.api.vast;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Vast{
    @SerializedName("@version")
    private String version;
    /**
     * Gson maps this list to the key "Ad", with no alternate keys.
     */
    @SerializedName(
            value = "Ad",
            alternate = {}
    )
    public List<Ad> ads = new ArrayList<>();

    public List<Ad> getAds(){
        return ads;
    }
    public void setVersion(String version) {
        this.version = version;
    }
}
