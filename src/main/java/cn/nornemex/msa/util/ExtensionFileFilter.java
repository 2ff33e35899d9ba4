/*
 * Accepts only non-directory files whose text after the last dot exactly equals the given
 * extension, compared case-sensitively. Directories, names without a dot and names ending in a dot
 * are rejected.
 */
package cn.nornemex.msa.util;

import java.io.File;
import java.io.FileFilter;

/**
 * 文件过滤器，只接受指定扩展名的文件
 */
public class ExtensionFileFilter implements FileFilter {
	private String extension;
	private int index;

	public ExtensionFileFilter(String extension) {
		super();
		this.extension = extension;
	}

	@Override
	public boolean accept(File file) {
		if (!file.isDirectory()) {
			String fileName = file.getName();
			index = fileName.lastIndexOf(".");
			if (index != -1 && index != fileName.length() - 1) {
				String ext = fileName.substring(index + 1);
				// Pass the extension without the dot: for report.txt, ext is "txt".
				return extension.equals(ext);
			}
		}
		return false;
	}

}
