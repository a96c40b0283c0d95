package cn.belrotor.fmquicksearch;

import android.app.Application;

/**
 * Application base class of the launcher; the quick search views need no shared state from it.
 */
public class QsbApplicationWrapper extends Application {
}
