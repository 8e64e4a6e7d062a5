/*
 * Sends a heartbeat log over and over on a background thread, sleeping for the configured log
 * period in seconds before each send. CreateStatisticsHeartBeat sets the run flag and starts a
 * thread on this Runnable only when none is held. DestroyStatisticsHeartBeat clears both the flag
 * and the reference, so the loop ends once its current sleep or send finishes.
 */
package brasaria.android.statistics;

import brasaria.tools.android.logs.Logs;

public class Brasaria_Statistics_heartBeat implements Runnable {
    private volatile Thread mThread = null;
    private volatile boolean run = false;


    @Override
    public void run() {

        // The thread-identity check stops a thread whose reference was cleared or replaced, even
        // if the flag has since been set to true again.
        while (run && mThread == Thread.currentThread()) {
            try {
                // The period is multiplied into milliseconds, so a period of 60 sleeps 60000 ms.
                Thread.sleep(Brasaria_Statistics_Data.getLogPeriod() * 1000);

                Brasaria_Statistics_Mode mode = new Brasaria_Statistics_Mode();
                mode.sendHeartBeatLog();

            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt status that sleep cleared when it threw.
                Thread.currentThread().interrupt();
                Logs.i("info", "Brasaria_Statistics_heartBeat is Interrupte error, e = " + e);
            } catch (Exception e) {
                Logs.i("info", "Brasaria_Statistics_heartBeat is error, e = " + e);
            }
        }

    }

    public void CreateStatisticsHeartBeat() {
        run = true;
        if (mThread == null) {
            mThread = new Thread(this);
            mThread.start();

            Logs.i("info", "Brasaria_Statistics_heartBeat onCreate... ");
        }
    }

    //注销该服务
    public void DestroyStatisticsHeartBeat() {
        Logs.i("info", "Brasaria_Statistics_heartBeat onDestroy... ");
        run = false;
        mThread = null;
    }

}
