package cn.nornemex.msa;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The start's microphone (MSALauncher only; tests keep Robolectric's recorder, which writes
 * nothing). When a recording stops, the output file gets what was "heard" meanwhile: the AMR
 * file's header and one 12.2 kbit/s frame for each 20 ms (at least one second), their bits a
 * computed tone pattern rather than encoded speech.
 */
@Implements(MediaRecorder.class)
public class LauncherMicrophone extends ShadowMediaRecorder {
    private long started;

    @Implementation
    @Override
    protected void start() {
        super.start();
        started = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        long frames = Math.max(50, (SystemClock.uptimeMillis() - started) / 20);
        try (OutputStream out = new FileOutputStream(getOutputPath())) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            byte[] frame = new byte[32];
            for (long n = 0; n < frames; n++) {
                frame[0] = 0x3C; // mode 7 (12.2 kbit/s), quality bit set
                for (int i = 1; i < frame.length; i++) {
                    frame[i] = (byte) (127 * Math.sin(2 * Math.PI * (n * 31 + i) / 20));
                }
                out.write(frame);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
