package sk.talnebex.dochodok.IdCardRecognitionTool.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date helpers for the predictors: finding dd.MM.yyyy dates in recognised text and keeping only
 * plausible ones.
 */
public class DateUtil {

    private static final String DATE_FORMAT = "dd.MM.yyyy";

    /**
     * A date may stand anywhere in a string, e.g. "01.02.1990" or "Dátum narodenia 01. 02. 1990".
     */
    private static final Pattern DATE_PATTERN = Pattern.compile("(\\d{1,2})\\.\\s?(\\d{1,2})\\.\\s?(\\d{4})");

    /**
     * All dates found in the strings, oldest first, each date once.
     */
    public static List<Date> getSortedDatesFromListOfString(List<String> stringList) {
        // The TreeSet sorts by date and keeps a date found twice, e.g. "01.02.1990" on two lines,
        // only once.
        TreeSet<Date> dateSet = new TreeSet<>();

        // A new instance per call, since SimpleDateFormat is not thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT);
        // Impossible dates such as 31.02.1990 are skipped instead of being rolled over.
        simpleDateFormat.setLenient(false);

        for (String temp : stringList) {
            if (temp == null) continue;

            Matcher matcher = DATE_PATTERN.matcher(temp);
            while (matcher.find()) {
                try {
                    // Rejoined without the spaces, e.g. "01. 02. 1990" becomes "01.02.1990"; the
                    // Date is midnight in the default time zone.
                    dateSet.add(simpleDateFormat.parse(matcher.group(1) + "." + matcher.group(2) + "." + matcher.group(3)));
                } catch (ParseException e) {
                }
            }
        }

        return new ArrayList<>(dateSet);
    }

    /**
     * Keeps the order and drops the dates more than maxYearsBack years before today or more than
     * maxYearsAhead years after today.
     */
    public static List<Date> validateDateList(List<Date> dateList, int maxYearsBack, int maxYearsAhead) {
        // Both bounds keep the current time of day and are inclusive, so a midnight date exactly
        // maxYearsBack years ago lies before the minimum and is dropped.
        Calendar minimumCalendar = Calendar.getInstance();
        minimumCalendar.add(Calendar.YEAR, -maxYearsBack);

        Calendar maximumCalendar = Calendar.getInstance();
        maximumCalendar.add(Calendar.YEAR, maxYearsAhead);

        List<Date> validDateList = new ArrayList<>();
        for (Date date : dateList) {
            if (!date.before(minimumCalendar.getTime()) && !date.after(maximumCalendar.getTime())) {
                validDateList.add(date);
            }
        }

        return validDateList;
    }

    public static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
