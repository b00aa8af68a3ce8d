package com.tormerio.flashlight.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/**
 * The flashlight switched the way the notification toggle does it (init the camera, open it, turn
 * on; turn off, release), on cameras the test adds to CameraManager.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashlightManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final FlashlightManager flashlight = FlashlightManager.Holder.getInstance();
    private CameraManager cameraManager;

    @Before
    public void setUp() {
        cameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        flashlight.camera = null;
        flashlight.isFlashlightOn = false;
        flashlight.ready = false;
    }

    private void addCamera(String id, boolean flash) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, flash);
        shadowOf(cameraManager).addCamera(id, characteristics);
    }

    @Test
    public void theTorchOfTheCameraWithAFlashTurnsOnAndOff() {
        addCamera("1", false);
        addCamera("0", true);

        assertTrue(flashlight.initCamera(0) && flashlight.camera.open());
        flashlight.turnOn();
        assertTrue(flashlight.isFlashlightOn);
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));

        flashlight.turnOff();
        flashlight.camera.release();
        flashlight.camera = null;
        assertFalse(flashlight.isFlashlightOn);
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
    }

    @Test
    public void withoutAFlashUnitThereIsNothingToTurnOn() {
        addCamera("1", false);
        assertFalse(flashlight.initCamera(0));
        assertNull(flashlight.camera);
        flashlight.turnOn();
        assertFalse(flashlight.isFlashlightOn);
    }

    @Test
    public void releasingALitCameraTurnsTheTorchOffAndAClosedCameraStaysDark() {
        addCamera("0", true);
        assertTrue(flashlight.initCamera(0));
        // Not opened yet: nothing lights.
        flashlight.turnOn();
        assertFalse(flashlight.isFlashlightOn);

        flashlight.camera.open();
        flashlight.turnOn();
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        flashlight.camera.release();
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        flashlight.turnOn();
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
    }
}
