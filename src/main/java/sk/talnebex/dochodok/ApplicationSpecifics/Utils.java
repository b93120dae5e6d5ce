/*
 * Static helpers: format checks for e-mail addresses and personal identification numbers, a day
 * count between two formatted dates, and loading a bitmap from a URL or converting one to and from
 * Base64 text.
 */
package sk.talnebex.dochodok.ApplicationSpecifics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    public static boolean isValidEmailAddress(String sEmail) {
        java.util.regex.Pattern pPattern = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,4}$");
        java.util.regex.Matcher mMatcher = pPattern.matcher(sEmail);

        return mMatcher.find();
    }

    /*
        Personal id number validation
     */
    public static boolean isValidPersonNumber(String sPersonNumber) {
        /* CHECK INPUT */
        Pattern pPattern = Pattern.compile("^(\\d\\d)(\\d\\d)(\\d\\d)[/]?(\\d\\d\\d)(\\d?)$"); // 1 year, 2 month, 3 day, 4 serial no, 5 check digit
        if (sPersonNumber == null || sPersonNumber.isEmpty()) return false;
        Matcher mMatcher = pPattern.matcher(sPersonNumber);
        boolean bOk = mMatcher.matches();
        if (bOk) {
            mMatcher.reset();

            int iYear = 0, iMonth = 0, iCheckDigit = 0,
                    iRest = 0;
            boolean bHasCheckDigit = false;
            String sYear = null, sMonth = null, sDay = null, sSerial = null, sCheckDigit = "";
            // Because matches already succeeded, this loop runs once over the whole input. When
            // the tenth digit is absent, group 5 is an empty string rather than null, which the
            // emptiness test relies on.
            while (mMatcher.find()) {
                sYear = mMatcher.group(1); // without century
                sMonth = mMatcher.group(2);
                sDay = mMatcher.group(3);
                sSerial = mMatcher.group(4);

                iYear = Integer.parseInt(sYear);
                iMonth = Integer.parseInt(sMonth);

                if (mMatcher.groupCount() > 4 && !mMatcher.group(5).trim().isEmpty()) {
                    sCheckDigit = mMatcher.group(5);
                    iCheckDigit = Integer.parseInt(sCheckDigit);
                    bHasCheckDigit = true;
                }

            }
            // A nine-digit number is accepted only when its two-digit year is below 54. A
            // ten-digit number with serial 999 and check digit 9 skips the remainder test and
            // keeps its earlier true result.
            if (!bHasCheckDigit || (sSerial + sCheckDigit).equals("9999")) {

                if (!bHasCheckDigit) {
                    if (iYear >= 54) bOk = false;
                    else bOk = true;
                }
            } else {
                // The first nine digits form a number below one billion, so it fits in an int. Its
                // remainder modulo 11 must equal the check digit, and a remainder of 10 is matched
                // by 0. For 780101/0008, 780101000 mod 11 is 8, so it passes.
                String sDividend = sYear + sMonth + sDay + sSerial;
                int iDividend = Integer.valueOf(sDividend);
                iRest = iDividend % 11;
                if (iCheckDigit != (iRest == 10 ? 0 : iRest))
                    bOk = false;
                else bOk = true;
            }
            if (bOk) {
                // finally check if date is right
                // add century to year
                iYear += (iYear < 54 ? 2000 : 1900);
                String sYearOk = iYear + "";
                if (iMonth > 70 && iYear > 2003) iMonth -= 70; // woman on slovak national identity card have month incremented by 70
                else if (iMonth > 50) iMonth -= 50; // woman have month incremented by 50
                else if (iMonth > 20 && iYear > 2003) iMonth -= 20;// man on slovak national identity card have month incremented by 20
                String sMonthOk = iMonth + "";
                if (sMonthOk.length() == 1) sMonthOk = "0" + sMonthOk;

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                // Strict parsing rejects impossible dates, such as month 13 or day 31 of a 30-day
                // month, and that makes the result false.
                sdf.setLenient(false);
                try {
                    sdf.parse(sYearOk + "-" + sMonthOk + "-" + sDay);
                } catch (ParseException e) {
                    bOk = false;
                }
            }
        }

        return bOk;
    }

    /**
     * Get count of days
     *
     * @param sStartDate   - start date
     * @param sEndDate     - end date
     * @param sPattern     - expected date pattern
     * @param bAddEndDate  - true/false; if true, then add unix time 86400 (24 hours) to end date
     * @return - integer - count of days
     */
    public static int getCountOfDays(String sStartDate, String sEndDate, String sPattern, boolean bAddEndDate) {
        SimpleDateFormat sdf = new SimpleDateFormat(sPattern);
        Date dStartDate = null;
        Date dEndDate = null;
        try {
            dStartDate = sdf.parse(sStartDate);
            dEndDate = sdf.parse(sEndDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar startDate = new GregorianCalendar();
        startDate.setTime(dStartDate);
        Calendar endDate = new GregorianCalendar();
        endDate.setTime(dEndDate);

        // Adding a day counts the end date inclusively, so two dates one day apart give 2.
        if (bAddEndDate) {
            endDate.add(Calendar.SECOND, 86400);
        }

        long lCount = endDate.getTimeInMillis() - startDate.getTimeInMillis();

        // Rounding after dividing by 86,400,000 ms absorbs daylight-saving shifts, so a 23-hour
        // span still counts as one day.
        float iTime = (float) lCount / (1000 * 3600 * 24);

        return Math.round(iTime);
    }

    public static Bitmap getBitmapFromURL(String sSrc) {
        try {
            URL url = new URL(sSrc);
            // This is a blocking network read, which Android refuses on the main thread. A failed
            // connection returns null, and decodeStream also returns null for data it cannot
            // decode.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap convertBase64StringToBitmap(String sBase64String) throws IllegalArgumentException {
        // Everything up to the first comma is dropped, which removes a prefix such as
        // data:image/png;base64,. With no comma, indexOf returns -1 and the whole string is
        // decoded.
        byte[] baImg = Base64.decode(sBase64String.substring(sBase64String.indexOf(",") + 1), Base64.DEFAULT);
        Bitmap bitmapImg = BitmapFactory.decodeByteArray(baImg, 0, baImg.length);

        return bitmapImg;
    }

    public static String convertBitmapToBase64String(Bitmap bmpImage) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 50 loses transparency and some detail, and the DEFAULT flag wraps the
        // Base64 output across lines.
        bmpImage.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] imageBytes = baos.toByteArray();
        String sEncodeImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return sEncodeImage;
    }
}
