package com.cyvatro.android.misc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that evicts entries beyond some maximum size, based on
 * least-recently-used.
 */
public class LRUMap<A, B> extends LinkedHashMap<A, B> {

  public final int _maxSize;

  public LRUMap(int maxSize) {
    // accessOrder true makes get() count as a use. The capacity leaves room for the one extra
    // entry held before eviction.
    super(maxSize + 1, 1, true);
    _maxSize = maxSize;
  }

  @Override
  public boolean removeEldestEntry(Map.Entry<A, B> eldest) {
    // Checked after each put: with maxSize 3, a fourth distinct key evicts the least recently used
    // entry.
    return size() > _maxSize;
  }
}
