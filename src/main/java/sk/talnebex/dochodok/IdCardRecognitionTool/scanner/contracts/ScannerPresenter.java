/*
 * Contract for the scanner screen's presenter: camera setup by model type, camera permission
 * checks and permission results.
 */
package sk.talnebex.dochodok.IdCardRecognitionTool.scanner.contracts;

import androidx.appcompat.app.AppCompatActivity;

public interface ScannerPresenter {
    void setUpDisplayAndCamera(String modelClassName);

    void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults);

    boolean isCameraAllowed(AppCompatActivity activity);
}
