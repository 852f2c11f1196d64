/*
 * Runs network transfers off the main thread with AsyncTask. One task posts a file to a URL as a
 * single multipart/form-data part, and the other reads the text at a URL line by line. The lazily
 * created shared instance starts these tasks. Each task shows an indeterminate progress dialog,
 * and dismissing that dialog cancels the task. Results reach a RemoteFileListener on the UI
 * thread: an upload reports the raw server body, and a read reports its text together with a step
 * counter that the shared instance advances per delivered read and that resetSteps sets back to
 * zero.
 */
package it.tallenex.aslib.managers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import it.tallenex.aslib.R;
import it.tallenex.aslib.helpers.ApplicationHelper;
import it.tallenex.aslib.helpers.SmartDialog;
import it.tallenex.aslib.listeners.RemoteFileListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class RemoteFileManager
{
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static RemoteFileManager _remoteFileManager = null;
    /**
     * Multipart framing parts: "--" plus the boundary opens a part, and the same line with a
     * trailing "--" closes the body.
     */
    private String _twoHyphens = "--";
    private String _boundary =  "*****";
    /**
     * Upper bound for one upload chunk: 1 * 1024 * 1024 = 1,048,576 bytes.
     */
    private int _max_bufferSize = 1 * 1024 * 1024;

    private String _lineEnd = "\r\n";
    /**
     * Step number handed to DataLoaded; it rises by one for each read result delivered and returns
     * to 0 through resetSteps.
     */
    private int _currentStep = 0;

    /**
     * Chunk bookkeeping for the upload loop; it lives on the shared instance, not on the task that
     * uses it.
     */
    private int _bytesRead, _bytesAvailable, _bufferSize;
    private byte[] _buffer;

    /**
     * HTTP status an upload must get before its body is checked for "success".
     */
    public static final int OK_CODE = 200;

    private RemoteFileManager()
    {
    }

    /**
     * The first call creates the instance, and later calls return that same object.
     */
    public static RemoteFileManager getInstance()
    {
        if (_remoteFileManager == null)
            _remoteFileManager = new RemoteFileManager();

        return _remoteFileManager;
    }

    /**
     * When the device is offline this shows a toast and returns before any task exists, so the
     * listener is not called.
     */
    public void uploadFile(Activity activity, File file, String url, String message, RemoteFileListener remoteFileListener)
    {
        if (!ApplicationHelper.isDeviceOnline(activity))
        {
            Toast.makeText(activity, "No internet connection", Toast.LENGTH_LONG).show();
            return;
        }

        FileUploadTask fileUploadTask = new FileUploadTask(activity, file, url, message, remoteFileListener);
        fileUploadTask.execute();
    }

    /**
     * Unlike uploadFile there is no connectivity check, so a failed read still delivers whatever
     * text was gathered, possibly "".
     */
    public void remoteFileRead(Activity activity, String url, RemoteFileListener fileReadListener)
    {
        RemoteFileReadTask remoteFileReadTask = new RemoteFileReadTask(activity, url, fileReadListener);
        remoteFileReadTask.execute();
    }

    public void resetSteps()
    {
        _currentStep = 0;
    }

    private class FileUploadTask extends AsyncTask<Void, Void, Void>
    {
        private ProgressDialog _progressDialog;
        private String _message;
        private File _file;
        private String _url;
        private Activity _activity;
        private RemoteFileListener _listener;

        private int _serverResponseCode;
        private String _serverResponseMessage = "", _serverResponse = "";

        /**
         * The dialog is built here so it exists when onPreExecute shows it; any dismissal, by the
         * user or by onPostExecute, calls cancel(true) on this task.
         */
        FileUploadTask(Activity activity, File file, String url, String message, RemoteFileListener remoteFileListener)
        {
            _message = message;
            _listener = remoteFileListener;
            _activity = activity;
            _file = file;
            _url = url;

            _progressDialog = new ProgressDialog(_activity);
            _progressDialog.setIndeterminate(true);
            _progressDialog.setMessage(activity.getResources().getString(R.string.wait));
            _progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    FileUploadTask.this.cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute()
        {
            _progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                FileInputStream fileInputStream = new FileInputStream(_file);

                HttpURLConnection connection = (HttpURLConnection) new URL(_url).openConnection();

                connection.setDoInput(true); // Allow Inputs
                connection.setDoOutput(true); // Allow Outputs
                connection.setUseCaches(false); // Don't use a Cached Copy
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("ENCTYPE", "multipart/form-data");
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + _boundary);
                // The file name is also sent as a request header, besides appearing in the part
                // header below.
                connection.setRequestProperty("uploaded_file", _file.getName());

                DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                // With boundary "*****" the opening line is "--*****\r\n", followed by the part
                // header and a blank line before the file bytes.
                dos.writeBytes(_twoHyphens + _boundary + _lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";filename=\"" + _file.getName() + "\"" + _lineEnd);
                dos.writeBytes(_lineEnd);

                // create a buffer of maximum size
                _bytesAvailable = fileInputStream.available();
                // The chunk size is the smaller of available() and 1 MiB. For example, a
                // 2,500,000-byte file gives chunks of 1,048,576, 1,048,576 and 402,848 bytes;
                // after that available() is 0, read asks for 0 bytes and returns 0, and the loop
                // ends.
                _bufferSize = Math.min(_bytesAvailable, _max_bufferSize);
                _buffer = new byte[_bufferSize];

                // read File and write it into form...
                _bytesRead = fileInputStream.read(_buffer, 0, _bufferSize);

                while (_bytesRead > 0)
                {
                    // Cancelling only leaves the copy loop; the closing boundary is still written
                    // and the request still completes.
                    if (isCancelled())
                        break;

                    dos.write(_buffer, 0, _bufferSize);

                    _bytesAvailable = fileInputStream.available();
                    _bufferSize = Math.min(_bytesAvailable, _max_bufferSize);
                    _bytesRead = fileInputStream.read(_buffer, 0, _bufferSize);
                }

                // send multipart form data necesssary after file data...
                dos.writeBytes(_lineEnd);
                // Closing delimiter, here "--*****--\r\n".
                dos.writeBytes(_twoHyphens + _boundary + _twoHyphens + _lineEnd);

                // Responses from the server (code and message)
                _serverResponseCode = connection.getResponseCode();
                _serverResponseMessage = connection.getResponseMessage();
                _serverResponse = getServerResponse(connection);

                //close the streams //
                fileInputStream.close();
                dos.flush();
                dos.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                _serverResponseMessage += " " + e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            // When the code is 200 and the task is not cancelled, a reply containing "success"
            // gets the caller's message, and any other reply gets the upload error text; every
            // other outcome gets a toast.
            _progressDialog.dismiss();

            if ((_serverResponseCode == OK_CODE) && !isCancelled())
            {
                if (_serverResponse.contains("success"))
                    SmartDialog.build(_activity, null, _activity.getResources().getString(R.string.aslib_close), "Success", _message).show();
                else
                    SmartDialog.build(_activity, null, _activity.getResources().getString(R.string.aslib_close), "Error", _activity.getResources().getString(R.string.upload_error)).show();

            }
            else
                Toast.makeText(_activity, "Error: " + _serverResponseMessage, Toast.LENGTH_LONG).show();

            // The local file is deleted whatever the outcome, including failed or cancelled
            // uploads.
            _file.delete();

            // The listener receives the raw body, which is "" when nothing was read.
            if (_listener != null)
                _listener.FileUploaded(_serverResponse);

            super.onPostExecute(aVoid);
        }

        /**
         * Each byte becomes one char, so a multi-byte character arrives as several chars; on an
         * exception the text read so far is returned.
         */
        private String getServerResponse(HttpURLConnection connection)
        {
            InputStream inputStream = null;
            StringBuffer sb = new StringBuffer();

            try
            {
                inputStream = connection.getInputStream();
                int ch;
                while((ch = inputStream.read()) != -1)
                    sb.append((char) ch);

                if (inputStream != null)
                    inputStream.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return sb.toString();
        }
    }

    private class RemoteFileReadTask extends AsyncTask<Void, Void, Void>
    {
        private ProgressDialog _progressDialog;
        private Activity _activity;
        private RemoteFileListener _listener;
        private String _url;
        private String _result = "";

        RemoteFileReadTask(Activity activity, String url, RemoteFileListener fileReadListener)
        {
            _activity = activity;
            _url = url;
            _listener = fileReadListener;

            _progressDialog = new ProgressDialog(_activity);
            _progressDialog.setIndeterminate(true);
            _progressDialog.setMessage(activity.getResources().getString(R.string.wait));
            _progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    RemoteFileReadTask.this.cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute()
        {
            _progressDialog.show();
            super.onPreExecute();
        }

        /**
         * Only spaces are escaped before the URL is parsed. Lines are concatenated without
         * separators, so a body "a\nb" yields "ab". Exceptions are only logged, and any partial
         * text is kept.
         */
        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // replace spaces in urls

                _url = _url.replace(" ", "%20");

                URL url = new URL(_url);

                BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
                String line;
                // Checking isCancelled each line stops the read soon after the dialog is
                // dismissed.
                while ((line = in.readLine()) != null && !isCancelled())
                    _result += line;

                in.close();
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            _progressDialog.dismiss();

            Log.d("RESULT", _result);

            // The current step is passed and then incremented, so the first read after resetSteps
            // reports 0. A cancelled read or a missing listener leaves the counter unchanged.
            if (_listener != null && !isCancelled())
                _listener.DataLoaded(_result, _currentStep++);

            super.onPostExecute(aVoid);
        }
    }
}
