package com.vallavan.lib.leto.model;

/**
 * One entry of the game's tab bar, as AppConfig.getTabItems builds it.
 */
public class TabBarItem {
    public String color;
    public String selectedColor;
    public String iconPath;
    public String selectedIconPath;
    public String text;
    public String pagePath;
}
