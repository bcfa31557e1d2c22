package com.androidnetworking.interfaces;

/**
 * Stand-in for the networking library's listener of bytes sent.
 */
public interface UploadProgressListener {
  void onProgress(long bytesUploaded, long totalBytes);
}
