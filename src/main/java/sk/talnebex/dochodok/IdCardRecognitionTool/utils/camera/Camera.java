package sk.talnebex.dochodok.IdCardRecognitionTool.utils.camera;

import java.util.List;

/**
 * Holds the one camera the scanner has opened. The name clashes with android.hardware.Camera, so
 * that class is always written out in full here.
 */
public class Camera {

    /**
     * Static, so the app holds at most one camera through this class; build closes the previous
     * one.
     */
    private static android.hardware.Camera mCamera;

    private Camera() {
    }

    /**
     * Stops the preview and its frames and releases the camera; does nothing when no camera is
     * open.
     */
    public static void closeCamera() {
        if (mCamera != null) {
            try {
                // Either call can throw on a camera in a failed state; release runs regardless.
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
            } catch (RuntimeException e) {
            }
            mCamera.release();
            // Cleared so isCameraOpen is false for every reference handed out earlier.
            mCamera = null;
        }
    }

    /**
     * True while the given camera is the one opened here and not yet closed, so work that finishes
     * after closeCamera can tell that the scan is over.
     */
    public static boolean isCameraOpen(android.hardware.Camera camera) {
        // Compared by reference, so a camera reopened by a later build does not count as the
        // earlier one.
        return camera != null && camera == mCamera;
    }

    /**
     * Opens the first camera with the given facing, e.g.
     * new Camera.CameraBuilder().setCameraFacing(0).setFocusMode(..).setDisplayOrientation(90).build()
     */
    public static class CameraBuilder {

        private int cameraFacing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        private String focusMode;
        private int displayOrientation = 0;

        public CameraBuilder() {
        }

        /**
         * @param cameraFacing android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK (0) or CAMERA_FACING_FRONT (1)
         */
        public CameraBuilder setCameraFacing(int cameraFacing) {
            this.cameraFacing = cameraFacing;
            return this;
        }

        /**
         * @param focusMode one of android.hardware.Camera.Parameters.FOCUS_MODE_*; set only if the camera supports it
         */
        public CameraBuilder setFocusMode(String focusMode) {
            this.focusMode = focusMode;
            return this;
        }

        public CameraBuilder setDisplayOrientation(int displayOrientation) {
            this.displayOrientation = displayOrientation;
            return this;
        }

        /**
         * Returns the opened camera, or null when there is no camera with that facing or it cannot
         * be opened (e.g. another app holds it). A camera opened earlier is closed first.
         */
        public android.hardware.Camera build() {
            // Closed even when no matching camera is found below, so a failed build leaves no
            // camera open.
            closeCamera();

            int cameraId = -1;
            android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
            for (int i = 0; i < android.hardware.Camera.getNumberOfCameras(); i++) {
                android.hardware.Camera.getCameraInfo(i, cameraInfo);
                // The first camera with that facing wins.
                if (cameraInfo.facing == cameraFacing) {
                    cameraId = i;
                    break;
                }
            }
            if (cameraId == -1) return null;

            try {
                // Camera.open throws a RuntimeException when the camera is in use or disabled.
                mCamera = android.hardware.Camera.open(cameraId);
            } catch (RuntimeException e) {
                mCamera = null;
            }
            if (mCamera == null) return null;

            try {
                android.hardware.Camera.Parameters parameters = mCamera.getParameters();
                List<String> supportedFocusModes = parameters.getSupportedFocusModes();
                if (focusMode != null && supportedFocusModes != null && supportedFocusModes.contains(focusMode)) {
                    parameters.setFocusMode(focusMode);
                    mCamera.setParameters(parameters);
                }
            } catch (RuntimeException e) {
                // The camera still works with its default focus mode.
            }
            // Rotates only the on-screen preview; the preview frames sent to recognition keep the
            // sensor's orientation. Valid values are 0, 90, 180 and 270.
            mCamera.setDisplayOrientation(displayOrientation);

            return mCamera;
        }
    }
}
