/*
 * Receives the outcome of one text recognition: element and line strings plus raw elements on
 * success, or the exception on failure.
 */
package sk.talnebex.dochodok.IdCardRecognitionTool.utils.firebase.callback;

import com.google.firebase.ml.vision.text.FirebaseVisionText;

import java.util.List;

public interface ImageTextRetrieveCallback {

    void onTextRetrieveSuccess(List<String> elementText, List<String> lineText, List<FirebaseVisionText.Element> elements);

    void onTextRetrieveFailure(Exception e);
}
