/*
 * Contract for turning recognized text into a model: process receives line strings, block strings
 * and recognition elements, and returns a model of type T.
 */
package sk.talnebex.dochodok.IdCardRecognitionTool.client.common.predictor;

import com.google.firebase.ml.vision.text.FirebaseVisionText;

import java.io.Serializable;
import java.util.List;

import sk.talnebex.dochodok.IdCardRecognitionTool.client.common.model.AbstractBaseModel;

public interface BasePredictor<T extends AbstractBaseModel> extends Serializable {

    T process(List<String> lineList, List<String> blockList, List<FirebaseVisionText.Element> elementList);
}
