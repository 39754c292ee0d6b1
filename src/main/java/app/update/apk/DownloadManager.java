/*
 * Downloads a URL into a file over HttpURLConnection on the calling thread, optionally appending
 * to a partial file with a Range request. Progress goes to DownloadListener as whole percentages
 * and completion as the file path; a non-200 response gives onError and then an exception. The
 * return value is totalSize, which starts at -1 and is raised to at least 0 once a 200 response is
 * read.
 */
package app.update.apk;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class DownloadManager {

    public static long downloadFile(String urlStr, File file, boolean append, DownloadListener listener) throws Exception{
        FileOutputStream fos = null;
        InputStream is = null;
        long totalSize = -1;
        // Without append, an existing file is removed so the write below starts from empty.
        if(!append  && file.exists()&& file.isFile()){
            file.delete();
        }
        int fileSize = 0;
        if(append && file.exists()){
            if (file.exists()){
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(file);
                    // available() serves as the saved length and becomes the Range start: with
                    // 1000 bytes saved, the header sent is "bytes=1000-".
                    fileSize = fileInputStream.available();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }finally {
                    if(fileInputStream != null){
                        fileInputStream.close();
                    }
                }
            }
        }
        URL url = new URL(urlStr);
        HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
        if(fileSize > 0){
            httpUrlConnection.addRequestProperty("RANGE", "bytes="+fileSize+"-");
        }
        httpUrlConnection.setDoInput(true);
        httpUrlConnection.setDoOutput(false);
        httpUrlConnection.setConnectTimeout(10000);
        httpUrlConnection.setReadTimeout(40000);
        try{
            // Only a 200 response is read; any other code calls onError and leaves totalSize at
            // -1, so the method then throws.
            if(httpUrlConnection.getResponseCode() == 200){
                long toltalFileSize = httpUrlConnection.getContentLength();
                is = httpUrlConnection.getInputStream();
                String encoding = httpUrlConnection.getHeaderField("Content-Encoding");
                // A gzip Content-Encoding is unwrapped so the file receives the decoded bytes.
                if (!TextUtils.isEmpty(encoding) && encoding.equalsIgnoreCase("gzip")){
                    is = new GZIPInputStream(is);
                }
                fos = new FileOutputStream(file,append);
                byte[] buffer = new byte[8192];
                int len = -1;
                int perProgress = 0;
                while((len=is.read(buffer))>0){
                    fos.write(buffer,0,len);
                    fos.flush();
                    totalSize+= (long)len;
                    if(listener != null){
                        int percent =(int) (totalSize* 100L / toltalFileSize);
                        // perProgress rises by one per report, and a percent is reported while it
                        // is at least perProgress: after 3 is reported (perProgress 4), chunks at
                        // 10% are reported seven times, until perProgress reaches 11.
                        if (percent >= perProgress){
                            perProgress ++;
                            listener.onProgress(percent);
                        }
                    }
                }
                // An empty 200 body leaves totalSize at -1; raising it to 0 makes it count as
                // success below.
                if(totalSize < 0){
                    totalSize = 0 ;
                }
            }else {
                if(listener != null){
                    listener.onError();
                }
            }
        } finally {
            if(fos != null){
                fos.close();
            }
            if(is != null){
                is.close();
            }
        }
        if (totalSize >= 0){
            if(listener != null){
                listener.onComplete(file.getAbsolutePath());
            }
        }else {
            throw new Exception("Download file fail: "+urlStr);
        }
        return totalSize;
    }


    /**
     * Callbacks are invoked on whatever thread runs downloadFile.
     */
    public interface DownloadListener{
        void onProgress(int progress);

        void onComplete(String filePath);

        void onError();
    }

}
