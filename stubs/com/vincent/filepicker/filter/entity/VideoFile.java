package com.vincent.filepicker.filter.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the file picker library's VideoFile: one picked video, its path and its duration
 * in milliseconds.
 */
public class VideoFile implements Parcelable {
  /**
   * Only path and duration are kept here; the library's VideoFile also carries name, size and
   * other fields.
   */
  private final String path;
  private final long duration;

  public VideoFile(String path, long duration) {
    this.path = path;
    this.duration = duration;
  }

  public String getPath() {
    return path;
  }

  public long getDuration() {
    return duration;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(path);
    out.writeLong(duration);
  }

  public static final Creator<VideoFile> CREATOR = new Creator<VideoFile>() {
    @Override
    public VideoFile createFromParcel(Parcel in) {
      return new VideoFile(in.readString(), in.readLong());
    }

    @Override
    public VideoFile[] newArray(int size) {
      return new VideoFile[size];
    }
  };
}
