/*
 * Accepts only file names ending in ".amr", for listing such audio files.
 */
package cn.nornemex.msa;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 过滤amr文件
 *
 */
class MusicFilter implements FilenameFilter {     
	public boolean accept(File dir, String name) {
		return (name.endsWith(".amr")); 
	}     
}
