package cn.braverex.ucmap;

/**
 * Told of the progress of a bulk tile download.
 */
public interface ITileCacheListener
{
	void notify(int loaded, int total);
}
