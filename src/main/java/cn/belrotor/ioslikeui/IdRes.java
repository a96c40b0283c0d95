/*
 * Maps settings-screen roles to view ids in this app's R class. ioslikeui code can then find the
 * navigation buttons, arrows, containers, scroll view and title views without naming the layout's
 * ids itself.
 */
package cn.belrotor.ioslikeui;

import mobi.ralvoto.launcher7hdpro.R;

/**
 * View ids of the settings screen layout (LayoutRes.contentLayout).
 */
public class IdRes {
    /**
     * The back role is the layout's left button and the main action is its right button.
     */
    public static final int backButton = R.id.buttonLeft;
    public static final int mainButton = R.id.buttonRight;
    public static final int altButton = R.id.buttonAlt;
    public static final int nextButton = R.id.buttonNext;
    public static final int leftArrow = R.id.arrowLeft;
    public static final int rightArrow = R.id.arrowRight;
    public static final int listContainer = R.id.listContainer;
    public static final int tagContainer = R.id.tagContainer;
    public static final int navigateBar = R.id.navigateBar;
    public static final int scrollView = R.id.settingsScrollView;
    public static final int titleView = R.id.titleView;
    public static final int primaryTitle = R.id.primaryTitle;
    public static final int secondaryTitle = R.id.secondaryTitle;
}
