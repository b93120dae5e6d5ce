/*
 * Binds each ItemsStavUctu to a list row: the datum_ocenenia chip, three amount-and-currency
 * texts, and at most one chart chosen by graf_druh. Chart data arrive as semicolon-separated
 * strings. The y string is parsed into numeric entries. For the pie chart, the x string supplies
 * the text shown in the centre when a slice is tapped. Tapping the date chip opens a bottom sheet
 * with a date picker bounded by two stored period dates. Both of its buttons write a date to
 * shared preferences under datum_ocenenia, then finish and restart ActivityDochodkovyUcet without
 * transition animation.
 */
package sk.talnebex.dochodok.DochodkovyUcet.StavUctu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import sk.talnebex.dochodok.ApplicationSpecifics.MpChartingCustomValueFormatter;
import sk.talnebex.dochodok.DochodkovyUcet.ActivityDochodkovyUcet;
import sk.talnebex.dochodok.R;

/**
 * Rows are recycled through a ViewHolder kept in the row's tag, so every bind must set every view
 * it may show again.
 */
public class ListAdapterStavUctu extends ArrayAdapter<ItemsStavUctu> {

    /**
     * The hosting activity, needed rather than a plain Context for its layout inflater, assets,
     * finish() and transition overrides.
     */
    private final Activity context;
    /**
     * The same list instance handed to the superclass; getView reads items from it by position.
     */
    private final ArrayList<ItemsStavUctu> items;

    public ListAdapterStavUctu(Activity context, ArrayList<ItemsStavUctu> items) {
        // The layout id given here is not used for inflation, since getView is overridden and
        // inflates the row itself.
        super(context, R.layout.dochodkovy_ucet__stav_uctu__list, items);

        this.context = context;
        this.items = items;
    }

    @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables"})
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        View rowView = view;
        final ViewHolder viewHolder;

        // With no recycled view, a fresh row is inflated and its views are looked up once, then
        // stored in a holder attached as the tag.
        if (rowView == null) {

            LayoutInflater inflater = context.getLayoutInflater();

            // Inflated with a null parent, so the root's layout parameters from the XML are not
            // resolved against the list.
            rowView = inflater.inflate(R.layout.dochodkovy_ucet__stav_uctu__list, null);

            // Configure view holder
            viewHolder = new ViewHolder();

            viewHolder.datum_ocenenia = (Chip) rowView.findViewById(R.id.stav_uctu__datum_ocenenia);

            viewHolder.hodnota_dochodkoveho_uctu_ciastka_a_mena = (TextView) rowView.findViewById(R.id.stav_uctu__hodnota_dochodkoveho_uctu_ciastka_a_mena);

            viewHolder.kolacovy_graf = (PieChart) rowView.findViewById(R.id.stav_uctu__kolacovy_graf);
            viewHolder.stlpcovy_graf = (BarChart) rowView.findViewById(R.id.stav_uctu__stlpcovy_graf);

            viewHolder.sucet_obratov_ciastka_a_mena = (TextView) rowView.findViewById(R.id.stav_uctu__sucet_obratov_ciastka_a_mena);

            viewHolder.zhodnotenie_ciastka_a_mena = (TextView) rowView.findViewById(R.id.stav_uctu__zhodnotenie_ciastka_a_mena);

            rowView.setTag(viewHolder);

        } else {

            // For a recycled row, the views found when it was first inflated are reused instead of
            // searching the tree again.
            viewHolder = (ViewHolder) rowView.getTag();

        }

        // The stored date string is prefixed as it is; nothing here parses or reformats it.
        viewHolder.datum_ocenenia.setText("Ku dňu: " + items.get(position).datum_ocenenia);

        // Amount and currency are joined with one space, e.g. "1234,56" and "EUR" give "1234,56
        // EUR".
        viewHolder.hodnota_dochodkoveho_uctu_ciastka_a_mena.setText(items.get(position).hodnota_dochodkoveho_uctu_ciastka + " " + items.get(position).mena);

        // Both charts are hidden for "žiaden"; the chart that is drawn is made visible again, so a
        // recycled row does not keep it hidden.
        if (items.get(position).graf_druh.equals("žiaden")) {

            viewHolder.stlpcovy_graf.setVisibility(View.GONE);
            viewHolder.kolacovy_graf.setVisibility(View.GONE);

        } else {

            if (items.get(position).graf_druh.equals("kolácový")) {

                viewHolder.kolacovy_graf.setVisibility(View.VISIBLE);
                // graf_popis is passed as well, since the pie shows it as centre text and restores
                // it when the selection is cleared.
                generatePieChartStavUctu(viewHolder.kolacovy_graf, items.get(position).graf_popis, items.get(position).graf_udaje_x, items.get(position).graf_udaje_y, items.get(position).symbol);

                viewHolder.stlpcovy_graf.setVisibility(View.GONE);

            } else if (items.get(position).graf_druh.equals("stĺpcový")) {

                viewHolder.stlpcovy_graf.setVisibility(View.VISIBLE);
                // The bar chart takes no description text, only the two data strings and the
                // symbol.
                generateBarChartStavUctu(viewHolder.stlpcovy_graf, items.get(position).graf_udaje_x, items.get(position).graf_udaje_y, items.get(position).symbol);

                viewHolder.kolacovy_graf.setVisibility(View.GONE);

            }

        }

        viewHolder.sucet_obratov_ciastka_a_mena.setText(items.get(position).sucet_obratov_ciastka + " " + items.get(position).mena);

        viewHolder.zhodnotenie_ciastka_a_mena.setText(items.get(position).zhodnotenie_ciastka + " " + items.get(position).mena);

        // A new listener replaces the old one on each bind, so a recycled chip never keeps a stale
        // handler; the dialog it opens does not depend on the row position.
        viewHolder.datum_ocenenia.setOnClickListener(new View.OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {

                                                             bottomSheetDialogKalendar();

                                                         }
                                                     }
        );

        return rowView;

    }

    /**
     * Builds one bar per value in the semicolon-separated y string, at x positions 0, 1, 2 and so
     * on. For example, "1.5;2;0.25" gives three bars of heights 1.5, 2 and 0.25. split drops
     * trailing empty parts, so "1;2;" gives two bars. Each remaining part must parse with
     * Float.parseFloat, so "1,5" or an empty string throws NumberFormatException. The chart is set
     * up as a static display: touch, drag and scaling are off, and both y axes, the legend and the
     * x labels are hidden.
     */
    public void generateBarChartStavUctu(BarChart mBarChart, String values_x_graf_udaje, String values_y_graf_udaje, String symbol) {

        // The font asset must exist, or createFromAsset throws; it is loaded again on every call,
        // that is, on every bind of a bar-chart row.
        Typeface tfDefault_1 = Typeface.createFromAsset(context.getAssets(), "inter_semi_bold.ttf");

        String[] values_x_graf_udaje_temp_1 = values_x_graf_udaje.split(";");

        ArrayList<String> values_x_graf_udaje_temp_2 = new ArrayList<String>();
        values_x_graf_udaje_temp_2.addAll(Arrays.asList(values_x_graf_udaje_temp_1));

        String[] values_y_graf_udaje_temp_1 = values_y_graf_udaje.split(";");

        ArrayList<BarEntry> values_1 = new ArrayList<BarEntry>();

        for (int n = 0; n < values_y_graf_udaje_temp_1.length; n++) {

            BarEntry bar = new BarEntry(n, Float.parseFloat(values_y_graf_udaje_temp_1[n]));

            values_1.add(bar);

        }

        float barWidth_1;
        // With bars one x unit apart, a width of 0.5 gives each bar half a unit and leaves half a
        // unit of gap.
        barWidth_1 = 0.5f;

        // The label is empty because the legend is disabled below.
        BarDataSet d_1 = new BarDataSet(values_1, "");
        d_1.setValueTextSize(16f);
        d_1.setValueTypeface(tfDefault_1);

        d_1.setValueTextColor(ContextCompat.getColor(context, R.color.my_theme_primary_text));

        d_1.setDrawValues(true);
        d_1.setFormLineWidth(1f);
        d_1.setHighlightEnabled(false);

        // Colours are taken by entry index modulo the template size, so they repeat when there are
        // more bars than colours.
        d_1.setColors(ColorTemplate.MATERIAL_COLORS);

        ArrayList<IBarDataSet> sets_1 = new ArrayList<IBarDataSet>();
        sets_1.add(d_1);

        BarData cd_1 = new BarData(sets_1);

        // BarData's size, typeface and formatter are pushed to its data sets, so the value text
        // size of 16 set on the set becomes 14.
        cd_1.setValueFormatter(new MpChartingCustomValueFormatter(2, symbol));
        cd_1.setValueTextSize(14f);
        cd_1.setValueTypeface(tfDefault_1);
        d_1.setValueTextColor(ContextCompat.getColor(context, R.color.my_theme_primary_text));
        cd_1.setBarWidth(barWidth_1);

        mBarChart.setData(cd_1);
        // Clears any highlight a recycled chart may still hold.
        mBarChart.highlightValues(null);

        mBarChart.setHardwareAccelerationEnabled(true);

        mBarChart.setDrawGridBackground(false);

        Description description_1 = mBarChart.getDescription();
        description_1.setEnabled(false);

        mBarChart.setTouchEnabled(false);
        mBarChart.setDragEnabled(false);
        mBarChart.setScaleEnabled(false);

        mBarChart.setScaleXEnabled(false);
        mBarChart.setScaleYEnabled(false);

        mBarChart.setPinchZoom(false);

        YAxis y_1 = mBarChart.getAxisLeft();
        y_1.setEnabled(false);

        y_1 = mBarChart.getAxisRight();
        y_1.setEnabled(false);

        // The grow-in animation replays on every bind, including when a recycled row scrolls back
        // into view.
        mBarChart.animateY(1000, Easing.EaseInOutQuad);

        mBarChart.invalidate();

        Legend l_1 = mBarChart.getLegend();

        l_1.setEnabled(false);

        XAxis xLabels_1 = mBarChart.getXAxis();

        xLabels_1.enableGridDashedLine(0f, 10f, 0f);
        xLabels_1.setPosition(XAxis.XAxisPosition.BOTTOM);

        // Every x value is formatted as an empty string, so the bottom axis draws no labels;
        // granularity 1 keeps axis positions at whole bar indexes.
        ValueFormatter format_1 = new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {

                return "";

            }
        };

        xLabels_1.setGranularity(1f);
        xLabels_1.setValueFormatter(format_1);
        xLabels_1.setTypeface(tfDefault_1);

        mBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });

    }

    /**
     * Draws a donut chart from the semicolon-separated y values. Each slice carries its index as
     * entry data, so a tapped slice maps back to the text at the same position in the x string.
     * For x "A;B;C" and y "10;20;30", tapping the 30 slice shows "C" in the centre, and clearing
     * the selection restores graf_popis. The x string must split into at least as many parts as
     * the y string, or tapping a slice past the last label throws ArrayIndexOutOfBoundsException.
     */
    @SuppressLint({"UseCompatLoadingForDrawables", "ResourceAsColor"})
    public void generatePieChartStavUctu(PieChart mPieChart, String graf_popis, String values_x_graf_udaje, String values_y_graf_udaje, String symbol) {

        Typeface tfDefault_1 = Typeface.createFromAsset(context.getAssets(), "inter_semi_bold.ttf");

        // This array is what the selection listener indexes into, captured by the anonymous class
        // below.
        String[] values_x_graf_udaje_temp_1 = values_x_graf_udaje.split(";");

        ArrayList<String> values_x_graf_udaje_temp_2 = new ArrayList<String>();
        values_x_graf_udaje_temp_2.addAll(Arrays.asList(values_x_graf_udaje_temp_1));

        String[] values_y_graf_udaje_temp_1 = values_y_graf_udaje.split(";");

        ArrayList<PieEntry> yVals1 = new ArrayList<PieEntry>();

        for (int i = 0; i < values_y_graf_udaje_temp_1.length; i++) {

            // the entry's data keeps its index into the x labels
            PieEntry pie = new PieEntry(Float.parseFloat(values_y_graf_udaje_temp_1[i]), i);

            yVals1.add(pie);

        }

        // graf_popis serves both as the set label and, further down, as the initial centre text.
        PieDataSet dataSet = new PieDataSet(yVals1, graf_popis);
        dataSet.setValueTextSize(16f);
        dataSet.setValueTypeface(tfDefault_1);
        dataSet.setValueTextColor(ContextCompat.getColor(context, R.color.my_theme_primary_text));
        dataSet.setSliceSpace(3f);
        // Keeps the slice gap of 3 even for slices too small to hold it, instead of letting the
        // chart drop it.
        dataSet.setAutomaticallyDisableSliceSpacing(false);
        // A selected slice is pushed outward by 5.
        dataSet.setSelectionShift(5f);

        dataSet.setColors(ColorTemplate.MATERIAL_COLORS);

        PieData data = new PieData(dataSet);

        data.setValueFormatter(new MpChartingCustomValueFormatter(2, symbol));
        data.setValueTextSize(16f);
        data.setValueTypeface(tfDefault_1);
        dataSet.setValueTextColor(ContextCompat.getColor(context, R.color.my_theme_primary_text));

        mPieChart.setData(data);
        mPieChart.highlightValues(null);

        mPieChart.setHardwareAccelerationEnabled(true);

        // Colour 0 is fully transparent, so the row background shows behind the chart and inside
        // its hole.
        mPieChart.setBackgroundColor(0);
        mPieChart.setUsePercentValues(true);
        Description description_1 = mPieChart.getDescription();
        description_1.setEnabled(false);

        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setHoleColor(0);
        // Hole radius 68 and transparent circle 72 are percentages of the chart radius, leaving a
        // thin translucent band around the hole.
        mPieChart.setHoleRadius(68f);
        mPieChart.setTransparentCircleRadius(72f);
        mPieChart.setDrawCenterText(true);
        mPieChart.setCenterTextSize(14f);
        mPieChart.setCenterTextTypeface(tfDefault_1);
        mPieChart.setCenterTextColor(ContextCompat.getColor(context, R.color.my_theme_primary_text));
        mPieChart.setCenterText(graf_popis);

        mPieChart.setRotationEnabled(false);
        // Tapping a slice highlights it and calls the listener below, which swaps the centre text.
        mPieChart.setHighlightPerTapEnabled(true);

        mPieChart.setEntryLabelTextSize(12f);
        mPieChart.setEntryLabelTypeface(tfDefault_1);
        mPieChart.setEntryLabelColor(Color.WHITE);

        // Slice value text is hidden after the data-level settings above were applied, so the
        // centre text is what the user reads.
        mPieChart.getData().setDrawValues(false);

        mPieChart.animateY(1000, Easing.EaseInOutQuad);

        mPieChart.invalidate();

        Legend l_1 = mPieChart.getLegend();
        l_1.setEnabled(false);

        mPieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                if (e == null)
                    return;

                // Style is reapplied before each change of centre text, in the same way as in
                // onNothingSelected.
                mPieChart.setCenterTextSize(14f);
                mPieChart.setCenterTextTypeface(tfDefault_1);
                mPieChart.setCenterTextColor(ContextCompat.getColor(context, R.color.my_theme_primary_text));
                // e.getData() holds the Integer index set when the entry was built, e.g. index 1
                // picks "B" from "A;B;C".
                mPieChart.setCenterText(values_x_graf_udaje_temp_1[(int) e.getData()]);

            }

            @Override
            public void onNothingSelected() {
                mPieChart.setCenterTextSize(14f);
                mPieChart.setCenterTextTypeface(tfDefault_1);
                mPieChart.setCenterTextColor(ContextCompat.getColor(context, R.color.my_theme_primary_text));
                // Clearing the selection brings back the description shown at bind time.
                mPieChart.setCenterText(graf_popis);

            }
        });

    }

    /**
     * Opens a bottom sheet whose date picker starts at the stored datum_ocenenia, or at
     * datum_ocenenia_do_cele_obdobie when none is stored. The picker is limited to the range from
     * datum_ocenenia_od_cele_obdobie to datum_ocenenia_do_cele_obdobie, and all three values are
     * read as dd.MM.yyyy. Reset stores the end date and apply stores the picked date; each then
     * restarts the activity. At least the end date must be stored, since with neither key set the
     * split below throws NullPointerException.
     */
    @SuppressLint({"SimpleDateFormat", "InflateParams"})
    public void bottomSheetDialogKalendar() {

        final LayoutInflater inflater = context.getLayoutInflater();

        // Null root because the view becomes the sheet's content and has no parent yet.
        View BSView = inflater.inflate(R.layout.dochodkovy_ucet__kalendar__dialog, null);

        DatePicker dpKalendarOcenenia = (DatePicker) BSView.findViewById(R.id.kalendar__datum_ocenenia);

        Button bSplnomocnenie_Reset = (Button) BSView.findViewById(R.id.kalendar__resetovat);
        Button bSplnomocnenie_Aplikovat = (Button) BSView.findViewById(R.id.kalendar__aplikovat);

        final BottomSheetDialog bsdDialog = new BottomSheetDialog(getContext());
        bsdDialog.setContentView(BSView);
        bsdDialog.show();

        // Mode 0 is Context.MODE_PRIVATE.
        final SharedPreferences settings__interval = getContext().getSharedPreferences("msporitel__dochodkovy_ucet", 0);

        // A one-element array lets the anonymous listeners reassign the date string while the
        // variable itself stays final.
        final String[] sDatumOcenenia = {null};

        if (settings__interval.getString("datum_ocenenia", null) == null) {

            sDatumOcenenia[0] = settings__interval.getString("datum_ocenenia_do_cele_obdobie", null);

        } else {

            sDatumOcenenia[0] = settings__interval.getString("datum_ocenenia", null);

        }

        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM.yyyy");

        // The dot is escaped because split takes a regex, where a bare "." matches every
        // character.
        String[] sDatumTemp_1 = sDatumOcenenia[0].split("\\.");

        final int day_tmp_1 = Integer.parseInt(sDatumTemp_1[0]);
        // DatePicker months count from 0, so a stored month of 03 becomes 2.
        final int month_tmp_1 = Integer.parseInt(sDatumTemp_1[1]) - 1;
        final int year_tmp_1 = Integer.parseInt(sDatumTemp_1[2]);

        Date minDate;
        Date maxDate;

        try {
            // A missing key makes parse receive null, which throws NullPointerException rather
            // than the ParseException caught below.
            minDate = dateFormatter.parse(settings__interval.getString("datum_ocenenia_od_cele_obdobie", null));
            maxDate = dateFormatter.parse(settings__interval.getString("datum_ocenenia_do_cele_obdobie", null));
            dpKalendarOcenenia.setMinDate(minDate.getTime());
            dpKalendarOcenenia.setMaxDate(maxDate.getTime());

            dpKalendarOcenenia.init(year_tmp_1, month_tmp_1, day_tmp_1, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    // Records each change as dd.MM.yyyy with monthOfYear + 1; the apply button
                    // rebuilds the string from the picker itself, so it does not rely on this
                    // listener.
                    sDatumOcenenia[0] = String.format("%02d", dayOfMonth) + "." + String.format("%02d", monthOfYear + 1) + "." + year;

                }
            });

        } catch (ParseException e) {
            // On a parse failure neither bound is set, because both parses come first, and the
            // picker keeps its default date with no change listener; the buttons below still work.
            e.printStackTrace();
        }

        bSplnomocnenie_Reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reset takes the end of the whole period as the new date.
                sDatumOcenenia[0] = settings__interval.getString("datum_ocenenia_do_cele_obdobie", null);

                SharedPreferences.Editor editor = getContext().getSharedPreferences("msporitel__dochodkovy_ucet", 0).edit();
                editor.putString("datum_ocenenia", sDatumOcenenia[0]);
                // commit() writes synchronously, so the value is persisted before the activity is
                // finished and started again.
                editor.commit();

                bsdDialog.dismiss();

                // Finishing and then starting a new ActivityDochodkovyUcet, with transition
                // overrides of 0, 0, swaps screens without animation.
                context.finish();
                context.overridePendingTransition(0, 0);
                Intent i = new Intent(v.getContext(), ActivityDochodkovyUcet.class);
                v.getContext().startActivity(i);
                context.overridePendingTransition(0, 0);

            }
        });

        bSplnomocnenie_Aplikovat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the picker directly; getMonth is zero-based, so 1 is added back, e.g. day
                // 5 and month index 2 give "05.03." followed by the year.
                int day = dpKalendarOcenenia.getDayOfMonth();
                int month = dpKalendarOcenenia.getMonth() + 1;
                int year = dpKalendarOcenenia.getYear();

                sDatumOcenenia[0] = String.format("%02d", day) + "." + String.format("%02d", month) + "." + year;

                SharedPreferences.Editor editor = getContext().getSharedPreferences("msporitel__dochodkovy_ucet", 0).edit();
                editor.putString("datum_ocenenia", sDatumOcenenia[0]);
                editor.commit();

                bsdDialog.dismiss();

                // Same restart sequence as for reset.
                context.finish();
                context.overridePendingTransition(0, 0);
                Intent i = new Intent(v.getContext(), ActivityDochodkovyUcet.class);
                v.getContext().startActivity(i);
                context.overridePendingTransition(0, 0);

            }
        });

    }

    /**
     * Caches a row's child views once per inflated row; getView fills the fields on inflation and
     * reads them again when the row is recycled.
     */
    static class ViewHolder {

        public Chip datum_ocenenia;

        public TextView hodnota_dochodkoveho_uctu_ciastka_a_mena;

        public PieChart kolacovy_graf;
        public BarChart stlpcovy_graf;

        public TextView sucet_obratov_ciastka_a_mena;

        public TextView zhodnotenie_ciastka_a_mena;

    }
}
