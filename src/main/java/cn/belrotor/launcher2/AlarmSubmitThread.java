package cn.belrotor.launcher2;

import org.json.JSONException;

/**
 * Retries the user data upload with growing delays.
 */
class AlarmSubmitThread extends Thread {
    final UDAlarmSubmitService service;
    boolean running = true;
    public int sleepMultiplier = 0;

    AlarmSubmitThread(UDAlarmSubmitService uDAlarmSubmitService) {
        service = uDAlarmSubmitService;
    }

    public void run() {
        while (this.running) {
            try {
                this.service.uploadUserData();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (this.service.uploadSucceeded) {
                this.running = false;
                break;
            }

            try {
                // The delay grows by two minutes per pass: 0, 2, 4, 6, then 8 minutes. The sleep
                // is skipped after a success, and an interrupt is only logged.
                Thread.sleep((long) (sleepMultiplier * 120000));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            sleepMultiplier++;
            // This caps the loop at five upload attempts.
            if (sleepMultiplier >= 5) {
                this.running = false;
            }
        }
        // Message 1 is sent whether or not the upload succeeded.
        this.service.handler.sendEmptyMessageDelayed(1, 500);
    }
}
