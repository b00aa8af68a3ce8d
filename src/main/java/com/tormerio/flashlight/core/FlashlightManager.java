package com.tormerio.flashlight.core;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.SurfaceView;

import com.tormerio.app.framework.AppFramework;

/**
 * Switches the flash unit as a torch, through CameraManager.setTorchMode. The caller creates the
 * camera with initCamera, opens it, turns the torch on or off, and releases the camera when done.
 */
public final class FlashlightManager {

    public volatile boolean isFlashlightOn;
    /**
     * The camera from initCamera, null before it and after the caller releases it.
     */
    public TorchCamera camera;
    /**
     * A preview surface the caller provides; the old camera API needed one on some devices for
     * the flash to light, CameraManager's torch does not.
     */
    public SurfaceView surfaceView;
    /**
     * Whether the camera is open, so that the torch can be switched.
     */
    public volatile boolean ready;

    private FlashlightManager() {
    }

    /**
     * Picks the first camera that has a flash unit; false when there is none. mode is the caller's
     * device-quirk code for the old camera API (3 to 5 on a few models, else 0); CameraManager's
     * torch works the same on every device and needs none.
     */
    public final boolean initCamera(int mode) {
        CameraManager cameraManager = (CameraManager) AppFramework.getContext().getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager == null) {
            return false;
        }
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                Boolean hasFlash = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(hasFlash)) {
                    camera = new TorchCamera(cameraManager, cameraId);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public final void turnOn() {
        if (camera != null && ready) {
            isFlashlightOn = camera.setTorch(true);
        }
    }

    public final void turnOff() {
        if (camera != null && camera.setTorch(false)) {
            isFlashlightOn = false;
        }
    }

    /**
     * One camera with a flash unit.
     */
    public final class TorchCamera {
        private final CameraManager cameraManager;
        final String cameraId;
        private boolean torchOn;

        TorchCamera(CameraManager cameraManager, String cameraId) {
            this.cameraManager = cameraManager;
            this.cameraId = cameraId;
        }

        /**
         * The torch needs no session of its own: opening marks the flashlight ready.
         */
        public boolean open() {
            ready = true;
            return true;
        }

        /**
         * Turns the torch off if this camera lit it, and leaves the flashlight not ready.
         */
        public void release() {
            if (torchOn) {
                setTorch(false);
            }
            ready = false;
        }

        /**
         * false when the camera refuses, for example while another app uses it.
         */
        boolean setTorch(boolean on) {
            try {
                cameraManager.setTorchMode(cameraId, on);
                torchOn = on;
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public static final class Holder {
        private static final FlashlightManager instance = new FlashlightManager();

        public static FlashlightManager getInstance() {
            return instance;
        }
    }
}
