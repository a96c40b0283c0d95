package cn.belrotor.launcher2.util;

import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Calls into framework members that are not public API (view scroll fields, search component,
 * widget binding, mobile data switch), each with a public fallback.
 */
public final class AppWidgetUtils {
    private static Field scrollXField;
    private static Field scrollYField;

    private AppWidgetUtils() {
    }

    private static Field scrollField(String name) {
        try {
            Field field = View.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Moves the view without going through scrollTo, so views that track scrollTo calls keep their
     * own scroll target.
     */
    public static void setScrollX(View view, int x) {
        if (scrollXField == null) {
            scrollXField = scrollField("mScrollX");
        }
        try {
            scrollXField.setInt(view, x);
            view.invalidate();
        } catch (Exception e) {
            view.setScrollX(x);
        }
    }

    public static void setScrollY(View view, int y) {
        if (scrollYField == null) {
            scrollYField = scrollField("mScrollY");
        }
        try {
            scrollYField.setInt(view, y);
            view.invalidate();
        } catch (Exception e) {
            view.setScrollY(y);
        }
    }

    public static void applyTopPadding(View view, int top) {
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * The global search activity, or null when there is none.
     */
    public static ComponentName getSearchComponent(SearchManager searchManager) {
        return searchManager != null ? searchManager.getGlobalSearchActivity() : null;
    }

    /**
     * Binds the widget id to the provider when the launcher is allowed to; false otherwise.
     */
    public static boolean bindAppWidget(AppWidgetManager manager, int appWidgetId, ComponentName provider) {
        if (manager == null || provider == null) {
            return false;
        }
        return manager.bindAppWidgetIdIfAllowed(appWidgetId, provider);
    }

    public static void setMobileDataEnabled(ConnectivityManager manager, boolean enabled) {
        try {
            Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            method.setAccessible(true);
            method.invoke(manager, enabled);
        } catch (Exception e) {
            LogUtils.logError("AppWidgetUtils", "mobile data switch unavailable: " + e);
        }
    }

    public static boolean getMobileDataEnabled(ConnectivityManager manager) {
        try {
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(manager);
        } catch (Exception e) {
            return false;
        }
    }
}
