/*
 * Runs on the looper of the thread that constructs it: a message whose what is 1 calls the tool's
 * submit, and every other code is ignored.
 */
package cn.braverex.gridgis.shapefile;

import android.os.Handler;
import android.os.Message;

final class EditFeatureAttHandler extends Handler {
    private EditFeatureAttTool tool;

    EditFeatureAttHandler(EditFeatureAttTool tool) {
        super();
        this.tool = tool;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            tool.submit();
            break;
        default:
            break;
        }
    }
}
