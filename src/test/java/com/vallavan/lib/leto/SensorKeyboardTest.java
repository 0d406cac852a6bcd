/*
 * Tests the sensor and keyboard APIs of an opened game. Robolectric's sensor manager starts with
 * no sensors, so setUp adds an accelerometer and a magnetic sensor, and single tests add or remove
 * more. report pushes one reading to every registered listener and returns the game's events so
 * far, which lets tests count events before and after a stop. The keyboard tests drive the
 * activity's input field through an InputConnection, as a soft keyboard would.
 */
package com.vallavan.lib.leto;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelnefen.game.base.TestBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sensor and keyboard APIs of an opened game, on Robolectric's sensors and soft keyboard. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class SensorKeyboardTest {
    private GameScreen screen;
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private Sensor magnetic;

    @Before
    public void setUp() throws Exception {
        screen = GameScreen.open("1001");
        sensors = shadowOf((SensorManager) screen.activity.getSystemService(Context.SENSOR_SERVICE));
        // Sensors the game asks for must be added here, or starting them fails.
        accelerometer = add(Sensor.TYPE_ACCELEROMETER);
        magnetic = add(Sensor.TYPE_MAGNETIC_FIELD);
    }

    private Sensor add(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    /** The sensor reports; returns the events of that name that the game has heard. */
    private List<JSONObject> report(Sensor sensor, float x, float y, float z, String event) throws Exception {
        // The reading goes to every registered listener, including ones the runtime shares between
        // APIs.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{x, y, z}).build());
        TestBackend.await(() -> true);
        return screen.events(event);
    }

    private String call(String api, String params) throws Exception {
        // Only errMsg is kept, since these APIs are checked by their status alone.
        return screen.call(api, params).getString("errMsg");
    }

    @Test
    public void accelerometer_reportsUntilStopped() throws Exception {
        assertEquals("startAccelerometer:ok", call("startAccelerometer", "{\"interval\":\"game\"}"));
        List<JSONObject> events = report(accelerometer, 1, 2, 9.5f, "onAppAccelerometerChange");
        // Whole numbers come out without a decimal part, as 1 and 2.
        assertEquals("[{\"x\":1,\"y\":2,\"z\":9.5}]", events.toString());
        assertEquals("stopAccelerometer:ok", call("stopAccelerometer", "{}"));
        // Still 1: after the stop, the same reading produces no event.
        assertEquals(1, report(accelerometer, 1, 2, 9.5f, "onAppAccelerometerChange").size());
    }

    @Test
    public void compass_givesTheDirection_andKeepsTheSharedAccelerometerUntilItsLastUserStops() throws Exception {
        // The accelerometer is started first, so the compass shares a sensor that another API is
        // already using.
        call("startAccelerometer", "{}");
        assertEquals("startCompass:ok", call("startCompass", "{}"));
        // The compass needs a gravity reading and a magnetic reading; gravity comes first here.
        report(accelerometer, 0, 0, 9.8f, "onAppCompassChange");
        // lying flat, north to the right: the top points west
        List<JSONObject> events = report(magnetic, 30, 0, -40, "onAppCompassChange");
        assertEquals(270, events.get(events.size() - 1).getDouble("direction"), 0.01);
        // The first compass event reports medium accuracy.
        assertEquals("medium", events.get(0).getString("accuracy"));

        call("stopAccelerometer", "{}");
        // The count reaches 3 after this reading, so the accelerometer still reaches the compass
        // after stopAccelerometer.
        assertEquals(3, report(accelerometer, 0, 0, 9.8f, "onAppCompassChange").size());
        assertEquals("stopCompass:ok", call("stopCompass", "{}"));
        // Only once the compass stops is no listener left.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void gyroscope_reportsUntilStopped() throws Exception {
        // Added only in this test; the failure test shows that without it, startGyroscope fails.
        Sensor gyroscope = add(Sensor.TYPE_GYROSCOPE);
        assertEquals("startGyroscope:ok", call("startGyroscope", "{}"));
        assertEquals("[{\"x\":0.5,\"y\":-1,\"z\":2}]", report(gyroscope, 0.5f, -1, 2, "onAppGyroscopeChange").toString());
        assertEquals("stopGyroscope:ok", call("stopGyroscope", "{}"));
        assertEquals(1, report(gyroscope, 0.5f, -1, 2, "onAppGyroscopeChange").size());
    }

    @Test
    public void deviceMotion_givesTheOrientationUntilStopped() throws Exception {
        assertEquals("startDeviceMotionListening:ok", call("startDeviceMotionListening", "{\"interval\":\"ui\"}"));
        // The phone is tilted 30 degrees: 9.8 × sin 30° = 4.9 on y and 9.8 × cos 30° ≈ 8.49 on z.
        report(accelerometer, 0, 4.9f, 8.49f, "onAppDeviceMotionChange");
        // top raised by 30 degrees, north to the right
        JSONObject motion = report(magnetic, 30, -20, -34.64f, "onAppDeviceMotionChange").get(1);
        assertEquals(270, motion.getDouble("alpha"), 0.1);
        assertEquals(-30, motion.getDouble("beta"), 0.1);
        assertEquals(0, motion.getDouble("gamma"), 0.1);
        assertEquals("stopDeviceMotionListening:ok", call("stopDeviceMotionListening", "{}"));
        // Still 2 after the stop.
        assertEquals(2, report(magnetic, 30, 0, -40, "onAppDeviceMotionChange").size());
    }

    @Test
    public void aMissingSensorOrBadParamsFail_andAFailedStartLeavesNothingRegistered() throws Exception {
        // Without the magnetic sensor, both the compass and device motion fail.
        sensors.removeSensor(magnetic);
        assertEquals("startCompass:fail", call("startCompass", "{}"));
        assertEquals("startDeviceMotionListening:fail", call("startDeviceMotionListening", "{}"));
        // The failed starts leave no listener behind, even on the accelerometer that is present.
        assertTrue(sensors.getListeners().isEmpty());
        // Params that are not JSON fail.
        assertEquals("startAccelerometer:fail", call("startAccelerometer", "x"));
        assertEquals("startGyroscope:fail", call("startGyroscope", "{}"));
        // Stopping a sensor that never started also fails.
        assertEquals("stopGyroscope:fail", call("stopGyroscope", "{}"));
    }

    @Test
    public void showKeyboard_typingAndConfirm_hidesTheBarUnlessHeld() throws Exception {
        EditText input = screen.activity.findViewById(R.id.input);
        ShadowInputMethodManager keyboard = shadowOf((InputMethodManager) screen.activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        // The input bar stays hidden until showKeyboard.
        assertEquals(View.GONE, input.getVisibility());
        assertEquals("showKeyboard:ok", call("showKeyboard", "{\"defaultValue\":\"hi\"}"));
        assertEquals(View.VISIBLE, input.getVisibility());
        assertEquals("hi", input.getText().toString());
        assertTrue(keyboard.isSoftInputVisible());

        // Typing through an InputConnection works as a soft keyboard does.
        InputConnection ime = input.onCreateInputConnection(new EditorInfo());
        // Appends "!" to the default "hi".
        ime.commitText("!", 1);
        ime.performEditorAction(EditorInfo.IME_ACTION_DONE);
        TestBackend.await(() -> true);
        // Each of the three events fires once, carrying the final value.
        assertEquals("[{\"value\":\"hi!\"}]", screen.events("onKeyboardInput").toString());
        assertEquals("[{\"value\":\"hi!\"}]", screen.events("onKeyboardConfirm").toString());
        assertEquals("[{\"value\":\"hi!\"}]", screen.events("onKeyboardComplete").toString());
        assertEquals(View.GONE, input.getVisibility());
        assertFalse(keyboard.isSoftInputVisible());

        // confirmHold keeps the bar open after confirm.
        call("showKeyboard", "{\"confirmHold\":true}");
        input.onCreateInputConnection(new EditorInfo()).performEditorAction(EditorInfo.IME_ACTION_DONE);
        TestBackend.await(() -> true);
        // A second confirm event arrives, yet the bar stays visible.
        assertEquals(2, screen.events("onKeyboardConfirm").size());
        assertEquals(View.VISIBLE, input.getVisibility());
    }

    @Test
    public void updateKeyboard_changesTheValue_andHideKeyboardHidesTheBar() throws Exception {
        EditText input = screen.activity.findViewById(R.id.input);
        call("showKeyboard", "{}");
        assertEquals("updateKeyboard:ok", call("updateKeyboard", "{\"value\":\"new\"}"));
        assertEquals("new", input.getText().toString());
        assertEquals("hideKeyboard:ok", call("hideKeyboard", "{}"));
        assertEquals(View.GONE, input.getVisibility());
        assertFalse(shadowOf((InputMethodManager) screen.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        // Hiding the bar still sends complete with the current value.
        assertEquals("[{\"value\":\"new\"}]", screen.events("onKeyboardComplete").toString());
    }
}
