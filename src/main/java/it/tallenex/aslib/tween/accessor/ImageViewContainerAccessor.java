/*
 * Extends the view tween accessor with a SKEW type that tweens the image's skew values as offsets
 * from its x position and width; all other types fall through to the parent.
 */
package it.tallenex.aslib.tween.accessor;

import it.tallenex.aslib.tween.container.ImageViewContainer;
import it.tallenex.aslib.tween.container.ViewContainer;

public class ImageViewContainerAccessor extends ViewContainerAccessor {
	public static final int SKEW=6;

	@Override
	public int getValues(ViewContainer target, int tweenType, float[] returnValues) {

		int result=super.getValues(target, tweenType, returnValues);

		ImageViewContainer w=(ImageViewContainer)target;

		switch(tweenType){
		case SKEW:

			returnValues[0]=w.getSkewX()-w.getX();
			// Each skew is stored as an offset: Y is measured from x plus the image width, the
			// same base that setValues adds back.
			returnValues[1]=w.getSkewY()-w.getX()-w.getImageWidth();
			return 2;
		default:
			return result;
		}
	}

	@Override
	public void setValues(ViewContainer target, int tweenType, float[] newValues) {

		super.setValues(target, tweenType, newValues);

		ImageViewContainer w=(ImageViewContainer)target;		

		switch(tweenType){

		case SKEW:
			float currentSkewX=w.getX();
			float currentSkewY=w.getX()+w.getImageWidth();

			w.setSkewX(currentSkewX+newValues[0]);
			w.setSkewY(currentSkewY+newValues[1]);
			break;
		default:
			return;
		}

	}

}
