/*
 * Bridges Android motion sensors to page-side events. The start and stop calls register this
 * object as the listener, and onSensorChanged turns readings into onAppAccelerometerChange,
 * onAppCompassChange, onAppDeviceMotionChange and onAppGyroscopeChange dispatches on the
 * LetoActivity context. The accelerometer, compass and device-motion features share the
 * accelerometer and magnetic field registrations through two user counters. A sensor is registered
 * when its count leaves zero and unregistered when its last user stops. Accelerometer and magnetic
 * readings are cached and combined in updateOrientation into the degree values that compass and
 * device-motion notifications read. Each call answers through the callback with code 0 on success
 * paths and 1 on failure paths.
 */
package com.vallavan.lib.leto.api.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.vallavan.lib.leto.api.ApiMethod;
import com.vallavan.lib.leto.api.BaseApi;
import com.vallavan.lib.leto.interfaces.SessionStore;
import com.vallavan.lib.leto.main.LetoActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each listed name matches a public method below with the same (event, params, callback)
 * signature.
 */
@ApiMethod(names = {"startAccelerometer", "stopAccelerometer", "startCompass", "stopCompass", "startGyroscope", "stopGyroscope", "startDeviceMotionListening", "stopDeviceMotionListening"})
public class SensorHandler extends BaseApi implements SensorEventListener {
    // The start paths and onDestroy test this for null before use; when it is null, a start
    // reports code 1.
    private SensorManager sensorManager;
    // Latest accelerometer reading. It starts as zeros until the first event, and onSensorChanged
    // then replaces it with the event's own array, which is assigned rather than copied.
    private float[] accelerometerValues = new float[3];
    //the geomagnetic field
    private float[] magneticValues = new float[3];
    // Last accuracy reported for the magnetic field sensor. Only onAccuracyChanged updates it,
    // together with accuracyLabel, the text that compass events carry.
    private int accuracy = SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM;
    private String accuracyLabel = "medium";
    // azimuth, pitch and roll in degrees
    private float[] orientation = new float[3];
    // Each enabled flag is true while its feature is counted in the shared counters. The
    // accelerometer counter equals the number of true flags among all three features, and the
    // magnetic counter counts only compass and device motion. onSensorChanged reads these flags to
    // choose which events to emit.
    private boolean accelerometerEnabled = false;
    private boolean compassEnabled = false;
    private boolean deviceMotionEnabled = false;
    // number of features currently sharing the accelerometer listener
    private int accelerometerUsers = 0;
    // number of features currently sharing the magnetic field listener
    private int magneticFieldUsers = 0;

    // Looks up the sensor service once; every other method reuses this reference.
    public SensorHandler(Context context) {
        super(context);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    // Calling start while already enabled answers success without touching the counts, so repeated
    // starts do not inflate accelerometerUsers.
    public void startAccelerometer(String event, String params, SessionStore callback) {
        if (this.accelerometerEnabled) {
            callback.onResult(buildResult(event, 0, null));
            return;
        }
        // The interval option picks the sampling rate: "game" and "ui" map to the faster platform
        // delays, while "normal", a missing key or any unrecognized string keep
        // SENSOR_DELAY_NORMAL. Params that are not a JSON object fail the call with code 1 before
        // any sensor is touched.
        int delay = SensorManager.SENSOR_DELAY_NORMAL;
        try {
            String interval = new JSONObject(params).optString("interval", "normal");
            if (interval.equalsIgnoreCase("game")) {
                delay = SensorManager.SENSOR_DELAY_GAME;
            } else if (interval.equalsIgnoreCase("ui")) {
                delay = SensorManager.SENSOR_DELAY_UI;
            } else if (interval.equalsIgnoreCase("normal")) {
                delay = SensorManager.SENSOR_DELAY_NORMAL;
            }
        } catch (JSONException e) {
            callback.onResult(buildResult(event, 1, null));
            return;
        }
        boolean accelerometerSuccess;
        // When compass or device motion already holds the accelerometer, the existing registration
        // is reused and the requested delay is ignored. For example, with compass running at the
        // normal rate, asking for "game" still yields normal-rate events.
        if (this.accelerometerUsers > 0) {
            accelerometerSuccess = true;
        } else {
            accelerometerSuccess = false;
            if (sensorManager != null) {
                Sensor defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (defaultSensor != null) {
                    sensorManager.registerListener(this, defaultSensor, delay);
                    accelerometerSuccess = true;
                }
            }
        }
        // The flag and count change only on success, so a device without an accelerometer leaves
        // the counters untouched.
        if (accelerometerSuccess) {
            this.accelerometerEnabled = true;
            this.accelerometerUsers++;
            callback.onResult(buildResult(event, 0, null));
        } else {
            callback.onResult(buildResult(event, 1, null));
        }
    }

    // Unregisters only when this feature is the last user. With accelerometer and compass both on
    // (count 2), stopping the accelerometer drops the count to 1 and compass keeps receiving
    // events. Stopping when not enabled does nothing and still answers 0.
    public void stopAccelerometer(String event, String params, SessionStore callback) {
        if (this.accelerometerEnabled) {
            if (this.accelerometerUsers == 1) {
                sensorManager.unregisterListener(this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
            }
            this.accelerometerUsers--;
            this.accelerometerEnabled = false;
            callback.onResult(buildResult(event, 0, null));
            return;
        }
        callback.onResult(buildResult(event, 0, null));
    }

    // Compass needs both the accelerometer and the magnetic field, always at SENSOR_DELAY_NORMAL.
    // Each sensor is reused when its count is positive and registered here otherwise.
    public void startCompass(String event, String params, SessionStore callback) {
        if (this.compassEnabled) {
            callback.onResult(buildResult(event, 0, null));
            return;
        }
        boolean accelerometerSuccess;
        boolean magneticFieldSuccess;
        // The Registered flags record which sensors this call itself registered. A partial failure
        // can then roll back only those and leave registrations owned by other features intact.
        boolean accelerometerRegistered;
        boolean magneticFieldRegistered;

        if (this.accelerometerUsers > 0) {
            accelerometerSuccess = true;
            accelerometerRegistered = false;
        } else {
            accelerometerSuccess = false;
            accelerometerRegistered = false;
            if (sensorManager != null) {
                Sensor defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (defaultSensor != null) {
                    sensorManager.registerListener(this, defaultSensor, SensorManager.SENSOR_DELAY_NORMAL);
                    accelerometerSuccess = true;
                    accelerometerRegistered = true;
                }
            }
        }

        if (this.magneticFieldUsers > 0) {
            magneticFieldSuccess = true;
            magneticFieldRegistered = false;
        } else {
            magneticFieldSuccess = false;
            magneticFieldRegistered = false;
            if (sensorManager != null) {
                Sensor defaultSensor2 = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                if (defaultSensor2 != null) {
                    sensorManager.registerListener(this, defaultSensor2, SensorManager.SENSOR_DELAY_NORMAL);
                    magneticFieldSuccess = true;
                    magneticFieldRegistered = true;
                }
            }
        }

        // Both counters rise together, which lets stopCompass decrement both without further
        // checks.
        if (accelerometerSuccess && magneticFieldSuccess) {
            this.compassEnabled = true;
            this.magneticFieldUsers++;
            this.accelerometerUsers++;
            callback.onResult(buildResult(event, 0, null));
        } else {
            // Example: the device has no magnetometer and the accelerometer count is 0. The
            // accelerometer registered above is unregistered again, the counters stay unchanged,
            // and code 1 is returned.
            if (accelerometerRegistered) {
                sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
            }
            if (magneticFieldRegistered) {
                sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
            }
            callback.onResult(buildResult(event, 1, null));
        }
    }

    // Mirrors stopAccelerometer for both sensors: each is unregistered only if this feature is its
    // sole remaining user, and that is checked before decrementing.
    public void stopCompass(String event, String params, SessionStore callback) {
        if (this.compassEnabled) {
            if (this.accelerometerUsers == 1) {
                sensorManager.unregisterListener(this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
            }
            this.accelerometerUsers--;
            if (this.magneticFieldUsers == 1) {
                sensorManager.unregisterListener(this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
            }
            this.magneticFieldUsers--;
            this.compassEnabled = false;
            callback.onResult(buildResult(event, 0, null));
            return;
        }
        callback.onResult(buildResult(event, 0, null));
    }

    // Same flow as startCompass, but the parsed interval sets the delay for any sensor this call
    // newly registers. Sensors already held by other features keep their current rate.
    public void startDeviceMotionListening(String event, String params, SessionStore callback) {
        if (this.deviceMotionEnabled) {
            callback.onResult(buildResult(event, 0, null));
            return;
        }
        int delay = SensorManager.SENSOR_DELAY_NORMAL;
        try {
            String interval = new JSONObject(params).optString("interval", "normal");
            if (interval.equalsIgnoreCase("game")) {
                delay = SensorManager.SENSOR_DELAY_GAME;
            } else if (interval.equalsIgnoreCase("ui")) {
                delay = SensorManager.SENSOR_DELAY_UI;
            } else if (interval.equalsIgnoreCase("normal")) {
                delay = SensorManager.SENSOR_DELAY_NORMAL;
            }
        } catch (JSONException e) {
            callback.onResult(buildResult(event, 1, null));
            return;
        }
        boolean accelerometerSuccess = false;
        boolean accelerometerRegistered = false;
        if (this.accelerometerUsers > 0) {
            accelerometerSuccess = true;
        } else if (sensorManager != null) {
            Sensor defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (defaultSensor != null) {
                sensorManager.registerListener(this, defaultSensor, delay);
                accelerometerSuccess = true;
                accelerometerRegistered = true;
            }
        }
        boolean magneticFieldSuccess = false;
        boolean magneticFieldRegistered = false;
        if (this.magneticFieldUsers > 0) {
            magneticFieldSuccess = true;
        } else if (sensorManager != null) {
            Sensor defaultSensor2 = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (defaultSensor2 != null) {
                sensorManager.registerListener(this, defaultSensor2, delay);
                magneticFieldSuccess = true;
                magneticFieldRegistered = true;
            }
        }
        if (accelerometerSuccess && magneticFieldSuccess) {
            this.deviceMotionEnabled = true;
            this.magneticFieldUsers++;
            this.accelerometerUsers++;
            callback.onResult(buildResult(event, 0, null));
            return;
        }
        // Rollback on failure unregisters only what this call registered and leaves the counters
        // and flags unchanged.
        if (accelerometerRegistered) {
            sensorManager.unregisterListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        }
        if (magneticFieldRegistered) {
            sensorManager.unregisterListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
        }
        callback.onResult(buildResult(event, 1, null));
    }

    // Counterpart of startDeviceMotionListening. It uses the same release logic as stopCompass,
    // keyed on deviceMotionEnabled.
    public void stopDeviceMotionListening(String event, String params, SessionStore callback) {
        if (this.deviceMotionEnabled) {
            if (this.accelerometerUsers == 1) {
                sensorManager.unregisterListener(this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
            }
            this.accelerometerUsers--;
            if (this.magneticFieldUsers == 1) {
                sensorManager.unregisterListener(this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
            }
            this.magneticFieldUsers--;
            this.deviceMotionEnabled = false;
            callback.onResult(buildResult(event, 0, null));
            return;
        }
        callback.onResult(buildResult(event, 0, null));
    }

    // Gyroscope use is neither counted nor flagged. Each successful start calls registerListener
    // at the requested delay, and gyroscope events are forwarded with no enabled check. A missing
    // sensor service, a missing gyroscope or invalid JSON params answer code 1.
    public void startGyroscope(String event, String params, SessionStore callback) {
        int delay = SensorManager.SENSOR_DELAY_NORMAL;
        try {
            String interval = new JSONObject(params).optString("interval", "normal");
            if (interval.equalsIgnoreCase("game")) {
                delay = SensorManager.SENSOR_DELAY_GAME;
            } else if (interval.equalsIgnoreCase("ui")) {
                delay = SensorManager.SENSOR_DELAY_UI;
            } else if (interval.equalsIgnoreCase("normal")) {
                delay = SensorManager.SENSOR_DELAY_NORMAL;
            }
            if (sensorManager == null) {
                callback.onResult(buildResult(event, 1, null));
                return;
            }
            Sensor defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            if (defaultSensor != null) {
                sensorManager.registerListener(this, defaultSensor, delay);
                callback.onResult(buildResult(event, 0, null));
            } else {
                callback.onResult(buildResult(event, 1, null));
            }
        } catch (JSONException e) {
            callback.onResult(buildResult(event, 1, null));
        }
    }

    // Unregisters the gyroscope whether or not a start preceded it. It answers code 1 only when
    // there is no sensor service or no gyroscope.
    public void stopGyroscope(String event, String params, SessionStore callback) {
        if (sensorManager == null) {
            callback.onResult(buildResult(event, 1, null));
            return;
        }
        Sensor defaultSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (defaultSensor != null) {
            sensorManager.unregisterListener(this, defaultSensor);
            callback.onResult(buildResult(event, 0, null));
            return;
        }
        callback.onResult(buildResult(event, 1, null));
    }

    // Releases every sensor this listener holds in one call, including the gyroscope; flags and
    // counters are left as they are.
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Accelerometer and magnetic events first update their cached reading and recompute
        // orientation, then notify, so compass and device-motion payloads combine both latest
        // readings. Accelerometer events feed all three features; magnetic events feed only
        // compass and device motion.
        switch (sensorEvent.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                this.accelerometerValues = sensorEvent.values;
                updateOrientation();
                if (this.accelerometerEnabled) {
                    notifyAccelerometerChange();
                }
                if (this.compassEnabled) {
                    notifyCompassChange();
                }
                if (this.deviceMotionEnabled) {
                    notifyDeviceMotionChange();
                    return;
                }
                return;
            case Sensor.TYPE_MAGNETIC_FIELD:
                this.magneticValues = sensorEvent.values;
                updateOrientation();
                if (this.compassEnabled) {
                    notifyCompassChange();
                }
                if (this.deviceMotionEnabled) {
                    notifyDeviceMotionChange();
                    return;
                }
                return;
            // Gyroscope readings go straight out as x, y and z with no cached state. The context
            // must be a LetoActivity, or the cast throws.
            case Sensor.TYPE_GYROSCOPE:
                JSONObject data = new JSONObject();
                try {
                    data.put("x", sensorEvent.values[0]);
                    data.put("y", sensorEvent.values[1]);
                    data.put("z", sensorEvent.values[2]);
                    ((LetoActivity) context).dispatchEvent(
                            "onAppGyroscopeChange", data.toString(), 0);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int newAccuracy) {
        // Only magnetic field accuracy is tracked, because the compass label depends on it. Values
        // other than high, low and medium, such as SENSOR_STATUS_UNRELIABLE (0), produce labels
        // like "unknow 0".
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            this.accuracy = newAccuracy;
            switch (this.accuracy) {
                case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                    this.accuracyLabel = "high";
                    return;
                case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                    this.accuracyLabel = "low";
                    return;
                case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                    this.accuracyLabel = "medium";
                    return;
                default:
                    this.accuracyLabel = String.format(
                            "unknow %d", Integer.valueOf(this.accuracy));
                    return;
            }
        }
    }

    // Sends the cached accelerometer x, y and z. On a JSON error the stack trace is printed and no
    // event is sent.
    private void notifyAccelerometerChange() {
        JSONObject data = new JSONObject();
        try {
            data.put("x", this.accelerometerValues[0]);
            data.put("y", this.accelerometerValues[1]);
            data.put("z", this.accelerometerValues[2]);
            ((LetoActivity) context).dispatchEvent(
                    "onAppAccelerometerChange", data.toString(), 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // direction is the azimuth from updateOrientation, in the range [0, 360) degrees, paired with
    // the current magnetic accuracy label.
    private void notifyCompassChange() {
        JSONObject data = new JSONObject();
        try {
            data.put("direction", this.orientation[0]);
            data.put("accuracy", this.accuracyLabel);
            ((LetoActivity) context).dispatchEvent(
                    "onAppCompassChange", data.toString(), 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void notifyDeviceMotionChange() {
        JSONObject data = new JSONObject();
        try {
            // alpha, beta and gamma carry azimuth, pitch and roll in degrees, in that order.
            data.put("alpha", this.orientation[0]);
            data.put("beta", this.orientation[1]);
            data.put("gamma", this.orientation[2]);
            ((LetoActivity) context).dispatchEvent("onAppDeviceMotionChange", data.toString(), 0);
        } catch (JSONException e) {
        }
    }

    // Builds a rotation matrix from the two cached vectors and converts the radian angles returned
    // by SensorManager.getOrientation to degrees. Azimuth is shifted into [0, 360): a raw -1.5708
    // rad becomes -90° and then 270°. Pitch and roll keep their signs.
    private void updateOrientation() {
        float[] r = new float[9];
        float[] values = new float[3];
        // Passing null skips the inclination matrix, which nothing here uses.
        SensorManager.getRotationMatrix(r, null, this.accelerometerValues, this.magneticValues);
        SensorManager.getOrientation(r, values);
        this.orientation[0] = (float) Math.toDegrees(values[0]);
        if (this.orientation[0] < 0.0f) {
            this.orientation[0] = this.orientation[0] + 360.0f;
        }
        this.orientation[1] = (float) Math.toDegrees(values[1]);
        this.orientation[2] = (float) Math.toDegrees(values[2]);
    }
}
