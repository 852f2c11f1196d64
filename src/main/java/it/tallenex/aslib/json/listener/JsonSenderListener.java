/*
 * Callback that receives the response text of a finished request.
 */
package it.tallenex.aslib.json.listener;

public interface JsonSenderListener 
{
	void jsonSenderDone(String result);
}
