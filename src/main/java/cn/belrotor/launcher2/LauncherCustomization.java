/*
 * Looks up a companion package named after the launcher's own package plus ".customization". When
 * that package ships an xml resource named desktop_icon_order, it keeps a parser over that
 * resource together with the attribute set used to read it. getInstance builds one shared object
 * on the first call, and later callers get that same object whatever context they pass.
 */
package cn.belrotor.launcher2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

/**
 * Settings a vendor package ("<launcher package>.customization") may supply: the all-apps score
 * list (its xml/desktop_icon_order). Fields stay null when no such package is installed.
 */
class LauncherCustomization {
    private static LauncherCustomization instance;

    XmlResourceParser scoreXml;
    int[] scoreAttrs;

    private LauncherCustomization(Context context) {
        String pkg = context.getPackageName() + ".customization";
        try {
            Resources res = context.getPackageManager().getResourcesForApplication(pkg);
            int id = res.getIdentifier("desktop_icon_order", "xml", pkg);
            // getIdentifier returns 0 when the resource is absent, and in that case both fields
            // stay null.
            if (id != 0) {
                scoreXml = res.getXml(id);
                scoreAttrs = mobi.ralvoto.resource.Styleables.applicationScore;
            }
        } catch (PackageManager.NameNotFoundException e) {
            scoreXml = null;
        }
    }

    static synchronized LauncherCustomization getInstance(Context context) {
        if (instance == null) {
            instance = new LauncherCustomization(context);
        }
        return instance;
    }
}
