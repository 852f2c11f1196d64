/*
 * Drives tween animations from a background loop that, about every 16 ms, measures the elapsed
 * time and posts an update of a TweenManager plus a listener callback to the activity's UI thread.
 * Views to animate are kept in a registration list so stopAll can kill their tweens, and dispose
 * ends the loop and drops the shared instance.
 */
package it.tallenex.aslib.tween;

import android.app.Activity;

import aurelienribon.tweenengine.TweenManager;

import it.tallenex.aslib.tween.container.ViewContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton di controllo delle animazioni e della lista delle animazioni
 *
 */

public class UITweenAnimationManager {

	private static UITweenAnimationManager _uiTweenAnimationManager;

	private List<ViewContainer> _animateList;

	private boolean _isAnimationRunning=true;

	private Thread _thread=null;
	private Runnable _runnable;

	private AnimationManagerListener _listener;
	
	private TweenManager _tweenManager;
	
	private UITweenAnimationManager(){

	}


	public static UITweenAnimationManager getInstance(){
		if(_uiTweenAnimationManager==null)
			_uiTweenAnimationManager=new UITweenAnimationManager();

		return _uiTweenAnimationManager;
	}

	public List<ViewContainer> getAnimateList(){
		if(_animateList==null){
			_animateList=new ArrayList<ViewContainer>();
		}
		return _animateList;
	}
	
	/**
	 * Registra la nuova view per farla aggiornare tramite il tweenmanager
	 * @param view
	 */

	public void register(ViewContainer view){

		getAnimateList().add(view);
		
	}

	public void setListener(AnimationManagerListener lis){
		_listener=lis;
	}

	public TweenManager getTweenManager(){
		if(_tweenManager==null){
			_tweenManager=new TweenManager();
		}
		
		return _tweenManager;
	}
	
	/**
	 * Startup Animation
	 */

	public void startAnimationThread(final Activity activity,final TweenManager tweenManager){
		// A second call while a thread exists is ignored, even if it passes a different activity
		// or manager.
		if(_thread==null){

			_runnable=new Runnable(){

				private long lastMillis=-1l;

				@Override
				public void run() {

					while(_isAnimationRunning){
						// The first pass only records the start time, so no update gets a delta
						// measured from -1.
						if(lastMillis > 0){


							long currentMillis = System.currentTimeMillis();
							// Elapsed seconds since the previous pass; for example, 16 ms of sleep
							// plus a little work gives about 0.016 or slightly more.
							final float delta=(currentMillis-lastMillis)/1000f;

							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									tweenManager.update(delta);

									if(_listener!=null){
										_listener.update();
									}

								}
							});

							lastMillis=currentMillis;

						}else{
							lastMillis=System.currentTimeMillis();
						}

						try {
							
							// Sleeping 16 ms keeps the loop near 60 passes per second; an
							// interrupt is swallowed and the loop keeps going.
							Thread.sleep(16);
							
						} catch (InterruptedException e) {
							
						}
					}
				}
			};

			_thread=new Thread(_runnable);
			_thread.start();
		}
	}

	/**
	 * Stop all animation
	 */

	public void stopAll(){
		for(ViewContainer w:getAnimateList()){
			_tweenManager.killTarget(w);
		}
	}
	
	/**
	 * Spegne il singleton
	 */

	public void dispose(){
		// Ends the running loop and clears references. The next getInstance builds a new manager
		// with an empty list.
		_isAnimationRunning=false;
		_uiTweenAnimationManager=null;
		_thread=null;
		_runnable=null;
	}
}
