/*
 * Holds seven text fields read from the front of an ID card: the names, birth date, personal
 * number, card number, and the issue and expiry dates. mergeModel keeps every non-null field and
 * takes only the null ones from the other instance, so merging partial reads fills gaps without
 * overwriting. getScore counts the filled fields from 0 to 7 and, as a side effect, rewrites the
 * static stavSnimania text shared by all instances.
 */
package sk.talnebex.dochodok.IdCardRecognitionTool.client.idcard.model;

import sk.talnebex.dochodok.IdCardRecognitionTool.client.common.model.AbstractBaseModel;

public class IDCardFrontSideModel extends AbstractBaseModel<IDCardFrontSideModel> {

    /**
     * Both bounds equal the number of fields, 7, so only a fully filled model reaches either
     * value.
     */
    private static final int MAX_DETECTION_SCORE = 7;
    private static final int MIN_DETECTION_SCORE = 7;
    private String lastName;
    private String firstName;
    private String dateOfBirth;
    private String personalNumber;
    private String idcardNumber;
    private String idcardDateOfExpiry;
    private String idcardDateOfIssue;

    /**
     * Three-line status text set by getScore: first and last name, then birth date and personal
     * number, then card number, issue date and expiry date; each missing field shows its
     * placeholder.
     */
    public static String stavSnimania;

    public IDCardFrontSideModel() {
    }

    @Override
    public IDCardFrontSideModel mergeModel(IDCardFrontSideModel idCardFrontSideModel) {
        // Example: if this has only lastName and the argument has lastName and firstName, the
        // result keeps this lastName and takes the argument's firstName; this instance is changed
        // and returned.
        this.lastName = lastName == null ? idCardFrontSideModel.getLastName() : lastName;
        this.firstName = firstName == null ? idCardFrontSideModel.getFirstName() : firstName;
        this.dateOfBirth = dateOfBirth == null ? idCardFrontSideModel.getDateOfBirth() : dateOfBirth;
        this.personalNumber = personalNumber == null ? idCardFrontSideModel.getPersonalNumber() : personalNumber;
        this.idcardNumber = idcardNumber == null ? idCardFrontSideModel.getIdcardNumber() : idcardNumber;
        this.idcardDateOfExpiry = idcardDateOfExpiry == null ? idCardFrontSideModel.getIdcardDateOfExpiry() : idcardDateOfExpiry;
        this.idcardDateOfIssue = idcardDateOfIssue == null ? idCardFrontSideModel.getIdcardDateOfIssue() : idcardDateOfIssue;
        return this;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setPersonalNumber(String personalNumber) {
        this.personalNumber = personalNumber;
    }

    public void setIdcardNumber(String idcardNumber) {
        this.idcardNumber = idcardNumber;
    }

    public void setIdcardDateOfExpiry(String idcardDateOfExpiry) {
        this.idcardDateOfExpiry = idcardDateOfExpiry;
    }

    public void setIdcardDateOfIssue(String idcardDateOfIssue) {
        this.idcardDateOfIssue = idcardDateOfIssue;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getPersonalNumber() {
        return personalNumber;
    }

    public String getIdcardNumber() {
        return idcardNumber;
    }

    public String getIdcardDateOfExpiry() {
        return idcardDateOfExpiry;
    }

    public String getIdcardDateOfIssue() {
        return idcardDateOfIssue;
    }

    @Override
    public int compareTo(IDCardFrontSideModel other) {
        // Arguments are evaluated left to right, so other.getScore() runs last and stavSnimania
        // ends up describing other, not this.
        return Integer.compare(getScore(), other.getScore());
    }

    @Override
    public int getScore() {
        // Each non-null field, including an empty string, adds one point; with lastName and
        // firstName set and the rest null the score is 2, and the last two lines of stavSnimania
        // show only placeholders.
        int score = 0;
        String lastNameValue = "...Priezvisko?";
        String firstNameValue = "...Meno?";
        String dateOfBirthValue = "...Dátum narodenia?";
        String personalNumberValue = "...Rodné číslo?";
        String idcardNumberValue = "...Číslo OP?";
        String idcardDateOfExpiryValue = "...Dátum platnosti?";
        String idcardDateOfIssueValue = "...Dátum vydania?";
        if (lastName != null) {
            lastNameValue = lastName;
            score++;
        }
        if (firstName != null) {
            firstNameValue = firstName;
            score++;
        }
        if (dateOfBirth != null) {
            dateOfBirthValue = dateOfBirth;
            score++;
        }
        if (personalNumber != null) {
            personalNumberValue = personalNumber;
            score++;
        }
        if (idcardNumber != null) {
            idcardNumberValue = idcardNumber;
            score++;
        }
        if (idcardDateOfExpiry != null) {
            idcardDateOfExpiryValue = idcardDateOfExpiry;
            score++;
        }
        if (idcardDateOfIssue != null) {
            idcardDateOfIssueValue = idcardDateOfIssue;
            score++;
        }
        // The issue date comes before the expiry date here, unlike the field order.
        stavSnimania = firstNameValue + " " + lastNameValue + "\n" + dateOfBirthValue + "  " + personalNumberValue
          + "\n" + idcardNumberValue + "  " + idcardDateOfIssueValue + "  " + idcardDateOfExpiryValue;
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
