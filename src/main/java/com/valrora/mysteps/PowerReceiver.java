package com.valrora.mysteps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.util.Log;

/**
 * Registers or drops the step sensor listener when the charging status changes.
 */
class PowerReceiver extends BroadcastReceiver {
    final StepsService service;
    PowerReceiver(StepsService service) {
        this.service = service;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        service.charging = ((status == BatteryManager.BATTERY_STATUS_CHARGING) || (status == BatteryManager.BATTERY_STATUS_FULL));

        Log.d("StepsService", "Power event received: charging=" + service.charging);

        EventManager.dispatchEvent(2, service.charging);

        updateListener();
    }

    /**
     * Registers the listener while the service counts, else drops it; StepsService calls it when the counting state changes.
     */
    void updateListener() {
        Sensor countSensor = service.sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);

        // Pending batched events are flushed before unregistering so that they still reach the
        // service.
        if (!service.isCountingActive()) {
            service.sensorManager.flush(service);
            service.sensorManager.unregisterListener(service);
        } else {
            service.sensorManager.registerListener(service, countSensor, SensorManager.SENSOR_DELAY_UI);
            // After every registration the service is told to skip the next 2 events.
            service.skipEvents = 2;
        }
    }
}
