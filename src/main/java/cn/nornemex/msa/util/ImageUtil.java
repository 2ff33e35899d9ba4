package cn.nornemex.msa.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	/**
	 * Writes the bitmap as JPEG to dir/name. A dir that does not start with "/" lies under the
	 * external storage directory (e.g. "msa/videomsa").
	 */
	public static void saveJPG_After(Bitmap bitmap, String name, String dir) {
		File folder = dir.startsWith("/") ? new File(dir) : new File(Environment.getExternalStorageDirectory(), dir);
		if (!folder.exists())
			folder.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(folder, name));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
