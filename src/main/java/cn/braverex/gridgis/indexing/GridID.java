package cn.braverex.gridgis.indexing;

/**
 * A cell of a screen grid.
 */
public class GridID
{
	public int gridx, gridy;

	public GridID()
	{
	}
}
