/*
 * Gives java.io.BufferedReader a library-local name, passing the reader and optional buffer size
 * straight to it.
 */
package cn.braverex.gridgis.util;

import java.io.Reader;

/**
 * The library's name for java.io.BufferedReader.
 */
public class BufferedReader extends java.io.BufferedReader
{
	public BufferedReader(Reader in, int size)
	{
		super(in, size);
	}

	public BufferedReader(Reader in)
	{
		super(in);
	}
}
