/*
 * Reads front-side ID card fields out of OCR text and returns them in an IDCardFrontSideModel.
 * process first runs predictData, which fills instance fields: dates, the personal number and the
 * card number come from the line list, while surname and given names come from the block after
 * each label in the block list. The getters then format the dates with DATE_FORMAT. The name
 * candidate lists are never cleared, so names are voted on across several calls on one instance.
 */
package sk.talnebex.dochodok.IdCardRecognitionTool.client.idcard.predictor;

import com.google.firebase.ml.vision.text.FirebaseVisionText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Pattern;

import sk.talnebex.dochodok.IdCardRecognitionTool.client.common.predictor.BasePredictor;
import sk.talnebex.dochodok.IdCardRecognitionTool.client.idcard.model.IDCardFrontSideModel;
import sk.talnebex.dochodok.IdCardRecognitionTool.utils.DateUtil;
import sk.talnebex.dochodok.IdCardRecognitionTool.utils.Utility;

public class IDCardFrontSidePredictor implements BasePredictor<IDCardFrontSideModel> {

    //region -- INIT VARIABLES AND CONSTANTS --
    private static final int INT_TWO = 2;
    private static final int MAX_AGE_OF_USER = 120;
    private static final int MIN_USER_AGE_FOR_NIC = 15;
    private static final int MAX_AGE_TO_ISSUE_NIC = 24;
    private static final int MIN_DIFF_OF_DOB_AND_ISSUE_DATE = 15;
    private static final String DATE_FORMAT = "dd.MM.yyyy";
    private static final int INT_ONE = 1;
    private static final int INT_THREE = 3;

    /**
     * Set by searchLifeTimeFromString; when true, the expiry getter returns the text "Lifetime"
     * and a second date is taken as the issue date.
     */
    private boolean isLifeTimePresent = false;
    private Date dateOfBirth;
    private Date idcardDateOfIssue;
    private Date idcardDateOfExpiry;
    /**
     * OCR lines used for dates, the personal number and the card number; names come from blockList
     * instead.
     */
    private List<String> lineList;
    //endregion INIT VARIABLES AND CONSTANTS

    @Override
    public IDCardFrontSideModel process(List<String> textBlockList, List<String> blockList, List<FirebaseVisionText.Element> elementList) {
        // Fills the instance fields; the getters below only read and format what it leaves.
        predictData(textBlockList, blockList, elementList);

        //region setModel
        final IDCardFrontSideModel idCardFrontSideModel = new IDCardFrontSideModel();
        idCardFrontSideModel.setLastName(getLastName());
        idCardFrontSideModel.setFirstName(getFirstName());
        idCardFrontSideModel.setDateOfBirth(getDateOfBirth());
        idCardFrontSideModel.setPersonalNumber(getPersonalNumber());
        idCardFrontSideModel.setIdcardNumber(getIdcardNumber());
        idCardFrontSideModel.setIdcardDateOfIssue(getIdcardDateOfIssue());
        idCardFrontSideModel.setIdcardDateOfExpiry(getIdcardDateOfExpiry());
        //endregion

        return idCardFrontSideModel;
    }

    private void predictData(List<String> textBlockList, List<String> blockList, List<FirebaseVisionText.Element> elementList) {
        this.lineList = textBlockList;
        this.blockList = blockList;
        this.elementList = elementList;

        for (String s : blockList) {
        }

        // The lifetime flag must be set before the dates are assigned, because
        // predictDateOfIssueOrDateOfExpiry reads it.
        searchLifeTimeFromString();
        processDataForDates();
        setLastNameFromList();
        setFirstNameFromList();
        setPersonalNumberFromList();
        setIdcardNumberFromList();
    }

    //region -- METHOD TO SEARCH FOR LIFE TIME (FROM TOP) --
    private void searchLifeTimeFromString() {
        for (String temp : lineList) {
            // The whole line must equal the word, ignoring case; a line with extra text around it
            // does not count.
            if (temp.equalsIgnoreCase("Lifetime")) {
                isLifeTimePresent = true;
                break;
            }
        }
    }
    //endregion

    //region -- DATETIME PROCESS METHODS --
    private String getIdcardDateOfIssue() {

        return idcardDateOfIssue == null ? null : Utility.getFormattedDate(idcardDateOfIssue.getTime(), DATE_FORMAT);

    }

    private String getIdcardDateOfExpiry() {

        if (isLifeTimePresent) {

            return "Lifetime";

        } else {

            return idcardDateOfExpiry == null ? null : Utility.getFormattedDate(idcardDateOfExpiry.getTime(), DATE_FORMAT);

        }
    }

    private String getDateOfBirth() {

        return dateOfBirth == null ? null : Utility.getFormattedDate(dateOfBirth.getTime(), DATE_FORMAT);

    }

    /**
     * Assigns dates by how many the DateUtil list holds; with none, all three date fields are left
     * untouched.
     */
    private void processDataForDates() {

        //validate date list
        List<Date> dateList = DateUtil.validateDateList(DateUtil.getSortedDatesFromListOfString(lineList), MAX_AGE_OF_USER, 10);

        /*
         * Three or more dates: date of birth, date of issue and date of expiry in that order.
         * */
        if (dateList.size() >= INT_THREE) {

            // Only the first three dates are used; any further ones are ignored.
            dateOfBirth = dateList.get(0);
            idcardDateOfIssue = dateList.get(1);
            idcardDateOfExpiry = dateList.get(2);

            /*
             * Two dates: decide which of them belong to birth, issue or expiry.
             * */
        } else if (dateList.size() == INT_TWO) {

            Date firstDate = dateList.get(0);
            Date secondDate = dateList.get(1);

            validateDateForIssueAndExpiry(firstDate, secondDate);

            /*
             * One date: taken as the date of birth.
             * */
        } else if (dateList.size() == INT_ONE) {

            Date oneDate = dateList.get(0);

            // A lone date is never treated as issue or expiry.
            dateOfBirth = oneDate;

        }
    }

    /**
     * Treats the two dates as issue and expiry when they look like a validity period under 15
     * years: same day and month, or the second date is the last day of the month before the first
     * date's month. For 01.03.2015 and 28.02.2025, month 2 minus 1 gives February 2025 with 28
     * days, (2 + 11) % 12 = 1 matches, day 28 matches and the years differ by 10, so the pair is
     * issue and expiry. Otherwise the first date is the birth date.
     */
    private void validateDateForIssueAndExpiry(Date firstDate, Date secondDate) {
        Calendar firstDateToCompare = DateUtil.toCalendar(firstDate);
        Calendar secondDateToCompare = DateUtil.toCalendar(secondDate);

        int firstDateDay = firstDateToCompare.get(Calendar.DAY_OF_MONTH);
        int secondDateDay = secondDateToCompare.get(Calendar.DAY_OF_MONTH);

        int firstDateMonth = firstDateToCompare.get(Calendar.MONTH);
        int secondDateMonth = secondDateToCompare.get(Calendar.MONTH);

        int firstDateYear = firstDateToCompare.get(Calendar.YEAR);
        int secondDateYear = secondDateToCompare.get(Calendar.YEAR);

        // Get the maximum number of days in the month before the first date's month, in the second date's year
        GregorianCalendar gregorianCalendar = new GregorianCalendar(secondDateToCompare.get(Calendar.YEAR), firstDateMonth - 1, 1); // Jan is 0
        int maxDaysSecondDateMonth = gregorianCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // Both conditions also require a year gap under MIN_DIFF_OF_DOB_AND_ISSUE_DATE; an equal
        // day and month 20 years apart is read as birth and issue instead.
        if ((firstDateDay == secondDateDay && firstDateMonth == secondDateMonth && (Math.abs(firstDateYear - secondDateYear) < MIN_DIFF_OF_DOB_AND_ISSUE_DATE))
                || (secondDateMonth == (firstDateMonth + 11) % 12 && secondDateDay == maxDaysSecondDateMonth && (Math.abs(firstDateYear - secondDateYear) < MIN_DIFF_OF_DOB_AND_ISSUE_DATE))) {

            idcardDateOfIssue = firstDateToCompare.getTime();
            idcardDateOfExpiry = secondDateToCompare.getTime();

        } else {

            dateOfBirth = firstDateToCompare.getTime();

            predictDateOfIssueOrDateOfExpiry(firstDateToCompare, secondDateToCompare);

        }

    }

    /**
     * Called with the first date already set as birth. With the lifetime flag the second date is
     * the issue date; otherwise a gap under 24 years means issue and a larger one expiry: born
     * 1990, a 2010 date gives issue (20) and a 2030 date gives expiry (40).
     */
    private void predictDateOfIssueOrDateOfExpiry(Calendar dateToCompareFirst, Calendar dateToCompareSecond) {
        int firstDateYear = dateToCompareFirst.get(Calendar.YEAR);
        int secondDateYear = dateToCompareSecond.get(Calendar.YEAR);

        if (isLifeTimePresent) {

            idcardDateOfIssue = dateToCompareSecond.getTime();

        } else {

            if (Math.abs(firstDateYear - secondDateYear) < MAX_AGE_TO_ISSUE_NIC) {

                idcardDateOfIssue = dateToCompareSecond.getTime();

            } else {

                idcardDateOfExpiry = dateToCompareSecond.getTime();

            }
        }
    }

    //endregion DATETIME PROCESS METHODS END

    //region -- LINE AND BLOCK METHODS --

    private String lastName;
    private List<String> blockList;
    private List<FirebaseVisionText.Element> elementList;

    private String getLastName() {
        return lastName;
    }

    private ArrayList<String> lastNameArray = new ArrayList<>(6);
    /**
     * Collects the block right after each "Surname" label (spaces removed, any case) into
     * lastNameArray, up to six entries kept across calls. Once a "Given names" block follows and
     * six candidates exist, the most frequent becomes lastName and the method returns; with fewer,
     * scanning goes on and lastName stays unset. Lists with fewer than six blocks are skipped.
     */
    private void setLastNameFromList() {


        if (blockList.size() >= 6) {
            boolean isCurrentLineGivenNames = false;
            boolean isLastNameFound = false;
            int tempAfterGivenNameCount = 0;
            for (String temp : blockList) {
                if (isCurrentLineGivenNames) {
                    // The label check comes first, so a "Given names" block right after the
                    // surname label ends the field instead of being collected.
                    if (temp.replace(" ", "").matches("(?i).*Givennames.*")) {
                        isLastNameFound = true;
                    }
                    if (isLastNameFound) {
                        if(lastNameArray.size() >= 6) {

                            int maxCountRepeatElement = 0;
                            int indexOfMaxCount = 0;
                            for (int i= 0; i < lastNameArray.size(); i++) {

                                // Ties go to the earliest entry, since only a strictly higher
                                // count moves the index: for X, Y, X, Y, Z, Z the result is X.
                                int countRepeat = Collections.frequency(lastNameArray, lastNameArray.get(i));

                                if (maxCountRepeatElement < countRepeat) {

                                    maxCountRepeatElement = countRepeat;
                                    indexOfMaxCount = i;

                                }

                            }

                            lastName = lastNameArray.get(indexOfMaxCount);

                        }
                        if (lastName != null) return;
                    } else {
                        // The counter is 1 only for the block directly after the label, so later
                        // blocks are not collected.
                        if (tempAfterGivenNameCount == 1) {
                            if(lastNameArray.size() < 6) {

                                lastNameArray.add(temp);

                            }
                        }
                    }
                }
                // Checked after the block is handled, so the label itself is never collected; the
                // increment below then makes the next block count as 1.
                if (temp.replace(" ", "").matches("(?i).*Surname.*")) {
                    isCurrentLineGivenNames = true;
                    tempAfterGivenNameCount = 0;
                }
                tempAfterGivenNameCount++;
            }
        }

    }

    private String firstName;
    private String getFirstName() {
        return firstName;
    }

    private ArrayList<String> firstNameArray = new ArrayList<>(6);

    /**
     * Same vote as setLastNameFromList, but starts at a "Given names" label and closes at a
     * "Nationality" or "Date of birth" block.
     */
    private void setFirstNameFromList() {
        if (blockList.size() >= 6) {
            boolean isCurrentLineGivenNames = false;
            boolean isFirstNameFound = false;
            int tempAfterGivenNameCount = 0;
            for (String temp : blockList) {
                if (isCurrentLineGivenNames) {
                    if (temp.replace(" ", "").matches("(?i).*Nationality.*")
                            || temp.replace(" ", "").matches("(?i).*Dateofbirth.*")) {
                        isFirstNameFound = true;
                    }
                    if (isFirstNameFound) {

                        if(firstNameArray.size() >= 6) {

                            int maxCountRepeatElement = 0;
                            int indexOfMaxCount = 0;
                            for (int i= 0; i < firstNameArray.size(); i++) {

                                int countRepeat = Collections.frequency(firstNameArray, firstNameArray.get(i));

                                if (maxCountRepeatElement < countRepeat) {

                                    maxCountRepeatElement = countRepeat;
                                    indexOfMaxCount = i;

                                }

                            }

                            firstName = firstNameArray.get(indexOfMaxCount);

                        }

                        if (firstName != null) return;

                    } else {

                        if (tempAfterGivenNameCount == 1) {
                            if(firstNameArray.size() < 6) {

                                firstNameArray.add(temp);

                            }

                        }
                    }
                }
                if (temp.replace(" ", "").matches("(?i).*Givennames.*")) {
                    isCurrentLineGivenNames = true;
                    tempAfterGivenNameCount = 0;
                }
                tempAfterGivenNameCount++;
            }
        }

    }

    private String personalNumber;
    private String getPersonalNumber() {
        return personalNumber;
    }

    private void setPersonalNumberFromList() {

        for(String temp : lineList){
            String replacedSlashString = temp.replaceAll("[/]", "");
            // matches needs the whole string, so after removing slashes the line must be exactly 9
            // or 10 digits: "123456/7890" becomes "1234567890". The first matching line wins.
            if(replacedSlashString.matches(Pattern.compile("^[0-9]{9,10}").pattern())){
                personalNumber = replacedSlashString;
                break;
            }
        }

    }

    private String idcardNumber;
    private String getIdcardNumber() {
        return idcardNumber;
    }

    private void setIdcardNumberFromList() {

        for(String temp : lineList){
            // Hyphens and spaces are stripped, then the whole result must be two capital letters
            // and six digits or three letters and five digits, so "AB 123456" gives "AB123456";
            // the first match wins.
            String result = temp.replaceAll("[- ]", "");
            if(result.matches(Pattern.compile("^[A-Z]{2}[0-9]{6}").pattern())
                    || result.matches(Pattern.compile("^[A-Z]{3}[0-9]{5}").pattern())){
                idcardNumber = result;
                break;
            }
        }

    }

    //endregion LINE AND BLOCK METHODS END
}
