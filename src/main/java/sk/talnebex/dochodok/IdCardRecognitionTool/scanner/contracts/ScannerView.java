/*
 * Calls the presenter uses to drive the scanner screen: attach a camera and start its preview,
 * start detection, report a refused permission, return a result or error, and close.
 */
package sk.talnebex.dochodok.IdCardRecognitionTool.scanner.contracts;

import android.content.Intent;
import android.hardware.Camera;

import sk.talnebex.dochodok.IdCardRecognitionTool.client.common.model.AbstractBaseModel;

/**
 * <h>ScannerView</h>
 *
 * ScannerView contains methods related to activity/view layer.
 */
public interface ScannerView {
    Intent setIntentForActivity(AbstractBaseModel model);

    void finishActivity();

    void createExceptionAndFinish(Exception exception);

    void setCameraAndStartPreview(Camera camera);

    void startDetection();

    void onPermissionNotGranted(String error);
}
