package sk.talnebex.dochodok.IdCardRecognitionTool.scanner.contracts;

import sk.talnebex.dochodok.IdCardRecognitionTool.client.common.model.AbstractBaseModel;

/**
 * <h>ScannerCallback interface</h>
 * Has two methods having responsibility to send the data back to activity owner.
 */
public interface ScannerCallback {
    /**
     * Having responsibility to send model from scanner activity to activity owner and then finish the scanner activity.
     */
    void onDetectionSuccess(byte[] picture, int width, int height, int format, AbstractBaseModel model);


    /**
     * This will return exception to activity owner and finish the scanner activity.
     */
    void onDetectionFailure(Exception exception);
}
