package com.video_trim.interfaces;

/**
 * Stand-in for the video trimmer library's listener told when the video is ready to play.
 */
public interface OnK4LVideoListener {
  void onVideoPrepared();
}
