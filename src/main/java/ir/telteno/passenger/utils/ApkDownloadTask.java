/*
 * Downloads an APK over HTTP on a background thread, saves it under sampleapp/apk on external
 * storage, shows progress in a non-cancelable dialog, and on success asks the system to open the
 * saved file as a package. onPreExecute takes a partial wake lock and builds the dialog and its
 * views. doInBackground then streams the body in 1024-byte chunks and updates speed and
 * remaining-time fields, which onProgressUpdate reads on the UI thread. onPostExecute releases the
 * lock, dismisses the dialog, and either reports an error and deletes the file or starts the
 * install view.
 */
package ir.telteno.passenger.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.CircleProgress;

import ir.telteno.passenger.MainPage.MainActivity;
import ir.telteno.passenger.R;
import ir.telteno.passenger.application.teltenoApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloadTask extends AsyncTask<String, Integer, String> {

    public MainActivity activity;
    private String apkName;
    /**
     * Static, so the dialog and the reported size are shared by every instance and can be reached
     * without a reference to the task.
     */
    public static Dialog progressDialog;
    public static int fileSize;
    public String filePath;
    public PowerManager.WakeLock wakeLock;
    public long downloadedBytes = 0;
    /**
     * Written by doInBackground and read by onProgressUpdate: speed is in kilobytes per second and
     * remainingSeconds is in seconds.
     */
    public double speed, remainingSeconds;
    public double nanosPerSecond = 1000000000;
    public double bytesPerKilobyte = 1024;
    public TextView sizeText,rateText,remainingText;
    public long startTime;
    InputStream inputStream = null;
    OutputStream outputStream = null;
    HttpURLConnection connection = null;
    private CircleProgress circleProgress;
    public File file;

    public ApkDownloadTask(MainActivity activity, String apkName) {
        this.activity = activity;
        this.apkName = apkName;
    }

    /**
     * Returns null when the stream ends or the task is cancelled. Otherwise it returns a message
     * built from the HTTP status or from the exception, and onPostExecute treats any non-null
     * result as a failure.
     */
    @Override
    public String doInBackground(String... sUrl) {
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            fileSize = connection.getContentLength();
            // Saves the reported length as a string in the session manager before any byte is
            // read, so it may be -1.
            teltenoApplication.getInstance().getSessionManager().setUpdateSize(String.valueOf(fileSize));
            // download the file
            inputStream = connection.getInputStream();

            // The timer starts only after the stream is open, so connection setup is not counted
            // in the speed.
            startTime = System.nanoTime();

            String root = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            File myDir = new File(root + "/sampleapp/apk");
            // mkdirs also returns false when the folder already exists, and its result is not
            // checked. A real failure shows up as an exception from FileOutputStream.
            myDir.mkdirs();

            filePath = myDir + "/" + apkName;

            outputStream = new FileOutputStream(filePath);
            file = new File(filePath);

            byte data[] = new byte[1024];
            int count;
            while (true) {
                count = inputStream.read(data);

                // stop when the stream ends
                if (count == -1) {
                    return null;
                }

                // stop if the task was cancelled
                if (isCancelled()) {
                    inputStream.close();
                    file.delete();
                    return null;
                }

                downloadedBytes = downloadedBytes + count;

                // Example: 2,048,000 bytes after 2 s (2e9 ns) gives 2,048,000 × 1e9 / (1024 × 2e9)
                // = 1000 KB/s.
                speed = downloadedBytes * nanosPerSecond
                        / (bytesPerKilobyte * (System.nanoTime() - startTime));
                // Example: with fileSize 10,240,000 and 2,048,000 bytes received at 1000 KB/s,
                // (8,192,000 / 1024) / 1000 = 8 seconds.
                remainingSeconds = ((fileSize - downloadedBytes) / bytesPerKilobyte) / speed;

                if (fileSize > 0) { // only if total length is known
                    // downloadedBytes is a long, so the product by 100 cannot overflow an int.
                    // Example: 2,048,000 × 100 / 10,240,000 = 20 percent.
                    publishProgress((int) (downloadedBytes * 100 / fileSize));
                }
                // writing data to file
                outputStream.write(data, 0, count);
            }

        } catch (Exception e) {
            // Any failure, such as a malformed URL or an I/O error, becomes the result text.
            return e.toString();
        } finally {
            // Runs on every exit path, including a normal end of stream, so both streams are
            // closed and the connection is dropped.
            try {
                if (outputStream != null)
                    outputStream.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);

        // Speed is truncated to whole kilobytes per second.
        rateText.setText((int) speed + " kb/s");

        // Example: 3725 seconds gives 3725/3600 = 1 hour, (3725 % 3600)/60 = 125/60 = 2 min, and
        // 125 % 60 = 5 sec. The other branches handle values under an hour and under a minute.
        if ((int) (remainingSeconds / 3600) >= 1) {

            remainingText.setText((int) (remainingSeconds / 3600)
                    + "hour "
                    + (int) ((remainingSeconds % 3600) / 60)
                    + "min "
                    + (int) ((remainingSeconds % 3600) % 60)
                    + "sec");

        } else if ((int) (remainingSeconds / 60) >= 1) {
            remainingText.setText((int) (remainingSeconds / 60)
                    + " min " + (int) (remainingSeconds % 60) + " sec");
        } else {
            remainingText.setText((int) (remainingSeconds % 60)
                    + " sec");
        }

        // progress[0] is the percentage published from doInBackground, and the formatted total
        // size is rewritten on each update.
        circleProgress.setProgress(progress[0]);
        sizeText.setText(formatSize(fileSize));

    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName());
        // Held for the whole download and released only in onPostExecute.
        wakeLock.acquire();

        progressDialog = new Dialog(activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back key cannot dismiss it while the download runs.
        progressDialog.setCancelable(false);

        progressDialog.getWindow()
                .getDecorView()
                .setBackgroundResource(
                        android.R.color.transparent);
        // The layout must be set before findViewById, or the four views below would be null when
        // onProgressUpdate uses them.
        progressDialog.setContentView(R.layout.download);

        sizeText = progressDialog
                .findViewById(R.id.txtDownload);
        rateText = progressDialog.findViewById(
                R.id.textView_rate);
        remainingText = progressDialog
                .findViewById(R.id.remaining_time);
        circleProgress = progressDialog.findViewById(R.id.circle_progress);
        circleProgress.setTextSize(40);
        progressDialog.show();
    }


    @Override
    public void onPostExecute(String result) {
        wakeLock.release();
        progressDialog.dismiss();
        if (result != null) {

            // A non-null result means an HTTP error or an exception. The message is shown and any
            // partial file at the fixed sdcard path is removed.
            teltenoApplication.getInstance().showMessage("خطایی رخ داده است لطفا مجددا تلاش نمایید ", activity);

            file = new File("/sdcard/sampleapp/apk/" + apkName);
            if (file.exists()) {
                file.delete();
            }

        }

        else {

            Toast.makeText(activity, "دانلود با موفقیت انجام شد." , Toast.LENGTH_SHORT).show();
            // Builds a file URI from the fixed sdcard path and the APK name, and sends it with the
            // package-archive MIME type so that ACTION_VIEW hands the file to an installer.
            Uri uri = Uri.parse("file://" + "/sdcard/sampleapp/apk/" + apkName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            activity.startActivity(intent);

        }
    }

    /**
     * Converts bytes to megabytes with two decimals. Example: 5,242,880 gives "5.00MB".
     */
    public String formatSize(int size) {
        return String.format("%.2fMB",
                (float) size / 1024 / 1024);
    }

}
