/*
 * Callback interface with one notification for a finished backup and one for a finished restore.
 */
package it.tallenex.aslib.listeners;

public interface BackupListener {
    public void BackupFinished();
    public void RestoreFinished();
}
