/*
 * Sends a POST to a URL with Accept and Content-type both set to the given type, optionally
 * writing a UTF-8 body, and returns the status code, status message and body. The two-argument
 * form sends no body. Callers must cast the array items by position: Integer, String, String.
 */
package it.tallenex.aslib.helpers;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemoteRequestHelper 
{
	public static String TYPE_JSON = "application/json";
	public static String TYPE_TEXT = "application/text";


	
	public static Object[] doRequest(String url, String accept) throws Exception
	{
		return doRequest(url, accept, null);
	}
	
	public static Object[] doRequest(String url, String accept, String message) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

		if(message != null)
			conn.setDoInput(true);
		conn.setDoOutput(true); 
		conn.setUseCaches(false); 
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Accept", accept);
		conn.setRequestProperty("Content-type", accept);		

		DataOutputStream dataOutputStream = new DataOutputStream(conn.getOutputStream()); 

		if(message != null)
			dataOutputStream.write(message.getBytes("UTF-8"));

		// getResponseCode sends the request, so any body has to be written before this line.
		int code = conn.getResponseCode();
		String serverMessage = conn.getResponseMessage();		
		String serverResponse = getServerResponse(conn); 

		dataOutputStream.flush();
		dataOutputStream.close();
		
		// Index 0 holds the boxed status code, 1 the status text and 2 the body text.
		return new Object[]{ code, serverMessage, serverResponse};
	}
	
	/**
	 * The body is read as UTF-8. On an exception this returns whatever was read so far, possibly
	 * "".
	 */
	private static String getServerResponse(HttpURLConnection conn) 
	{
		StringBuffer response = new StringBuffer();
		try 
		{
			InputStream inputStream = conn.getInputStream(); 
			InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
			int c = 0;
			// Reads one char at a time until the reader returns -1 at end of stream.
			while((c = reader.read()) != -1)
			{ 
				response.append((char) c);
			}
			if(inputStream != null) 
				inputStream.close(); 
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return response.toString(); 
	}
}
