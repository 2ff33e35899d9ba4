package cn.braverex.ucmap;

/**
 * Told the route a path search found.
 */
public interface IPathSearchListener
{
	void pathSearchFinished(OpenSourceMapLayer$Path path);
}
