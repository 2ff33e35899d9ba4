/*
 * Fetches one tile over HTTP on its own thread: run issues a GET, reads the whole body into a byte
 * array and passes it with the page index to the PageListener. cancel closes the stream and the
 * connection, and run calls it on any failure, in which case the listener is not called.
 */
package cn.braverex.ucmap;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <code>TileDownloader</code> is used to download <code>Tile</code> data. 
 */
final class TileDownloader extends Thread {
	private HttpURLConnection connection;
	private InputStream input;
	private PageListener listener;
	private int bufferSize;
	private String url;
	private int pageIndex;

	TileDownloader(OpenSourceMapLayer sms, String httpUrl, int pIndex, PageListener pl) {
		bufferSize = 1024;
		url  = httpUrl;
		pageIndex = pIndex;
		listener = pl;
	}

	public void cancel() {
		try {
			if(input != null)
				input.close();
			if(connection != null)
				connection.disconnect();
		} catch (Exception e) {
		}
	}

	@Override
	public void run() {
		try {
			byte[] arr;
			int i, j, len;
			j = 0;
			URL urlObj = new URL(url);
			// This setter is static, so it changes the redirect default for every
			// HttpURLConnection in the process.
			HttpURLConnection.setFollowRedirects(true);
			connection = (HttpURLConnection)urlObj.openConnection();
			connection.setRequestMethod("GET");
			connection.setUseCaches(false);
			connection.addRequestProperty("Accept", "*/*");
			connection.addRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE)");
			connection.connect();
			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("Response code not ok");
			input = connection.getInputStream();
			len = connection.getContentLength();
			// A missing or zero length falls back to 256000 bytes, and the loop below doubles the
			// buffer whenever it fills.
			if(len <= 0) len = 256*1000;
			arr = new byte[len];
			do {
				// grow the buffer when full so a read never runs past its end
				if(j == arr.length) {
					byte[] larger = new byte[arr.length * 2];
					System.arraycopy(arr, 0, larger, 0, j);
					arr = larger;
				}
				i = input.read(arr, j, Math.min(bufferSize, arr.length - j));
				if (i == -1) break;
				j += i;
			} while (true);
			// Copy into an exact-size array so the listener gets j bytes rather than the spare
			// capacity left from a guessed or doubled size.
			if(j != arr.length) {
				byte[] arrT = new byte[j];
				System.arraycopy(arr, 0, arrT, 0, j);
				arr = arrT;
				System.gc();
			}
			if(input != null) input.close();
			if(connection != null) connection.disconnect();
			if (listener != null) {
				listener.getPageFinished(arr, pageIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
			cancel();
		}
	}

}
