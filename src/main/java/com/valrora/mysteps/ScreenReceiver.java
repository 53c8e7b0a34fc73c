/*
 * Re-registers the service's step detector listener when the screen turns off or on, but only
 * while the service reports counting as active. On screen off, a sensor whose FIFO holds at least
 * minFifoEvents is registered with a report latency so events arrive in batches. On screen on,
 * pending events are flushed, the listener is registered without latency, and an event carrying
 * the charging and counting flags is dispatched. Each re-registration sets skipEvents to 2 on the
 * service.
 */
package com.valrora.mysteps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;

/**
 * On screen off, batches step events when the sensor FIFO is large enough; on screen on, registers the listener unbatched again.
 */
class ScreenReceiver extends BroadcastReceiver {
    final StepsService service;
    ScreenReceiver(StepsService service) {
        this.service = service;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        Sensor countSensor = service.sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (service.isCountingActive()) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (countSensor.getFifoMaxEventCount() >= StepsService.minFifoEvents) {
                    Log.d("StepsService", "SCREEN OFF, countSensor=OBJECT");
                    service.sensorManager.unregisterListener(service);
                    // The fourth argument is the maximum report latency in microseconds, so
                    // 60000000 lets the sensor hold events for up to 60 seconds before delivering
                    // them.
                    service.sensorManager.registerListener(service, countSensor, SensorManager.SENSOR_DELAY_UI, 60000000);
                    service.skipEvents = 2;
                }
            }
            else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.d("StepsService", "SCREEN ON, countSensor=" + (countSensor == null ? "NULL" : "OBJECT"));
                if (countSensor != null) {
                    service.sensorManager.flush(service);
                    service.sensorManager.unregisterListener(service);
                    service.sensorManager.registerListener(service, countSensor, SensorManager.SENSOR_DELAY_UI);
                    service.skipEvents = 2;
                    EventManager.dispatchEvent(0, new boolean[] { service.charging, service.counting });
                }
            }
        }
    }
}
