/*
 * Marker shown over a highlighted chart value. refreshContent writes the value with two decimals
 * followed by the currency string, and getOffset places the marker so that its bottom centre sits
 * on the point.
 */
package sk.talnebex.dochodok.ApplicationSpecifics;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import sk.talnebex.dochodok.R;

public class MpChartingCustomMarkerView extends MarkerView {

    private TextView tvContent;
    private String sCurrency;

    public MpChartingCustomMarkerView(Context context, int layoutResource, String currency) {
        super(context, layoutResource);
        tvContent = findViewById(R.id.tvContent);
        sCurrency = currency;
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        NumberFormat formatter;

        // The pattern groups thousands and always keeps two decimals, using the default locale's
        // symbols. In an English locale 1234.5 becomes 1,234.50 and 0.5 becomes 0.50.
        formatter = new DecimalFormat("###,###,###,##0.00");

        // Candle entries show their high value; all other entries show their y value.
        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;

            tvContent.setText(formatter.format(ce.getHigh()) + " " + sCurrency);
        } else {

            tvContent.setText(formatter.format(e.getY()) + " " + sCurrency);
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
