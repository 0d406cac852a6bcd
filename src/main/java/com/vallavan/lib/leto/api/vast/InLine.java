/*
 * Filled in by its setters and by adding to the public impressions list, which starts empty.
 */
package com.vallavan.lib.leto.api.vast;

import java.util.ArrayList;
import java.util.List;

/**
 * An Ad's InLine element: its title, impression URLs and creatives.
 */
public class InLine {
    private String adTitle;
    public List<String> impressions = new ArrayList<>();
    /**
     * Stays null until setCreatives is called, so getCreatives can return null.
     */
    private Creatives creatives;

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public Creatives getCreatives() {
        return creatives;
    }

    public void setCreatives(Creatives creatives) {
        this.creatives = creatives;
    }
}
