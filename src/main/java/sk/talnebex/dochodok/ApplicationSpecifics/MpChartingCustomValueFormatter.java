package sk.talnebex.dochodok.ApplicationSpecifics;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

/**
 * Chart value formatter that shows the value with the given number of decimals followed by the currency.
 */
public class MpChartingCustomValueFormatter extends ValueFormatter {

    private DecimalFormat formatter;
    private String sCurrency;

    /**
     * With decimals 2 the pattern ends in "0.00", so 1234.5 with "EUR" prints "1,234.50 EUR" in an
     * English locale. Zero or fewer decimals give no fraction.
     */
    public MpChartingCustomValueFormatter(int decimals, String currency) {
        StringBuilder pattern = new StringBuilder("###,###,###,##0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) {
                pattern.append('0');
            }
        }
        formatter = new DecimalFormat(pattern.toString());
        sCurrency = currency;
    }

    @Override
    public String getFormattedValue(float value) {
        return formatter.format(value) + " " + sCurrency;
    }
}
