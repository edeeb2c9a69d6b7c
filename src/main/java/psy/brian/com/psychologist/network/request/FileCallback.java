/*
 * Streams a response body into a file under a given directory, creating the directory if needed,
 * and reports progress for each chunk written. parseResponse delegates to saveToFile, so the saved
 * file is the value passed to onSuccess.
 */
package psy.brian.com.psychologist.network.request;

import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件下载响应回调
 */
public abstract class FileCallback  extends ResponseCallback<File> {
    private String dirPath;
    private String fileName;

    public FileCallback(String destDir, String fileName) {
        this.dirPath = destDir;
        this.fileName = fileName;
    }

    @Override
    public File parseResponse(Response response, int id) throws Exception {
        return saveToFile(response, id);
    }

    public File saveToFile(Response response, int requestId) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[2048];
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();
            // total and sum give the progress fraction: a 5000-byte body read in 2048-byte chunks
            // reports about 0.41, 0.82 and 1.0.
            final long total = response.body().contentLength();
            long sum = 0;

            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            fos = new FileOutputStream(file);
            int len;
            while ((len = is.read(buf)) != -1) {
                sum += len;
                fos.write(buf, 0, len);
                final long current = sum;
                // Progress goes through the platform executor, which on Android posts to the main
                // thread. current is copied into a final local so each task reports its own count.
                HttpManager.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        FileCallback.this.onProgress(current * 1.0f / total, total, requestId);
                    }
                });
            }
            fos.flush();
            return file;

        } finally {
            // Close failures are ignored so they never replace the returned file or the original
            // exception.
            try {
                response.body().close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {

            }
        }

    }
}
