/*
 * Extracts street and city candidates from the block strings of repeated back-side reads and
 * returns a new IDCardBackSideModel for each call. process runs the street search, then the city
 * search, and copies both results into the model. The candidate lists and the addressStreet and
 * addressCity fields belong to the instance and are never cleared, so candidates build up over
 * calls until six are held, and then the most frequent one is chosen.
 */
package sk.talnebex.dochodok.IdCardRecognitionTool.client.idcard.predictor;

import com.google.firebase.ml.vision.text.FirebaseVisionText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import sk.talnebex.dochodok.IdCardRecognitionTool.client.common.predictor.BasePredictor;
import sk.talnebex.dochodok.IdCardRecognitionTool.client.idcard.model.IDCardBackSideModel;

public class IDCardBackSidePredictor implements BasePredictor<IDCardBackSideModel> {

    private String addressStreet;
    private String addressCity;
    private List<String> lineList;
    private List<String> blockList;
    private List<FirebaseVisionText.Element> elementList;

    /**
     * Each list stops growing at six entries and is read only once it holds six.
     */
    private ArrayList<String> addressStreetArray = new ArrayList<String>(6);
    private ArrayList<String> addressCityArray = new ArrayList<String>(6);

    @Override
    public IDCardBackSideModel process(List<String> lineList, List<String> blockList, List<FirebaseVisionText.Element> elementList) {
        predictData(lineList, blockList, elementList);
        IDCardBackSideModel model = new IDCardBackSideModel();
        model.setAddressStreet(getAddressStreet());
        model.setAddressCity(getAddressCity());
        return model;
    }

    private void predictData(List<String> lineList, List<String> blockList, List<FirebaseVisionText.Element> elementList) {
        this.lineList = lineList;
        this.blockList = blockList;
        this.elementList = elementList;
        for (String s : blockList) {

        }
        // The street search runs first, so an empty street set by the city search only affects the
        // next call.
        setAddressStreetFromList();
        setAddressCityFromList();
    }

    private String getAddressStreet() {
        return addressStreet;
    }

    private void setAddressStreetFromList() {
        if (blockList.size() >= 6) {
            boolean flagAddressDescription = false;
            boolean flagSurnameDescription = false;
            // Only the block right after the address label is a street candidate
            int linesAfterAddress = 0;
            for (String s : blockList) {

                if (flagAddressDescription) {
                    // Once the surname label is seen, the flag stays set for every later block and
                    // no further street candidates are added.
                    if (s.replace(" ", "").matches("(?i).*Rodnépriezvisko.*")) {
                        flagSurnameDescription = true;
                    }
                    if (flagSurnameDescription) {
                        // With fewer than six candidates the choice is deferred; the loop breaks
                        // only if addressStreet is already non-null from an earlier call.
                        if (addressStreetArray.size() >= 6) {
                            // Pick the most frequent candidate
                            int maxDuplicates = 0;
                            int maxId = 0;
                            for (int i=0; i<addressStreetArray.size();i++) {
                                // The strict comparison keeps the first index on ties: for A, B,
                                // A, B, C, C the first entry, A, wins.
                                if (maxDuplicates < Collections.frequency(addressStreetArray, addressStreetArray.get(i))) {
                                    maxId = i;
                                    maxDuplicates = Collections.frequency(addressStreetArray, addressStreetArray.get(i));
                                }
                            }
                            addressStreet = addressStreetArray.get(maxId);
                        }
                        if (addressStreet != null) {
                            break;
                        }
                    } else if (linesAfterAddress == 1 && s.replace(" ", "").length() > 2
                            && s.matches(".*\\w+.*") && s.matches(".*\\d.*")) {
                        if (addressStreetArray.size() < 6) {
                            addressStreetArray.add(s);
                        }
                    }
                }

                // This check runs after the candidate check, so the label block itself is never a
                // candidate; the counter reaches 1 at the next block.
                if (s.replace(" ", "").matches("(?i).*Address.*")) {
                    flagAddressDescription = true;
                    linesAfterAddress = 0;
                }
                linesAfterAddress++;
            }
        }
    }

    private String getAddressCity() {
        return addressCity;
    }

    private void setAddressCityFromList() {
        // flagAddressDescription becomes true at the end of the first iteration, so only the first
        // block is ever examined, which gives at most one city candidate per call.
        if (blockList.size() >= 6) {
            boolean flagAddressDescription = false;
            for (String s : blockList) {

                if (!flagAddressDescription
                        && !s.replace(" ", "").matches("(?i).*alypobyt.*")
                        && !s.replace(" ", "").matches("(?i).*elypobyt.*")
                        && !s.replace(" ", "").matches("(?i).*alypebyt.*")
                        && !s.replace(" ", "").matches("(?i).*elypebyt.*")
                        && !s.replace(" ", "").matches("(?i).*alýpobyt.*")
                        && !s.replace(" ", "").matches("(?i).*elýpobyt.*")
                        && !s.replace(" ", "").matches("(?i).*alýpebyt.*")
                        && !s.replace(" ", "").matches("(?i).*elýpebyt.*")
                        && s.replace(" ", "").length() > 2) {

                    // A first block containing a digit marks the street as found with an empty
                    // string when none is set yet, and the model's score counts that as filled.
                    if (s.matches(".*\\w+.*") && s.matches(".*\\d.*") && addressStreet == null) {
                        addressStreet = "";
                    }
                    // The winner is computed only once six candidates exist from earlier calls. If
                    // every call has a qualifying first block, the city is chosen on the seventh
                    // call, and the current block is not added.
                    if (addressCityArray.size() >= 6) {
                        // Pick the most frequent candidate
                        int maxDuplicates = 0;
                        int maxId = 0;
                        for (int i=0; i<addressCityArray.size();i++) {
                            if (maxDuplicates < Collections.frequency(addressCityArray, addressCityArray.get(i))) {
                                maxId = i;
                                maxDuplicates = Collections.frequency(addressCityArray, addressCityArray.get(i));
                            }
                        }
                        addressCity = addressCityArray.get(maxId);
                        if (addressCity != null) {
                            break;
                        }
                    }
                    if (addressCityArray.size() < 6) {
                        addressCityArray.add(s);
                    }
                }
                flagAddressDescription = true;
            }
        }
    }
}
