/*
 * Downloads the URL passed as the first execute argument into a file under the app's data
 * directory, off the UI thread, with a non-cancelable dialog showing meanwhile. doInBackground
 * returns null on success or cancellation, and otherwise a text built from the HTTP status or the
 * exception. Progress is published as a percentage only when the server reports a length. The
 * context must come in through the constructor, because onPreExecute builds the dialog from it and
 * doInBackground reads the data directory from it.
 */
package com.prilarel.paytren.Utility;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.prilarel.paytren.model.ActionKeys;
import com.prilarel.paytren.model.StatusRecord;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadTask extends
        AsyncTask<String, Integer, String> {

    Dialog dialog;
    private Context context;

    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        // Writes the target directory and the URL to standard output before connecting.
        System.out.println(StatusRecord.decode("") + context.getApplicationInfo().dataDir+ ActionKeys.decode("") + sUrl[0]);
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            // expect HTTP 200 OK, so we don't mistakenly save error report
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return StatusRecord.decode("")  + connection.getResponseCode()
                        + ActionKeys.decode("") + connection.getResponseMessage();

            // getContentLength is -1 when the server sends no length, which is why the progress
            // step below is guarded by fileLength > 0.
            int fileLength = connection.getContentLength();
            input = connection.getInputStream();
            // The path joins dataDir, a decoded string, and the URL with two decoded substrings
            // removed, so the file name comes from the URL itself.
            output = new FileOutputStream(context.getApplicationInfo().dataDir +
                    StatusRecord.decode("") +
                    sUrl[0].replace(ActionKeys.decode(""), "").replace(StatusRecord.decode(""), ""));
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // Cancellation is checked once per 4096-byte chunk; returning here still runs the
                // finally block, which closes the output and disconnects.
                if (isCancelled()) {
                    input.close();
                    return null;
                }
                total += count;
                // total is a long, so total * 100 does not overflow on large files; for example
                // 2048 of 8192 bytes gives 25.
                if (fileLength > 0)
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            // Any failure (bad URL, I/O, missing context) becomes the result text instead of
            // propagating, and the finally block still releases the streams.
            return e.toString();
        } finally {
            // Close failures are ignored so that disconnect still runs.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the dialog is up before any bytes
        // arrive.
        dialog = new Dialog(context);
        dialog.setTitle(ActionKeys.decode(""));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The result text is not inspected here; this only hides the dialog.
     */
    protected void onPostExecute(String string) {
        super.onPostExecute(string);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public FileDownloadTask(Context context) {
        this.context = context;
    }
}
