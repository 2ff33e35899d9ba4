/*
 * Works like RtspPlayerV11, but loads videomanager14 as its third library, so its native Init,
 * Stop and PlayAVIFile calls resolve there.
 */
package calnora.mc.medialib;

import android.view.Surface;

public class RtspPlayerV14 implements RtspPlayer {

  public RtspPlayerV14() {

  }

  public void notify(int iCode) {
    switch (iCode) {
    case 0:

      break;
    case 1:

      break;
    case 2:

      break;
    case 3:

      break;
    }
  }

  static {
    // Libraries load in listed order, ffmpeg first; any failure raises UnsatisfiedLinkError.
    System.loadLibrary("ffmpeg");
    System.loadLibrary("NetworkPlayer");
    System.loadLibrary("videomanager14");
  }

  public native int Init(Surface surface);

  public native int Stop();

  public native int PlayAVIFile(String szAVIFilePath);

}
