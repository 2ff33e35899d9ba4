package cn.braverex.ucmap;

/**
 * The WFS-T operations.
 */
public enum WFSTransactionType
{
	Insert, Update, Delete
}
