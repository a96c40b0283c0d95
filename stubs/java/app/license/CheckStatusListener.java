/*
 * Stand-in for the maker's licence-check library (app.license), which is not served: the answer
 * interface of ThemeCheckTask.
 */
package app.license;

public interface CheckStatusListener {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
