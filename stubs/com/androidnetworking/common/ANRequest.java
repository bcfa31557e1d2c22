/*
 * Builds a multipart form POST from the builder's parts, queues it on the shared OkHttp client,
 * and posts progress, the text of a 2xx answer or an error to the main thread.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Stand-in for the networking library's request, on OkHttp: a multipart/form-data POST, queued,
 * that reports the bytes sent and its answer on the main thread.
 */
public class ANRequest {
  private final Handler mainThread = new Handler(Looper.getMainLooper());
  private final OkHttpClient client;
  private final Request.Builder request;
  private final MultipartBody body;
  private UploadProgressListener uploadProgressListener;

  private ANRequest(MultiPartBuilder builder) {
    client = builder.client;
    request = new Request.Builder().url(builder.url).tag(builder.tag);
    body = builder.body.build();
  }

  public void setUploadProgressListener(UploadProgressListener listener) {
    uploadProgressListener = listener;
  }

  /** Queues the request and returns at once; a 2xx answer's body goes to onResponse. */
  public void getAsString(final StringRequestListener listener) {
    client.newCall(request.post(new ProgressBody()).build()).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        deliverError(listener, new ANError(e.toString(), e));
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        final String text = response.body().string();
        if (!response.isSuccessful()) {
          // In this stub an HTTP error's status code and body are folded into the error message
          // only, whereas the library's ANError carries them in separate error code and error body
          // fields.
          deliverError(listener, new ANError("HTTP " + response.code() + ": " + text, null));
          return;
        }
        mainThread.post(new Runnable() {
          @Override
          public void run() {
            listener.onResponse(text);
          }
        });
      }
    });
  }

  private void deliverError(final StringRequestListener listener, final ANError error) {
    mainThread.post(new Runnable() {
      @Override
      public void run() {
        listener.onError(error);
      }
    });
  }

  /** The multipart body, counting the bytes that go out. */
  private class ProgressBody extends RequestBody {
    @Override
    public MediaType contentType() {
      return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
      return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
      final long total = contentLength();
      BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
        private long sent;

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
          super.write(source, byteCount);
          sent += byteCount;
          final long uploaded = sent;
          final UploadProgressListener listener = uploadProgressListener;
          if (listener != null) {
            mainThread.post(new Runnable() {
              @Override
              public void run() {
                listener.onProgress(uploaded, total);
              }
            });
          }
        }
      });
      body.writeTo(counting);
      counting.flush();
    }
  }

  public static class MultiPartBuilder {
    private final OkHttpClient client;
    private final String url;
    private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private Object tag;

    public MultiPartBuilder(OkHttpClient client, String url) {
      this.client = client;
      this.url = url;
    }

    public MultiPartBuilder addMultipartFile(String key, File file) {
      body.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
      return this;
    }

    public MultiPartBuilder addMultipartParameter(Map<String, String> params) {
      for (Map.Entry<String, String> param : params.entrySet()) {
        body.addFormDataPart(param.getKey(), param.getValue());
      }
      return this;
    }

    public MultiPartBuilder setTag(Object tag) {
      this.tag = tag;
      return this;
    }

    /** OkHttp has no priorities: accepted and not used. */
    public MultiPartBuilder setPriority(Priority priority) {
      return this;
    }

    public ANRequest build() {
      return new ANRequest(this);
    }
  }
}
