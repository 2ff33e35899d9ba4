/*
 * Looks up keys in orginfo.properties under the cache path. load is package-private and is shared
 * with CameraConf.
 */
package conf;

import cn.nornemex.msa.util.BaseActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 组织机构配置：读取服务器下发到缓存目录的组织文件（04H 类型 0）。
 * 键：Root（根键）、根键（组织名称列表）、根键_ids（组织编号列表）、Level（版本）。
 * 文本为 GB2312 字节，按 ISO-8859-1 读入，由调用方转回。
 */
public class OrgConf
{
	public static final String FILE_NAME = "orginfo.properties";

	/** 取组织文件中的值，文件或键不存在时返回 "" */
	public static String getOrgInfo(String key)
	{
		return load(BaseActivity.CachePath + "/" + FILE_NAME).getProperty(key, "");
	}

	/**
	 * Returns an empty Properties when the file cannot be opened or read, so lookups fall back to
	 * their defaults instead of throwing.
	 */
	static Properties load(String filePath)
	{
		Properties p = new Properties();
		try
		{
			InputStream in = new FileInputStream(filePath);
			try
			{
				// Properties.load(InputStream) reads the bytes as ISO-8859-1, which is why callers
				// must convert the text back from GB2312 bytes.
				p.load(in);
			} finally
			{
				in.close();
			}
		} catch (IOException e)
		{
		}
		return p;
	}
}
