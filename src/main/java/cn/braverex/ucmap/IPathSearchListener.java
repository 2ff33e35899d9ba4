package cn.braverex.ucmap;

/**
 * Told the route a path search found.
 */
public interface IPathSearchListener
{
	void pathSearchFinished(Path path);
}
