package com.teldezo.quiz.ui.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.R;
import com.teldezo.quiz.util.LabelFormatter;

/**
 * The Class MilestoneDialog.
 */
public class MilestoneDialog extends BaseDialog {
    
    /** The listener. */
    private MilestoneListener listener = null;

    /** Runs the countdown; a button press drops its pending tick. */
    private final Handler countDownHandler = new Handler();
    
    /** The milestone icons. */
    private int[] milestoneIcons = {
            R.id.app__milestone_1,
            R.id.app__milestone_2,
            R.id.app__milestone_3,
            R.id.app__milestone_4,
            R.id.app__milestone_5,
            R.id.app__milestone_6,
            R.id.app__milestone_7,
            R.id.app__milestone_8,
            R.id.app__milestone_9,
            R.id.app__milestone_10,
            R.id.app__milestone_11,
            R.id.app__milestone_12,
            R.id.app__milestone_13,
            R.id.app__milestone_14,
            R.id.app__milestone_15
    };
    
    /** The milestone overlays. */
    private int[] milestoneOverlays = {
            R.id.app__milestone_over_1,
            R.id.app__milestone_over_2,
            R.id.app__milestone_over_3,
            R.id.app__milestone_over_4,
            R.id.app__milestone_over_5,
            R.id.app__milestone_over_6,
            R.id.app__milestone_over_7,
            R.id.app__milestone_over_8,
            R.id.app__milestone_over_9,
            R.id.app__milestone_over_10,
            R.id.app__milestone_over_11,
            R.id.app__milestone_over_12,
            R.id.app__milestone_over_13,
            R.id.app__milestone_over_14,
            R.id.app__milestone_over_15
    };
    
    /** The title view. */
    private TextView titleView = null;
    
    /** The score view. */
    private TextView scoreView = null;
    
    /** The index view. */
    private TextView indexView = null;
    
    /** The count down view. */
    private TextView countDownView = null;
    
    /** The next button. */
    private View nextButton = null;
    
    /** The complete button. */
    private View completeButton = null;

    /**
     * Instantiates a new milestone dialog.
     *
     * @param context the context
     * @param side unused
     */
    public MilestoneDialog(Context context, int side) {
        super(context);

        // Failures while inflating or finding views are logged, not thrown. Fields left null then
        // make later calls fail inside their own try blocks.
        try {
            setContentView(R.layout.app__milestone_dialog);

            titleView = findViewById(R.id.app__milestone_title);
            scoreView = findViewById(R.id.app__milestone_question_score);
            indexView = findViewById(R.id.app__milestone_question_index);
            countDownView = findViewById(R.id.app__milestone_count_down);
            nextButton = findViewById(R.id.app__milestone_next);
            // Both buttons are kept as fields because showMilestone shows exactly one of them.
            nextButton.setOnClickListener(this);
            completeButton = findViewById(R.id.app__milestone_complete);
            completeButton.setOnClickListener(this);

            resize();
        } catch (Exception e) {
            ErrorLogger.log(tag, "LoginDialog", e);
        }
    }

    /**
     * Start count down.
     *
     * @param time the remaining time in milliseconds
     */
    private void startCountDown(final int time) {
        // Each tick schedules the next one a second later, then updates the label. Starting from
        // 5000, the label reads 5 at about 1 s (already set to 5 before), then 4, 3, 2, 1, and 0
        // at about 6 s, when the dialog closes. Any time that is not a multiple of 1000 still
        // ends, because every value of 0 or less takes the closing branch.
        try {
            // The Handler posts to the Looper of the thread that built the dialog, such as the UI
            // thread.
            countDownHandler.postDelayed(new Runnable() {
                public void run() {
                    try {
                        if (time > 0) {
                            startCountDown(time - 1000);
                            countDownView.setText(LabelFormatter.getCloseInText(time / 1000));
                        } else {
                            countDownView.setText(LabelFormatter.getCloseInText(0));
                            
                            // If a button already dismissed the dialog, the timer does not fire
                            // onNext a second time.
                            if (listener != null && isShowing()) {
                                listener.onNext();
                            }
                            dismiss();
                        }

                    } catch (Exception e) {
                        ErrorLogger.log(tag, "startCountDown", e);
                    }
                     
                }
            }, 1000);
        } catch (Exception e) {
            ErrorLogger.log(tag, "startCountDown", e);
        }
    }

    /**
     * Shows the milestone progress.
     *
     * @param index the reached question index
     * @param score the current score
     * @param complete whether the game has ended
     */
    public void showMilestone(int index, int score, boolean complete) {
        try {

            if (complete) {
                completeButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
            } else {
                completeButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
            }

            // "%,d" inserts the default locale's grouping separator, e.g. 12500 becomes "12,500"
            // in an English locale.
            scoreView.setText(String.format("%,d", score));
            // index is zero-based and shown one-based, e.g. 0 is shown as "1".
            indexView.setText(String.valueOf(index + 1));

            // Index 14 is the last of the 15 milestones. Ending there gives the congratulations
            // title, and ending earlier gives game over.
            if (complete && index >= 14) {
                titleView.setText(R.string.app__milestone_congrats);
            } else if (complete && index < 14) {
                titleView.setText(R.string.app__milestone_game_over);
            } else if (!complete) {
                titleView.setText(R.string.app__milestone_great_job);
            }

            // Only a non-final milestone auto-advances. The label starts at 5 to match the 5000 ms
            // passed below.
            if (!complete) {
                countDownView.setVisibility(View.VISIBLE);
                countDownView.setText(LabelFormatter.getCloseInText(5));
                startCountDown(5000);
            } else {
                countDownView.setVisibility(View.INVISIBLE);
            }

            // The loop bound 15 equals the length of both id arrays. With index 3, icons 0 to 2
            // show as passed, 3 as current and 4 to 14 as upcoming. An index outside 0 to 14
            // leaves no icon marked as current.
            for (int i = 0; i < 15; i++) {
                if (i < index) {
                    ((ImageView) findViewById(milestoneIcons[i])).setImageResource(R.drawable.app__ic_milestone_1);
                } else if (i == index) {
                    ((ImageView) findViewById(milestoneIcons[i])).setImageResource(R.drawable.app__ic_milestone_2);
                } else {
                    ((ImageView) findViewById(milestoneIcons[i])).setImageResource(R.drawable.app__ic_milestone_0);
                }

                // Overlays appear only on milestones beyond the reached one, and only once the
                // game has ended.
                if (complete && i > index) {
                    findViewById(milestoneOverlays[i]).setVisibility(View.VISIBLE);
                } else {
                    findViewById(milestoneOverlays[i]).setVisibility(View.GONE);
                }
            }

            show();
        } catch (Exception e) {
            ErrorLogger.log(tag, "show", e);
        }
    }

    /**
     * Sets the listener.
     *
     * @param listener the new listener
     */
    public void setListener(MilestoneListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            // Without a listener a click still dismisses the dialog. The countdown stops here, so
            // it cannot call onNext again, even once the dialog shows the next milestone.
            countDownHandler.removeCallbacksAndMessages(null);
            if (listener != null) {
                if (id == R.id.app__milestone_next) {
                    listener.onNext();
                } else if (id == R.id.app__milestone_complete) {
                    listener.onComplete();
                }
            }
            dismiss();
        } catch (Exception e) {
            ErrorLogger.log(tag, "onClick", e);
        }
    }

    /**
     * Receives the milestone dialog's events; override the methods of interest.
     */
    public static class MilestoneListener {
        
        /**
         * On next.
         */
        public void onNext() {

        }

        /**
         * On complete.
         */
        public void onComplete() {

        }
    }
}
