package com.androidnetworking.common;

/**
 * Stand-in for the networking library's request priority; OkHttp has none, so it is not used.
 */
public enum Priority {
  /**
   * Only HIGH here; the library's Priority also has LOW, MEDIUM and IMMEDIATE.
   */
  HIGH
}
