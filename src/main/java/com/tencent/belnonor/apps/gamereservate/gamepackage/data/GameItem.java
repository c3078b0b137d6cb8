package com.tencent.belnonor.apps.gamereservate.gamepackage.data;

/**
 * One gift package of a game category, as the package list shows it: its id (sent when the
 * package is received), title, subtitle and detail text, icon and the state of its receive button
 * (buttonType 0 receivable, 1 received, 2 not available yet), with the button's text and action
 * and the game's package name and download url.
 */
public class GameItem {
    public String packageId;
    public String title;
    public String subTitle;
    public String detail;
    public String iconUrl;
    public int buttonType;
    public String buttonText;
    public int buttonAction;
    public String packageName;
    public String downloadUrl;

    @Override
    public String toString() {
        return "" + packageId + " " + title + " " + buttonType;
    }
}
