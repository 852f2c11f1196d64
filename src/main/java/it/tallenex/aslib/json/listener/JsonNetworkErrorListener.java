/*
 * Callback that receives the exception from a failed JSON request.
 */
package it.tallenex.aslib.json.listener;

public interface JsonNetworkErrorListener 
{
	public void onErrorOccured(Exception e);
}
