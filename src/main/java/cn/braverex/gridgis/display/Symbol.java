package cn.braverex.gridgis.display;

/**
 * Base of the library's symbols.
 */
public abstract class Symbol implements ISymbol
{
}
