package cn.braverex.ucmap;

/**
 * Told when a tile's bytes arrive, downloaded or read from a cache. high is the second image
 * (the label overlay of an aerial tile); a and b are the request's grid id and level.
 */
public interface TileLoadListener
{
	void tileLoaded(Tile tile, byte[] low, int lowLength, byte[] high, int highLength, int a, int b, boolean downloaded);
}
