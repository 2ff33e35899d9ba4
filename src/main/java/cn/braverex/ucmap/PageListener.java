package cn.braverex.ucmap;

/**
 * Told when a requested page has been downloaded.
 */
public interface PageListener
{
	void getPageFinished(byte[] page, int pageIndex);
}
