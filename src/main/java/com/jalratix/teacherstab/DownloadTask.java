package com.jalratix.teacherstab;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file into a folder of the external storage, named after the last segment of the
 * url's path. The download starts as soon as the task is made and runs on its own thread; a Toast
 * then tells where the file was saved or why it failed.
 */
public class DownloadTask {

    private final Context mContext;
    private final String downloadUrl;
    private final String folderName;

    public DownloadTask(Context context, String downloadUrl, String folderName) {
        this.mContext = context.getApplicationContext();
        this.downloadUrl = downloadUrl;
        this.folderName = folderName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String message = download();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    /**
     * Fetches the file with a GET and returns the text to show the user.
     */
    private String download() {
        HttpURLConnection connection = null;
        File outputFile = null;
        try {
            URL url = new URL(downloadUrl);
            String path = url.getPath();
            String fileName = path.substring(path.lastIndexOf('/') + 1);
            if (fileName.isEmpty()) {
                return "Download failed: no file name in " + downloadUrl;
            }
            File folder = new File(Environment.getExternalStorageDirectory(), folderName);
            if (!folder.exists() && !folder.mkdirs()) {
                return "Download failed: " + folder.getPath() + " could not be created";
            }
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return "Download failed: server returned HTTP " + code + " " + connection.getResponseMessage();
            }
            outputFile = new File(folder, fileName);
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(outputFile);
            try {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            } finally {
                output.close();
                input.close();
            }
            return "File saved to " + outputFile.getPath();
        } catch (IOException e) {
            // A partly written file is not left behind as if it were whole.
            if (outputFile != null) {
                outputFile.delete();
            }
            return "Download failed: " + e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
