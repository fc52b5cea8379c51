package com.obratix.android.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands results to the game: by the game's pid, the lock it waits on and the result JSON text.
 */
public class PendingResults {

	public static final Map<Integer, Integer> locks = new ConcurrentHashMap<Integer, Integer>();
	public static final Map<Integer, String> results = new ConcurrentHashMap<Integer, String>();
}
