/*
 * Shows a dialog with two seek bars, in percent, for the minimum and maximum brightness. The
 * edited values live in static working fields, as fractions from 0 to 1, seeded from
 * BrightnessManager on each call. The bars keep the minimum no greater than the maximum by moving
 * each other. Only Apply passes the pair to the listener; Close drops the edits.
 */
package it.tallenex.brightnessmanagerbase.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import it.tallenex.brightnessmanagerbase.R;
import it.tallenex.brightnessmanagerbase.listeners.BrightnessListener;
import it.tallenex.brightnessmanagerbase.managers.BrightnessManager;

public class BrightnessPreference {
	
	/**
	 * Holds the dialog shown last.
	 */
	private static AlertDialog _alert;
	/**
	 * Working minimum as a fraction (0.4 for 40%), changed by both bars and read when Apply is
	 * pressed.
	 */
	private static float _dummyMinBrightness;
	private static float _dummyMaxBrightness;
			
	
	public static void showBrightnessPreference(final BrightnessListener listener, final Activity activity){			
		// Reseeding on each call means edits from a dialog closed with Close never carry over into
		// the next one.
		_dummyMinBrightness = BrightnessManager.getMinBrightness();
		_dummyMaxBrightness = BrightnessManager.getMaxBrightness();
		View v = LayoutInflater.from(activity).inflate(R.layout.brightness, null);
		
		final TextView tvMinBrightness = (TextView)v.findViewById(R.id.tvMinBrightness);
		final TextView tvMaxBrightness = (TextView)v.findViewById(R.id.tvMaxBrightness);
		final SeekBar sbMaxBrightness = (SeekBar)v.findViewById(R.id.sbMaxBrightness);
		final SeekBar sbMinBrightness = (SeekBar)v.findViewById(R.id.sbMinBrightness);			
		tvMaxBrightness.setText(BrightnessManager.getBrightnessPerc(BrightnessManager.getMaxBrightness()) + "%");		
		tvMinBrightness.setText(BrightnessManager.getBrightnessPerc(BrightnessManager.getMinBrightness()) + "%");
		
		// A 0–100 range matches the percentage labels; getConvertedValue maps progress back to a
		// fraction.
		sbMaxBrightness.setMax(100);
		sbMinBrightness.setMax(100);
		
		sbMaxBrightness.setProgress(BrightnessManager.getBrightnessPerc(BrightnessManager.getMaxBrightness()));		
        sbMinBrightness.setProgress(BrightnessManager.getBrightnessPerc(BrightnessManager.getMinBrightness()));
		
		sbMaxBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {				
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {				
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				 	// A progress of 0 is ignored, so the label and the stored value keep their
				 	// last non-zero setting.
				 	if (progress==0) return;
				 	// Comparison happens in percent. For example, with the minimum at 40% and the
				 	// maximum dragged to 30, the minimum bar is set to 30 and the minimum becomes
				 	// 0.30. setProgress also fires the minimum bar's own listener, which updates
				 	// its label.
				 	if (progress<BrightnessManager.getBrightnessPerc(_dummyMinBrightness)){
				 		sbMinBrightness.setProgress(progress);
				 		_dummyMinBrightness=getConvertedValue(progress);
				 	}
				 	_dummyMaxBrightness=getConvertedValue(progress);
		            tvMaxBrightness.setText(String.valueOf(progress) + "%");		            				            		            
			}
		});
		
		sbMinBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {				
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {				
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				 	
				 	if (progress==0) return;
				 	// Mirror of the maximum bar's rule: raising the minimum above the maximum
				 	// pulls the maximum bar up to the same percent.
				 	if (progress>BrightnessManager.getBrightnessPerc(_dummyMaxBrightness)){
				 		sbMaxBrightness.setProgress(progress);
				 		_dummyMaxBrightness=getConvertedValue(progress);
				 	}
				 	_dummyMinBrightness=getConvertedValue(progress);
		            tvMinBrightness.setText(String.valueOf(progress) + "%");		            				            		            
			}
		});
		
		AlertDialog.Builder builder =new AlertDialog.Builder(activity);
		builder.setView(v).setTitle("Brightness")
			.setNegativeButton("Close", new DialogInterface.OnClickListener()
		    {
		        public void onClick(DialogInterface dialog, int which)
		        {
		            dialog.cancel();
		        }
		    });						
		    
		    // With no listener, Apply just closes the dialog and nothing is saved.
		    builder.setPositiveButton("Apply", new DialogInterface.OnClickListener()
		    {
		        public void onClick(DialogInterface dialog, int which)
		        {
		        	if (listener!=null){
		        		listener.applyBrightness(_dummyMinBrightness, _dummyMaxBrightness);
		        	}
		        	dialog.cancel();		        	
		        }
		    });
		    _alert = builder.create();
		    _alert.show();
	}



	/**
	 * Progress 75 becomes 0.75. The float cast keeps the division from truncating to 0.
	 */
	public static float getConvertedValue(int progress){
		return (float)progress / 100;
	}
	
}
