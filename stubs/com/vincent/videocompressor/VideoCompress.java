package com.vincent.videocompressor;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.scale.BicubicResampler;

/**
 * Stand-in for the video compressor library: re-encodes the H.264 video track of an MP4 with
 * jcodec at a smaller resolution per quality (low 0.5, medium 0.75, high 1.0 of the source),
 * reporting to the listener as an AsyncTask does.
 */
public class VideoCompress {
  /** Frames held back to put decode order into presentation order (B-frames). */
  private static final int REORDER_DEPTH = 4;

  public interface CompressListener {
    void onStart();

    void onSuccess();

    void onFail();

    void onProgress(float percent);
  }

  /**
   * These return nothing in this stub, while the library returns the started task, which callers
   * can cancel.
   */
  public static void compressVideoLow(String srcPath, String destPath, CompressListener listener) {
    compress(srcPath, destPath, 0.5, listener);
  }

  public static void compressVideoMedium(String srcPath, String destPath, CompressListener listener) {
    compress(srcPath, destPath, 0.75, listener);
  }

  public static void compressVideoHigh(String srcPath, String destPath, CompressListener listener) {
    compress(srcPath, destPath, 1.0, listener);
  }

  private static void compress(String srcPath, String destPath, double scale, CompressListener listener) {
    new CompressTask(srcPath, destPath, scale, listener).execute();
  }

  private static class CompressTask extends AsyncTask<Void, Float, Boolean> {
    private final String srcPath;
    private final String destPath;
    private final double scale;
    private final CompressListener listener;

    CompressTask(String srcPath, String destPath, double scale, CompressListener listener) {
      this.srcPath = srcPath;
      this.destPath = destPath;
      this.scale = scale;
      this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
      listener.onStart();
    }

    @Override
    protected Boolean doInBackground(Void... unused) {
      try {
        transcode();
        return true;
      } catch (Exception e) {
        e.printStackTrace();
        new File(destPath).delete();
        return false;
      }
    }

    @Override
    protected void onProgressUpdate(Float... percent) {
      listener.onProgress(percent[0]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
      if (success) {
        listener.onSuccess();
      } else {
        listener.onFail();
      }
    }

    private void transcode() throws IOException {
      try (SeekableByteChannel in = NIOUtils.readableChannel(new File(srcPath));
          SeekableByteChannel out = NIOUtils.writableChannel(new File(destPath))) {
        DemuxerTrack track = MP4Demuxer.createMP4Demuxer(in).getVideoTrack();
        if (track == null) {
          throw new IOException("No video track in " + srcPath);
        }
        DemuxerTrackMeta meta = track.getMeta();
        Size size = meta.getVideoCodecMeta().getSize();
        Size scaled = new Size((int) (size.getWidth() * scale) & ~1, (int) (size.getHeight() * scale) & ~1);
        H264Decoder decoder = H264Decoder.createH264DecoderFromCodecPrivate(meta.getCodecPrivate());
        H264Encoder encoder = H264Encoder.createH264Encoder();
        BicubicResampler resampler = new BicubicResampler(size, scaled);
        MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
        // Only a video track is written, so any audio in the source is dropped, unlike the
        // library, which carries the audio track over.
        MuxerTrack output = muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(scaled, ColorSpace.YUV420J));
        // Decoded frames wait here, by presentation time, until REORDER_DEPTH newer ones came.
        TreeMap<Packet, Picture> pending = new TreeMap<>(Comparator.comparingLong(Packet::getPts));
        int total = Math.max(meta.getTotalFrames(), 1);
        int done = 0;
        Packet packet;
        while ((packet = track.nextFrame()) != null || !pending.isEmpty()) {
          if (packet != null) {
            byte[][] planes = Picture.create((size.getWidth() + 15) & ~15, (size.getHeight() + 15) & ~15, ColorSpace.YUV420).getData();
            Picture decoded = decoder.decodeFrame(packet.getData(), planes).cropped();
            Picture frame = Picture.create(scaled.getWidth(), scaled.getHeight(), ColorSpace.YUV420J);
            // The decoder gives YUV420 and the encoder takes YUV420J: the same planes, relabelled.
            resampler.resample(Picture.createPicture(decoded.getWidth(), decoded.getHeight(), decoded.getData(), ColorSpace.YUV420J), frame);
            pending.put(packet, frame);
            if (pending.size() <= REORDER_DEPTH) {
              continue;
            }
          }
          Map.Entry<Packet, Picture> next = pending.pollFirstEntry();
          Packet source = next.getKey();
          Picture frame = next.getValue();
          VideoEncoder.EncodedFrame encoded = encoder.encodeFrame(frame, ByteBuffer.allocate(encoder.estimateBufferSize(frame)));
          output.addFrame(Packet.createPacket(encoded.getData(), source.getPts(), source.getTimescale(), source.getDuration(),
              done++, encoded.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
          publishProgress(100f * done / total);
        }
        muxer.finish();
      }
    }
  }
}
