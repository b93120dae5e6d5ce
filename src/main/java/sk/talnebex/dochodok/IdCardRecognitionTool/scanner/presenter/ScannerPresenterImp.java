/*
 * Configures the camera for ID card scanning and runs the camera permission flow, passing outcomes
 * to a ScannerView. setUpDisplayAndCamera builds a camera only for the model key
 * "IDCARD_FRONT_BACK" and hands it to the view for preview. isCameraAllowed returns true when the
 * permission is already held; otherwise it starts a permission request and returns false, and the
 * answer later arrives through handlePermissionResult, which starts detection or reports the
 * refusal.
 */
package sk.talnebex.dochodok.IdCardRecognitionTool.scanner.presenter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import sk.talnebex.dochodok.IdCardRecognitionTool.scanner.contracts.ScannerPresenter;
import sk.talnebex.dochodok.IdCardRecognitionTool.scanner.contracts.ScannerView;

public class ScannerPresenterImp implements ScannerPresenter {

    //region -- INIT VARIABLES --
    private Camera camera;
    private final static int PERMISSION_CODE = 1001;
    private final ScannerView scannerView;
    //endregion INIT VARIABLES

    public ScannerPresenterImp(ScannerView scannerView) {
        this.scannerView = scannerView;
    }

    @Override
    public void setUpDisplayAndCamera(String modelClassName) {
        if (modelClassName == null) return;

        // Any other key, like null, leaves the camera unset and the view untouched.
        switch (modelClassName) {
            case "IDCARD_FRONT_BACK": {
                setDisplayAndCameraForIdcard();
            }
            break;
        }
    }

    @Override
    public boolean isCameraAllowed(AppCompatActivity appCompatActivity) {
        if (ActivityCompat.checkSelfPermission(appCompatActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestCameraPermission(appCompatActivity);
        }

        return false;
    }

    @Override
    public void handlePermissionResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            // Only results carrying the code used in requestCameraPermission are handled; an empty
            // grant array counts as refused.
            case PERMISSION_CODE: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    scannerView.startDetection();
                } else {
                    scannerView.onPermissionNotGranted("Požadované oprávnenia neboli udelené.\nNie je možné pokračovať.");
                }
            }
        }

    }

    private void requestCameraPermission(AppCompatActivity appCompatActivity) {
        ActivityCompat.requestPermissions(appCompatActivity, new String[]{Manifest.permission.CAMERA}, PERMISSION_CODE);
    }

    private void setDisplayAndCameraForIdcard() {
        scannerView.setCameraAndStartPreview(getCameraForIDCARD());
    }

    private Camera getCameraForIDCARD() {
        // Facing 0 and orientation 90 go straight to the project's camera builder; the built
        // camera is kept in the field as well as returned.
        camera = new sk.talnebex.dochodok.IdCardRecognitionTool.utils.camera.Camera.CameraBuilder()
                .setCameraFacing(0)
                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                .setDisplayOrientation(90)
                .build();

        return camera;
    }
}
