/*
 * Java binding for a native player: loading the class loads three shared libraries, and the native
 * Init, Stop and PlayAVIFile calls run in them.
 */
package calnora.mc.medialib;

import android.view.Surface;

public class RtspPlayerV11 implements RtspPlayer {

  public RtspPlayerV11() {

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
    // Any library that fails to load throws UnsatisfiedLinkError while the class initializes.
    System.loadLibrary("ffmpeg");
    System.loadLibrary("NetworkPlayer");
    System.loadLibrary("videomanager11");
  }

  public native int Init(Surface surface);

  public native int Stop();

  public native int PlayAVIFile(String szAVIFilePath);

}
