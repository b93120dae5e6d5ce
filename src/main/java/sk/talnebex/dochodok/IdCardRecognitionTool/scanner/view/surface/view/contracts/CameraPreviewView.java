package sk.talnebex.dochodok.IdCardRecognitionTool.scanner.view.surface.view.contracts;

/**
 * Actions the preview offers to its presenter.
 */
public interface CameraPreviewView {
    /**
     * Zobraziť pripomienku
     * @param message - pripomienka
     */
    public void showToast(String message);

    /**
     * reset nastavení
     */
    public void resetSettings();
}
