/*
 * Reads camera values by key through OrgConf.load, either from the fixed cache file or from a
 * given path. A missing file or key gives "".
 */
package conf;

import cn.nornemex.msa.util.BaseActivity;

/**
 * 摄像头配置：读取服务器下发到缓存目录的摄像头文件（04H 类型 1，文件名须含 camera.property）。
 * 键：Cameras（摄像头编号列表）、摄像头编号（组织编号,名称,视频地址,状态）、Level（版本）。
 */
public class CameraConf
{
	public static final String FILE_NAME = "camera.property";

	/** 取摄像头文件中的值，文件或键不存在时返回 "" */
	public static String getCamerasInfo(String key)
	{
		return getCameraid(key, BaseActivity.CachePath + "/" + FILE_NAME);
	}

	/** 摄像头编号列表 */
	public static String getCameras()
	{
		return getCamerasInfo("Cameras");
	}

	/** 取指定文件中的值（用于核对刚下载的文件），不存在时返回 "" */
	public static String getCameraid(String key, String filePath)
	{
		// Reads the whole file again on every call, so each lookup reloads it.
		return OrgConf.load(filePath).getProperty(key, "");
	}
}
