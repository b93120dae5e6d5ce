/*
 * Extends the MPAndroidChart line renderer so that, after the usual extras, a supplied bitmap is
 * drawn centred on each highlighted entry. drawExtras makes one scaled copy of the image per data
 * set, sized from that set's circle radius. It then converts each highlighted entry to pixels with
 * the transformer for its axis and draws the matching copy there.
 */
package sk.talnebex.dochodok.ApplicationSpecifics;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class MpChartingCustomLineChartRenderer extends LineChartRenderer {

    private final LineChart lineChart;
    private final Bitmap image;

    public MpChartingCustomLineChartRenderer(LineChart chart, ChartAnimator animator,
                                      ViewPortHandler viewPortHandler, Bitmap image) {
        super(chart, animator, viewPortHandler);
        lineChart = chart;
        this.image = image;
    }

    /**
     * Draws the indicator image over each highlighted entry.
     */
    @Override
    public void drawExtras(Canvas c) {
        super.drawExtras(c);

        Highlight[] highlighted = lineChart.getHighlighted();

        if (highlighted == null)
            return;

        float phaseY = mAnimator.getPhaseY();
        float[] tmp = new float[]{0.f, 0.f};

        LineData lineData = mChart.getLineData();
        List<ILineDataSet> dataSets = mChart.getLineData().getDataSets();

        // Both arrays follow the order of the chart's data sets, so a highlight's data set index
        // picks the copy and the half-size that belong to it.
        Bitmap[] indicatorBitmaps = new Bitmap[dataSets.size()];
        float[] indicatorRadii = new float[dataSets.size()];

        for (int i = 0; i < dataSets.size(); i++) {
            // The bitmap's side is ten times the circle radius and the offset is half of that. A
            // radius of 4 gives a 40 by 40 bitmap drawn 20 left of and above the point, which
            // centres it there.
            float lineSpacing = dataSets.get(i).getCircleRadius() * 10;
            indicatorRadii[i] = lineSpacing / 2;
            indicatorBitmaps[i] = scaleImage((int) lineSpacing);
        }
        for (Highlight high : highlighted) {

            int dataSetIndex = high.getDataSetIndex();
            ILineDataSet dataSet = lineData.getDataSetByIndex(dataSetIndex);
            Transformer trans = lineChart.getTransformer(dataSet.getAxisDependency());

            if (dataSet != null && dataSet.isHighlightEnabled()) {

                Entry entry = dataSet.getEntryForXValue(high.getX(), high.getY());

                if (isInBoundsX(entry, dataSet)) {

                    tmp[0] = entry.getX();
                    // The y value is scaled by the animator's phase, so the image follows the line
                    // while a vertical animation runs.
                    tmp[1] = entry.getY() * phaseY;
                    trans.pointValuesToPixel(tmp);

                    c.drawBitmap(indicatorBitmaps[dataSetIndex], tmp[0] - indicatorRadii[dataSetIndex],
                            tmp[1] - indicatorRadii[dataSetIndex], mRenderPaint);
                }
            }
        }
    }

    /**
     * @param size - size of the bitmap
     */
    private Bitmap scaleImage(int size) {
        return Bitmap.createScaledBitmap(image, size, size, false);
    }
}
