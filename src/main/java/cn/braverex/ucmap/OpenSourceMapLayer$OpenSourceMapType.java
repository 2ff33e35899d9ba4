package cn.braverex.ucmap;

/**
 * The base map services.
 */
public enum OpenSourceMapLayer$OpenSourceMapType
{
	GOOGLE, BING, BAIDU
}
