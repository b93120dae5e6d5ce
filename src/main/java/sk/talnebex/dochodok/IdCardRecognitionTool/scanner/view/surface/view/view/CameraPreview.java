/*
 * Shows the live camera preview on a surface and passes each preview frame to a presenter built
 * with the ID card predictor. The surface callbacks attach the camera to the holder and register
 * this view as the frame receiver. The presenter reports back through the detection callbacks and
 * the view methods. On success, the frame bytes are written, cropped and rotated into a JPEG in
 * the app cache, and the file path is set on the model. The hosting activity, which must implement
 * ScannerWithFileCallback, then receives the result, while resetSettings undoes the setup.
 */
package sk.talnebex.dochodok.IdCardRecognitionTool.scanner.view.surface.view.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.File;

import sk.talnebex.dochodok.IdCardRecognitionTool.client.common.model.AbstractBaseModel;
import sk.talnebex.dochodok.IdCardRecognitionTool.client.common.predictor.BasePredictor;
import sk.talnebex.dochodok.IdCardRecognitionTool.scanner.contracts.ScannerCallback;
import sk.talnebex.dochodok.IdCardRecognitionTool.scanner.contracts.ScannerWithFileCallback;
import sk.talnebex.dochodok.IdCardRecognitionTool.scanner.view.surface.view.contracts.CameraPreviewPresenter;
import sk.talnebex.dochodok.IdCardRecognitionTool.scanner.view.surface.view.contracts.CameraPreviewView;
import sk.talnebex.dochodok.IdCardRecognitionTool.scanner.view.surface.view.presenter.CameraPreviewPresenterImpl;
import sk.talnebex.dochodok.IdCardRecognitionTool.utils.FileUtil;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback,
        Camera.PreviewCallback, CameraPreviewView, ScannerCallback {

    private Camera mCamera;
    private SurfaceHolder mHolder;
    private Activity activity;
    /**
     * The host activity cast to its result interface; every detection outcome, success or failure,
     * is forwarded here.
     */
    private ScannerWithFileCallback scannerWithFileCallback;
    /**
     * Names the saved image image-from-recognition-tool-<fileName>.jpg in the cache directory, so
     * reusing a name replaces the earlier file.
     */
    private String fileName;

    private final CameraPreviewPresenter cameraPreviewPresenter;

    public CameraPreview(Context context, Camera mCamera,
                         Activity activity, String fileName, BasePredictor idCardPredictor) {
        super(context);
        // This view serves as both the presenter's view and its detection callback, so results
        // come back to onDetectionSuccess and onDetectionFailure below.
        this.cameraPreviewPresenter = new CameraPreviewPresenterImpl(this, this, idCardPredictor);
        setUpMemberVariables(mCamera, activity, fileName);
    }

    private void setUpMemberVariables(Camera mCamera, Activity activity, String fileName) {
        this.mCamera = mCamera;
        this.activity = activity;
        this.fileName = fileName;
        // Throws ClassCastException during construction if the activity does not implement
        // ScannerWithFileCallback.
        this.scannerWithFileCallback =  (ScannerWithFileCallback) this.activity;
        mHolder = getHolder();
        // Registering here is what makes surfaceCreated and surfaceChanged run; resetSettings
        // removes the registration again.
        mHolder.addCallback(this);
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Only swaps the reference; the new camera is bound to the surface on the next surfaceCreated
     * or surfaceChanged.
     */
    public void setCamera(Camera mCamera) {
        this.mCamera = mCamera;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Any failure, including a null camera, is swallowed, which leaves the surface without a
        // preview.
        try {
            this.mCamera.setPreviewDisplay(holder);
            this.mCamera.startPreview();
            this.mCamera.setPreviewCallback(this);
        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (mHolder.getSurface() == null) {
            return;
        }
        // The preview is stopped before rebinding because the surface may have changed size or
        // format; an exception from stopping is ignored.
        try {
            this.mCamera.stopPreview();
        } catch (Exception e) {
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
            mCamera.setPreviewCallback(this);
        } catch (Exception e) {
        }
    }

    public void setFlashLightOn() {
        // Torch mode keeps the flash lit while previewing; nothing happens on devices without a
        // flash or while no camera is set.
        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            if (this.mCamera != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(parameters);
            }
        }
    }

    public void setFlashLightOff() {
        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            if (mCamera != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
         // Runs for each preview frame while this callback is registered, passing the camera along
         // with the raw bytes.
         cameraPreviewPresenter.processByteArray(camera, data);
    }

    @Override
    public void resetSettings() {
        setFlashLightOff();
        if (mCamera != null) {
            // Stopping the preview and clearing the frame callback ends the calls to
            // onPreviewFrame, so no further frames reach the presenter.
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
        }
        // Without this, a later surface change would restart the preview and register the frame
        // callback again.
        mHolder.removeCallback(this);
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDetectionSuccess(byte[] byteArray, int width, int height, int format, AbstractBaseModel documentDAOModel) {
        // Width, height and format all being zero mark the bytes as an already encoded image;
        // otherwise they describe a raw YUV frame.
        File file = FileUtil.getResizedFileFromByteArray(
                byteArray, width, height, format, fileName, activity);

        // A null result from the resize step is reported as a detection failure.
        if (file == null) {
            scannerWithFileCallback.onDetectionFailure(
                    new IllegalStateException("Resized file could not be created"));
            return;
        }
        documentDAOModel.setFilePath(file.getAbsolutePath());

        scannerWithFileCallback.onDetectionSuccess(documentDAOModel);
    }

    @Override
    public void onDetectionFailure(Exception e) {
        scannerWithFileCallback.onDetectionFailure(e);
    }
}
