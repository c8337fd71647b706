/*
 * Opens the report card from the school drawer and checks its list of assessments, its bar chart,
 * and the marks screen that either a bar or a list row opens. It reuses the SchedulesTest helpers:
 * drawer selects the menu item, fragment finds the screen in the activity's fragment manager, and
 * list and row read adapter rows once they exist. The test then walks from chart tap to marks,
 * Back to the list, and row click to marks again.
 */
package com.landario.champ;

import static com.landario.champ.SchedulesTest.drawer;
import static com.landario.champ.SchedulesTest.fragment;
import static com.landario.champ.SchedulesTest.list;
import static com.landario.champ.SchedulesTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.landario.champ.MainFragments.ReportCardFragment;
import com.landario.champ.SubFragment.ReportCardSubFragment;

import org.junit.Test;

public class ReportCardTest extends ServerTestBase {

    @Test
    public void reportCardListsAndChartsTheAssessmentsAndOpensOne() {
        NavigationActivity a = SchedulesTest.meera();
        drawer(a, R.id.Report);
        waitFor("report card", () -> fragment(a, ReportCardFragment.class) != null);
        // The first assessment row shows its maximum, obtained mark, percentage and grade: 255 out
        // of 300 is 85 percent.
        View first = row(list(fragment(a, ReportCardFragment.class), R.id.rating_list), 0);
        assertEquals("First Term", text(first, R.id.Slno));
        assertEquals("300", text(first, R.id.one));
        assertEquals("255", text(first, R.id.three));
        assertEquals("85", text(first, R.id.four));
        assertEquals("A", text(first, R.id.five));

        BarChart chart = a.findViewById(R.id.chart1);
        waitFor("the chart", () -> chart.getData() != null);
        IBarDataSet bars = chart.getData().getDataSetByIndex(0);
        // One bar for each assessment; the second bar's height of 70 is the assessment the tap
        // below opens.
        assertEquals(2, bars.getEntryCount());
        assertEquals(70f, bars.getEntryForIndex(1).getY(), 0f);

        // A tap on the second bar opens that assessment's marks.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // A key-up at three quarters of the width and 60 percent of the height falls on the
        // right-hand one of the two bars.
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, chart.getWidth() * 0.75f, chart.getHeight() * 0.6f, 0));
        waitFor("the marks", () -> fragment(a, ReportCardSubFragment.class) != null);
        ReportCardSubFragment sub = fragment(a, ReportCardSubFragment.class);
        ListView marks = list(sub, R.id.reportcard_sub_list);
        View maths = row(marks, 1);
        assertEquals("Half Yearly", text(sub.getView(), R.id.hdrtxt));
        assertEquals("Mathematics", text(maths, R.id.rcsubject));
        assertEquals("100", text(maths, R.id.rcmax));
        assertEquals("60", text(maths, R.id.rcscore));
        assertEquals("B", text(maths, R.id.rcgrade));

        sub.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor("Back to remove the marks", () -> fragment(a, ReportCardSubFragment.class) == null);
        assertNotNull(fragment(a, ReportCardFragment.class));

        first.findViewById(R.id.Lin).performClick();
        waitFor("the first term's marks", () -> fragment(a, ReportCardSubFragment.class) != null);
        // The first term's mathematics score differs from the half-yearly one, showing the row
        // opened its own assessment.
        assertEquals("90", text(row(list(fragment(a, ReportCardSubFragment.class), R.id.reportcard_sub_list), 1), R.id.rcscore));
    }
}
