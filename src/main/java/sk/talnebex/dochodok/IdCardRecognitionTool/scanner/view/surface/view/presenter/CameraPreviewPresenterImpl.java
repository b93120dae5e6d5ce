package sk.talnebex.dochodok.IdCardRecognitionTool.scanner.view.surface.view.presenter;

import android.hardware.Camera;

import com.google.firebase.ml.vision.text.FirebaseVisionText;

import java.util.List;

import sk.talnebex.dochodok.IdCardRecognitionTool.client.common.model.AbstractBaseModel;
import sk.talnebex.dochodok.IdCardRecognitionTool.client.common.predictor.BasePredictor;
import sk.talnebex.dochodok.IdCardRecognitionTool.scanner.contracts.ScannerCallback;
import sk.talnebex.dochodok.IdCardRecognitionTool.scanner.view.surface.view.contracts.CameraPreviewPresenter;
import sk.talnebex.dochodok.IdCardRecognitionTool.scanner.view.surface.view.contracts.CameraPreviewView;
import sk.talnebex.dochodok.IdCardRecognitionTool.utils.firebase.FirebaseVisionUtil;
import sk.talnebex.dochodok.IdCardRecognitionTool.utils.firebase.callback.ImageTextRetrieveCallback;

/**
 * Sends preview frames to text recognition one at a time, lets the predictor read each result,
 * merges the readings into one model and reports the scan once the model has its minimum score.
 */
public class CameraPreviewPresenterImpl implements CameraPreviewPresenter, ImageTextRetrieveCallback {

    //region -- INIT VARIABLES --
    private final CameraPreviewView cameraPreviewView;
    private final ScannerCallback scannerCallback;
    private final BasePredictor basePredictor;
    /**
     * The readings merged over all frames; null until the predictor first returns a model.
     */
    private AbstractBaseModel abstractBaseModel;

    /**
     * The frame being recognised, with the camera and the preview size and format it came with.
     */
    private Camera camera;
    private byte[] imageBytes;
    private int previewWidth;
    private int previewHeight;
    private int previewFormat;

    /**
     * Cleared on every outcome of a sent frame (success, failure or a throw while sending); if it
     * stayed set, every later frame would be dropped.
     */
    private boolean isImageInProcess = false;
    /**
     * Never cleared: one presenter serves one scan.
     */
    private boolean isDetectionFinished = false;
    //endregion INIT VARIABLES

    public CameraPreviewPresenterImpl(CameraPreviewView cameraPreviewView, ScannerCallback scannerCallback, BasePredictor basePredictor) {
        this.cameraPreviewView = cameraPreviewView;
        this.scannerCallback = scannerCallback;
        this.basePredictor = basePredictor;
    }

    @Override
    public void processByteArray(Camera camera, byte[] data) {
        // Frames that arrive while one is being recognised, or after the scan has ended, are
        // dropped.
        if (isDetectionFinished || isImageInProcess || camera == null || data == null) return;

        // Set before sending, so frames that arrive during the recognition are dropped by the
        // check above.
        isImageInProcess = true;
        try {
            // getParameters throws a RuntimeException once the camera has been released.
            sendImageToFirebase(data, camera);
        } catch (RuntimeException e) {
            // Only this frame is lost; the next one is tried.
            isImageInProcess = false;
        }
    }

    @Override
    public void sendImageToFirebase(byte[] data, Camera camera) {
        // The size and format are read now, while the camera is open; the snapshot is written from
        // them after the recognition.
        Camera.Parameters parameters = camera.getParameters();
        this.camera = camera;
        this.imageBytes = data;
        this.previewWidth = parameters.getPreviewSize().width;
        this.previewHeight = parameters.getPreviewSize().height;
        this.previewFormat = parameters.getPreviewFormat();

        FirebaseVisionUtil.getInstance().detectTextFromByteBuffer(this, data, camera);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onTextRetrieveSuccess(List<String> elementText, List<String> lineText, List<FirebaseVisionText.Element> elements) {
        // Cleared first, so the early returns below still let the next frame through.
        isImageInProcess = false;

        // A result that comes back after the scanner closed the camera is dropped.
        if (isDetectionFinished || !sk.talnebex.dochodok.IdCardRecognitionTool.utils.camera.Camera.isCameraOpen(camera)) return;

        // The lines sorted from the top are both the predictor's line list (dates and numbers,
        // which it strips of the spaces OCR may put inside them, e.g. "EA 123456") and its block
        // list (labels of several words and the value under each label).
        AbstractBaseModel model = basePredictor.process(lineText, lineText, elements);
        // A frame the predictor reads nothing from leaves the merged model as it is.
        if (model == null) return;

        // mergeModel fills only the missing values, so a value found in an earlier frame wins over
        // a later reading.
        abstractBaseModel = abstractBaseModel == null ? model : abstractBaseModel.mergeModel(model);

        // getScore also updates the scan status shown by the scanner.
        if (abstractBaseModel.getScore() >= abstractBaseModel.getMinScore()) {
            // Set before the callbacks, so no later frame or late result is processed.
            isDetectionFinished = true;
            cameraPreviewView.resetSettings();
            // imageBytes is the frame whose reading reached the minimum score.
            scannerCallback.onDetectionSuccess(imageBytes, previewWidth, previewHeight, previewFormat, abstractBaseModel);
        }
    }

    /**
     * One failed recognition does not end the scan; the next frame is tried.
     */
    @Override
    public void onTextRetrieveFailure(Exception e) {
        isImageInProcess = false;
    }
}
