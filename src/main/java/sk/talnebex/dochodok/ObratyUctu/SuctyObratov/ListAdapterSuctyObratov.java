/*
 * Binds account-turnover summary rows to a list: each row shows the date interval as a tappable
 * chip, the total with its currency and, when the row's chart type is the pie type, a pie chart
 * built from semicolon-separated labels and values. Tapping the chip opens a bottom-sheet calendar
 * whose two date pickers are bounded by the whole-period dates stored in the shared preferences
 * file, and whose label shows either the whole period or a day count in Slovak wording. Reset or
 * apply writes the interval to those preferences and restarts ActivityObratyUctu so it reloads
 * with it; an out-of-order interval is reported in a styled snackbar instead.
 */
package sk.talnebex.dochodok.ObratyUctu.SuctyObratov;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.snackbar.Snackbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import sk.talnebex.dochodok.ApplicationSpecifics.MpChartingCustomValueFormatter;
import sk.talnebex.dochodok.ApplicationSpecifics.Utils;
import sk.talnebex.dochodok.ObratyUctu.ActivityObratyUctu;
import sk.talnebex.dochodok.R;

public class ListAdapterSuctyObratov extends ArrayAdapter<ItemsSuctyObratov> {
    /**
     * Kept as an Activity rather than a plain Context because the dialog code needs its layout
     * inflater, finish() and overridePendingTransition() to restart the screen.
     */
    private final Activity context;
    /**
     * Same list handed to the ArrayAdapter superclass, so getView reads rows directly from it by
     * position.
     */
    private final ArrayList<ItemsSuctyObratov> items;

    public ListAdapterSuctyObratov(Activity context, ArrayList<ItemsSuctyObratov> items) {
        super(context, R.layout.obraty_uctu__sucty_obratov__list, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Row views are recycled: a fresh view is inflated and its child lookups cached in a
        // ViewHolder once, while a recycled view already carries its holder as a tag.
        ViewHolder holder;
        if(view == null) {
            // Inflated with a null parent, so the row's root layout params come from the list
            // rather than from the parent.
            view            = context.getLayoutInflater().inflate(R.layout.obraty_uctu__sucty_obratov__list, null);

            holder          = new ViewHolder();
            holder.datum_pripisania_od_a_datum_pripisania_do = (Chip) view.findViewById(R.id.sucty_obratov__datum_pripisania_od_a_datum_pripisania_do);
            holder.obraty_ciastka_a_mena = (TextView) view.findViewById(R.id.sucty_obratov__obraty_ciastka_a_mena);
            holder.kolacovy_graf = (PieChart) view.findViewById(R.id.sucty_obratov__kolacovy_graf);

            // Storing the holder as the tag is what lets the else branch skip findViewById on
            // every later bind of this view.
            view.setTag(holder);
        }
        else {
            holder  = (ViewHolder)view.getTag();
        }

        // The dates are shown exactly as stored in the item, with no reformatting, between the
        // fixed prefix and a dash.
        holder.datum_pripisania_od_a_datum_pripisania_do.setText("Za obdobie: " + items.get(position).datum_pripisania_od + " - " +
                                                                        items.get(position).datum_pripisania_do);

        holder.obraty_ciastka_a_mena.setText(items.get(position).obraty_ciastka + " " + items.get(position).mena);

        // Only the pie type string triggers chart generation; any other chart type leaves the
        // chart view untouched by this bind.
        if(items.get(position).graf_druh.equals("kol\u00e1\u010dov\u00fd"))
            generatePieChartSuctyPrispevkov(holder.kolacovy_graf, items.get(position).graf_popis, items.get(position).graf_udaje_x, items.get(position).graf_udaje_y, items.get(position).mena);

        // The listener is set again on every bind; the dialog it opens does not depend on the row
        // position, since the interval comes from shared preferences.
        holder.datum_pripisania_od_a_datum_pripisania_do.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                bottomSheetDialogKalendar();
            }
        });

        return view;
    }

    /**
     * Caches the three child views of one row so binding needs no view lookups after the first
     * inflate.
     */
    static class ViewHolder {
        public Chip datum_pripisania_od_a_datum_pripisania_do;
        public TextView obraty_ciastka_a_mena;
        public PieChart kolacovy_graf;
    }

    /**
     * Builds and styles a pie chart from parallel lists: aX holds slice labels and aY slice
     * values, both separated by semicolons, so the n-th label belongs to the n-th value.
     * graf_popis serves as both the data set label and the default center text, and mena is passed
     * to the value formatter.
     */
    public void generatePieChartSuctyPrispevkov(final PieChart mPieChart, final String graf_popis, final String aX, final String aY, String mena) {
        // The font is loaded from assets on each call and reused for slice values, center text and
        // entry labels.
        Typeface tfDefault              = Typeface.createFromAsset(context.getAssets(), "inter_semi_bold.ttf");

        // Kept final so the selection listener below can look up a slice's label by index after
        // this method returns.
        final String[] xData            = aX.split(";");
        ArrayList<String> xEntries      = new ArrayList<>();

        xEntries.addAll(Arrays.asList(xData));

        // Each value must parse as a float; a part that does not parse makes Float.parseFloat
        // throw and no chart is built.
        String[] yData                  = aY.split(";");
        ArrayList<PieEntry> yEntries    = new ArrayList<>();

        for(int i = 0; i < yData.length; i++) {
            // The loop index is stored as the entry's data object; the selection listener reads it
            // back to pick the matching label, e.g. values "120;80" give entries carrying 0 and 1,
            // and tapping the second slice shows xData[1].
            yEntries.add(new PieEntry(Float.parseFloat(yData[i]), i));
        }

        PieDataSet pieDataSet           = new PieDataSet(yEntries, graf_popis);

        pieDataSet.setValueTextSize(16);
        pieDataSet.setValueTypeface(tfDefault);
        pieDataSet.setValueTextColor(ContextCompat.getColor(context, R.color.my_theme_primary_text));

        // Slice spacing of 3 is kept even for small slices because automatic disabling is turned
        // off on the next line.
        pieDataSet.setSliceSpace(3f);
        pieDataSet.setAutomaticallyDisableSliceSpacing(false);
        pieDataSet.setSelectionShift(5f);
        pieDataSet.setColors(ColorTemplate.MATERIAL_COLORS);

        PieData pieData                 = new PieData(pieDataSet);

        // The formatter gets 2 and the currency code; it is applied to the whole PieData, so it
        // covers every value of the set.
        pieData.setValueFormatter(new MpChartingCustomValueFormatter(2, mena));
        pieData.setValueTextSize(16);
        pieData.setValueTypeface(tfDefault);
        pieDataSet.setValueTextColor(ContextCompat.getColor(context, R.color.my_theme_primary_text));

        mPieChart.setData(pieData);
        // Clears any highlight left on the chart, so a freshly bound chart starts with the
        // description in its center rather than a slice label.
        mPieChart.highlightValues(null);
        mPieChart.setHardwareAccelerationEnabled(true);

        mPieChart.setBackgroundColor(Color.TRANSPARENT);
        mPieChart.setUsePercentValues(true);
        mPieChart.getDescription().setEnabled(false);
        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setHoleColor(Color.TRANSPARENT);
        // The hole and the translucent ring are given as percentages of the chart radius, so the
        // ring shows as a 4-percent band just outside the hole.
        mPieChart.setHoleRadius(68f);
        mPieChart.setTransparentCircleRadius(72f);
        mPieChart.setDrawCenterText(true);
        mPieChart.setCenterTextSize(14);
        mPieChart.setCenterTextTypeface(tfDefault);
        mPieChart.setCenterTextColor(ContextCompat.getColor(context, R.color.my_theme_primary_text));
        mPieChart.setCenterText(graf_popis);
        mPieChart.setRotationEnabled(false);
        mPieChart.setHighlightPerTapEnabled(true);
        mPieChart.setEntryLabelTextSize(12);
        mPieChart.setEntryLabelTypeface(tfDefault);
        mPieChart.setEntryLabelColor(Color.WHITE);
        // Slice values are not drawn on the chart; the formatter and value styling set above only
        // take effect if drawing is turned back on.
        mPieChart.getData().setDrawValues(false);
        // Animates the Y axis over 1000 ms, so the chart grows in each time it is bound.
        mPieChart.animateY(1000, Easing.EaseInOutQuad);
        mPieChart.invalidate();

        Legend legend                   = mPieChart.getLegend();
        legend.setEnabled(false);

        // The center text doubles as a detail display: selecting a slice shows that slice's label,
        // and clearing the selection restores the chart description.
        mPieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, Highlight h) {
                // The library may deliver a null entry; returning keeps the current center text
                // instead of failing on getData().
                if (entry == null) { return; }

                mPieChart.setCenterTextSize(14);
                mPieChart.setCenterTextTypeface(tfDefault);
                mPieChart.setCenterTextColor(ContextCompat.getColor(context, R.color.my_theme_primary_text));
                // The cast relies on the Integer index stored as entry data when the entries were
                // built.
                mPieChart.setCenterText(xData[(Integer) entry.getData()]);
            }

            @Override
            public void onNothingSelected() {
                mPieChart.setCenterTextSize(14);
                mPieChart.setCenterTextTypeface(tfDefault);
                mPieChart.setCenterTextColor(ContextCompat.getColor(context, R.color.my_theme_primary_text));
                mPieChart.setCenterText(graf_popis);
            }
        });
    }

    /**
     * Opens the interval picker. The current interval is read from the stored selection, falling
     * back to the whole-period dates when no selection is stored, and both pickers are bounded to
     * that whole period. Each picker change recalculates the summary label; reset stores the whole
     * period, apply stores the picked dates after checking their order, and both then restart
     * ActivityObratyUctu.
     */
    public void bottomSheetDialogKalendar() {
        View bottomSheetDialogView                  = context.getLayoutInflater().inflate(R.layout.obraty_uctu__kalendar__dialog, null);

        final TextView tvDatumPripisaniaOdDo        = (TextView) bottomSheetDialogView.findViewById(R.id.kalendar__datum_pripisania_od_do);
        final DatePicker dpKalendarPripisaniaOd     = (DatePicker) bottomSheetDialogView.findViewById(R.id.kalendar__datum_pripisania_od);
        final DatePicker dpKalendarPripisaniaDo     = (DatePicker) bottomSheetDialogView.findViewById(R.id.kalendar__datum_pripisania_do);
        final Button kalendar__resetovat            = (Button) bottomSheetDialogView.findViewById(R.id.kalendar__resetovat);
        final Button kalendar__aplikovat            = (Button) bottomSheetDialogView.findViewById(R.id.kalendar__aplikovat);

        // The dialog is shown before the pickers are initialised; their values and the label are
        // filled in right after on the same thread.
        final BottomSheetDialog bsdDialog           = new BottomSheetDialog(getContext());
        bsdDialog.setContentView(bottomSheetDialogView);
        bsdDialog.show();

        // One preferences file holds both the whole-period bounds and the current selection under
        // separate keys; every listener below reads and writes this same file.
        final SharedPreferences settingsInterval    = getContext().getSharedPreferences("msporitel__obraty_uctu", Context.MODE_PRIVATE);
        // One-element arrays let the anonymous listeners below replace the current dates, which
        // plain captured locals cannot be.
        final String[] sDatumPripisaniaOd           = new String[1];
        final String[] sDatumPripisaniaDo           = new String[1];

        // A missing stored start date means no interval has been chosen yet, so the whole-period
        // start is used instead.
        if(settingsInterval.getString("datum_pripisania_od", null) == null)
            sDatumPripisaniaOd[0]                   = settingsInterval.getString("datum_pripisania_od_cele_obdobie", null);
        else
            sDatumPripisaniaOd[0]                   = settingsInterval.getString("datum_pripisania_od", null);

        if(settingsInterval.getString("datum_pripisania_do", null) == null)
            sDatumPripisaniaDo[0]                   = settingsInterval.getString("datum_pripisania_do_cele_obdobie", null);
        else
            sDatumPripisaniaDo[0]                   = settingsInterval.getString("datum_pripisania_do", null);

        // All dates handled here use the day.month.year pattern with leading zeros, the same
        // pattern the listeners produce and pass to Utils.getCountOfDays.
        final SimpleDateFormat format               = new SimpleDateFormat("dd.MM.yyyy");

        try {
            Date dSelectedDateOd                        = format.parse(sDatumPripisaniaOd[0]);
            Date dCurrentDateOd                         = format.parse(settingsInterval.getString("datum_pripisania_od_cele_obdobie", null));

            Date dSelectedDateDo                        = format.parse(sDatumPripisaniaDo[0]);
            Date dCurrentDateDo                         = format.parse(settingsInterval.getString("datum_pripisania_do_cele_obdobie", null));

            // The label reads as the whole period only when both ends match the whole-period
            // bounds; otherwise it shows a day count.
            if(dSelectedDateOd.equals(dCurrentDateOd) && dSelectedDateDo.equals(dCurrentDateDo)) {
                tvDatumPripisaniaOdDo.setText(("Cel\u00e9 obdobie"));
            }
            else {
                Date finishDate               = format.parse(sDatumPripisaniaDo[0]);

                // The count comes from Utils.getCountOfDays on the two date strings; the wording
                // below uses its absolute value, so a negative count still picks a form by its
                // size.
                int iCount                  = Utils.getCountOfDays(sDatumPripisaniaOd[0], sDatumPripisaniaDo[0], "dd.MM.yyyy", true);

                String sPosledneX           = "";
                // The prefix is added only when the chosen end date reaches or passes the
                // whole-period end, i.e. the interval runs up to the latest date.
                if(finishDate.after(format.parse(settingsInterval.getString("datum_pripisania_do_cele_obdobie", null))) ||
                    finishDate.equals(format.parse(settingsInterval.getString("datum_pripisania_do_cele_obdobie", null)))) {
                    // The prefix takes the Slovak form for 1, for 2 to 4, or for any other count;
                    // e.g. a count of 3 selects the 2 to 4 form.
                    if(Math.abs(iCount) == 1)
                        sPosledneX              = "Posledný ";
                    else if(Math.abs(iCount) >= 2 && Math.abs(iCount) <= 4)
                        sPosledneX              = "Posledn\u00e9 ";
                    else
                        sPosledneX              = "Posledných ";
                }

                String sDniMinus1XXXDni         = "";
                // The noun follows the same three-way split, so a count of 1 gives the singular, 3
                // the 2 to 4 plural and 7 or 0 the other plural.
                if(Math.abs(iCount) == 1)
                    sDniMinus1XXXDni            = " deň";
                else if(Math.abs(iCount) >= 2 && Math.abs(iCount) <= 4)
                    sDniMinus1XXXDni            = " dni";
                else
                    sDniMinus1XXXDni            = " dní";

                tvDatumPripisaniaOdDo.setText(sPosledneX + iCount + sDniMinus1XXXDni);
            }
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        // Splits the start date into parts for the picker; DatePicker months are zero-based, so a
        // month part of 03 becomes index 2.
        String[] convOd                             = sDatumPripisaniaOd[0].split("\\.");
        int dayOd                                   = Integer.parseInt(convOd[0]);
        int monthOd                                 = Integer.parseInt(convOd[1]) - 1;
        int yearOd                                  = Integer.parseInt(convOd[2]);

        try {
            // Both bounds come from the whole-period keys, so the picker cannot go outside the
            // stored period.
            dpKalendarPripisaniaOd.setMinDate(format.parse(settingsInterval.getString("datum_pripisania_od_cele_obdobie", null)).getTime());
            dpKalendarPripisaniaOd.setMaxDate(format.parse(settingsInterval.getString("datum_pripisania_do_cele_obdobie", null)).getTime());
            // init sets the picker date and its change listener together, so the listener does not
            // fire for this first value.
            dpKalendarPripisaniaOd.init(yearOd, monthOd, dayOd, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Rebuilds the start string in the same zero-padded pattern, converting the
                    // zero-based month back, e.g. day 5 and month index 2 give day part 05 and
                    // month part 03.
                    sDatumPripisaniaOd[0]               = String.format("%02d", dayOfMonth) + "." + String.format("%02d", (monthOfYear + 1)) + "." + year;

                    // Re-reads the preferences and a new formatter inside the listener; the rest
                    // of this handler repeats the label logic above, so any change to the wording
                    // must be made in all three copies.
                    final SharedPreferences settingsInterval        = getContext().getSharedPreferences("msporitel__obraty_uctu", Context.MODE_PRIVATE);
                    final SimpleDateFormat format                   = new SimpleDateFormat("dd.MM.yyyy");

                    try {
                        Date dSelectedDateOd                        = format.parse(sDatumPripisaniaOd[0]);
                        Date dCurrentDateOd                         = format.parse(settingsInterval.getString("datum_pripisania_od_cele_obdobie", null));

                        Date dSelectedDateDo                        = format.parse(sDatumPripisaniaDo[0]);
                        Date dCurrentDateDo                         = format.parse(settingsInterval.getString("datum_pripisania_do_cele_obdobie", null));

                        if (dSelectedDateOd.equals(dCurrentDateOd) && dSelectedDateDo.equals(dCurrentDateDo)) {
                            tvDatumPripisaniaOdDo.setText(("Cel\u00e9 obdobie"));
                        } else {
                            Date finishDate                             = format.parse(sDatumPripisaniaDo[0]);

                            // The end date used here is the value last set by the other picker, or
                            // the initial one if that picker was not touched.
                            int iCount                                  = Utils.getCountOfDays(sDatumPripisaniaOd[0], sDatumPripisaniaDo[0], "dd.MM.yyyy", true);

                            String sPosledneX                           = "";
                            if (finishDate.after(format.parse(settingsInterval.getString("datum_pripisania_do_cele_obdobie", null))) ||
                                    finishDate.equals(format.parse(settingsInterval.getString("datum_pripisania_do_cele_obdobie", null)))) {
                                if (Math.abs(iCount) == 1)
                                    sPosledneX                          = "Posledný ";
                                else if (Math.abs(iCount) >= 2 && Math.abs(iCount) <= 4)
                                    sPosledneX                          = "Posledn\u00e9 ";
                                else
                                    sPosledneX                          = "Posledných ";
                            }

                            String sDniMinus1XXXDni                     = "";
                            if (Math.abs(iCount) == 1)
                                sDniMinus1XXXDni                        = " deň";
                            else if (Math.abs(iCount) >= 2 && Math.abs(iCount) <= 4)
                                sDniMinus1XXXDni                        = " dni";
                            else
                                sDniMinus1XXXDni                        = " dní";

                            tvDatumPripisaniaOdDo.setText(sPosledneX + iCount + sDniMinus1XXXDni);
                        }
                    }
                    catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        // The end date is split and converted the same way as the start date, with the month made
        // zero-based for the picker.
        String[] convDo                             = sDatumPripisaniaDo[0].split("\\.");
        int dayDo                                   = Integer.parseInt(convDo[0]);
        int monthDo                                 = Integer.parseInt(convDo[1]) - 1;
        int yearDo                                  = Integer.parseInt(convDo[2]);

        try {
            // The end picker shares the start picker's bounds, so either date can be anywhere in
            // the whole period; their order is checked only on apply.
            dpKalendarPripisaniaDo.setMinDate(format.parse(settingsInterval.getString("datum_pripisania_od_cele_obdobie", null)).getTime());
            dpKalendarPripisaniaDo.setMaxDate(format.parse(settingsInterval.getString("datum_pripisania_do_cele_obdobie", null)).getTime());
            dpKalendarPripisaniaDo.init(yearDo, monthDo, dayDo, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Stores the picked end date in the shared array so the start picker's
                    // listener and the label use the new value.
                    sDatumPripisaniaDo[0]               = String.format("%02d", dayOfMonth) + "." + String.format("%02d", (monthOfYear + 1)) + "." + year;

                    final SharedPreferences settingsInterval        = getContext().getSharedPreferences("msporitel__obraty_uctu", Context.MODE_PRIVATE);
                    final SimpleDateFormat format                   = new SimpleDateFormat("dd.MM.yyyy");

                    try {
                        // Same label calculation as the start picker's listener, now reacting to a
                        // changed end date.
                        Date dSelectedDateOd                        = format.parse(sDatumPripisaniaOd[0]);
                        Date dCurrentDateOd                         = format.parse(settingsInterval.getString("datum_pripisania_od_cele_obdobie", null));

                        Date dSelectedDateDo                        = format.parse(sDatumPripisaniaDo[0]);
                        Date dCurrentDateDo                         = format.parse(settingsInterval.getString("datum_pripisania_do_cele_obdobie", null));

                        if (dSelectedDateOd.equals(dCurrentDateOd) && dSelectedDateDo.equals(dCurrentDateDo)) {
                            tvDatumPripisaniaOdDo.setText(("Cel\u00e9 obdobie"));
                        } else {
                            Date finishDate                             = format.parse(sDatumPripisaniaDo[0]);

                            // The count reflects the new end date; together with the start date it
                            // decides both the wording and whether the end-date prefix applies.
                            int iCount                                  = Utils.getCountOfDays(sDatumPripisaniaOd[0], sDatumPripisaniaDo[0], "dd.MM.yyyy", true);

                            String sPosledneX                           = "";
                            if (finishDate.after(format.parse(settingsInterval.getString("datum_pripisania_do_cele_obdobie", null))) ||
                                    finishDate.equals(format.parse(settingsInterval.getString("datum_pripisania_do_cele_obdobie", null)))) {
                                if (Math.abs(iCount) == 1)
                                    sPosledneX                          = "Posledný ";
                                else if (Math.abs(iCount) >= 2 && Math.abs(iCount) <= 4)
                                    sPosledneX                          = "Posledn\u00e9 ";
                                else
                                    sPosledneX                          = "Posledných ";
                            }

                            String sDniMinus1XXXDni                     = "";
                            if (Math.abs(iCount) == 1)
                                sDniMinus1XXXDni                        = " deň";
                            else if (Math.abs(iCount) >= 2 && Math.abs(iCount) <= 4)
                                sDniMinus1XXXDni                        = " dni";
                            else
                                sDniMinus1XXXDni                        = " dní";

                            tvDatumPripisaniaOdDo.setText(sPosledneX + iCount + sDniMinus1XXXDni);
                        }
                    }
                    catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        // Reset writes the whole-period bounds as the chosen interval, so the label reads as the
        // whole period on the next open.
        kalendar__resetovat.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // These reads use the preferences captured from the method, since the local of the
                // same name is declared only on the next lines.
                sDatumPripisaniaOd[0]                           = settingsInterval.getString("datum_pripisania_od_cele_obdobie", null);
                sDatumPripisaniaDo[0]                           = settingsInterval.getString("datum_pripisania_do_cele_obdobie", null);

                final SharedPreferences settingsInterval        = getContext().getSharedPreferences("msporitel__obraty_uctu", Context.MODE_PRIVATE);
                SharedPreferences.Editor editDatumPripisania    = settingsInterval.edit();
                editDatumPripisania.putString("datum_pripisania_od", sDatumPripisaniaOd[0]);
                editDatumPripisania.putString("datum_pripisania_do", sDatumPripisaniaDo[0]);
                // commit writes synchronously, so the values are stored before the activity is
                // restarted and reads them.
                editDatumPripisania.commit();

                bsdDialog.dismiss();

                // Restart the activity without animation so the new interval takes effect
                context.finish();
                context.overridePendingTransition(0, 0);

                // A new instance of the screen is started after finishing the current one, so it
                // loads fresh with the stored interval; suppressing transitions on both steps
                // makes the swap look like an in-place refresh.
                Intent intensionNextActivity                    = new Intent(view.getContext(), ActivityObratyUctu.class);
                view.getContext().startActivity(intensionNextActivity);

                context.overridePendingTransition(0, 0);
            }
        });

        // Apply takes the dates from the pickers themselves rather than the listener-updated
        // strings, so the stored values match what is on screen.
        kalendar__aplikovat.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                int dayOd                                       = dpKalendarPripisaniaOd.getDayOfMonth();
                // getMonth is zero-based, hence the +1 before formatting into the stored pattern.
                int monthOd                                     = dpKalendarPripisaniaOd.getMonth() + 1;
                int yearOd                                      = dpKalendarPripisaniaOd.getYear();
                sDatumPripisaniaOd[0]                           = String.format("%02d", dayOd) + "." + String.format("%02d", monthOd) + "." + yearOd;

                int dayDo                                       = dpKalendarPripisaniaDo.getDayOfMonth();
                int monthDo                                     = dpKalendarPripisaniaDo.getMonth() + 1;
                int yearDo                                      = dpKalendarPripisaniaDo.getYear();
                sDatumPripisaniaDo[0]                           = String.format("%02d", dayDo) + "." + String.format("%02d", monthDo) + "." + yearDo;

                // A count below 1 is treated as an out-of-order interval: nothing is stored, the
                // dialog stays open and a snackbar explains why.
                if(Utils.getCountOfDays(sDatumPripisaniaOd[0], sDatumPripisaniaDo[0], "dd.MM.yyyy", true) < 1)
                    snackBarNotifier(view, "Zvolené dátumy nespĺňajú chronologickú postupnosť.\nNie je možné aplikovať.");
                else {
                    final SharedPreferences settingsInterval        = getContext().getSharedPreferences("msporitel__obraty_uctu", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editDatumPripisania    = settingsInterval.edit();
                    editDatumPripisania.putString("datum_pripisania_od", sDatumPripisaniaOd[0]);
                    editDatumPripisania.putString("datum_pripisania_do", sDatumPripisaniaDo[0]);
                    // The interval is stored only after the order check passes, then the screen
                    // restarts the same way as reset.
                    editDatumPripisania.commit();

                    bsdDialog.dismiss();

                    context.finish();
                    context.overridePendingTransition(0, 0);

                    Intent intensionNextActivity                    = new Intent(view.getContext(), ActivityObratyUctu.class);
                    view.getContext().startActivity(intensionNextActivity);

                    context.overridePendingTransition(0, 0);
                }
            }
        });
    }

    /**
     * Shows a long, rounded snackbar anchored to the given view; it is used for the interval error
     * message.
     */
    public void snackBarNotifier(View view, String message) {
        final Snackbar snackBarNotifier      = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        ViewGroup.MarginLayoutParams params  = (ViewGroup.MarginLayoutParams) snackBarNotifier.getView().getLayoutParams();
        // The margins are in pixels, leaving a 24-pixel gap on every side so the custom background
        // reads as a floating card.
        params.setMargins(24, 24, 24, 24);

        View snackbarView   = snackBarNotifier.getView();
        snackbarView.setBackground(getContext().getDrawable(R.drawable.snackbar_shape_background));
        snackbarView.setLayoutParams(params);
        // A Z of 200 lifts the snackbar above other elevated views so it is not drawn beneath
        // them.
        snackbarView.setZ(200);

        TextView textView   = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        // Raising the line limit lets multi-line messages, such as the two-line interval error,
        // show in full instead of being cut off.
        textView.setMaxLines(20);

        // The explicit 4000 ms duration replaces the LENGTH_LONG given to make().
        snackBarNotifier.setDuration(4000).show();
    }
}
