package sk.talnebex.dochodok.IdCardRecognitionTool.scanner.view.surface.view.contracts;

import android.hardware.Camera;

/**
 * Handling of the camera frames for the preview.
 */
public interface CameraPreviewPresenter {
    /**
     * Spracovanie Array of byte od kamery
     * @param camera
     * @param data - Array of byte od kamery
     */
    public void processByteArray(Camera camera, byte[] data);

    /**
     * Uložiť snímku
     * @param data - Array of byte
     * @param camera
     */
    public void sendImageToFirebase(byte[] data, Camera camera);
}
