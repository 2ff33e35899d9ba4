package cn.braverex.gridgis.util;

import java.util.ArrayDeque;

/**
 * A first-in first-out queue shared between threads; it grows past its initial capacity.
 */
public class Queue
{
	private final ArrayDeque<Object> items;

	public Queue(int capacity)
	{
		items = new ArrayDeque<Object>(capacity);
	}

	public synchronized void insert(Object item)
	{
		items.addLast(item);
	}

	/** The oldest item, or null when the queue is empty. */
	public synchronized Object remove()
	{
		return items.pollFirst();
	}

	public synchronized void clear()
	{
		items.clear();
	}
}
