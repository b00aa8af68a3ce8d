package com.bridazo.test.module.appprotect.lockscreen;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bridazo.test.module.appprotect.AppLockProvider;
import com.bridazo.test.module.appprotect.intruderselfie.MediaManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes the intruder photo. Made visible after too many wrong tries, it opens the front camera as
 * soon as its surface exists, previews on it, takes one picture and saves the JPEG as a new
 * intruder photo of the app being unlocked; the listener then hears whether that worked.
 */
@SuppressWarnings("deprecation")
public class SnapSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public interface PhotoTakenListener {
        void onPhotoSaved();

        void onPhotoFailed();
    }

    private PhotoTakenListener listener;
    private String intrudePackageName;
    private Camera camera;
    private boolean surfaceReady;
    /** A photo was asked for and waits for the surface. */
    private boolean photoPending;

    public SnapSurfaceView(Context context) {
        this(context, null);
    }

    public SnapSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnPhotoTakenListener(PhotoTakenListener listener) {
        this.listener = listener;
    }

    /** The app the photo is taken at; it names the photo file. */
    public void setIntrudePackageName(String packageName) {
        intrudePackageName = packageName;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            photoPending = true;
            if (surfaceReady) {
                takePhoto();
            }
        } else {
            photoPending = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (photoPending) {
            takePhoto();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        releaseCamera();
    }

    private static int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return id;
            }
        }
        return Camera.getNumberOfCameras() > 0 ? 0 : -1;
    }

    private void takePhoto() {
        photoPending = false;
        if (camera != null) {
            return;
        }
        int cameraId = frontCameraId();
        if (cameraId < 0) {
            failed();
            return;
        }
        try {
            camera = Camera.open(cameraId);
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera taken) {
                    savePhoto(data);
                }
            });
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            failed();
        }
    }

    private void savePhoto(byte[] jpeg) {
        File file = MediaManager.newPhotoFile(intrudePackageName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg == null ? new byte[0] : jpeg);
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            failed();
            return;
        }
        releaseCamera();
        AppLockProvider.setNewIntruderPhoto(true);
        if (listener != null) {
            listener.onPhotoSaved();
        }
    }

    private void failed() {
        releaseCamera();
        if (listener != null) {
            listener.onPhotoFailed();
        }
    }

    public void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            camera.release();
            camera = null;
        }
    }
}
