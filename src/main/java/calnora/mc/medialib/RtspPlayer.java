/*
 * Player contract: bind to a Surface, play an AVI file, stop, and take notify codes.
 */
package calnora.mc.medialib;

import android.view.Surface;

public interface RtspPlayer {

  public void notify(int iCode);

  public int Init(Surface surface);

  public int Stop();

  public int PlayAVIFile(String szAVIFilePath);

}
