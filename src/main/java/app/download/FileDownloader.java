/*
 * Downloads a URL to a local file with a blocking HTTP GET, writing the body in 1 KB chunks and
 * reporting percent progress to a ProgressListener. downloadFile prepares the target file, gets a
 * client from createHttpClient and streams the entity. On an IOException it deletes the partial
 * file, reports failure and rethrows. Each call builds its own client and shuts it down in the
 * finally block, so calls share no connection state.
 */
package app.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class FileDownloader {
    /**
     * Returns the number of bytes written, or throws. The listener is called on both success and
     * failure, so it must not be null.
     */
    public long downloadFile(String url, String localFilePath, ProgressListener listener) throws IOException {
        File newFile = null;
        InputStream inputStream = null;
        FileOutputStream fos = null;
        HttpClient client = null;
        long downloadBytes = 0l;

        HttpGet httpGet = new HttpGet(url);
        try {

            newFile = new File(localFilePath);

            // An existing file is removed first. Otherwise the missing parent directories are
            // created.
            if (newFile.exists()) {
                newFile.delete();
            } else {
                newFile.getParentFile().mkdirs();
            }
            // The empty file exists before the request is sent, so after a bad status or a read
            // error the catch block deletes it.
            newFile.createNewFile();
            client = createHttpClient();
            HttpResponse response = client.execute(httpGet);
            // Any status other than 200, including 206 partial content, becomes an IOException and
            // takes the failure path.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException("fail!");
            }
            HttpEntity entity = response.getEntity();
            // Content length is -1 when the server sends none. The length > 0 check below then
            // suppresses every DOWNLOADING report.
            long length = entity.getContentLength();
            inputStream = entity.getContent();
            fos = new FileOutputStream(newFile, false);

            byte[] buffer = new byte[1024];
            int ch = 0;
            int count = 0;
            int lastPercent = 0;
            while ((ch = inputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, ch);
                count += ch;
                int currentPercent = (int) (count * 100L / length);
                // report progress at most about once per percent
                if (length > 0 && (lastPercent == 0
                        || currentPercent - 1 >= lastPercent)) {
                    // lastPercent counts reports rather than holding the last percent. For a
                    // 10240-byte body read in 1 KB chunks, the percents are 10, 20 and so on. The
                    // first report sets the counter to 1, then 20 - 1 >= 1 reports again and sets
                    // it to 2, so in that case every chunk produces a report.
                    lastPercent++;
                    listener.onProgress(ProgressListener.STATE_DOWNLOADING,
                            currentPercent);
                }
            }
            listener.onProgress(ProgressListener.STATE_DOWNLOADED, 0);
            downloadBytes = count;
        } catch (IOException e) {
            e.printStackTrace();
            if (newFile != null && newFile.exists())
                newFile.delete();
            listener.onProgress(ProgressListener.STATE_FAILED, 0);
            // The caller gets a new IOException without the original as its cause. The details
            // appear only in the printed stack trace.
            throw new IOException("下载失败");
        } finally {
            // Aborting releases the request's connection even when the body was not fully read.
            // Then the streams are closed and this call's own connection manager is shut down.
            if (!httpGet.isAborted())
                httpGet.abort();
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (client != null)
                client.getConnectionManager().shutdown();
        }
        return downloadBytes;
    }

    /**
     * Builds an HTTP/1.1 client with at most 20 pooled connections, 30-second limits for pool
     * waits, connecting and reading, and no retries. If any step throws, a default client without
     * these settings is returned. The method is protected, so a subclass can supply another
     * client.
     */
    protected HttpClient createHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            HttpProtocolParams.setUseExpectContinue(params, true);
            ConnManagerParams.setMaxTotalConnections(params, 20);
            ConnManagerParams.setTimeout(params, 30000);
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 30000);
            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schReg.register(new Scheme("https", sf, 443));
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
                    params, schReg);
            DefaultHttpClient client = new DefaultHttpClient(conMgr, params);
            client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(
                    0, false));
            return client;
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * Progress is a whole percent for STATE_DOWNLOADING and 0 for the other two states.
     */
    public static interface ProgressListener {
        public static final int STATE_DOWNLOADING = 1;
        public static final int STATE_DOWNLOADED = 2;
        public static final int STATE_FAILED = 3;

        public void onProgress(int state, float progress);
    }
}
