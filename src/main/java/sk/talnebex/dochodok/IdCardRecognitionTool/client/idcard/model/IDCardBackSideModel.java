/*
 * Holds the street and city read from the back of an ID card. mergeModel takes from another
 * instance only the fields that are still null here. getScore counts the filled fields from 0 to 2
 * and rewrites the static stavSnimania text shared by every instance, so that text reflects
 * whichever instance was scored last.
 */
package sk.talnebex.dochodok.IdCardRecognitionTool.client.idcard.model;

import sk.talnebex.dochodok.IdCardRecognitionTool.client.common.model.AbstractBaseModel;

public class IDCardBackSideModel extends AbstractBaseModel<IDCardBackSideModel> {

    private static final int MAX_DETECTION_SCORE = 2;
    private static final int MIN_DETECTION_SCORE = 2;
    private String addressStreet;
    private String addressCity;

    /**
     * Written by each getScore call as two lines, the street then the city, with placeholder text
     * for a null field.
     */
    public static String stavSnimania;

    public IDCardBackSideModel() {
    }

    @Override
    public IDCardBackSideModel mergeModel(IDCardBackSideModel idCardBackSideModel) {
        this.addressStreet = addressStreet == null ? idCardBackSideModel.getAddressStreet() : addressStreet;
        this.addressCity = addressCity == null ? idCardBackSideModel.getAddressCity() : addressCity;
        return this;
    }

    public void setAddressStreet(String addressStreet) {
        this.addressStreet = addressStreet;
    }

    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    public String getAddressStreet() {
        return addressStreet;
    }

    public String getAddressCity() {
        return addressCity;
    }

    @Override
    public int compareTo(IDCardBackSideModel other) {
        // Integer.compare evaluates getScore() before other.getScore(), so after a comparison
        // stavSnimania describes other.
        return Integer.compare(getScore(), other.getScore());
    }

    @Override
    public int getScore() {
        // Only null counts as missing, so an empty string adds a point.
        int score = 0;
        String streetName = "...Ulica?";
        String cityName = "...Obec?";
        if (addressStreet != null) {
            streetName = addressStreet;
            score++;
        }
        if (addressCity != null) {
            cityName = addressCity;
            score++;
        }
        stavSnimania = streetName + "\n" + cityName;
        return score;
    }

    public static String getStavSnimania() {
        return stavSnimania;
    }

    @Override
    public int getMaxScore() {
        return MAX_DETECTION_SCORE;
    }

    @Override
    public int getMinScore() {
        return MIN_DETECTION_SCORE;
    }
}
