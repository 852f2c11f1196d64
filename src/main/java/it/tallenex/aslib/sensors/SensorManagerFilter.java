package it.tallenex.aslib.sensors;

public class SensorManagerFilter {
	private static SensorManagerFilter _sensorManagerFilter;
	
	private SensorManagerFilter(){		
	}

	
	public static SensorManagerFilter getInstance(){
		if(_sensorManagerFilter==null){
			_sensorManagerFilter=new SensorManagerFilter();
		}
		return _sensorManagerFilter;
	}
   
    // Low-pass filter parameter
    final float ALPHA = 0.25f;

    // Filtered values
    private float _acc_x = 0.0f;
    private float _acc_y = 0.0f;
    private float _acc_z = 0.0f;

    
    /**
     * Keeps a running low-pass average in _acc_x/_acc_y/_acc_z across calls and returns the
     * high-pass part, raw minus average. An alpha near 1 gives heavier smoothing.
     */
    public float[] getFilteredAccelerometer(float acc_x, float acc_y, float acc_z,float alpha){
    	
		// Smooth the accel-readings...
        // Here alpha is a low-pass filter constant; alpha = t/(t+dT), where dT is the event delivery rate and t is the low-pass time constant
        _acc_x = alpha * _acc_x + (1.0f-alpha) * acc_x;
       				
		_acc_y = alpha * _acc_y + (1.0f-alpha) * acc_y;
		
		_acc_z = alpha * _acc_z + (1.0f-alpha) * acc_z;

        // High-pass filter
		float[] high_pass = new float[3];
		high_pass[0] = acc_x-_acc_x;
		high_pass[1] = acc_y-_acc_y;
		high_pass[2] = acc_z-_acc_z;
        
		// The output starts at zero, so this scales by ALPHA: a high-pass value of 2.0 comes back
		// as 0.5.
		return lowPass(high_pass, new float[]{0,0,0}, ALPHA);	
    }
    
    
    
    protected float[] lowPass( float[] input, float[] output,float alpha ) {
        // With a null output the input array comes back unchanged; otherwise output needs at least
        // input.length slots.
        if ( output == null ) return input;
        for ( int i=0; i<input.length; i++ ) {
            output[i] = output[i] + alpha * (input[i] - output[i]);
        }
        return output;
    }
}
