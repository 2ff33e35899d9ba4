package cn.braverex.ucmap;

import java.util.Vector;

/**
 * Told the places (OpenSourceMapLayer.POI) a local search found.
 */
public interface ILocalSearchListener
{
	void localSearchFinished(Vector pois);
}
