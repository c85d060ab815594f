/*
 * Downloads urls[0] to path on a background thread in 8 KiB chunks. It reports progress to the
 * listener on the main thread each time the whole percent changes, and ends with onSuccess or
 * onFailed. The expected size must be stored in preferences before execute, because the length of
 * the response itself is never read.
 */
package com.gardero.island.http.task;

import android.os.AsyncTask;

import com.gardero.island.http.listener.DownloadListener;
import com.gardero.island.util.PrefsUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载一个文件到 path；总大小取下载前保存的 temp_net_apk_size（type 0）或 temp_net_zip_size（type 1）
 */
public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
    private final DownloadListener listener;
    private final String path;
    private final int type;

    public DownloadTask(DownloadListener listener, String path, int type) {
        this.listener = listener;
        this.path = path;
        this.type = type;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        // A size that was never stored reads as 0, and that keeps every percent at 0.
        int total = PrefsUtils.getInt(type == 0 ? "temp_net_apk_size" : "temp_net_zip_size");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // The target file is opened fresh each time, so a retry starts again from byte 0 and
            // overwrites whatever an earlier attempt wrote.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[8192];
                int read = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    // The product is computed as a long because read * 100 passes
                    // Integer.MAX_VALUE once read exceeds about 21 MB. For example, 4,096 read of
                    // a total of 8,192 gives 50. If more bytes arrive than the stored total, the
                    // percent goes above 100.
                    int percent = total > 0 ? (int) (read * 100L / total) : 0;
                    // Publishing only when the whole percent changes keeps updates to about 101
                    // per file instead of one per chunk.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        publishProgress(read, total, percent);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // A connection that drops mid-stream ends up here and leaves a partial file at path.
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        listener.onProgress(values[0], values[1], values[2]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success) {
            listener.onSuccess();
        } else {
            listener.onFailed();
        }
    }
}
