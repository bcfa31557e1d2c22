package com.androidnetworking.error;

/**
 * Stand-in for the networking library's error: an answer that is not 2xx, or a failed request.
 */
public class ANError extends Exception {
  public ANError(String message, Throwable cause) {
    super(message, cause);
  }
}
