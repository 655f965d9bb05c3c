/*
 * Shows one player's profile in a dialog: avatar, name, last-seen time, scores, level, a pie chart
 * of versus results, and bar charts of this year's weekly and monthly scores. The constructor
 * binds the views and sets up the three charts with no data. bindProfile then fills them for one
 * Player and shows the dialog, so it must run before any click that uses the player. Two
 * AsyncTasks fetch scores from ScoreManager off the UI thread and pad them to fixed week and month
 * slots. They store the result in fields that the axis formatters read by bar index. Clicks
 * dismiss the dialog, start a versus match, or toggle a bookmark in PlayerChallenges.
 */
package com.teldezo.quiz.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldezo.quiz.AppCache;
import com.teldezo.quiz.R;
import com.teldezo.quiz.account.PlayerAccount;
import com.teldezo.quiz.cache.PlayerChallenges;
import com.teldezo.quiz.cache.ScoreManager;
import com.teldezo.quiz.language.GameLanguageManager;
import com.teldezo.quiz.model.Country;
import com.teldezo.quiz.model.MatchSummary;
import com.teldezo.quiz.model.MonthlyScore;
import com.teldezo.quiz.model.Player;
import com.teldezo.quiz.model.PlayerResult;
import com.teldezo.quiz.model.RoundEntry;
import com.teldezo.quiz.model.UserInfo;
import com.teldezo.quiz.model.WeeklyScore;
import com.teldezo.quiz.ui.activity.MatchLoadingActivity;
import com.teldezo.quiz.ui.circle.CircleTransform;
import com.teldezo.quiz.util.LabelFormatter;
import com.teldezo.quiz.util.MoneyFormatter;
import com.common.log.ErrorLogger;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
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
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Methods of this dialog wrap their work in try/catch and log through ErrorLogger with
 * BaseDialog.tag, so a failing step leaves the dialog partly filled instead of throwing to the
 * caller.
 */
public class ProfileDialog extends BaseDialog {
    //LISTENER
    private DismissListener listener = null;
    //CONTENT
    private Player player = null;
    private ImageView avatarView = null, languageImage = null, socialIcon = null;
    private TextView nameView = null, lastSeenView = null;
    private View actionView = null, addFriendView = null, unFriendView = null;
    private TextView classicScoreView = null, classicScoreUnitView = null, versusScoreView = null, versusScoreUnitView = null,
            bestScoreView = null, bestScoreUnitView = null, levelView = null;
    private TextView winNumView = null, tieNumView = null, loseNumView = null, cancelledNumView = null;
    //PIE CHART
    private PieChart pieChart = null;
    private TextView pieNaView = null;
    //WEEK CHART
    private long weekScale = 1;
    /**
     * Holds ten week slots, written by WeekLoadTask on a background thread and read on the UI
     * thread by the x-axis formatter by bar index; it is null until the first load finishes. The
     * weekScale field above divides the left-axis labels and picks the unit text, and it stays 1
     * unless recheckScoreWeek sees a score above 1000.
     */
    private ArrayList<WeeklyScore> weekScores = null;
    private View weekNaView = null, weekLoadingView = null, weekRootView = null;
    private BarChart weekChart = null;
    private TextView weekLabel = null;
    //MONTH CHART
    private long monthScale = 1;
    /**
     * Holds twelve month slots produced by MonthLoadTask, read by the month x-axis formatter by
     * bar index; monthScale above plays the same role as weekScale for this chart.
     */
    private ArrayList<MonthlyScore> monthScores = null;
    private View monthNaView = null, monthLoadingView = null, monthRootView = null;
    private BarChart monthChart = null;
    private TextView monthLabel = null;

    /**
     * Inflates the layout, routes the dismiss, vs, add-friend and unfriend clicks to this dialog's
     * onClick, and sets up the charts without data; nothing is shown until bindProfile fills the
     * views and calls show().
     */
    public ProfileDialog(Context context) {
        super(context);
        try {
            //INIT
            setContentView(R.layout.app__profile_dialog);
            //BINDING EVENT
            findViewById(R.id.app__profile_dismiss).setOnClickListener(this);
            findViewById(R.id.app__profile_vs).setOnClickListener(this);
            //AVATAR
            avatarView = findViewById(R.id.app__profile_avatar);
            //LANGUAGE
            languageImage = findViewById(R.id.app__profile_language_remembered);
            //SOCIAL INFO
            socialIcon = findViewById(R.id.app__profile_social);

            nameView = findViewById(R.id.app__profile_name);
            lastSeenView = findViewById(R.id.app__profile_last_seen);
            //TOP ACTION
            actionView = findViewById(R.id.app__profile_action_view);
            addFriendView = findViewById(R.id.app__profile_add_friend);
            unFriendView = findViewById(R.id.app__profile_un_friend);
            addFriendView.setOnClickListener(this);
            unFriendView.setOnClickListener(this);
            //HIGH SCORE
            classicScoreView = findViewById(R.id.app__profile_classic_score);
            classicScoreUnitView = findViewById(R.id.app__profile_classic_score_unit);
            versusScoreView = findViewById(R.id.app__profile_versus_score);
            versusScoreUnitView = findViewById(R.id.app__profile_versus_score_unit);
            bestScoreView = findViewById(R.id.app__profile_best_score);
            bestScoreUnitView = findViewById(R.id.app__profile_best_score_unit);
            //LEVEL
            levelView = findViewById(R.id.app__profile_level);
            //VERSUS RECORD
            winNumView = findViewById(R.id.app__profile_win_num);
            tieNumView = findViewById(R.id.app__profile_tie_num);
            loseNumView = findViewById(R.id.app__profile_lose_num);
            cancelledNumView = findViewById(R.id.app__profile_cancelled_num);
            //PIE CHART
            initVersusPieChart();
            //BAR CHART
            initWeekScoreBarChart();
            initMonthScoreBarChart();
            //RESIZE LAYOUT
            resize();
        }catch (Exception e){
            ErrorLogger.log(BaseDialog.tag, "LoginDialog", e);
        }
    }
    //WEEK SCORE
    private String getScoreUnit(long scale){
        // Maps an exact scale value to its unit string resource; any other value, such as the
        // initial 1, falls back to the default unit. For example, a scale of 1000000 yields the
        // million label. Returns an empty string if the resource lookup fails.
        String label = "";
        try{
            int unit = R.string.app__chart_score_default;
            if(scale == 1000)unit = R.string.app__chart_score_thousand;
            if(scale == 1000000)unit = R.string.app__chart_score_million;
            if(scale == 1000000000)unit = R.string.app__chart_score_billion;
            if(scale == 1000000000000L)unit = R.string.app__chart_score_trillion;
            label = getContext().getString(unit);
        }catch (Exception e){
            ErrorLogger.log(BaseDialog.tag, "getScoreUnit", e);
        }
        return label;
    }
    /**
     * Turns stored weekly scores into exactly ten slots, one per week from getWeeksAround, and
     * gives score 0 to weeks with no stored entry. While walking the input it also sets weekScale
     * from the highest score, so the axis formatter and the unit label agree. Returns null if an
     * exception is thrown before the result list is created.
     */
    private ArrayList<WeeklyScore> recheckScoreWeek(ArrayList<WeeklyScore> storeScores){
        ArrayList<WeeklyScore> scores = null;
        try{
            //CHECK WEEK NUMBER AND SCORE
            int[] weeks = getWeeksAround(10);
            HashMap<Integer, WeeklyScore> map = new HashMap<>();
            //REFRESH MAP & SCALE
            long score = 0L;
            // Entries are keyed by week number alone, so a later duplicate week replaces an
            // earlier one in the map, although its score still counts toward the maximum.
            if(storeScores != null && storeScores.size() != 0) {
                for (WeeklyScore weeklyScore : storeScores) {
                    map.put(weeklyScore.week, weeklyScore);
                    if (weeklyScore.score > score) {
                        score = weeklyScore.score;
                        // The scale is recomputed only when a new maximum appears, and each
                        // threshold is strict. A maximum of 2500000 gives 1000000, so the axis
                        // shows 2.5. A maximum of exactly 1000000 gives 1000, so the axis shows
                        // 1000.0.
                        if (score > 1000000000000L) weekScale = 1000000000000L;
                        else if (score > 1000000000L) weekScale = 1000000000L;
                        else if (score > 1000000L) weekScale = 1000000L;
                        else if (score > 1000) weekScale = 1000L;
                    }
                }
            }
            // Fresh WeeklyScore objects are built rather than reusing stored ones, so slot order
            // follows getWeeksAround and not the order of the input.
            scores = new ArrayList<>();
            for (int i = 0; i < weeks.length; i++) {
                //CHECK AND ADD
                WeeklyScore weekScore = new WeeklyScore();
                weekScore.week = weeks[i];
                weekScore.score = 0L;
                WeeklyScore weeklyScore = map.get(weeks[i]);
                if(weeklyScore != null){
                    weekScore.score = weeklyScore.score;
                }
                scores.add(weekScore);
            }
        }catch (Exception e){
            ErrorLogger.log(BaseDialog.tag, "recheckScoreWeek", e);
        }
        return scores;
    }
    /***************************************************************************************/
    private void setupVersusScorePieChart(int win, int tie, int lose, int cancelled){
        // Builds one slice per non-zero count and adds the matching colour in the same step, so
        // the slice and colour lists stay aligned in win, tie, lose, cancelled order; zero counts
        // get neither. With all four counts at zero the data set is empty, and bindProfile hides
        // the chart and shows the placeholder text instead.
        try{
            //CHART ENTRY
            ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
            ArrayList<Integer> colors = new ArrayList<>();
            //WIN
            if(win > 0){
                entries.add(new PieEntry(win));
                colors.add(ContextCompat.getColor(getContext(), R.color.app__color_win));
            }
            //TIE
            if(tie > 0){
                entries.add(new PieEntry(tie));
                colors.add(ContextCompat.getColor(getContext(), R.color.app__color_tie));
            }
            //LOSE
            if(lose > 0){
                entries.add(new PieEntry(lose));
                colors.add(ContextCompat.getColor(getContext(), R.color.app__color_lose));
            }
            //CANCELLED
            if(cancelled > 0){
                entries.add(new PieEntry(cancelled));
                colors.add(ContextCompat.getColor(getContext(), R.color.app__color_cancelled));
            }
            //SET DATA
            PieDataSet dataSet = new PieDataSet(entries, "");
            //COLOR
            dataSet.setDrawIcons(false);
            dataSet.setSliceSpace(3f);
            dataSet.setIconsOffset(new MPPointF(0, 40));
            dataSet.setSelectionShift(5f);
            dataSet.setColors(colors);
            //SETTING FOR DATA
            PieData pieData = new PieData(dataSet);
            // Paired with setUsePercentValues in initVersusPieChart, each slice label shows that
            // count's share of the total; for example, 3 wins and 1 loss are labelled 75 and 25
            // percent.
            pieData.setValueFormatter(new PercentFormatter());
            pieData.setValueTextSize(11f);
            pieData.setValueTextColor(Color.WHITE);
            pieChart.setData(pieData);
            // undo all highlights
            pieChart.highlightValues(null);
            //END
            pieChart.invalidate();
        }catch (Exception e){
            ErrorLogger.log(BaseDialog.tag, "setupVersusScorePieChart", e);
        }
    }
    /**
     * Returns the current week of the year and the weeks just before it, oldest first, filling
     * total slots. For example, week 23 with a total of 10 gives 14 to 23.
     */
    private int[] getWeeksAround(int total){
        int[] weeks = new int[total];
        try{
            Calendar calendar = Calendar.getInstance();
            int week = calendar.get(Calendar.WEEK_OF_YEAR);
            // When the current week is past total, the whole window fits in this year: the last
            // slot holds the current week and each earlier slot holds one less.
            if(week > total){
                for (int i = 0; i < total; i++) {
                    weeks[total - i - 1] = week - i;
                }
            }else{
                // Otherwise this year's early weeks go at the end, and the slots before them count
                // back from week 52. For week 3 and total 10, before is 7, slots 7 to 9 hold 1, 2,
                // 3, and slots 0 to 6 hold 46 to 52. When week equals total, before is 0 and the
                // result is 1 to total.
                int before = total - week;
                //FIRST ROUND
                for (int i = 0; i < week; i++) {
                    weeks[before + i] = i + 1;
                }
                //BEFORE ROUND
                int bIndex = 52 - before;
                // bIndex is 52 minus before, so these leading slots run from bIndex+1 up to 52.
                for (int i = 0; i < before; i++) {
                    weeks[i] = bIndex + i + 1;
                }
            }
        }catch (Exception e){
            ErrorLogger.log(BaseDialog.tag, "getWeeksAround", e);
        }
        return weeks;
    }
    //MONTH SCORE
    private ArrayList<MonthlyScore> recheckScoreMonth(ArrayList<MonthlyScore> storeScores){
        // Monthly counterpart of recheckScoreWeek. It always yields twelve slots for months 1 to
        // 12, gives missing months a score of 0, and chooses monthScale from the highest stored
        // score with the same strict thresholds.
        ArrayList<MonthlyScore> scores = null;
        try{
            int[] months = getMonthAround(12);
            HashMap<Integer, MonthlyScore> map = new HashMap<>();
            //REFRESH MAP & SCALE
            long score = 0L;
            if(storeScores != null && storeScores.size() != 0) {
                for (MonthlyScore monthlyScore : storeScores) {
                    map.put(monthlyScore.month, monthlyScore);
                    if (monthlyScore.score > score) {
                        score = monthlyScore.score;
                        if (score > 1000000000000L) monthScale = 1000000000000L;
                        else if (score > 1000000000L) monthScale = 1000000000L;
                        else if (score > 1000000L) monthScale = 1000000L;
                        else if (score > 1000) monthScale = 1000L;
                    }
                }
            }
            scores = new ArrayList<>();
            for (int i = 0; i < months.length; i++) {
                //CHECK AND ADD
                MonthlyScore monthlyScore = new MonthlyScore();
                monthlyScore.month = months[i];
                monthlyScore.score = 0L;
                MonthlyScore nms = map.get(months[i]);
                if(nms != null){
                    monthlyScore.score = nms.score;
                }
                scores.add(monthlyScore);
            }
        }catch (Exception e){
            ErrorLogger.log(BaseDialog.tag, "recheckScoreMonth", e);
        }
        return scores;
    }
    /**
     * Sets the pie chart's appearance once: no description or legend, a white centre hole, and
     * rotation and highlighting by touch. Data arrives later through setupVersusScorePieChart.
     */
    private void initVersusPieChart(){
        try{
            //PIE CHART
            pieChart = findViewById(R.id.app__profile_pie);
            // In percent mode the chart turns each slice value into its share of the total before
            // the value formatter receives it.
            pieChart.setUsePercentValues(true);
            Description description = pieChart.getDescription();
            description.setEnabled(false);
            description.setText("");
            pieChart.setExtraOffsets(5, 10, 5, 5);
            //IMAGE MESSAGE
            pieNaView = findViewById(R.id.app__profile_pie_na);
            //SETTING
            pieChart.getLegend().setEnabled(false);
            pieChart.setDragDecelerationFrictionCoef(0.95f);
            pieChart.setDrawHoleEnabled(true);
            pieChart.setHoleColor(Color.WHITE);
            pieChart.setTransparentCircleColor(Color.WHITE);
            pieChart.setTransparentCircleAlpha(110);
            pieChart.setHoleRadius(40f);
            pieChart.setTransparentCircleRadius(43f);
            pieChart.setDrawCenterText(true);
            pieChart.setRotationAngle(0);
            // enable rotation of the pieChart by touch
            pieChart.setRotationEnabled(true);
            pieChart.setHighlightPerTapEnabled(true);
        }catch (Exception e){
            ErrorLogger.log(BaseDialog.tag, "initVersusPieChart", e);
        }
    }
    //VERSUS DATA
    private void challengeWithPlayer(Player player){
        // Builds a match summary with the signed-in user from AppCache on one side and the
        // profiled player on the other, each with an empty PlayerResult. It then starts
        // MatchLoadingActivity with that summary.
        try{
            //ME
            RoundEntry me = new RoundEntry();
            me.player = AppCache.user;
            me.round = new PlayerResult();
            //ROUND CHALLENGE
            RoundEntry challenger = new RoundEntry();
            challenger.player = player;
            challenger.round = new PlayerResult();
            //SUMMARY
            MatchSummary matchSummary = new MatchSummary();
            matchSummary.roundMe = me;
            matchSummary.roundChallenge = challenger;
            matchSummary.matchType = 2;//VERSUS TYPE
            //TO QUICK PLAY
            Intent quickPlay = new Intent(getContext(), MatchLoadingActivity.class);
            // The receiving activity gets the summary only as JSON text under the GAME_TRANSPORT
            // key.
            quickPlay.putExtra("GAME_TRANSPORT", matchSummary.toJson().toString());
            getContext().startActivity(quickPlay);
        }catch (Exception e){
            ErrorLogger.log(BaseDialog.tag, "challengeWithPlayer", e);
        }
    }
    //LOAD DATA
    private int[] getMonthAround(int total){
        // Returns the numbers 1 to total in order; recheckScoreMonth calls it with 12, giving one
        // slot per month.
        int[] months = new int[total];
        try{
            for(int i = 0; i < total; i++){
                months[i] = i + 1;
            }
        }catch (Exception e){
            ErrorLogger.log(BaseDialog.tag, "getMonthAround", e);
        }
        return months;
    }
    /***************************************************************************************/
    private void initWeekScoreBarChart(){
        // Binds the weekly chart's loading, placeholder and root views and sets the chart up
        // without data. Zoom is off, bars sit at x positions 0 to 9 as WeekLoadTask supplies them,
        // each bar gets one label, and the right axis is hidden.
        try{
            //WEEK CHART SCORE
            weekNaView = findViewById(R.id.app__profile_bar_week_na);
            weekLoadingView = findViewById(R.id.app__profile_bar_week_loading);
            weekRootView = findViewById(R.id.app__profile_bar_week_root);
            weekLabel = findViewById(R.id.app__profile_bar_week_1);
            weekChart = findViewById(R.id.app__profile_bar_week);
            weekChart.setDrawBarShadow(false);
            weekChart.setDrawValueAboveBar(true);
            weekChart.getDescription().setEnabled(false);
            weekChart.setMaxVisibleValueCount(60);
            weekChart.setPinchZoom(false);
            weekChart.setScaleEnabled(false);
            weekChart.setDrawGridBackground(false);
            //X-AXIS
            XAxis xAxis = weekChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(true);
            xAxis.setDrawGridLines(false);
            xAxis.setGranularity(1f);
            xAxis.setGranularityEnabled(true);
            xAxis.setLabelCount(10);
            // Bar x values are list indices, so the label is the week number stored at that index
            // of weekScores. An index outside the list, or a null list before loading, is caught
            // and yields an empty label.
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    String label = "";
                    try{
                        label = String.valueOf(weekScores.get((int) value).week);
                    }catch (Exception e){
                        ErrorLogger.log(BaseDialog.tag, "getFormattedValue", e);
                    }
                    return label;
                }
            });
            //LEFT
            YAxis leftAxis = weekChart.getAxisLeft();
            leftAxis.setDrawAxisLine(true);
            leftAxis.setDrawGridLines(false);
            leftAxis.setAxisMinimum(0.0f);
            leftAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    String label = "";
                    try{
                        // Divides the raw score by weekScale and keeps one decimal, so with
                        // weekScale 1000 a value of 2500 reads 2.5. The unit itself is shown
                        // separately in weekLabel.
                        label = String.format("%.1f", (value / weekScale));
                    }catch (Exception e){
                        ErrorLogger.log(BaseDialog.tag, "getFormattedValue", e);
                    }
                    return label;
                }
            });
            //RIGHT
            YAxis rightAxis = weekChart.getAxisRight();
            rightAxis.setEnabled(false);
            rightAxis.setDrawAxisLine(false);
            rightAxis.setDrawGridLines(false);
            rightAxis.setDrawLabels(false);
            rightAxis.setAxisMinimum(0.0f);
            //fit
            weekChart.setFitBars(true);
            weekChart.animateY(2500);
            Legend l = weekChart.getLegend();
            l.setEnabled(false);
        }catch (Exception e){
            ErrorLogger.log(BaseDialog.tag, "initWeekScoreBarChart", e);
        }
    }
    private void initMonthScoreBarChart(){
        try{
            //MONTH CHART SCORE
            monthNaView = findViewById(R.id.app__profile_bar_month_na);
            monthLoadingView = findViewById(R.id.app__profile_bar_month_loading);
            monthRootView = findViewById(R.id.app__profile_bar_month_root);
            monthLabel = findViewById(R.id.app__profile_bar_month_1);
            monthChart = findViewById(R.id.app__profile_bar_month);
            monthChart.setDrawBarShadow(false);
            monthChart.setDrawValueAboveBar(true);
            monthChart.getDescription().setEnabled(false);
            monthChart.setMaxVisibleValueCount(60);
            monthChart.setPinchZoom(false);
            monthChart.setScaleEnabled(false);
            monthChart.setDrawGridBackground(false);
            // The month chart mirrors the week chart except for twelve x labels and this minimum
            // scale of one on both axes.
            monthChart.setScaleMinima(1f, 1f);
            //X-AXIS
            XAxis xAxis = monthChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setDrawAxisLine(true);
            xAxis.setDrawGridLines(false);
            xAxis.setGranularity(1f);
            xAxis.setGranularityEnabled(true);
            xAxis.setLabelCount(12);
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    String label = "";
                    try{
                        // The label is the month number at the bar index, from 1 to 12; errors
                        // give an empty label, as in the week chart.
                        label = String.valueOf(monthScores.get((int) value).month);
                    }catch (Exception e){
                        ErrorLogger.log(BaseDialog.tag, "getFormattedValue", e);
                    }
                    return label;
                }
            });
            //LEFT
            YAxis leftAxis = monthChart.getAxisLeft();
            leftAxis.setDrawAxisLine(true);
            leftAxis.setDrawGridLines(false);
            leftAxis.setAxisMinimum(0.0f);
            leftAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    String label = "";
                    try{
                        // Same one-decimal scaling as the week axis, using monthScale.
                        label = String.format("%.1f", (value / monthScale));
                    }catch (Exception e){
                        ErrorLogger.log(BaseDialog.tag, "getFormattedValue", e);
                    }
                    return label;
                }
            });
            //RIGHT
            YAxis rightAxis = monthChart.getAxisRight();
            rightAxis.setEnabled(false);
            rightAxis.setDrawAxisLine(false);
            rightAxis.setDrawGridLines(false);
            rightAxis.setDrawLabels(false);
            rightAxis.setAxisMinimum(0.0f);
            //fit
            monthChart.setFitBars(true);
            monthChart.animateY(2500);
            Legend l = monthChart.getLegend();
            l.setEnabled(false);
        }catch (Exception e){
            ErrorLogger.log(BaseDialog.tag, "initMonthScoreBarChart", e);
        }
    }
    /**
     * Starts a new WeekLoadTask on each call. bindProfile must set player first, because the task
     * reads player.id in the background.
     */
    private void loadWeekScores(){
        try{
            WeekLoadTask loadTask = new WeekLoadTask();
            loadTask.execute();
        }catch (Exception e){
            ErrorLogger.log(BaseDialog.tag, "setupWeekScoreBarChart", e);
        }
    }
    /**
     * This inner task keeps a reference to the dialog. onPreExecute shows only the loading view,
     * and doInBackground fetches and pads this year's weekly scores into weekScores. onPostExecute
     * then either draws the bars or shows the placeholder, and it hides the loading view in both
     * cases.
     */
    @SuppressLint("StaticFieldLeak")
    private class WeekLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try{
                int year = Calendar.getInstance().get(Calendar.YEAR);
                // Both assignments write the shared field; the padded list replaces the raw one
                // before onPostExecute reads it on the UI thread.
                weekScores = ScoreManager.getInstance().getPlayerScoreWeek(player.id, year);
                //REFRESH DATA
                weekScores = recheckScoreWeek(weekScores);
            }catch (Exception e){
                ErrorLogger.log(BaseDialog.tag, "doInBackground", e);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try{
                // recheckScoreWeek yields ten slots even when no scores are stored, so the
                // placeholder branch runs only while weekScores is still null. That happens when
                // padding failed before building its list or when the first fetch threw.
                if(weekScores != null && weekScores.size() != 0) {
                    ArrayList<Integer> colors = new ArrayList<>();
                    colors.add(ContextCompat.getColor(getContext(), R.color.app__color_score));
                    //SET DATA
                    ArrayList<BarEntry> entries = new ArrayList<>();
                    for (int i = 0; i < weekScores.size(); i++) {
                        // Each bar carries an empty string as its data, and the value formatter
                        // below prints that data, so no number appears above the bars.
                        entries.add(new BarEntry(i, weekScores.get(i).score, ""));
                    }
                    // A chart that already has data from an earlier bind keeps its data set and
                    // only swaps in the new entries; then both the data and the chart are told to
                    // recompute.
                    if(weekChart.getData() != null && weekChart.getData().getDataSetCount() > 0){
                        BarDataSet set = (BarDataSet) weekChart.getData().getDataSetByIndex(0);
                        set.setValues(entries);
                        weekChart.getData().notifyDataChanged();
                        weekChart.notifyDataSetChanged();
                    }else{
                        // The first load builds the data set with the score colour and sets the
                        // unit label from the weekScale that recheckScoreWeek has just chosen.
                        BarDataSet weekDataSet = new BarDataSet(entries, "");
                        weekDataSet.setColors(colors);
                        weekDataSet.setDrawValues(true);
                        weekDataSet.setValueFormatter(new IValueFormatter() {
                            @Override
                            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                                return entry.getData().toString();
                            }
                        });
                        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                        dataSets.add(weekDataSet);
                        BarData data = new BarData(dataSets);
                        data.setValueTextSize(10f);
                        weekChart.setData(data);
                        //LABELS
                        weekLabel.setText(getScoreUnit(weekScale));
                    }
                    //VISIBLE CHART
                    weekRootView.setVisibility(View.VISIBLE);
                    weekNaView.setVisibility(View.GONE);
                    //HIDE LOADING
                    weekLoadingView.setVisibility(View.GONE);
                }else{
                    weekRootView.setVisibility(View.GONE);
                    weekNaView.setVisibility(View.VISIBLE);
                    //HIDE LOADING
                    weekLoadingView.setVisibility(View.GONE);
                }
            }catch (Exception e){
                ErrorLogger.log(BaseDialog.tag, "onPostExecute", e);
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //VISIBLE SETTING
            try{
                // Runs on the UI thread before the fetch and hides both the chart and the
                // placeholder, so only the loading view shows.
                weekRootView.setVisibility(View.GONE);
                weekNaView.setVisibility(View.GONE);
                //SHOW LOADING
                weekLoadingView.setVisibility(View.VISIBLE);
            }catch (Exception e){
                ErrorLogger.log(BaseDialog.tag, "onPreExecute", e);
            }
        }
    }
    /**
     * Starts MonthLoadTask; like loadWeekScores, it depends on player already being set.
     */
    private void loadMonthScores(){
        try{
            //TASK RUN CFG
            MonthLoadTask loadTask = new MonthLoadTask();
            loadTask.execute();
        }catch (Exception e){
            ErrorLogger.log(BaseDialog.tag, "setupWeekScoreBarChart", e);
        }
    }
    /**
     * Monthly twin of WeekLoadTask: it switches its views through the same states and fills
     * monthScores and monthChart.
     */
    @SuppressLint("StaticFieldLeak")
    private class MonthLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try{
                int year = Calendar.getInstance().get(Calendar.YEAR);
                monthScores = ScoreManager.getInstance().getPlayerScoreMonth(player.id, year);
                //REFRESH DATA
                monthScores = recheckScoreMonth(monthScores);
            }catch (Exception e){
                ErrorLogger.log(BaseDialog.tag, "doInBackground", e);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try{
                // The placeholder shows only while monthScores is null, because padding always
                // produces twelve slots.
                if(monthScores != null && monthScores.size() != 0) {
                    ArrayList<Integer> colors = new ArrayList<>();
                    colors.add(ContextCompat.getColor(getContext(), R.color.app__color_score));
                    //SET DATA
                    ArrayList<BarEntry> entries = new ArrayList<>();
                    for (int i = 0; i < monthScores.size(); i++) {
                        entries.add(new BarEntry(i, monthScores.get(i).score, ""));
                    }
                    // A repeat load reuses the existing data set; monthLabel is set only on the
                    // first build in the branch below.
                    if(monthChart.getData() != null && monthChart.getData().getDataSetCount() > 0){
                        BarDataSet set = (BarDataSet) monthChart.getData().getDataSetByIndex(0);
                        set.setValues(entries);
                        monthChart.getData().notifyDataChanged();
                        monthChart.notifyDataSetChanged();
                    }else{
                        BarDataSet monthDataSet = new BarDataSet(entries, "");
                        monthDataSet.setColors(colors);
                        monthDataSet.setDrawValues(true);
                        monthDataSet.setValueFormatter(new IValueFormatter() {
                            @Override
                            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                                return entry.getData().toString();
                            }
                        });
                        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
                        dataSets.add(monthDataSet);
                        BarData data = new BarData(dataSets);
                        data.setValueTextSize(10f);
                        monthChart.setData(data);
                        //CHANGE LABEL
                        monthLabel.setText(getScoreUnit(monthScale));
                    }
                    //VISIBLE CHART
                    monthRootView.setVisibility(View.VISIBLE);
                    monthNaView.setVisibility(View.GONE);
                    //HIDE LOADING
                    monthLoadingView.setVisibility(View.GONE);
                }else{
                    monthRootView.setVisibility(View.GONE);
                    monthNaView.setVisibility(View.VISIBLE);
                    //HIDE LOADING
                    monthLoadingView.setVisibility(View.GONE);
                }
            }catch (Exception e){
                ErrorLogger.log(BaseDialog.tag, "onPostExecute", e);
            }
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //VISIBLE SETTING
            try{
                monthRootView.setVisibility(View.GONE);
                monthNaView.setVisibility(View.GONE);
                //SHOW LOADING
                monthLoadingView.setVisibility(View.VISIBLE);
            }catch (Exception e){
                ErrorLogger.log(BaseDialog.tag, "doInBackground", e);
            }
        }
    }
    //DATA BIND
    public void bindProfile(Player profile){
        // Fills every view from profile and shows the dialog. The player field is set first
        // because the score tasks and click handlers read it. The social actions are hidden on the
        // signed-in user's own profile and when PlayerAccount has no social id. Otherwise the add
        // or remove control reflects whether PlayerChallenges already bookmarks this player.
        try{
            //SET PLAYER
            player = profile;
            //SOCIAL ACTION
            if(profile.id.equals(AppCache.user.id)) {
                actionView.setVisibility(View.GONE);
            }else {
                UserInfo user = PlayerAccount.getInstance().getSocial();
                if(user == null || user.id == null || user.id.length() == 0) {
                    actionView.setVisibility(View.GONE);
                }else {
                    actionView.setVisibility(View.VISIBLE);
                    //BROWSING IT
                    if (PlayerChallenges.getInstance().hasBookmark(profile)) {
                        addFriendView.setVisibility(View.GONE);
                        unFriendView.setVisibility(View.VISIBLE);
                    } else {
                        addFriendView.setVisibility(View.VISIBLE);
                        unFriendView.setVisibility(View.GONE);
                    }
                }
            }
            //VERSUS RECORD
            setupVersusScorePieChart(profile.winCount, profile.tieCount, profile.loseCount, profile.cancelCount);
            //MAKE BAR CHART
            loadWeekScores();
            // Both tasks run asynchronously, so the dialog opens with their loading views visible,
            // and the bars appear as each task finishes.
            loadMonthScores();
            //AVATAR
            Picasso.with(getContext()).load(profile.avatar)
                    .placeholder(R.drawable.app__ic_avatar_default)
                    .transform(new CircleTransform()).into(avatarView);
            //SOCIAL ICON
            if(profile.id.startsWith("f")){
                // Ids starting with g get the Google icon; every other id, including those
                // starting with f, gets the Facebook icon.
                socialIcon.setImageResource(R.drawable.app__ic_facebook_purple);
            }else if(profile.id.startsWith("g")){
                socialIcon.setImageResource(R.drawable.app__ic_google_purple);
            }else{
                socialIcon.setImageResource(R.drawable.app__ic_facebook_purple);
            }
            //LANGUAGE
            Country language = GameLanguageManager.getInstance().getRememberedLanguage();
            // The flag comes from the app's remembered language, not from the profile.
            Picasso.with(getContext()).load(language.flagUrl)
                    .transform(new CircleTransform()).into(languageImage);
            //NAME
            nameView.setText(profile.name);
            //TIME
            profile.lastSeen = (profile.lastSeen == 0)? System.currentTimeMillis() : profile.lastSeen;
            // A lastSeen of 0 is replaced with the current time and written back into profile, so
            // such a player reads as seen just now.
            lastSeenView.setText(LabelFormatter.getLastSeenText(profile.lastSeen));
            //SCORES
            String[] classicParts = MoneyFormatter.displayMoneyParts(profile.singleScore);
            // displayMoneyParts splits a score into a number part at index 0 and a unit part at
            // index 1, and each part goes to its own view.
            classicScoreView.setText(classicParts[0]);
            classicScoreUnitView.setText(classicParts[1]);
            String[] versusParts = MoneyFormatter.displayMoneyParts(profile.challengeScore);
            versusScoreView.setText(versusParts[0]);
            versusScoreUnitView.setText(versusParts[1]);
            // The best score shown is the sum of the single and challenge scores.
            String[] bestParts = MoneyFormatter.displayMoneyParts(profile.singleScore + profile.challengeScore);
            bestScoreView.setText(bestParts[0]);
            bestScoreUnitView.setText(bestParts[1]);
            //LEVEL
            levelView.setText(String.valueOf(profile.level));
            //RECORD
            winNumView.setText(String.valueOf(profile.winCount));
            tieNumView.setText(String.valueOf(profile.tieCount));
            loseNumView.setText(String.valueOf(profile.loseCount));
            cancelledNumView.setText(String.valueOf(profile.cancelCount));
            //NO SCORE
            if(profile.winCount == 0 && profile.tieCount == 0 && profile.loseCount == 0 && profile.cancelCount == 0){
                // Hides the pie when all four counts are zero, since setupVersusScorePieChart then
                // has no slices to draw.
                pieChart.setVisibility(View.GONE);
                pieNaView.setVisibility(View.VISIBLE);
            }else {
                pieChart.setVisibility(View.VISIBLE);
                pieNaView.setVisibility(View.GONE);
            }
            //SHOW
            show();
        }catch (Exception e){
            ErrorLogger.log(BaseDialog.tag, "show", e);
        }
    }
    //CLICK ACTION
    @Override
    public void onClick(View view) {
        // The dismiss and vs clicks notify the optional listener and then dismiss the dialog. The
        // vs click also posts challengeWithPlayer to run 300 ms later on the looper of the thread
        // that handled the click, using the player set by bindProfile.
        try{
            int id = view.getId();
            if(id == R.id.app__profile_dismiss){
                if(listener != null){
                    listener.onDismiss();
                }
                dismiss();
            }else if(id == R.id.app__profile_vs){
                if(listener != null){
                    listener.onDismiss();
                }
                dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            challengeWithPlayer(player);
                        }catch (Exception e){
                            ErrorLogger.log(BaseDialog.tag, "challengeWithPlayer", e);
                        }
                    }
                }, 300);
            }else if(id == R.id.app__profile_add_friend){
                // Add and remove update the bookmark store at once and swap the two controls,
                // matching how bindProfile picked them.
                PlayerChallenges.getInstance().addBookmark(player);
                addFriendView.setVisibility(View.GONE);
                unFriendView.setVisibility(View.VISIBLE);
            }else if(id == R.id.app__profile_un_friend){
                PlayerChallenges.getInstance().removeBookmark(player);
                addFriendView.setVisibility(View.VISIBLE);
                unFriendView.setVisibility(View.GONE);
            }
        }catch (Exception e){
            ErrorLogger.log(BaseDialog.tag, "onClick", e);
        }
    }

    /**
     * Callback with an empty default onDismiss; a caller overrides it to react when the dismiss or
     * vs button closes the dialog.
     */
    public static class DismissListener{
        public void onDismiss(){}
    }
}
