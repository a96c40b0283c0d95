/*
 * Stand-in for the maker's licence-check library (app.license): the request of ThemeCheckTask,
 * run on a thread of its own.
 */
package app.license;

class LicenseRequest implements Runnable {
    private final ThemeCheckTask task;

    LicenseRequest(ThemeCheckTask task) {
        this.task = task;
    }

    public void run() {
        task.ask();
    }
}
