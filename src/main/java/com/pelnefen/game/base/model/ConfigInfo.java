/*
 * Plain data holder for one configuration entry. Type, count and label are fixed at construction
 * and have no setters, title and subtitle can change afterwards, and ratio and extra only have
 * getters.
 */
package com.pelnefen.game.base.model;

public class ConfigInfo {

    /**
     * 项目名
     */
    private String title;
    /**
     * 项目副名
     */
    private String subtitle;
    /**
     * 权重
     */
    private float ratio;

    private String extra;

    private int type;

    private int count;

    private String label;

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Only type is set; count stays 0 and label, title and subtitle stay null.
     */
    public ConfigInfo(int type) {
        super();
        this.type = type;
    }

    /**
     * Sets all three construction-only values; none of them can be changed afterwards.
     */
    public ConfigInfo(int type, int count, String label) {
        super();
        this.type = type;
        this.count = count;
        this.label = label;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public float getRatio() {
        return ratio;
    }

    public String getExtra() {
        return extra;
    }

}
