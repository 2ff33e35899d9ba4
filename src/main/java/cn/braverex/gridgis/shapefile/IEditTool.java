package cn.braverex.gridgis.shapefile;

/**
 * A tool that edits a shapefile layer: submit hands the edit to the listener, which confirms or
 * cancels it.
 */
public interface IEditTool
{
	void setListener(IEditListener listener);

	void submit();

	/** Stores the submitted edit. */
	void confirm();

	/** Drops the submitted edit. */
	void cancel();

	boolean undo();

	boolean redo();
}
