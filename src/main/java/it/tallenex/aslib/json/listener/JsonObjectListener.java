/*
 * Callback that receives the object parsed from a successful reply.
 */
package it.tallenex.aslib.json.listener;

public interface JsonObjectListener 
{
	void jsonObjectDone(Object object);
}
