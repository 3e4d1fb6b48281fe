/* Stand-in for the EasyHttp library (com.hjq.http), which no registry here serves; written from the app's calls, over OkHttp. */
package com.hjq.http.listener;

import java.io.File;

/** Callbacks of a download, on the main thread; progress is in percent. */
public interface OnDownloadListener {

    void onDownloadStart(File file);

    void onDownloadProgressChange(File file, int progress);

    void onDownloadSuccess(File file);

    void onDownloadFail(File file, Throwable throwable);

    void onDownloadEnd(File file);
}
