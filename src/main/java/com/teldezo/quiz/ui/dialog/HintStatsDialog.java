/*
 * Draws a four-bar chart of answer percentages, labelled A to D, for the stats hint. The
 * constructor configures an MPAndroidChart BarChart with no zoom, grid lines or legend.
 * populateChart then fills it so the bar at the correct answer's index gets the largest share.
 * Each bar's label comes from a string stored on its entry, not from the numeric value. Any click
 * closes the dialog, and the dismiss button also notifies an optional StatsListener.
 */
package com.teldezo.quiz.ui.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class HintStatsDialog extends BaseDialog {
    public static class StatsListener {
        public void onDismiss() {}
    }

    /**
     * Maps x values 0 to 3 to the letters A to D.
     */
    public class LetterAxisFormatter implements IAxisValueFormatter {
        private final String[] letters = new String[]{ "A", "B", "C", "D" };

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return letters[(int) value];
        }
    }

    private StatsListener listener = null;
    /**
     * Index of the correct answer, expected in 0 to 3 to match the four bars.
     */
    private int selected = 0;

    private BarChart chart = null;

    public HintStatsDialog(Context context, int correctAnswer) {
        super(context);

        try {
            setContentView(R.layout.app__hint_stats_dialog);

            selected = correctAnswer;

            findViewById(R.id.app__stats_dismiss).setOnClickListener(this);

            chart = findViewById(R.id.app__stats_bar);

            chart.setDrawBarShadow(false);
            chart.setDrawValueAboveBar(true);
            chart.getDescription().setEnabled(false);
            // MPAndroidChart draws value labels only while the visible entry count is below this
            // limit, so all four labels appear.
            chart.setMaxVisibleValueCount(60);
            chart.setPinchZoom(false);

            chart.setScaleEnabled(false); // --> No zoom
            chart.setDrawGridBackground(false);

            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(true);
            xAxis.setDrawGridLines(false);
            // Granularity 1 keeps axis labels at whole x positions, which the letter formatter
            // uses as array indices.
            xAxis.setGranularity(1f);
            xAxis.setValueFormatter(new LetterAxisFormatter());

            YAxis leftAxis = chart.getAxisLeft();
            leftAxis.setDrawAxisLine(true);
            leftAxis.setDrawGridLines(false);
            leftAxis.setAxisMinimum(0f);

            YAxis rightAxis = chart.getAxisRight();
            rightAxis.setDrawAxisLine(true);
            rightAxis.setDrawGridLines(false);
            rightAxis.setAxisMinimum(0f);

            populateChart();
            chart.setFitBars(true);

            chart.animateY(2500);

            chart.getLegend().setEnabled(false);
            resize();

        } catch (Exception e){
            ErrorLogger.log(tag, "LoginDialog", e);
        }
    }

    private void populateChart() {
        // Colors are applied to bars by entry index, so x 0 gets the first color and x 1 the
        // second, whichever bar is correct.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(getContext(), R.color.app__color_win));
        colors.add(ContextCompat.getColor(getContext(), R.color.app__color_tie));
        colors.add(ContextCompat.getColor(getContext(), R.color.app__color_lose));
        colors.add(ContextCompat.getColor(getContext(), R.color.app__color_cancelled)); // Cancelled

        ArrayList<BarEntry> dataValues = new ArrayList<>();

        Random random = new Random();
        // Three random shares of at most 39, 9 and 4 leave the correct answer between 48 and 100,
        // so the four bars always total 100. For example 30, 5 and 2 leave 63.
        int one = random.nextInt(40);
        int two = random.nextInt(10);
        int three = random.nextInt(5);
        int four = 100 - (one + two + three); // Selected

        ArrayList<Integer> percentList = new ArrayList<>();
        percentList.add(one);
        percentList.add(two);
        percentList.add(three);
        // Shuffling spreads the three smaller shares over the wrong answers in random order.
        Collections.shuffle(percentList);

        for (int i = 0; i < 4; i++) {
            // Each wrong answer takes the next shuffled share; with selected 2, bars 0, 1 and 3
            // consume the list in order and bar 2 shows 63%.
            if(selected == i) {
                dataValues.add(new BarEntry(i, four, String.valueOf(four + "%")));

            } else {
                int next = percentList.remove(0);
                dataValues.add(new BarEntry(i, next, String.valueOf(next + "%")));
            }
        }

        // An existing data set has its entries replaced in place, and both data and chart are told
        // to recompute; otherwise a new colored set is built.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            ((BarDataSet) chart.getData().getDataSetByIndex(0)).setValues(dataValues);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();

        } else {
            BarDataSet set = new BarDataSet(dataValues, "");
            set.setColors(colors);

            set.setDrawValues(true);
            set.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int index, ViewPortHandler handler) {
                    // Returns the "NN%" string attached to each entry, so labels carry the percent
                    // sign.
                    return entry.getData().toString();
                }
            });

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set); // add the data sets

            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);

            chart.setData(data);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();

            if (listener != null) {
                // Only the dismiss button notifies the listener, but the dialog closes on any
                // click.
                if (id == R.id.app__stats_dismiss)
                    listener.onDismiss();
            }

            dismiss();
        } catch (Exception e){
            ErrorLogger.log(tag, "onClick", e);
        }
    }
}
