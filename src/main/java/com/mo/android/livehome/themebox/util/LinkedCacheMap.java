/*
 * Fixed-capacity cache keyed by string that evicts in insertion order. The linked list records the
 * order keys arrived in, and once the cache is full each new key removes the oldest one.
 */
package com.mo.android.livehome.themebox.util;

import java.util.HashMap;
import java.util.LinkedList;

public class LinkedCacheMap 
{
	int m_current_size = 0;
	int m_size;
	LinkedList<String> m_linkedList;
	HashMap<String, Object> m_cache;
	
	public LinkedCacheMap(int size)
	{
		m_size = size;
		m_linkedList = new LinkedList<String>();
		m_cache = new HashMap<String, Object>();
		
	}
	
	
	/**
	 * Adding a key that is already present is ignored, so the old value and its position are kept.
	 * A capacity of 0 sends the first add to eviction on an empty list, where getFirst throws.
	 */
	public void add(String tag, Object obj)
	{
		if (!has(tag))
		{
			if (m_current_size < m_size)
			{
				m_cache.put(tag, obj);
				m_linkedList.add(tag);
				m_current_size++;
			}
			else
			{
				// Evict the oldest entry
				m_cache.remove(m_linkedList.getFirst());
				m_cache.put(tag, obj);
				m_linkedList.removeFirst();
				m_linkedList.add(tag);
			}
		}
	}
	
	
	public boolean has(String tag)
	{
		return m_cache.containsKey(tag);
	}
	
	
	/**
	 * Lookups do not refresh a key's age; eviction depends only on when the key was first added.
	 */
	public Object get(String tag)
	{
		return m_cache.get(tag);
	}

}
