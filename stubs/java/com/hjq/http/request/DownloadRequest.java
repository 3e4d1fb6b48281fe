/* Stand-in for the EasyHttp library (com.hjq.http), which no registry here serves; written from the app's calls, over OkHttp. */
package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.exception.NullBodyException;
import com.hjq.http.exception.ResponseException;
import com.hjq.http.model.HttpMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Downloads a URL into a file in the background, reporting to the listener on the main thread. */
public final class DownloadRequest extends HttpRequest<DownloadRequest> {

    private HttpMethod mMethod = HttpMethod.GET;
    private File mFile;
    private boolean mResumable;
    private OnDownloadListener mListener;

    public DownloadRequest(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
    }

    public DownloadRequest method(HttpMethod method) {
        mMethod = method;
        return this;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return mMethod;
    }

    public DownloadRequest file(File file) {
        mFile = file;
        return this;
    }

    public DownloadRequest url(String url) {
        return api(() -> url);
    }

    /** With true, a partly downloaded file is continued from its length (HTTP Range). */
    public DownloadRequest resumableTransfer(boolean resumable) {
        mResumable = resumable;
        return this;
    }

    public DownloadRequest listener(OnDownloadListener listener) {
        mListener = listener;
        return this;
    }

    public DownloadRequest start() {
        if (!isLifecycleActive()) return this;
        File file = mFile;
        OnDownloadListener listener = mListener;
        runOnMain(() -> listener.onDownloadStart(file));
        // Once started, the download keeps running in this stub after the owner is destroyed, and
        // only its callbacks are dropped; EasyHttp cancels requests bound to a destroyed lifecycle
        // owner.
        EXECUTOR.execute(() -> {
            try {
                download(file, listener);
                runOnMain(() -> listener.onDownloadSuccess(file));
            } catch (Throwable e) {
                Throwable failure = handler().downloadFail(this, e);
                runOnMain(() -> listener.onDownloadFail(file, failure));
            }
            runOnMain(() -> listener.onDownloadEnd(file));
        });
        return this;
    }

    private void download(File file, OnDownloadListener listener) throws Throwable {
        long existing = mResumable && file.isFile() ? file.length() : 0;
        Request request = buildRequest();
        if (existing > 0) request = request.newBuilder().header("Range", "bytes=" + existing + "-").build();
        try (Response response = send(getClient(), request)) {
            // 416: nothing lies beyond the part already on disk, so the file is complete.
            if (existing > 0 && response.code() == 416) return;
            if (!response.isSuccessful()) throw new ResponseException(response.message(), response);
            ResponseBody body = response.body();
            if (body == null) throw new NullBodyException("empty body");
            boolean append = response.code() == 206;
            long done = append ? existing : 0;
            long total = body.contentLength() < 0 ? -1 : done + body.contentLength();
            File parent = file.getParentFile();
            if (parent != null) parent.mkdirs();
            int reported = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                    done += count;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != reported) {
                        reported = progress;
                        runOnMain(() -> listener.onDownloadProgressChange(file, progress));
                    }
                }
            }
        }
    }
}
