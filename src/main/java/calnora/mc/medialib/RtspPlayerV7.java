/*
 * Backs the player with native Init, Stop and PlayAVIFile; loading the class first loads ffmpeg,
 * NetworkPlayer and videomanager7, in that order, and notify ignores its code.
 */
package calnora.mc.medialib;

import android.view.Surface;

public class RtspPlayerV7 implements RtspPlayer {

  public void notify(int iCode) {
  }

  static {
    System.loadLibrary("ffmpeg");
    System.loadLibrary("NetworkPlayer");
    System.loadLibrary("videomanager7");
  }

  public native int Init(Surface surface);

  public native int Stop();

  public native int PlayAVIFile(String szAVIFilePath);

}
