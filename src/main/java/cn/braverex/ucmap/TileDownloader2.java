/*
 * A worker thread that downloads the images of one TileRequest at a time. submit copies the
 * request into the thread's own object, sets busy and wakes the thread. run waits while busy is
 * false, downloads the tile's url, and also url2 when mode is 1. It passes the results to the
 * request's listener unless cancelled, then clears busy. cancel closes the current stream and
 * connection so that a download in progress stops early.
 */
package cn.braverex.ucmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class TileDownloader2 extends Thread {
  /**
   * Reused for every job; submit copies fields into it, so the caller's request object is not
   * kept.
   */
  private TileRequest request = new TileRequest();
  private boolean busy = false;
  private int bufferSize = 1024;
  private HttpURLConnection connection;
  private InputStream input;
  /**
   * Set by cancel to suppress the callback for the current job; run clears it after each job.
   */
  private boolean cancelled = false;

  public TileDownloader2() {
  }

  /**
   * Returns the response body, or null on a status other than 200, a Content-Length of zero or
   * less (including an absent header, which reads -1), or any I/O error.
   */
  private byte[] download(String url, Tile tile) {
    byte[] bytes = null;
    try {
      URL httpUrl = new URL(url);
      // This setting is static and applies to every HttpURLConnection in the process.
      HttpURLConnection.setFollowRedirects(true);
      connection = (HttpURLConnection)httpUrl.openConnection();
      connection.setRequestMethod("GET");
      connection.setUseCaches(false);
      connection.addRequestProperty("Accept", "*/*");
      connection.addRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE)");
      connection.connect();
      if (200 == connection.getResponseCode()) {
        // connected
      } else {
        throw new IOException("Response code not ok");
      }
      input = connection.getInputStream();
      int length = connection.getContentLength();
      if (length <= 0)
        throw new Exception("ContentLength<=0");
      else {
        // lastModified is taken only for the first image, whose call passes the tile, and only
        // when the URL carries an lm parameter.
        if (tile != null && url.lastIndexOf("&lm=") != -1) {
          tile.lastModified = connection.getLastModified();
        }
        // Reads at most length bytes in chunks of up to 1024. Example: a length of 2500 reads
        // 1024, 1024, then 452; an early end of stream gives a shorter array.
        ByteArrayOutputStream out = new ByteArrayOutputStream((bufferSize < length) ? bufferSize : length);
        byte[] chunk = new byte[bufferSize];
        int res = length;
        int count = (bufferSize < res) ? bufferSize : res;
        int read;
        while (res > 0 && (read = input.read(chunk, 0, count)) != -1) {
          out.write(chunk, 0, read);
          res -= read;
          count = (bufferSize < res) ? bufferSize : res;
        }
        bytes = out.toByteArray();
      }
      if (input != null) {
        input.close();
      }
      if (connection != null) {
        connection.disconnect();
      }
    } catch (Exception e) {
      bytes = null;
      try {
        if (input != null)
          input.close();
        if (connection != null)
          connection.disconnect();
      } catch (Exception ex) {
      }
    }
    return bytes;
  }

  public LoaderState getLoaderState() {
    return busy ? LoaderState.RUNNING : LoaderState.PAUSED;
  }

  public void submit(TileRequest request) {
    // A job still running is cancelled before its fields are overwritten.
    if (busy)
      cancel();

    this.request.loader = request.loader;
    this.request.mode = request.mode;
    this.request.tile = request.tile;
    this.request.gridId = request.gridId;
    this.request.level = request.level;
    busy = true;
    synchronized(this) {
      notify();
    }
  }

  public void cancel() {
    cancelled = true;
    try {
      if (input != null) {
        input.close();
      }
      if (connection != null) {
        connection.disconnect();
      }
    } catch (Exception e) {
    }
  }

  @Override
  public void run() {
    while (true) {
      try {
        // busy is re-checked after every wake-up, so a spurious wake-up just waits again, and
        // under the monitor, so a submit between the first check and the wait is not lost.
        while (!busy) {
          synchronized(this) {
            try {
              if (!busy)
                wait();
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        }
        if (request.tile != null) { // load two images
          byte[] bytesLow = download(request.tile.url, request.tile);
          // The second image is fetched only when the first succeeded, mode is 1 and the job was
          // not cancelled.
          byte[] bytesHigh = (bytesLow != null && request.mode == 1 && !cancelled) ? download(request.tile.url2, null) : null;
          // The listener is called even when the first download failed, with null and length 0;
          // gridId and level are passed back unchanged.
          if (!cancelled)
            request.loader.tileLoaded(request.tile, bytesLow, (bytesLow != null) ? bytesLow.length : 0,
                bytesHigh, (bytesHigh != null) ? bytesHigh.length : 0, request.gridId, request.level, true);
        }
        busy = false;
        cancelled = false;
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }
}
