/*
 * Callback interface told when remote data has loaded, with an answer number, or when a named file
 * has been uploaded.
 */
package it.tallenex.aslib.listeners;

public interface RemoteFileListener {
    public void DataLoaded(String data, int answerNumber);
    public void FileUploaded(String fileName);
}
