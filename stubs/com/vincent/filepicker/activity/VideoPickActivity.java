package com.vincent.filepicker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vincent.filepicker.filter.entity.VideoFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;

/**
 * Stand-in for the file picker library's video picker: lists the .mp4 and .3gp files under
 * external storage's DCIM and Movies folders, a row each; a tap returns that file as
 * ResultPickVideo, back returns RESULT_CANCELED.
 */
public class VideoPickActivity extends Activity {
  private final List<File> videos = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // This stub walks DCIM and Movies itself and ignores intent extras such as the maximum count,
    // unlike the library, which queries the MediaStore and honours them.
    findVideos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
    findVideos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
    List<String> names = new ArrayList<>();
    for (File video : videos) {
      names.add(video.getName());
    }
    ListView list = new ListView(this);
    list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A single tap returns one file at once, where the library lets several be selected first.
        pick(videos.get(position));
      }
    });
    setContentView(list);
  }

  private void findVideos(File folder) {
    File[] files = folder.listFiles();
    if (files == null) {
      return;
    }
    for (File file : files) {
      String name = file.getName().toLowerCase();
      if (file.isDirectory()) {
        findVideos(file);
      } else if (name.endsWith(".mp4") || name.endsWith(".3gp")) {
        videos.add(file);
      }
    }
  }

  private void pick(File video) {
    ArrayList<VideoFile> picked = new ArrayList<>();
    picked.add(new VideoFile(video.getPath(), durationOf(video)));
    setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("ResultPickVideo", picked));
    finish();
  }

  /** The video track's length in ms, read from the file; 0 when it has none. */
  private static long durationOf(File video) {
    try (SeekableByteChannel in = NIOUtils.readableChannel(video)) {
      DemuxerTrack track = MP4Demuxer.createMP4Demuxer(in).getVideoTrack();
      return track == null ? 0 : (long) (track.getMeta().getTotalDuration() * 1000);
    } catch (IOException e) {
      return 0;
    }
  }
}
