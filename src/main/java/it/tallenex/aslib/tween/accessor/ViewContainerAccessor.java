package it.tallenex.aslib.tween.accessor;

import aurelienribon.tweenengine.TweenAccessor;

import it.tallenex.aslib.tween.container.ViewContainer;

/**
 * Tween generico che adatta un viewcontainer ad essere funzionante con una TWEEN
 * 
 * Accessor for ViewContainer Tween.
 * 
 */
public class ViewContainerAccessor implements TweenAccessor<ViewContainer> {

	/** Gets or sets the ViewContainer position in x-y axis. */
	public static final int POSITION_XY = 3;
	
	/** Gets or sets the ViewContainer position in x axis. */
	public static final int POSITION_X = 1;
	
	/** Gets or sets the ViewContainer position in y axis. */
	public static final int POSITION_Y = 2;

	/** Gets or sets the ViewContainer rotation. */
	public static final int ROTATION = 4;

	/** Gets or sets the ViewContainer opacity. */
	public static final int ALPHA = 5;

	

	/**
	 * Questa funzione ritorna il valore del container direttamente in []returnValues
	 */
	@Override
	public int getValues(ViewContainer target, int tweenType, float[] returnValues) {
		// Returns how many slots of returnValues were filled. Unknown types return -1. Subclass
		// ids, such as SKEW=6, must not reuse 1 to 5.
		switch (tweenType) {

		case POSITION_X: 
		{
			returnValues[0] = target.getX();
			return 1;
		}
		case POSITION_Y: 
		{
			returnValues[0] = target.getY();
			return 1;
		}
		
		// Fills two slots, so returnValues needs length 2 or more.
		case POSITION_XY: {
			returnValues[0] = target.getX();
			returnValues[1] = target.getY();
			return 2;
		}

		case ROTATION:
		{
			returnValues[0] = target.getRotation(); 
			return 1;
			
		}
		case ALPHA: 
		{
			returnValues[0] = target.getAlpha(); 
			return 1;
		}
		
		
		default: return -1;
		}
	}

	@Override
	public void setValues(ViewContainer target, int tweenType, float[] newValues) {
		// Unknown tween types are ignored without error.
		switch (tweenType) {

		case POSITION_X: 
		{
			target.setX(newValues[0]);
			break;
		}
		case POSITION_Y: 
		{
			target.setY(newValues[0]);
			break;
		}
		
		case POSITION_XY: {
			target.setX(newValues[0]);
			target.setY(newValues[1]);
			break;
		}

		case ROTATION: 
		{
			target.setRotation(newValues[0]);
			break;
		
		}
		case ALPHA: 
		{
			target.setAlpha(newValues[0]);
			break;
		}
		
		
		default: break;
		}
	}
}
