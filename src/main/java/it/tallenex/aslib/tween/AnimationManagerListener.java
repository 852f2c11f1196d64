/*
 * Callback run on the UI thread after each tween manager update.
 */
package it.tallenex.aslib.tween;

public interface AnimationManagerListener {
	public void update();
}
