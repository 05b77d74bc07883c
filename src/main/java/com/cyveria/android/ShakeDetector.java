/*
 * Watches the accelerometer for a rapid shake. Five strong samples are needed, with each gap
 * between them under 500 ms and samples taken at most every 100 ms. In debug mode a shake calls
 * CyveriaCore.registerDebug, at most once per second; otherwise the first shake stops the
 * listener. All state is static and shared through one instance.
 */
package com.cyveria.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

final class ShakeDetector implements SensorEventListener {
	private static SensorManager sensorManager = null;
	private static int shakeCount = 0;
	private static long lastMotionTime = 0;
	private static long lastSampleTime = 0;
	private static long lastShakeTime = 0;
	private static float lastX = -1.0f, lastY = -1.0f, lastZ = -1.0f;
	private static Context context;
	protected static ShakeDetector instance = new ShakeDetector();
	private static boolean listening = false;

	public static boolean isListening() {
		return listening;
	}

	/**
	 * listening becomes true only when registration succeeds; a missing sensor service or a failed
	 * registration leaves it false.
	 */
	protected static void register(Context context) {
		try {
			ShakeDetector.context = context;
			sensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);

			if (sensorManager == null)
				return;

			if (!sensorManager.registerListener(instance, sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME)) {
				if (sensorManager != null) {
					sensorManager.unregisterListener(instance);
					return;
				}
			}
			listening = true;
		} catch (Exception e) {
		}
	}

	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public final void onSensorChanged(SensorEvent event) {
		try {
			long currentTime = System.currentTimeMillis();
			float force = 0;
			float currentX = 0;
			float currentY = 0;
			float currentZ = 0;
			float totalMovement;
			float deltaTime;

			if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
				return;

			// shake need to finish within 500 ms.
			if ((currentTime - lastMotionTime) > 500) {
				shakeCount = 0;
			}

			// only allow one update every 100ms.
			if ((currentTime - lastSampleTime) > 100) {
				deltaTime = currentTime - lastSampleTime;
				currentX = event.values[0];
				currentY = event.values[1];
				currentZ = event.values[2];

				totalMovement = currentX + currentY + currentZ;
				force = Math.abs(totalMovement - lastX - lastY - lastZ);

				// Scaled change per millisecond. For example, a force of 10 over 120 ms gives
				// 10/120*10000, about 833, which is above 800 and counts. The first sample
				// measures from time 0, so its ratio is near zero.
				if (((force / deltaTime) * 10000) > 800) {
					shakeCount++;

					// Five counted samples trigger a shake, then the count resets. The 1000 ms
					// check blocks repeat triggers.
					if (shakeCount >= 5) {
						if ((currentTime - lastShakeTime) > 1000) {
							lastShakeTime = currentTime;
							shakeCount = 0;

							if (SdkUtils.debugMode) {
								CyveriaCore.registerDebug();
							} else {
								try {
									if (sensorManager != null) {
										sensorManager.unregisterListener(instance);
										sensorManager = null;
										listening=false;
									}
								} catch (Exception e) {
								}
							}
						}
					}

					lastMotionTime = currentTime;
				}

				lastSampleTime = currentTime;
				lastX = event.values[0];
				lastY = event.values[1];
				lastZ = event.values[2];
			}
		} catch (Exception e) {
		}
	}
}
