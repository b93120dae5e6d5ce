/*
 * Reads text from a camera preview frame with the Firebase on-device text recognizer and hands the
 * outcome to an ImageTextRetrieveCallback. detectTextFromByteBuffer stores the callback in the
 * single shared instance, builds image metadata from the camera's preview parameters and starts
 * recognition asynchronously. On success, extractTextFromImage flattens the result into element
 * strings, the matching Element objects and line strings ordered top to bottom, then calls the
 * callback. On failure the exception goes to the same stored callback. The instance must be
 * obtained through getInstance, and a newer detect call replaces the callback that pending results
 * will reach.
 */
package sk.talnebex.dochodok.IdCardRecognitionTool.utils.firebase;

import android.hardware.Camera;
import android.util.SparseIntArray;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.google.firebase.ml.vision.text.FirebaseVisionText;
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sk.talnebex.dochodok.IdCardRecognitionTool.utils.firebase.callback.ImageTextRetrieveCallback;

public class FirebaseVisionUtil {

    private static final String TAG = "FirebaseVisionUtil";
    private static FirebaseVisionUtil firebaseVisionUtil;

    /**
     * Holds the image of the most recent detect call and is overwritten on each call.
     */
    private FirebaseVisionImage image;
    /**
     * Shared by both listeners; because each detect call overwrites it, a result that is still
     * pending reports to whichever callback was set last.
     */
    private ImageTextRetrieveCallback imageTextRetrieveCallback;

    /**
     * Constructor {@code private} to avoid class instantiation.
     */
    private FirebaseVisionUtil() {
    }

    /**
     * Gets a single instance of {@code FirebaseVisionUtil} class.
     *
     * @return single instance of {@code FirebaseVisionUtil}
     */
    public static FirebaseVisionUtil getInstance() {
        if (firebaseVisionUtil == null) {
            firebaseVisionUtil = new FirebaseVisionUtil();
        }
        return firebaseVisionUtil;
    }

    /**
     * Walks blocks, lines and elements in the order the recognizer returns them. Element texts and
     * Element objects go into two parallel lists, where the same index means the same element.
     * Line texts get a sort key and are reordered top to bottom before the callback receives all
     * three lists.
     */
    private void extractTextFromImage(FirebaseVisionText firebaseVisionText) {

        ArrayList<String> textElements = new ArrayList<>();
        ArrayList<String> textLines = new ArrayList<>();
        ArrayList<String> textLinesSortHelper = new ArrayList<>();
        List<FirebaseVisionText.Element> detectedElements = new ArrayList<>();

        for (FirebaseVisionText.TextBlock block : firebaseVisionText.getTextBlocks()) {
            for (FirebaseVisionText.Line line : block.getLines()) {
                // prefix with zero-padded top coordinate so lines sort top to bottom
                textLinesSortHelper.add(String.format("%04d", line.getBoundingBox().top) + "|" + line.getText());

                for (FirebaseVisionText.Element element : line.getElements()) {
                    textElements.add(element.getText());
                    detectedElements.add(element);
                }

            }
        }
        // This is a plain string sort, so it matches numeric order only while each top fits in
        // four digits: a top of 87 becomes "0087|" and sorts before 412 as "0412|". Lines with an
        // equal top are then ordered by their text.
        Collections.sort(textLinesSortHelper);

        for (String rawTextLineString : textLinesSortHelper) {
            // Drops the first five characters, which are the four padded digits and the '|'
            // separator, so "0087|NAME" yields "NAME".
            textLines.add(rawTextLineString.substring(5));
        }

        // Tasks listeners that are added without an executor run on the main thread, so the
        // callback runs there too.
        imageTextRetrieveCallback.onTextRetrieveSuccess(textElements, textLines, detectedElements);

    }

    /**
     * Keys 0 and 1 are CAMERA_FACING_BACK and CAMERA_FACING_FRONT; keys 2 and 3 are plain numbers.
     * SparseIntArray keeps its keys sorted, so here each index equals its key.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        ORIENTATIONS.append(Camera.CameraInfo.CAMERA_FACING_FRONT, 0);
        ORIENTATIONS.append(2, 270);
        ORIENTATIONS.append(3, 180);
    }

    /**
     * Returns as soon as recognition is queued; the result arrives later through
     * extractTextFromImage or the failure listener.
     */
    public void detectTextFromByteBuffer(ImageTextRetrieveCallback imageTextRetrieveCallback,
                                         byte[] rotatedData, Camera mcamera) {
        this.imageTextRetrieveCallback = imageTextRetrieveCallback;

        // Width, height and format come from the camera's current preview parameters, so
        // rotatedData must be laid out with exactly those values. keyAt(CAMERA_FACING_FRONT) is
        // keyAt(1), which returns the key at index 1, that is 1, so setRotation receives 1 and the
        // degree values in ORIENTATIONS are not read.
        FirebaseVisionImageMetadata metadata = new FirebaseVisionImageMetadata.Builder()
                .setWidth(mcamera.getParameters().getPreviewSize().width)
                .setHeight(mcamera.getParameters().getPreviewSize().height)
                .setRotation(ORIENTATIONS.keyAt(Camera.CameraInfo.CAMERA_FACING_FRONT))
                .setFormat(mcamera.getParameters().getPreviewFormat())
                .build();


        image = FirebaseVisionImage.fromByteArray(rotatedData, metadata);
        // The on-device recognizer works without a network round trip.
        FirebaseVisionTextRecognizer detector = FirebaseVision.getInstance()
                .getOnDeviceTextRecognizer();
        detector.processImage(image)
                .addOnSuccessListener(new OnSuccessListener<FirebaseVisionText>() {
                    @Override
                    public void onSuccess(FirebaseVisionText texts) {
                        extractTextFromImage(texts);
                    }
                })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                e.getMessage();
                                // getInstance returns this same object, because the private
                                // constructor is only called from getInstance.
                                FirebaseVisionUtil.getInstance().imageTextRetrieveCallback.onTextRetrieveFailure(e);
                            }
                        });
    }
}
