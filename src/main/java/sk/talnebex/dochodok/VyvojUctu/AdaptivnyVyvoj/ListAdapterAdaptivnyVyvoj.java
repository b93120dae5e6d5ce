/*
 * Binds each item to a recycled row that shows a period chip, a result text and, for the "čiarový"
 * kind, a line chart built from semicolon-separated X labels and Y numbers. Tapping the chip opens
 * a bottom sheet with two date pickers, limited to the full period that is stored in the
 * "msporitel__vyvoj_uctu" preferences. While the user picks dates, a summary label counts the days
 * in the chosen range. Reset and apply write the chosen bounds back to the same preferences, then
 * finish the host activity and start ActivityVyvojUctu again with no transition, so the screen
 * rebuilds from the new values. Validation errors are shown through a styled Snackbar.
 */
package sk.talnebex.dochodok.VyvojUctu.AdaptivnyVyvoj;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import sk.talnebex.dochodok.ApplicationSpecifics.MpChartingCustomLineChartRenderer;
import sk.talnebex.dochodok.ApplicationSpecifics.MpChartingCustomMarkerView;
import sk.talnebex.dochodok.ApplicationSpecifics.Utils;
import sk.talnebex.dochodok.R;
import sk.talnebex.dochodok.VyvojUctu.ActivityVyvojUctu;

/**
 * The adapter itself holds no selected-period state. Each dialog keeps its working dates in local
 * one-element arrays, and only the preferences outlive the dialog.
 */
public class ListAdapterAdaptivnyVyvoj extends ArrayAdapter<ItemsAdaptivnyVyvoj> {

    /**
     * Kept as an Activity rather than a plain Context because rows are inflated through its layout
     * inflater, chart fonts come from its assets, and the reset and apply handlers call finish and
     * overridePendingTransition on it.
     */
    private final Activity context;
    /**
     * getView indexes this list directly by position, so it must be the same list, in the same
     * order, that is handed to the superclass.
     */
    private final ArrayList<ItemsAdaptivnyVyvoj> items;

    // CONSTRUCTOR
    public ListAdapterAdaptivnyVyvoj(Activity context, ArrayList<ItemsAdaptivnyVyvoj> items) {
        super(context, R.layout.vyvoj_uctu__adaptivny_vyvoj__list , items);
        this.context = context;
        this.items = items;
    }

    /**
     * Holds the three child views of a row, so a recycled row skips the findViewById lookups and
     * is only re-bound with new data.
     */
    static class ViewHolder {
        public Chip datum_ocenenia_od_a_datum_ocenenia_do;
        public TextView zhodnotenie_ciastka_a_mena;
        public LineChart ciarovy_graf;
    }

    /**
     * Returns a row for the item at position, reusing convertView when the ListView passes one in.
     * The text is set on every call, but the chart is rebuilt only for the "čiarový" kind.
     */
    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        if(rowView == null) {
            // Inflated with a null parent, so layout parameters from the row's root element are
            // not applied against the ListView.
            rowView = this.context.getLayoutInflater().inflate(R.layout.vyvoj_uctu__adaptivny_vyvoj__list, null);

            // cache row object's (list item) children into ViewHolder Obj
            viewHolder = new ViewHolder();
            // The holder is stored as the view's tag. A recycled row must therefore always come
            // from this same layout, or the cast in the else branch fails.
            viewHolder.datum_ocenenia_od_a_datum_ocenenia_do = rowView.findViewById(R.id.adaptivny_vyvoj__datum_ocenenia_od_a_datum_ocenenia_do);
            viewHolder.zhodnotenie_ciastka_a_mena = rowView.findViewById(R.id.adaptivny_vyvoj__zhodnotenie_ciastka_a_mena);
            viewHolder.ciarovy_graf = rowView.findViewById(R.id.adaptivny_vyvoj__ciarovy_graf);
            // bind the viewholder to the rowView
            rowView.setTag(viewHolder);
        } else {
            // existing row, just get the cached viewholder object
            // from row's (list view items) tag.
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // set data to the object
        viewHolder.datum_ocenenia_od_a_datum_ocenenia_do.setText("Za obdobie: " + this.items.get(position).datum_ocenenia_od + " - " + this.items.get(position).datum_ocenenia_do);
        // The result and its unit are joined with one space, for example "12.50" and "EUR" become
        // "12.50 EUR".
        viewHolder.zhodnotenie_ciastka_a_mena.setText(this.items.get(position).zhodnotenie + " " + this.items.get(position).mena);

        // graf_druh must not be null, since equals is called on it. The comparison is exact and
        // case-sensitive, so any other spelling leaves the chart view untouched.
        if ((this.items.get(position).graf_druh).equals("čiarový")) {
            // The item's mena value is passed as the marker text argument of the chart builder.
            this.generateLineChartVyvojUctu(viewHolder.ciarovy_graf, this.items.get(position).graf_popis, this.items.get(position).graf_udaje_x, this.items.get(position).graf_udaje_y, this.items.get(position).mena);
        }

        // A new listener is attached on every bind, which replaces the previous one on a recycled
        // row. Every row's chip opens the same dialog, which reads and writes the shared
        // preferences and not this item's dates.
        viewHolder.datum_ocenenia_od_a_datum_ocenenia_do.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialogKalendar();
            }
        });

        return rowView;
    }

    //<editor-fold desc="LINE CHART">
    public void generateLineChartVyvojUctu(LineChart ciarovyGraf, String popisGrafu, String udajeGrafuX, String udajeGrafuY, String shortDateForMarker) {

        // <editor-fold desc="NEW MP CHARTING MASCOT ">
        // REGULAR
        Typeface customFontInterRegular = Typeface.createFromAsset(this.context.getAssets(),
                "inter_regular.ttf");

        // SPLITTING X VALUES
        String[] xArrayStringObsahUdajov = udajeGrafuX.split(";");

        // SPLITTING Y VALUES
        String[] yArrayStringObsahUdajov = udajeGrafuY.split(";");
        // Parsing Y values as float
        ArrayList<Entry> yObsahUdajov = new ArrayList<>();
        // Each Y value becomes a point whose x is its index, so point i lines up with X label i
        // through the index formatter below. For example "1;2.5" gives (0,1) and (1,2.5). A value
        // that is not a number, or an empty string, makes parseFloat throw NumberFormatException.
        for (int i=0; i < yArrayStringObsahUdajov.length; i++){
            yObsahUdajov.add(new Entry(i, Float.parseFloat(yArrayStringObsahUdajov[i])));
        }

        // Enable hardware acceleration
        ciarovyGraf.setHardwareAccelerationEnabled(true);

        // Both Y axes and the description are hidden, so only the line and the X labels are drawn.
        // Dragging stays on while every kind of scaling is off, so the user can pan but not zoom.
        ciarovyGraf.setDrawGridBackground(false);
        ciarovyGraf.getDescription().setEnabled(false);
        ciarovyGraf.getAxisLeft().setEnabled(false);
        ciarovyGraf.getAxisRight().setEnabled(false);
        ciarovyGraf.setTouchEnabled(true);
        ciarovyGraf.setDragEnabled(true);
        ciarovyGraf.setScaleEnabled(false);
        ciarovyGraf.setScaleXEnabled(false);
        ciarovyGraf.setScaleYEnabled(false);
        ciarovyGraf.setPinchZoom(false);

        // The decoded bitmap is handed to the custom renderer, which gets the chart's own animator
        // and viewport handler so that it draws in step with the chart.
        Bitmap drawable = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.mp_charting_custom_marker);
        ciarovyGraf.setRenderer(
                new MpChartingCustomLineChartRenderer(ciarovyGraf, ciarovyGraf.getAnimator(), ciarovyGraf.getViewPortHandler(), drawable)
        );


        // Linking the marker to the chart with setChartView lets it position itself against this
        // chart when a highlight is drawn.
        MpChartingCustomMarkerView mCustomMarkerView = new MpChartingCustomMarkerView(this.getContext(), R.layout.application_specifics__mp_charting_custom_marker, shortDateForMarker);
        mCustomMarkerView.setChartView(ciarovyGraf);
        ciarovyGraf.setMarker(mCustomMarkerView);
        // Highlights the first and last points so that markers show at both ends. The last index
        // comes from the X label count, so the Y list needs at least that many values. For
        // example, 5 labels read Y index 4, and at least one value is needed for index 0.
        ciarovyGraf.highlightValues(new Highlight[] {new Highlight(0f, Float.parseFloat(yArrayStringObsahUdajov[0]), 0), new Highlight((float)(xArrayStringObsahUdajov.length-1), Float.parseFloat(yArrayStringObsahUdajov[xArrayStringObsahUdajov.length-1]), 0)});

        // ----------------------------------------------------------
        // CREATING DATA SET
        LineDataSet dataSet = new LineDataSet(yObsahUdajov, popisGrafu);
        // Text size and typeface apply only to value labels, and those are turned off below with
        // setDrawValues(false).
        dataSet.setValueTextSize(8f);
        dataSet.setValueTypeface(customFontInterRegular);

        // day and night mode
        dataSet.setValueTextColor(ContextCompat.getColor(this.context, R.color.my_theme_primary_text));

        dataSet.setLineWidth(2.0f);
        dataSet.setColor(ContextCompat.getColor(this.context, R.color.my_theme_icon_tint));
        dataSet.setCircleRadius(5f);
        dataSet.setCircleHoleRadius(4f);
        dataSet.setCircleHoleColor(ContextCompat.getColor(this.context, R.color.md_theme_background));
        dataSet.setDrawCircleHole(true);
        dataSet.setCircleColor(ContextCompat.getColor(this.context, R.color.my_theme_icon_tint));
        // The circles get a hole in the background color, which draws them as rings in the line's
        // tint color, in both day and night themes.
        dataSet.setDrawValues(false);

        // PRIDAME JEDNOTLIVE GRAFOVE UDAJE DO DATOVEJ SKUPINY (ROW (riadok), DATASET (skupina dat)))
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        // Creating LineData set with DataSets (dataSet)
        LineData objectLineData = new LineData(dataSets);
        // Data must be set before the animation starts, since animateY animates whatever data the
        // chart holds at that moment.
        ciarovyGraf.setData(objectLineData);

        // ----------------------------------------------------------
        ciarovyGraf.animateY(1000, Easing.EaseInOutQuad);
        // The animation runs for 1000 ms and eases the values in and out along the Y direction.
        ciarovyGraf.invalidate();

        // ----------------------------------------------------------
        // LEGEND (POPISKY OSI)
        Legend legend = ciarovyGraf.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setWordWrapEnabled(true);
        // The legend form and word wrap are set even though the legend is then turned off, so they
        // only take effect if it is enabled again.
        legend.setEnabled(false);

        //<editor-fold desc="X AXIS AT BOTTOM">
        XAxis xAxis = ciarovyGraf.getXAxis();
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setDrawGridLines(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setCenterAxisLabels(false);
        // A granularity of 1 keeps axis steps on whole indexes, so each label maps to exactly one
        // X string and none falls between two points. The label count asks for one label per X
        // value.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(xArrayStringObsahUdajov.length); // one label per x value

        // LABELS FOR X VALUES ROTATING
        xAxis.setLabelRotationAngle(300f);

        //</editor-fold>

        xAxis.setDrawLimitLinesBehindData(true);

        // The axis font is set here, and the formatter sets it again on every call.
        xAxis.setTypeface(customFontInterRegular);

        // LABELS FOR X VALUES COLOR
        xAxis.setTextColor(ContextCompat.getColor(this.context, R.color.my_theme_primary_text));

        // IndexAxisValueFormatter maps a value to the label at that index in the split X array.
        // For example, with "Jan;Feb" the value 1 shows "Feb".
        xAxis.setValueFormatter(new IndexAxisValueFormatter(xArrayStringObsahUdajov) {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // These setters run each time a label is formatted, so size, font and color are
                // applied again on every axis draw, in the current theme's text color.
                axis.setTextSize(8f);
                axis.setTypeface(customFontInterRegular);

                axis.setTextColor(ContextCompat.getColor(context, R.color.my_theme_primary_text));

                // The value is used as an index into the label array and that label is shown as
                // it is; an index outside the array gives an empty label.
                return super.getFormattedValue(value, axis);
            }
        });

    }
    // </editor-fold>

    //</editor-fold>

    //<editor-fold desc="BOTTOM SHEET KALENDAR">
    public void bottomSheetDialogKalendar() {
        // --make a bottom sheet dialog
        View kp_view = this.context.getLayoutInflater().inflate(R.layout.vyvoj_uctu__kalendar__dialog, null);

        // --set views
        TextView tv_datum_ocenenia_od_do = kp_view.findViewById(R.id.kalendar__datum_ocenenia_od_do);
        // Both pickers are later limited to the same full-period range, so either one can be set
        // to any day inside it.
        DatePicker dp_datum_ocenenia_od = kp_view.findViewById(R.id.kalendar__datum_ocenenia_od);
        DatePicker dp_datum_ocenenia_do = kp_view.findViewById(R.id.kalendar__datum_ocenenia_do);
        Button bt_resetovat = kp_view.findViewById(R.id.kalendar__resetovat);
        Button bt_aplikovat = kp_view.findViewById(R.id.kalendar__aplikovat);

        // --create dialog box
        BottomSheetDialog kp_dialog = new BottomSheetDialog(this.getContext());
        kp_dialog.setContentView(kp_view);
        // The dialog is shown before its pickers and label are filled in; they are set up in the
        // lines that follow, while it is already visible.
        kp_dialog.show();

        // Mode 0 is the private mode. The same file name is used in every handler below, so all of
        // them read and write one shared set of keys.
        final SharedPreferences settingsInterval = this.getContext().getSharedPreferences("msporitel__vyvoj_uctu", 0);
        // One-element arrays let the anonymous listeners below replace the current from and to
        // dates, which plain captured locals cannot be.
        final String[] sDatumOceneniaOd = {null};
        final String[] sDatumOceneniaDo = {null};

        // When no user choice has been saved yet, the full-period bound is used instead. The
        // full-period keys must therefore hold dd.MM.yyyy dates for the parsing below.
        if (settingsInterval.getString("datum_ocenenia_od", null) == null) {
            sDatumOceneniaOd[0] = settingsInterval.getString("datum_ocenenia_od_cele_obdobie", null);
        } else {
            sDatumOceneniaOd[0] = settingsInterval.getString("datum_ocenenia_od", null);
        }

        if (settingsInterval.getString("datum_ocenenia_do", null) == null) {
            sDatumOceneniaDo[0] = settingsInterval.getString("datum_ocenenia_do_cele_obdobie", null);
        } else {
            sDatumOceneniaDo[0] = settingsInterval.getString("datum_ocenenia_do", null);
        }

        try {
            SimpleDateFormat simpleDateFormatDatumOceneniaOd = new SimpleDateFormat("dd.MM.yyyy");
            // The label reads "Celé obdobie" only when both bounds match the full period by parsed
            // date, so "1.2.2020" and "01.02.2020" count as the same date.
            if (simpleDateFormatDatumOceneniaOd.parse(sDatumOceneniaOd[0]).equals(simpleDateFormatDatumOceneniaOd.parse(settingsInterval.getString("datum_ocenenia_od_cele_obdobie", null))) && simpleDateFormatDatumOceneniaOd.parse(sDatumOceneniaDo[0]).equals(simpleDateFormatDatumOceneniaOd.parse(settingsInterval.getString("datum_ocenenia_do_cele_obdobie", null)))) {
                tv_datum_ocenenia_od_do.setText("Celé obdobie");
            } else {
                // The day count comes from Utils.getCountOfDays over the two dd.MM.yyyy strings,
                // with the flag set to true. That same count is checked again when the user
                // applies.
                int posledBudeCount = Utils.getCountOfDays(sDatumOceneniaOd[0], sDatumOceneniaDo[0], "dd.MM.yyyy", true );
                String posledBude = "";
                // The "last" prefix is added only when the chosen end reaches or passes the
                // full-period end, which means the range runs up to the latest date.
                if ((simpleDateFormatDatumOceneniaOd.parse(sDatumOceneniaDo[0]).after(simpleDateFormatDatumOceneniaOd.parse(settingsInterval.getString("datum_ocenenia_do_cele_obdobie", null))) || simpleDateFormatDatumOceneniaOd.parse(sDatumOceneniaDo[0]).equals(simpleDateFormatDatumOceneniaOd.parse(settingsInterval.getString("datum_ocenenia_do_cele_obdobie", null))))) {
                    // Slovak plural form by count: 1 takes the singular, 2 to 4 take the few-form,
                    // and any other value takes the many-form. For example, 3 with the end at the
                    // full-period end gives "Posledné 3 dni", and 10 with an earlier end gives "10
                    // dní".
                    posledBude = (Math.abs(posledBudeCount) == 1) ? "Posledný " : ((Math.abs(posledBudeCount) >= 2 && Math.abs(posledBudeCount) <= 4) ? "Posledné " : "Posledných ");
                }
                String posledBudeDniDnov = (Math.abs(posledBudeCount) == 1) ? " deň" : ((Math.abs(posledBudeCount) >= 2 && Math.abs(posledBudeCount) <= 4) ? " dni" : " dní");
                tv_datum_ocenenia_od_do.setText(posledBude + posledBudeCount + posledBudeDniDnov);
            }
        } catch (ParseException e) {
            // A parse failure only prints a stack trace, which leaves the label empty while the
            // dialog stays open.
            e.printStackTrace();
        }

        // The split assumes day.month.year order. The month is reduced by one because DatePicker
        // months count from 0, so "05.03.2021" opens on day 5, month index 2, year 2021.
        String[] spltDatumOceneniaOdValue = sDatumOceneniaOd[0].split("\\.");
        int dayKalendarOceneniaOd = Integer.parseInt(spltDatumOceneniaOdValue[0]);
        int monthKalendarOceneniaOd = Integer.parseInt(spltDatumOceneniaOdValue[1])-1;
        int yearKalendarOceneniaOd = Integer.parseInt(spltDatumOceneniaOdValue[2]);
        try {
            SimpleDateFormat simpleDateFormatDatumOceneniaOd = new SimpleDateFormat("dd.MM.yyyy");
            // The minimum and maximum limit the picker to the stored full period. These two parse
            // calls share the try block with init, so if either fails, init is skipped and no
            // change listener is attached.
            dp_datum_ocenenia_od.setMinDate(simpleDateFormatDatumOceneniaOd.parse(settingsInterval.getString("datum_ocenenia_od_cele_obdobie", null)).getTime());
            dp_datum_ocenenia_od.setMaxDate(simpleDateFormatDatumOceneniaOd.parse(settingsInterval.getString("datum_ocenenia_do_cele_obdobie", null)).getTime());

            // init sets the starting date and the listener in a single call. The listener updates
            // only the from date and then rebuilds the label with the same rules used above.
            dp_datum_ocenenia_od.init(yearKalendarOceneniaOd, monthKalendarOceneniaOd, dayKalendarOceneniaOd, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The day and month are zero-padded, with the month moved back to 1-based, so
                    // the string matches the dd.MM.yyyy pattern used elsewhere. For example, 7,
                    // index 0 and 2022 give "07.01.2022".
                    String datum_v_texte = String.format("%02d", dayOfMonth) + "." + String.format("%02d", monthOfYear + 1) + "." + year;
                    sDatumOceneniaOd[0] = datum_v_texte;

                    SharedPreferences settings = ListAdapterAdaptivnyVyvoj.this.getContext().getSharedPreferences("msporitel__vyvoj_uctu", 0);

                    try {
                        SimpleDateFormat simpleDateFormatSelected = new SimpleDateFormat("dd.MM.yyyy");
                        // The same summary logic as in the initial label; both change listeners
                        // repeat it, so a change to the wording or the plural rules must be made
                        // in all three places.
                        if (simpleDateFormatSelected.parse(sDatumOceneniaOd[0]).equals(simpleDateFormatSelected.parse(settings.getString("datum_ocenenia_od_cele_obdobie", null))) && simpleDateFormatSelected.parse(sDatumOceneniaDo[0]).equals(simpleDateFormatSelected.parse(settings.getString("datum_ocenenia_do_cele_obdobie", null)))) {
                            tv_datum_ocenenia_od_do.setText("Celé obdobie");
                        } else {
                            int posledBudeCount = Utils.getCountOfDays(sDatumOceneniaOd[0], sDatumOceneniaDo[0], "dd.MM.yyyy", true );
                            String posledBude = "";
                            if ((simpleDateFormatSelected.parse(sDatumOceneniaDo[0]).after(simpleDateFormatSelected.parse(settings.getString("datum_ocenenia_do_cele_obdobie", null))) || simpleDateFormatSelected.parse(sDatumOceneniaDo[0]).equals(simpleDateFormatSelected.parse(settings.getString("datum_ocenenia_do_cele_obdobie", null))))) {
                                posledBude = (Math.abs(posledBudeCount) == 1) ? "Posledný " : ((Math.abs(posledBudeCount) >= 2 && Math.abs(posledBudeCount) <= 4) ? "Posledné " : "Posledných ");
                            }
                            String posledBudeDniDnov = (Math.abs(posledBudeCount) == 1) ? " deň" : ((Math.abs(posledBudeCount) >= 2 && Math.abs(posledBudeCount) <= 4) ? " dni" : " dní");
                            tv_datum_ocenenia_od_do.setText(posledBude + posledBudeCount + posledBudeDniDnov);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // ----------------------------------------------------------
        String[] spltDatumOceneniaDoValue = sDatumOceneniaDo[0].split("\\.");
        int dayKalendarOceneniaDo = Integer.parseInt(spltDatumOceneniaDoValue[0]);
        int monthKalendarOceneniaDo = Integer.parseInt(spltDatumOceneniaDoValue[1])-1;
        int yearKalendarOceneniaDo = Integer.parseInt(spltDatumOceneniaDoValue[2]);
        try {
            SimpleDateFormat simpleDateFormatDatumOceneniaDo = new SimpleDateFormat("dd.MM.yyyy");
            dp_datum_ocenenia_do.setMinDate(simpleDateFormatDatumOceneniaDo.parse(settingsInterval.getString("datum_ocenenia_od_cele_obdobie", null)).getTime());
            dp_datum_ocenenia_do.setMaxDate(simpleDateFormatDatumOceneniaDo.parse(settingsInterval.getString("datum_ocenenia_do_cele_obdobie", null)).getTime());

            // The same setup as the from picker, except that this listener updates the to date.
            // Both pickers use the same full-period limits.
            dp_datum_ocenenia_do.init(yearKalendarOceneniaDo, monthKalendarOceneniaDo, dayKalendarOceneniaDo, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // A change here updates only the to date, while the from date in the shared
                    // array keeps its current value.
                    String datum_v_texte = String.format("%02d", dayOfMonth) + "." + String.format("%02d", monthOfYear + 1) + "." + year;
                    sDatumOceneniaDo[0] = datum_v_texte;

                    SharedPreferences settings = ListAdapterAdaptivnyVyvoj.this.getContext().getSharedPreferences("msporitel__vyvoj_uctu", 0);

                    try {
                        SimpleDateFormat simpleDateFormatSelected = new SimpleDateFormat("dd.MM.yyyy");
                        if (simpleDateFormatSelected.parse(sDatumOceneniaOd[0]).equals(simpleDateFormatSelected.parse(settings.getString("datum_ocenenia_od_cele_obdobie", null))) && simpleDateFormatSelected.parse(sDatumOceneniaDo[0]).equals(simpleDateFormatSelected.parse(settings.getString("datum_ocenenia_do_cele_obdobie", null)))) {
                            tv_datum_ocenenia_od_do.setText("Celé obdobie");
                        } else {
                            int posledBudeCount = Utils.getCountOfDays(sDatumOceneniaOd[0], sDatumOceneniaDo[0], "dd.MM.yyyy", true );
                            String posledBude = "";
                            if ((simpleDateFormatSelected.parse(sDatumOceneniaDo[0]).after(simpleDateFormatSelected.parse(settings.getString("datum_ocenenia_do_cele_obdobie", null))) || simpleDateFormatSelected.parse(sDatumOceneniaDo[0]).equals(simpleDateFormatSelected.parse(settings.getString("datum_ocenenia_do_cele_obdobie", null))))) {
                                posledBude = (Math.abs(posledBudeCount) == 1) ? "Posledný " : ((Math.abs(posledBudeCount) >= 2 && Math.abs(posledBudeCount) <= 4) ? "Posledné " : "Posledných ");
                            }
                            String posledBudeDniDnov = (Math.abs(posledBudeCount) == 1) ? " deň" : ((Math.abs(posledBudeCount) >= 2 && Math.abs(posledBudeCount) <= 4) ? " dni" : " dní");
                            tv_datum_ocenenia_od_do.setText(posledBude + posledBudeCount + posledBudeDniDnov);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // ----------------------------------------------------------
        bt_resetovat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset stores the full-period bounds as the user's choice, so the next read finds
                // those saved values instead of falling back to the full period.
                sDatumOceneniaOd[0] = settingsInterval.getString("datum_ocenenia_od_cele_obdobie", null);
                sDatumOceneniaDo[0] = settingsInterval.getString("datum_ocenenia_do_cele_obdobie", null);

                SharedPreferences applySettings = ListAdapterAdaptivnyVyvoj.this.getContext().getSharedPreferences("msporitel__vyvoj_uctu", 0);
                SharedPreferences.Editor applySettingsEditor = applySettings.edit();
                applySettingsEditor.putString("datum_ocenenia_od", sDatumOceneniaOd[0]);
                applySettingsEditor.putString("datum_ocenenia_do", sDatumOceneniaDo[0]);
                // commit writes synchronously, so the values are stored before the activity is
                // started again and reads them.
                applySettingsEditor.commit();

                // The dialog is dismissed before finish so that it is not still showing on an
                // activity that is going away.
                kp_dialog.dismiss();

                // Finishing and then starting ActivityVyvojUctu, with transitions set to zero on
                // both sides, rebuilds the screen from the saved dates with no visible animation.
                ListAdapterAdaptivnyVyvoj.this.context.finish();
                ListAdapterAdaptivnyVyvoj.this.context.overridePendingTransition(0,0);
                Intent activity_vyvoj_uctu__call = new Intent(v.getContext(), ActivityVyvojUctu.class);
                v.getContext().startActivity(activity_vyvoj_uctu__call);
                // OVERRIDE PENDING TRANSITION - cize iny priechod - pri tomto nastaveny ziadny
                ListAdapterAdaptivnyVyvoj.this.context.overridePendingTransition(0,0);
            }
        });

        // ----------------------------------------------------------
        bt_aplikovat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pickers are read directly instead of the shared arrays, so the dates applied
                // are exactly the ones on screen, even if a listener was never attached.
                int dayKalendarOceneniaOd = dp_datum_ocenenia_od.getDayOfMonth();
                // getMonth counts from 0, so one is added here to match the dd.MM.yyyy text
                // format.
                int monthKalendarOceneniaOd = dp_datum_ocenenia_od.getMonth() + 1;
                int yearKalendarOceneniaOd = dp_datum_ocenenia_od.getYear();
                sDatumOceneniaOd[0] = String.format("%02d", dayKalendarOceneniaOd) + "." + String.format("%02d", monthKalendarOceneniaOd) + "." + yearKalendarOceneniaOd;

                int dayKalendarOceneniaDo = dp_datum_ocenenia_do.getDayOfMonth();
                int monthKalendarOceneniaDo = dp_datum_ocenenia_do.getMonth() + 1;
                int yearKalendarOceneniaDo = dp_datum_ocenenia_do.getYear();
                sDatumOceneniaDo[0] = String.format("%02d", dayKalendarOceneniaDo) + "." + String.format("%02d", monthKalendarOceneniaDo) + "." + yearKalendarOceneniaDo;

                // The same day count that drives the label decides here whether the range can be
                // applied.
                int posledBudeCount = Utils.getCountOfDays(sDatumOceneniaOd[0], sDatumOceneniaDo[0], "dd.MM.yyyy", true );

                // A count below 1 is refused as being in the wrong order, and a count of exactly 1
                // is refused with the equal-dates message. Only a count of 2 or more is saved. In
                // each refused case the dialog stays open.
                if (posledBudeCount < 1) {
                    ListAdapterAdaptivnyVyvoj.this.snackBarNotifier(v, "Zvolené dátumy nespĺňajú chronologickú postupnosť.\nNie je možné aplikovať.");
                } else {
                    if (posledBudeCount == 1) {
                        ListAdapterAdaptivnyVyvoj.this.snackBarNotifier(v, "Zvolené dátumy nemôžu byť rovnaké.\nNie je možné aplikovať.");
                    } else {
                        // Saving and relaunching follow the same order as reset: commit, dismiss,
                        // finish, then start the activity with no transition.
                        SharedPreferences applySettings = ListAdapterAdaptivnyVyvoj.this.getContext().getSharedPreferences("msporitel__vyvoj_uctu", 0);
                        SharedPreferences.Editor applySettingsEditor = applySettings.edit();
                        applySettingsEditor.putString("datum_ocenenia_od", sDatumOceneniaOd[0]);
                        applySettingsEditor.putString("datum_ocenenia_do", sDatumOceneniaDo[0]);
                        applySettingsEditor.commit();

                        kp_dialog.dismiss();

                        ListAdapterAdaptivnyVyvoj.this.context.finish();
                        ListAdapterAdaptivnyVyvoj.this.context.overridePendingTransition(0,0);
                        Intent activity_vyvoj_uctu__call = new Intent(v.getContext(), ActivityVyvojUctu.class);
                        v.getContext().startActivity(activity_vyvoj_uctu__call);
                        // OVERRIDE PENDING TRANSITION - cize iny priechod - pri tomto nastaveny ziadny
                        ListAdapterAdaptivnyVyvoj.this.context.overridePendingTransition(0,0);
                    }
                }
            }
        });

    }
    //</editor-fold>

    //<editor-fold desc="SNACKBAR NOTIFIER">
    public void snackBarNotifier(View view, String textForNotifier) {
        // Shows the text in a long-lasting Snackbar anchored to the given view. The Snackbar gets
        // margins, a custom background, elevation and room for many lines, so multi-line
        // validation messages appear in full.
        Snackbar snackbar = Snackbar.make(view,
                textForNotifier, Snackbar.LENGTH_LONG);

        // get viewgroup marginlayoutparams from snackbar
        ViewGroup.MarginLayoutParams snackbarLayoutParams = (ViewGroup.MarginLayoutParams) snackbar.getView().getLayoutParams();
        // pass these margins in pixels
        snackbarLayoutParams.setMargins(24,24,24,24);
        // set these margins to the snackbar layout
        View snackbarLayout = snackbar.getView();
        // The custom background replaces the default Snackbar look. setZ raises it to 200 pixels
        // so it draws above nearby views.
        snackbarLayout.setBackground(this.getContext().getDrawable(R.drawable.snackbar_shape_background));
        snackbarLayout.setLayoutParams(snackbarLayoutParams);
        snackbarLayout.setZ(200);

        // ----------------------------------------------------------
        // setting snackbar text view max lines to 20
        TextView textView = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        // Twenty lines leaves room for messages that contain "\n", such as the two-line validation
        // texts.
        textView.setMaxLines(20);
        // show snackbar
        snackbar.setDuration(4000).show();

    }
    //</editor-fold>
}
