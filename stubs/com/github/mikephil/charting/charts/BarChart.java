// Stand-in for MPAndroidChart (not served by any registry): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Draws one bar per entry (all data sets side by side, in order) from a common baseline. Heights are
 * scaled to the largest value, or to the left axis maximum when that is set and larger. Each bar
 * takes its data set's colour for its index and, if the set has one, a border; its value is drawn
 * above it and its x label (from the x axis formatter when one is set) below the baseline. A tap on
 * a bar's column reports that entry to the OnChartValueSelectedListener.
 */
public class BarChart extends BarLineChartBase<BarData> {
    private static final float LABEL_TEXT_DP = 10f;
    private static final float GAP_DP = 4f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint();
    private final Paint gridBackgroundPaint = new Paint();
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;

    /** Layout of the last draw, used to map a tap back to a bar. */
    private final List<BarEntry> drawnEntries = new ArrayList<>();
    private final List<Integer> drawnSetIndexes = new ArrayList<>();
    private float drawnLeft;
    private float drawnSlot;
    private float drawnTop;
    private float drawnBottom;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setColor(Color.argb(40, 0, 0, 0));
        gridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        axisPaint.setColor(Color.GRAY);
        axisPaint.setStrokeWidth(density);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(LABEL_TEXT_DP * density);
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
        invalidate();
    }

    /** true: values above the bars; false: just inside the top of each bar. */
    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawnEntries.clear();
        drawnSetIndexes.clear();

        BarData data = getData();
        List<Integer> indexesInSet = new ArrayList<>();
        if (data != null) {
            for (int s = 0; s < data.getDataSetCount(); s++) {
                IBarDataSet set = data.getDataSetByIndex(s);
                for (int i = 0; i < set.getEntryCount(); i++) {
                    drawnEntries.add(set.getEntryForIndex(i));
                    drawnSetIndexes.add(s);
                    indexesInSet.add(i);
                }
            }
        }

        float density = getResources().getDisplayMetrics().density;
        float gap = GAP_DP * density;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();

        if (drawnEntries.isEmpty()) {
            canvas.drawText("No chart data available.", (left + right) / 2f, (top + bottom) / 2f, labelPaint);
            return;
        }

        valuePaint.setTextSize(data.getValueTextSize() * density);
        valuePaint.setColor(data.getValueTextColor());
        top += valuePaint.getFontSpacing() + gap;
        float labelBaselineOffset = gap - labelPaint.ascent();
        bottom -= labelPaint.getFontSpacing() + gap;
        if (bottom <= top || right <= left) {
            return;
        }

        float max = 0f;
        for (BarEntry entry : drawnEntries) {
            max = Math.max(max, entry.getY());
        }
        if (getAxisLeft().hasAxisMaximum()) {
            max = Math.max(max, getAxisLeft().getAxisMaximum());
        }
        if (max <= 0f) {
            max = 1f;
        }

        if (isDrawGridBackgroundEnabled()) {
            canvas.drawRect(left, top, right, bottom, gridBackgroundPaint);
        }

        int count = drawnEntries.size();
        float slot = (right - left) / count;
        float halfBar = slot * Math.max(0f, Math.min(1f, data.getBarWidth())) / 2f;
        IAxisValueFormatter formatter = getXAxis().getValueFormatter();
        float phase = getPhaseY();

        for (int i = 0; i < count; i++) {
            BarEntry entry = drawnEntries.get(i);
            IBarDataSet set = data.getDataSetByIndex(drawnSetIndexes.get(i));
            // Each bar's position comes from its index in drawing order, and the entry x value
            // only feeds the label. The library's BarChart places each bar at its entry's x value
            // instead.
            float cx = left + slot * (i + 0.5f);
            // Negative values are clamped to zero height here, while the library draws them below
            // the zero line. Only a set axis maximum is honoured; a set axis minimum has no
            // effect.
            float fraction = Math.max(0f, Math.min(1f, entry.getY() / max));
            float barTop = bottom - (bottom - top) * fraction * phase;

            if (drawBarShadow) {
                canvas.drawRect(cx - halfBar, top, cx + halfBar, bottom, shadowPaint);
            }
            barPaint.setColor(set.getColor(indexesInSet.get(i)));
            canvas.drawRect(cx - halfBar, barTop, cx + halfBar, bottom, barPaint);
            if (set.getBarBorderWidth() > 0f) {
                borderPaint.setColor(set.getBarBorderColor());
                borderPaint.setStrokeWidth(set.getBarBorderWidth() * density);
                canvas.drawRect(cx - halfBar, barTop, cx + halfBar, bottom, borderPaint);
            }

            // Values are drawn as whole numbers when integral, otherwise with one decimal (12
            // gives "12", 12.25 gives "12.2" or "12.3" by rounding). During animateY the shown
            // number grows with the phase.
            String value = format(entry.getY() * phase);
            float valueY = drawValueAboveBar ? barTop - gap : barTop + gap - valuePaint.ascent();
            canvas.drawText(value, cx, valueY, valuePaint);

            String label = formatter != null
                    ? formatter.getFormattedValue(entry.getX(), getXAxis())
                    : format(entry.getX());
            if (label != null && !label.isEmpty()) {
                CharSequence fitted = TextUtils.ellipsize(label, labelPaint, slot, TextUtils.TruncateAt.END);
                canvas.drawText(fitted.toString(), cx, bottom + labelBaselineOffset, labelPaint);
            }
        }
        // Only the baseline is drawn, with no grid lines or y-axis labels, whereas the library
        // draws both by default.
        canvas.drawLine(left, bottom, right, bottom, axisPaint);

        drawnLeft = left;
        drawnSlot = slot;
        drawnTop = top;
        drawnBottom = bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        OnChartValueSelectedListener listener = getSelectionListener();
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            performClick();
            // A tap selects by column alone, anywhere between the plot's top and bottom edges. For
            // example, with drawnLeft 0 and drawnSlot 50, x = 120 gives index 2.
            int index = drawnSlot > 0f ? (int) Math.floor((event.getX() - drawnLeft) / drawnSlot) : -1;
            boolean inPlot = event.getY() >= drawnTop && event.getY() <= drawnBottom;
            if (inPlot && index >= 0 && index < drawnEntries.size()) {
                BarEntry entry = drawnEntries.get(index);
                listener.onValueSelected(entry, new Highlight(entry.getX(), entry.getY(), drawnSetIndexes.get(index)));
            } else {
                listener.onNothingSelected();
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private static String format(float value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.US, "%.1f", value);
    }
}
