// Stand-in for com.lidroid.xutils (HttpUtils) written from its callers.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Sends a request through OkHttp: the files of RequestParams as a multipart/form-data body, its
 * headers as they are. Upload progress, then the body text or the failure, reach the callback on
 * the main thread.
 */
public class HttpUtils {
    /** Progress is reported at most this often, and once more when the body is complete. */
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** timeout in milliseconds, for connecting, sending and reading. */
    public HttpUtils(int timeout) {
        client = new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Returns nothing here, whereas xUtils' send returns an HttpHandler that can cancel the
     * request; this stub also never calls the callback's onStart, which xUtils calls before the
     * request starts.
     */
    public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params,
                         final RequestCallBack<T> callBack) {
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(url);
        } catch (IllegalArgumentException e) {
            fail(callBack, new HttpException("bad url: " + url, e), e.getMessage());
            return;
        }
        if (params != null) {
            for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
                builder.header(header.getKey(), header.getValue() == null ? "" : header.getValue());
            }
        }
        // Every POST goes out as a multipart/form-data body here, even when RequestParams holds
        // only plain fields; xUtils sends a URL-encoded form when no files are attached.
        if (method == HttpRequest.HttpMethod.POST) {
            builder.post(new ProgressBody(multipart(params), callBack));
        } else {
            builder.get();
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                fail(callBack, new HttpException(msg, e), msg);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    String text = body != null ? body.string() : "";
                    final int code = response.code();
                    if (!response.isSuccessful()) {
                        String msg = "HTTP " + code + " " + response.message();
                        fail(callBack, new HttpException(code, msg), msg);
                        return;
                    }
                    @SuppressWarnings("unchecked")
                    final ResponseInfo<T> info = new ResponseInfo<>((T) text, code);
                    mainHandler.post(() -> callBack.onSuccess(info));
                } catch (IOException e) {
                    String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                    fail(callBack, new HttpException(msg, e), msg);
                }
            }
        });
    }

    private void fail(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
        mainHandler.post(() -> callBack.onFailure(error, msg));
    }

    private static RequestBody multipart(RequestParams params) {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        boolean empty = true;
        if (params != null) {
            for (Map.Entry<String, String> field : params.getFields().entrySet()) {
                form.addFormDataPart(field.getKey(), field.getValue());
                empty = false;
            }
            for (Map.Entry<String, File> part : params.getFiles()) {
                File file = part.getValue();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                form.addFormDataPart(part.getKey(), file.getName(), RequestBody.create(mediaType, file));
                empty = false;
            }
        }
        if (empty) {
            // A multipart body needs at least one part.
            return RequestBody.create(null, new byte[0]);
        }
        return form.build();
    }

    /** Passes the body on and reports the bytes written through onLoading. */
    private final class ProgressBody extends RequestBody {
        private final RequestBody delegate;
        private final RequestCallBack<?> callBack;

        ProgressBody(RequestBody delegate, RequestCallBack<?> callBack) {
            this.delegate = delegate;
            this.callBack = callBack;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            ForwardingSink counting = new ForwardingSink(sink) {
                private long written;
                private long lastReport;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    long now = SystemClock.uptimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS || written == total) {
                        lastReport = now;
                        final long current = written;
                        // Only upload progress is reported, always with isUploading true; xUtils
                        // also reports download progress while reading the response, with
                        // isUploading false.
                        mainHandler.post(() -> callBack.onLoading(total, current, true));
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            delegate.writeTo(buffered);
            buffered.flush();
        }
    }
}
