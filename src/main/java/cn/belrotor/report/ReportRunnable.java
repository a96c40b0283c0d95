package cn.belrotor.report;

/**
 * Sends one report GET; the answer is not needed.
 */
class ReportRunnable implements Runnable {
    private final String url;

    ReportRunnable(String url) {
        this.url = url;
    }

    public void run() {
        DeviceInfo.get(url);
    }
}
