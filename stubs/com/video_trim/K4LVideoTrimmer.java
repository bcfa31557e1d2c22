package com.video_trim;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.video_trim.interfaces.OnK4LVideoListener;
import com.video_trim.interfaces.OnTrimVideoListener;

import java.io.File;
import java.io.IOException;

import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

/**
 * Stand-in for the video trimmer library's view: plays the video, shows its name and the range
 * kept, and on Save copies the video track's first max-duration seconds (jcodec, no re-encoding)
 * into the destination folder on a worker thread, answering the listener on the main thread.
 */
public class K4LVideoTrimmer extends FrameLayout {
  private final VideoView videoView;
  private final TextView information;
  private final Handler mainThread = new Handler(Looper.getMainLooper());
  private int maxDuration;
  private String destinationPath;
  private Uri videoUri;
  private OnTrimVideoListener onTrimVideoListener;
  private OnK4LVideoListener onK4LVideoListener;

  public K4LVideoTrimmer(Context context, AttributeSet attrs) {
    super(context, attrs);
    LinearLayout column = new LinearLayout(context);
    column.setOrientation(LinearLayout.VERTICAL);
    videoView = new VideoView(context);
    column.addView(videoView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    information = new TextView(context);
    information.setVisibility(GONE);
    column.addView(information);
    LinearLayout buttons = new LinearLayout(context);
    buttons.addView(button("Cancel", new OnClickListener() {
      @Override
      public void onClick(View view) {
        onTrimVideoListener.cancelAction();
      }
    }));
    buttons.addView(button("Save", new OnClickListener() {
      @Override
      public void onClick(View view) {
        save();
      }
    }));
    column.addView(buttons);
    addView(column);
  }

  private Button button(String text, OnClickListener onClick) {
    Button button = new Button(getContext());
    button.setText(text);
    button.setOnClickListener(onClick);
    return button;
  }

  public void setMaxDuration(int seconds) {
    maxDuration = seconds;
  }

  public void setOnTrimVideoListener(OnTrimVideoListener listener) {
    onTrimVideoListener = listener;
  }

  public void setOnK4LVideoListener(OnK4LVideoListener listener) {
    onK4LVideoListener = listener;
  }

  public void setDestinationPath(String path) {
    destinationPath = path;
  }

  public void setVideoURI(Uri uri) {
    videoUri = uri;
    information.setText(new File(uri.getPath()).getName() + "  0s - " + maxDuration + "s");
    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer player) {
        if (onK4LVideoListener != null) {
          onK4LVideoListener.onVideoPrepared();
        }
        videoView.start();
      }
    });
    videoView.setVideoURI(uri);
  }

  public void setVideoInformationVisibility(boolean visible) {
    information.setVisibility(visible ? VISIBLE : GONE);
  }

  public void destroy() {
    videoView.stopPlayback();
  }

  private void save() {
    onTrimVideoListener.onTrimStarted();
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          final Uri trimmed = Uri.fromFile(trim(new File(videoUri.getPath())));
          mainThread.post(new Runnable() {
            @Override
            public void run() {
              onTrimVideoListener.getResult(trimmed);
            }
          });
        } catch (final Exception e) {
          mainThread.post(new Runnable() {
            @Override
            public void run() {
              onTrimVideoListener.onError(String.valueOf(e.getMessage()));
            }
          });
        }
      }
    }).start();
  }

  private File trim(File source) throws IOException {
    File trimmed = new File(destinationPath, "trimmed_" + System.currentTimeMillis() + ".mp4");
    try (SeekableByteChannel in = NIOUtils.readableChannel(source);
        SeekableByteChannel out = NIOUtils.writableChannel(trimmed)) {
      // Only the video track is copied, so any audio is dropped; the library's trim keeps the
      // audio tracks as well.
      DemuxerTrack track = MP4Demuxer.createMP4Demuxer(in).getVideoTrack();
      if (track == null) {
        throw new IOException("No video track in " + source.getName());
      }
      DemuxerTrackMeta meta = track.getMeta();
      MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
      MuxerTrack output = muxer.addVideoTrack(meta.getCodec(), meta.getVideoCodecMeta());
      Packet packet;
      while ((packet = track.nextFrame()) != null) {
        // The kept range here always runs from 0 s up to, but not including, maxDuration seconds,
        // with frames copied as they are; the library's view trims between the start and end
        // points the user sets on its range bar.
        if (packet.getPtsD() < maxDuration) {
          output.addFrame(packet);
        }
      }
      muxer.finish();
    } catch (IOException | RuntimeException e) {
      trimmed.delete();
      throw e;
    }
    return trimmed;
  }
}
