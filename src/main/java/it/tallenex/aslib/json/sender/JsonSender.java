/*
 * Base for one HTTP request run off the UI thread. A subclass supplies the URL, the JSON body
 * built from a data map and the parsing of the reply; a caller sets an Activity, data and
 * listeners before exec. exec starts an AsyncTask that shows a progress dialog and calls
 * makeRequest in the background. Back on the UI thread, it shows a toast and calls the error
 * listener on failure, or calls the string and object listeners on success.
 */
package it.tallenex.aslib.json.sender;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import it.tallenex.aslib.json.listener.JsonNetworkErrorListener;
import it.tallenex.aslib.json.listener.JsonObjectListener;
import it.tallenex.aslib.json.listener.JsonSenderListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonSender 
{
	/**
	 * When true, the request body, the URL and the response are written to the debug log.
	 */
	public static boolean LOG_ALL = false;

	
	public static int BADREQUEST = 400;
	public static int NOTFOUND = 404;

	/**
	 * _urlStr has no setter here, so a subclass must assign it, for example in init. Left null,
	 * new URL throws and the task takes the error path.
	 */
	protected String _urlStr = null;
	protected Activity _activity = null;
	
	/**
	 * When false, no body is built or written and the connection keeps HttpURLConnection's default
	 * GET method.
	 */
	protected boolean _dataRequest = true; // Json data
	
	protected JsonSenderListener _jsonSenderListener;
	protected JsonObjectListener _jsonObjectListener;
	protected JsonNetworkErrorListener _jsonNetworkErrrorListener;

	private HashMap<String, Object> _data;
	

	
	
	/**
	 * init runs inside this constructor, before the subclass field initializers. A value that init
	 * assigns to a field with its own initializer is therefore overwritten afterwards.
	 */
	public JsonSender()
	{
		init();
	}

	public abstract void init();
	
	
	


	public void setJsonSenderListener(JsonSenderListener jsonSenderListener) 
	{
		_jsonSenderListener = jsonSenderListener;
	}
	
	public void setJsonObjectListener(JsonObjectListener jsonObjectListener)
	{
		_jsonObjectListener = jsonObjectListener;
	}
	
	public void setJsonNetworkErrrorListener(JsonNetworkErrorListener jsonNetworkErrrorListener)
	{
		_jsonNetworkErrrorListener = jsonNetworkErrrorListener;
	}
	
	public void setActivity(Activity activity)
	{
		_activity = activity;
	}
	
	public void setData(HashMap<String, Object> data)
	{
		_data = data;
	}

	public void setDataRequest(boolean dataRequest)
	{
		_dataRequest = dataRequest;
	}
	

	/**
	 * Without an Activity nothing is sent; the exception is created only so its stack trace gets
	 * printed.
	 */
	public void exec()
	{
		if(_activity != null)
			new JsonSenderTask(_data).execute();
		else
		{
			try 
			{
				throw new Exception("Activity is mandatory");
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	

	public abstract JSONObject makeJsonRequest(HashMap<String, Object> data) throws JSONException;
	
	
	
	
	private String makeRequest(HashMap<String, Object> data) throws Exception 
	{
		HttpURLConnection conn = (HttpURLConnection)new URL(_urlStr).openConnection();
		conn.setUseCaches(false); 
		
		if(_dataRequest)
		{
			JSONObject jsonObject = null;

			conn.setRequestMethod("POST");
			conn.setDoOutput(true); 
			conn.setDoInput(true);
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-type", "application/json");

			// Receives the map given to exec, which is null if setData was never called.
			jsonObject = makeJsonRequest(data);

			DataOutputStream dataOutputStream = new DataOutputStream(conn.getOutputStream()); 
			dataOutputStream.write(jsonObject.toString().getBytes("UTF-8"));
			dataOutputStream.flush();
			dataOutputStream.close();

			if(LOG_ALL)
				Log.d("Server Request", jsonObject.toString());
		}

		if(LOG_ALL)
			Log.d("Server Request", _urlStr);

		String response = getServerResponse(conn); 
		
		if(LOG_ALL)
			Log.d("Server Response", response);
		
		return response; 
	}
	
	/**
	 * A 400 or 404 returns fixed text as the body, so listeners get it through the success path.
	 * Other failures are thrown on to the error path.
	 */
	private String getServerResponse(HttpURLConnection conn) throws Exception
	{
		try 
		{
			int statusCode = conn.getResponseCode();
			if (statusCode == BADREQUEST) 
				return "Bad request";
			else if (statusCode == NOTFOUND) 
				return "Not Found";
			else 
			{
				InputStream inputStream = conn.getInputStream(); 
				// No charset is given, so the body is decoded with the platform default charset.
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

				int c;
				StringBuilder response = new StringBuilder();
				while ((c = bufferedReader.read()) != -1) 
					response.append((char) c);

				if(inputStream != null) 
					inputStream.close(); 

				bufferedReader.close();
				return response.toString(); 
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			throw e;
		}
	}
	
	public abstract Object parseJsonObject(String result);

	public String parseJsonResponse(String result)
	{
		return result;
	}
	
	





	private class JsonSenderTask extends AsyncTask<Void, Void, Void> 
	{
		private String _res = "";
		private HashMap<String, Object> _data = null;
		private Exception _e;
		private ProgressDialog _progressDialog;

		public JsonSenderTask(HashMap<String, Object> data) 
		{
			_data = data;
			// The progress dialog is bound to _activity, so that Activity must still be alive
			// while the task runs.
			_progressDialog = new ProgressDialog(_activity);
			_progressDialog.setIndeterminate(true);
			_progressDialog.setMessage("Working...");
			_progressDialog.setCancelable(false);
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
				// Runs on a background thread; its results reach onPostExecute only through _res
				// and _e.
				_res = JsonSender.this.makeRequest(_data);
			} 
			catch (Exception e) 
			{
				// Without a message the exception's own text is shown.
				_res = e.getMessage() != null ? e.getMessage() : e.toString();
				_e = e;
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			_progressDialog.dismiss();

			// parseJsonResponse runs even after an error, but its result is used only on success;
			// the toast shows the raw _res.
			String res = JsonSender.this.parseJsonResponse(_res);

			// Any caught exception takes the error path.
			if(_e != null)
			{
				Toast.makeText(_activity, _res, Toast.LENGTH_LONG).show();

				if(_jsonNetworkErrrorListener != null)
					_jsonNetworkErrrorListener.onErrorOccured(_e);
			}
			else if(!isCancelled())
			{
				// The sender listener gets the text before parseJsonObject runs, and a null parse
				// result skips the object listener.
				if(_jsonSenderListener != null)
					_jsonSenderListener.jsonSenderDone(res);
				
				if(_jsonObjectListener != null)
				{
					Object object = JsonSender.this.parseJsonObject(res);
					if(object != null)
						_jsonObjectListener.jsonObjectDone(object);
				}
			}

			super.onPostExecute(result);
		}

	}
}
