package sk.talnebex.dochodok.IdCardRecognitionTool.client.common.recognition;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import sk.talnebex.dochodok.IdCardRecognitionTool.client.common.model.AbstractBaseModel;
import sk.talnebex.dochodok.IdCardRecognitionTool.client.common.predictor.BasePredictor;
import sk.talnebex.dochodok.IdCardRecognitionTool.scanner.view.ScannerActivity;

/**
 * Starts the ID-card scanner and hands its result to the caller:
 * new Recognition().withActivity(getActivity()).setPredictor(new IDCardFrontSidePredictor()).scan(this, "id-card-front-side-" + sAplikacnyKluc)
 * The result comes back through the activity's ActivityResultRegistry, so the caller needs no
 * onActivityResult.
 */
public class Recognition {

    /**
     * Result code ScannerActivity sets when the camera permission was refused.
     */
    private static final int RESULT_PERMISSION_NOT_GRANTED = 1;

    /**
     * scan uses both fields, so withActivity and setPredictor come before it.
     */
    private FragmentActivity fragmentActivity;
    private BasePredictor basePredictor;
    private ActivityResultLauncher<Intent> activityResultLauncher;

    public Recognition withActivity(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
        return this;
    }

    public Recognition setPredictor(BasePredictor basePredictor) {
        this.basePredictor = basePredictor;
        return this;
    }

    /**
     * @param fileName names the side ("id-card-front-side-…" or "id-card-back-side-…") and the
     *                 snapshot file image-from-recognition-tool-<fileName>.jpg in the cache
     */
    public void scan(final RecognitionCallback recognitionCallback, String fileName) {
        Intent intent = new Intent(fragmentActivity, ScannerActivity.class);
        intent.putExtra(ScannerActivity.DETECT_OBJECT, ScannerActivity.IDCARD_FRONT_BACK);
        intent.putExtra(ScannerActivity.FILE_NAME, fileName);
        // putExtra takes the predictor only as Serializable or Parcelable, so BasePredictor has to
        // stay one of them.
        intent.putExtra(ScannerActivity.BASE_PREDICTOR, basePredictor);

        // Each scan registers under its own key and unregisters once its result has come.
        activityResultLauncher = fragmentActivity.getActivityResultRegistry().register(
                "recognition_tool__scanner__" + System.nanoTime(),
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Unregistered before the result is handled, so a throw in the caller's
                        // callback still frees the key.
                        activityResultLauncher.unregister();
                        onScanResult(recognitionCallback, result.getResultCode(), result.getData());
                    }
                });

        activityResultLauncher.launch(intent);
    }

    /**
     * A plain cancel (back key, leaving the scanner, logout) reports nothing.
     */
    private void onScanResult(RecognitionCallback recognitionCallback, int resultCode, Intent data) {
        // Every reported outcome carries its details in data, so without data nothing is reported.
        if (data == null) return;

        // RESULT_OK without the model extra reports nothing either.
        if (resultCode == Activity.RESULT_OK && data.hasExtra(ScannerActivity.RESULT_BASE_MODEL)) {
            recognitionCallback.onScanSuccess((AbstractBaseModel) data.getSerializableExtra(ScannerActivity.RESULT_BASE_MODEL));

        } else if (resultCode == Activity.RESULT_CANCELED && data.hasExtra(ScannerActivity.EXCEPTION)) {
            Exception exception = (Exception) data.getSerializableExtra(ScannerActivity.EXCEPTION);
            // A missing exception or message falls back to the fixed text, so onScanFailure never
            // gets null.
            recognitionCallback.onScanFailure(exception != null && exception.getMessage() != null
                    ? exception.getMessage() : "Občiansky preukaz sa nepodarilo zosnímať.");

        } else if (resultCode == RESULT_PERMISSION_NOT_GRANTED && data.hasExtra(ScannerActivity.MESSAGE_ON_PERMISION_NOT_GRANTED)) {
            // 1 is Activity.RESULT_FIRST_USER, so it cannot clash with RESULT_OK (-1) or
            // RESULT_CANCELED (0).
            recognitionCallback.onPermissionNotGranted(data.getStringExtra(ScannerActivity.MESSAGE_ON_PERMISION_NOT_GRANTED));
        }
    }

    /**
     * Implemented by the screen that starts the scan.
     */
    public interface RecognitionCallback {

        /**
         * @param abstractBaseModel the model of the scanned side, with the path of the snapshot
         */
        void onScanSuccess(AbstractBaseModel abstractBaseModel);

        /**
         * message is the scanner's exception message or a fixed text, never null.
         */
        void onScanFailure(String message);

        void onPermissionNotGranted(String message);
    }
}
