/*
 * Supplies list rows that each hold one line chart built from an ItemsDetailnyVyvoj. getView
 * reuses row views through a ViewHolder stored in the view tag. It draws a chart only for items
 * whose kind is "čiarový". generateLineChartVyvojUctu splits the semicolon-joined X labels and Y
 * values, plots each Y value at its index, and marks the first and last points with the custom
 * marker. The X labels are shown along the bottom axis. Two static helpers size the chart to
 * nearly fill the screen.
 */
package sk.talnebex.dochodok.VyvojUctu.DetailnyVyvoj;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.core.content.ContextCompat;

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

import java.util.ArrayList;

import sk.talnebex.dochodok.ApplicationSpecifics.MpChartingCustomLineChartRenderer;
import sk.talnebex.dochodok.ApplicationSpecifics.MpChartingCustomMarkerView;
import sk.talnebex.dochodok.R;

public class ListAdapterDetailnyVyvoj extends ArrayAdapter<ItemsDetailnyVyvoj> {
	private final Activity context;
	private final ArrayList<ItemsDetailnyVyvoj> items;
	
	/**
	 * Caches the chart view so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		public LineChart ciarovy_graf;
	}
	
	public ListAdapterDetailnyVyvoj(Activity context, ArrayList<ItemsDetailnyVyvoj> items) {
		super(context, R.layout.vyvoj_uctu__detailny_vyvoj__list, items);
		this.context = context;
		this.items = items;
	}
	
	@Override
	public View getView(final int position, View itemView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (itemView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			itemView = inflater.inflate(R.layout.vyvoj_uctu__detailny_vyvoj__list, null);
			
			viewHolder = new ViewHolder();
			viewHolder.ciarovy_graf = itemView.findViewById(R.id.detailny_vyvoj__ciarovy_graf);
			itemView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) itemView.getTag();
		}
		
		// For any other kind the row view is returned without drawing, so a recycled row keeps
		// whatever chart it last showed.
		if (items.get(position).graf_druh.equals("čiarový")) {
			generateLineChartVyvojUctu(viewHolder.ciarovy_graf, items.get(position).graf_popis, items.get(position).graf_udaje_x, items.get(position).graf_udaje_y, items.get(position).mena);
		}

		return itemView;
	}
	
	/**
	 * Each Y value becomes an Entry whose x is its position. For example, udajeX "jan;feb;mar"
	 * with udajeY "10;12.5;11" gives (0,10), (1,12.5) and (2,11). Float.parseFloat throws
	 * NumberFormatException on any non-numeric part, including the single empty part that an empty
	 * string splits into.
	 */
	public void generateLineChartVyvojUctu(LineChart chart, String popis, String udajeX, String udajeY, final String mena) {
		final Typeface _tfLight = Typeface.createFromAsset(context.getAssets(), "inter_regular.ttf");
		
		String[] dataPointsX = udajeX.split(";");
		String[] dataPointsY = udajeY.split(";");
		
		ArrayList<Entry> entries = new ArrayList<>();
		for (int i = 0; i < dataPointsY.length; i++) {
			entries.add(new Entry(i, Float.parseFloat(dataPointsY[i])));
		}
		
		chart.setHardwareAccelerationEnabled(true);
		chart.setDrawGridBackground(false);
		chart.getDescription().setEnabled(false);
		chart.getAxisLeft().setEnabled(false);
		chart.getAxisRight().setEnabled(false);
		chart.setTouchEnabled(true);
		chart.setDragEnabled(true);
		chart.setScaleEnabled(false);
		chart.setScaleXEnabled(false);
		chart.setScaleYEnabled(false);
		/*  if disabled, scaling can be done on x- and y-axis separately */
		chart.setPinchZoom(false);
		Bitmap mp_chart_custom_marker = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.mp_charting_custom_marker);
		// The custom renderer gets the marker bitmap, and the marker view gets the currency for
		// its text.
		chart.setRenderer(new MpChartingCustomLineChartRenderer(chart, chart.getAnimator(), chart.getViewPortHandler(), mp_chart_custom_marker));
		MpChartingCustomMarkerView mv = new MpChartingCustomMarkerView(getContext(), R.layout.application_specifics__mp_charting_custom_marker, mena);
		mv.setChartView(chart); /* for bounds control */
		chart.setMarker(mv);
		// Highlights the first point and the point at the last X label's index. With the example
		// above these are (0,10) and (2,11). dataPointsY must have at least as many parts as
		// dataPointsX, or the index lookup throws.
		chart.highlightValues(new Highlight[]{
				new Highlight(0f, Float.parseFloat(dataPointsY[0]), 0),
				new Highlight((dataPointsX.length - 1), Float.parseFloat(dataPointsY[(dataPointsX.length - 1)]), 0)
		});
		
		LineDataSet dataSet = new LineDataSet(entries, popis);
		dataSet.setValueTextSize(8f);
		dataSet.setValueTypeface(_tfLight);
		dataSet.setValueTextColor(ContextCompat.getColor(context, R.color.my_theme_primary_text));
		dataSet.setLineWidth(2f);
		dataSet.setColor(ContextCompat.getColor(context, R.color.my_theme_icon_tint));
		dataSet.setCircleRadius(1f);
		dataSet.setCircleHoleRadius(1f);
		dataSet.setDrawCircleHole(false);
		dataSet.setCircleColor(ContextCompat.getColor(context, R.color.my_theme_icon_tint));
		/* draw values next to circles if true */
		dataSet.setDrawValues(false);
		ArrayList<ILineDataSet> dataSets = new ArrayList<>();
		dataSets.add(dataSet);
		LineData data = new LineData(dataSets);
		chart.setData(data);
		// The minimum width is the screen width less 32 dp. The minimum height is the screen
		// height less the status bar, 32 dp and 52 dp. At density 2 these margins are 64 px and
		// 168 px plus the status bar.
		chart.setMinimumWidth(getContext().getResources().getDisplayMetrics().widthPixels - dpToPx(32));
		chart.setMinimumHeight((getContext().getResources().getDisplayMetrics().heightPixels) - getStatusBarHeight(getContext()) - dpToPx(32) - dpToPx(52));
		chart.invalidate();
		/* get the legend (only possible after setting data) */
		Legend l = chart.getLegend();
		/* modify the legend ... */
		l.setForm(Legend.LegendForm.CIRCLE);
		l.setWordWrapEnabled(true);
		l.setEnabled(false);
		XAxis xAxis = chart.getXAxis();
		xAxis.enableGridDashedLine(10f, 10f, 0f);
		xAxis.setDrawGridLines(true);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		/* center the label between 2 lines; default is false */
		xAxis.setCenterAxisLabels(false);
		xAxis.setGranularity(1f); /* only integer values */
		// Asks for one label per X part. With granularity 1 the steps stay whole indices.
		xAxis.setLabelCount(dataPointsX.length);
		/* rotate label in degrees */
		xAxis.setLabelRotationAngle(300f);
		xAxis.setDrawLimitLinesBehindData(true);
		xAxis.setTypeface(_tfLight);
		xAxis.setTextColor(ContextCompat.getColor(context, R.color.my_theme_primary_text));
		final String[] _dataPointsX = dataPointsX;
		// IndexAxisValueFormatter maps an index to the label at that index in _dataPointsX. Axis
		// text size, typeface and colour are set again each time a label is formatted.
		xAxis.setValueFormatter(new IndexAxisValueFormatter(_dataPointsX) {
			@Override
			public String getFormattedValue(float value, AxisBase axis) {
				axis.setTextSize(8f);
				axis.setTypeface(_tfLight);
				axis.setTextColor(ContextCompat.getColor(context, R.color.my_theme_primary_text));
				// The axis value is the entry index and is passed on to look up its label, so x
				// labels may be any text.
				return super.getFormattedValue(value, axis);
			}
		});
	}
	
	/**
	 * Looks up the platform's status_bar_height dimension by name. If it is not found, the
	 * identifier is 0 and the method returns 0, so the chart height only loses the dp margins.
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	/**
	 * Uses the system display density and truncates toward zero. For example, 32 dp at density
	 * 2.625 is 84.0 px, returned as 84.
	 */
	public static int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
