/*
 * Callback contract for applying brightness, with explicit min and max bounds or without.
 */
package it.tallenex.brightnessmanagerbase.listeners;

public interface BrightnessListener {
	public void applyBrightness(float min,float max);
	public void applyBrightness();
}
