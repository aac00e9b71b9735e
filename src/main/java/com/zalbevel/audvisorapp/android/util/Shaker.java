package com.zalbevel.audvisorapp.android.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Detects shaking through the accelerometer. A reading counts as a shake when its acceleration
 * beyond gravity exceeds the threshold (m/s2). Shaking starts after the given count of such
 * readings and stops once the gap (ms) passes without another.
 */
public class Shaker implements SensorEventListener {

	private SensorManager mSensorManager;
	private double mThreshold;
	private long mGap;
	private int mCount;
	private Callback mCallback;
	private int mShakes = 0;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mStopped = new Runnable() {
		@Override
		public void run() {
			if (mShakes >= mCount) {
				mCallback.shakingStopped();
			}
			mShakes = 0;
		}
	};

	public interface Callback {
		void shakingStarted();

		void shakingStopped();
	}

	public Shaker(Context context, double threshold, long gap, int count, Callback callback) {
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mThreshold = threshold;
		mGap = gap;
		mCount = count;
		mCallback = callback;
	}

	/**
	 * Starts listening to the accelerometer.
	 */
	public void start() {
		mSensorManager.registerListener(this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	}

	/**
	 * Stops listening and forgets a shake in progress.
	 */
	public void close() {
		mSensorManager.unregisterListener(this);
		mHandler.removeCallbacks(mStopped);
		mShakes = 0;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		double force = Math.sqrt(event.values[0] * event.values[0] + event.values[1] * event.values[1]
				+ event.values[2] * event.values[2]) - SensorManager.GRAVITY_EARTH;
		if (force > mThreshold) {
			if (++mShakes == mCount) {
				mCallback.shakingStarted();
			}
			mHandler.removeCallbacks(mStopped);
			mHandler.postDelayed(mStopped, mGap);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
