/*
 * Background loop that, while the tool stays pressed, waits until more than 1000 ms have passed
 * since its last event, then resets that time to 0 and posts code 1 so submit runs on the
 * handler's thread; if pressed turns false first, nothing is sent.
 */
package cn.braverex.gridgis.shapefile;

import android.os.Message;
import android.os.SystemClock;

final class EditFeatureAttTimerTask implements Runnable {
    private EditFeatureAttTool tool;

    EditFeatureAttTimerTask(EditFeatureAttTool tool) {
        super();
        this.tool = tool;
    }

    public void run() {
        while (this.tool.pressed == true) {
            long curTime = SystemClock.uptimeMillis();
            // Rechecked every 500 ms: with lastEventTime 5000, a check at 5800 sleeps and one at
            // 6300 sends.
            if (curTime - this.tool.lastEventTime <= 1000) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            this.tool.lastEventTime = 0l;
            Message msg = new Message();
            msg.what = 1;
            tool.handler.sendMessage(msg);
            break;
        }
    }
}
