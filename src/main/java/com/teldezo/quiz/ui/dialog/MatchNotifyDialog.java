/*
 * Shows a notification for one match: the local player and the opponent face each other, with
 * their avatars, names and scores, and a set of action buttons. The constructor fills the shared
 * fields `match`, `localPlayer` and `opponent`, which `onClick`, `startMatch` and `replayMatch`
 * read later, so those calls rely on the constructor having got far enough to set them. Clicks
 * either report a cancel to the listener, toggle the opponent's bookmark in `PlayerChallenges`, or
 * dismiss the dialog and then open `MatchLoadingActivity`. That activity gets the match as JSON in
 * the "GAME_TRANSPORT" extra.
 */
package com.teldezo.quiz.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.common.log.ErrorLogger;
import com.teldezo.quiz.AppCache;
import com.teldezo.quiz.R;
import com.teldezo.quiz.cache.PlayerChallenges;
import com.teldezo.quiz.model.MatchListItem;
import com.teldezo.quiz.model.MatchSummary;
import com.teldezo.quiz.model.PlayerResult;
import com.teldezo.quiz.model.RoundEntry;
import com.teldezo.quiz.ui.activity.MatchLoadingActivity;
import com.teldezo.quiz.ui.circle.CircleTransform;

/**
 * The Class MatchNotifyDialog.
 */
public class MatchNotifyDialog extends BaseDialog {
    
    /** The listener; until one is set, the buttons still work and report to no one. */
    private MatchNotifyListener listener = new MatchNotifyListener();
    
    /** The add friend button. */
    private View addFriendButton = null;
    
    /** The un friend button. */
    private View unFriendButton = null;

    /** The match. */
    private MatchListItem match = null;
    
    /** The local player. */
    private RoundEntry localPlayer = null;
    
    /** The opponent. */
    private RoundEntry opponent = null;

    /**
     * Instantiates a new match notify dialog.
     *
     * @param context the context
     * @param match the match
     */
    public MatchNotifyDialog(Context context, MatchListItem match) {
        super(context);

        try {
            setContentView(R.layout.app__notify_dialog);

            // The match is kept for `onCancel` and `startMatch`. A null match throws at the first
            // `match.type` read, and that exception is only logged below.
            this.match = match;

            ImageView versusAvatar1 = findViewById(R.id.app__notify_versus_avatar_1);
            ImageView versusAvatar2 = findViewById(R.id.app__notify_versus_avatar_2);

            TextView versusName1 = findViewById(R.id.app__notify_versus_name_1);
            TextView versusName2 = findViewById(R.id.app__notify_versus_name_2);

            TextView versus1 = findViewById(R.id.app__notify_versus_1);
            TextView versus2 = findViewById(R.id.app__notify_versus_2);

            ImageView versusWin1 = findViewById(R.id.app__notify_versus_win_1);
            ImageView versusWin2 = findViewById(R.id.app__notify_versus_win_2);

            View versusResult = findViewById(R.id.app__notify_versus_result);
            TextView versusStatus = findViewById(R.id.app__notify_versus_status);
            TextView versusScore = findViewById(R.id.app__notify_versus_score);

            View actionNewGame = findViewById(R.id.app__notify_action_new_game);
            View actionCompletedCancelledGame = findViewById(R.id.app__notify_action_completed_cancelled_game);
            addFriendButton = findViewById(R.id.app__notify_add_friend);
            unFriendButton = findViewById(R.id.app__notify_un_friend);

            // The two friend buttons are kept as fields because `onClick` swaps their visibility
            // after a bookmark change.
            addFriendButton.setOnClickListener(this);
            unFriendButton.setOnClickListener(this);

            findViewById(R.id.app__notify_dismiss).setOnClickListener(this);
            findViewById(R.id.app__notify_cancelled).setOnClickListener(this);
            findViewById(R.id.app__notify_play).setOnClickListener(this);
            findViewById(R.id.app__notify_replay).setOnClickListener(this);

            // match type: 1 new, 2 completed, 3 cancelled
            TextView title = findViewById(R.id.app__notify_title);
            if (match.type == 1) {
                title.setText(R.string.app__new_game);
            } else if (match.type == 2) {
                title.setText(R.string.app__completed_game);
            } else if (match.type == 3) {
                title.setText(R.string.app__cancelled_game);
            }

            // For a new match (type 1) the local side comes from the second player slot and the
            // opponent from the first. Every other type, including values outside 1 to 3, takes
            // the local side from the first slot.
            if (match.type == 1) {
                title.setText(R.string.app__new_game);

                localPlayer = new RoundEntry();
                localPlayer.player = match.player2;
                localPlayer.round = match.round2;

                opponent = new RoundEntry();
                opponent.player = match.player1;
                opponent.round = match.round1;

            } else {
                if (match.type == 2) {
                    title.setText(R.string.app__completed_game);

                } else if (match.type == 3) {
                    title.setText(R.string.app__cancelled_game);
                }

                localPlayer = new RoundEntry();
                localPlayer.player = match.player1;
                localPlayer.round = match.round1;

                opponent = new RoundEntry();
                opponent.player = match.player2;
                opponent.round = match.round2;
            }

            // Picasso shows the placeholder until the avatar URL loads, then crops the image to a
            // circle.
            Picasso.with(getContext())
                    .load(localPlayer.player.avatar)
                    .placeholder(R.drawable.app__ic_avatar_default)
                    .transform(new CircleTransform())
                    .into(versusAvatar1);
            versusName1.setText(localPlayer.player.name);

            Picasso.with(getContext())
                    .load(opponent.player.avatar)
                    .placeholder(R.drawable.app__ic_avatar_default)
                    .transform(new CircleTransform())
                    .into(versusAvatar2);
            versusName2.setText(opponent.player.name);

            // A new match has no scores yet, so both sides show "?" and the result and win markers
            // stay hidden.
            if (match.type == 1) {

                versus1.setText("?");
                versus2.setText("?");

                versusWin1.setVisibility(View.INVISIBLE);
                versusWin2.setVisibility(View.INVISIBLE);

                versusResult.setVisibility(View.GONE);

                actionNewGame.setVisibility(View.VISIBLE);
                actionCompletedCancelledGame.setVisibility(View.GONE);

            } else {

                // For completed or cancelled matches each side shows its `round.right` count.
                versus1.setText(String.valueOf(localPlayer.round.right));
                versus2.setText(String.valueOf(opponent.round.right));
                
                versusResult.setVisibility(View.VISIBLE);

                actionNewGame.setVisibility(View.GONE);
                actionCompletedCancelledGame.setVisibility(View.VISIBLE);

                // Example: local 7 right and opponent 5 right gives the win marker on side 1, the
                // win status and score "7". Local 5 and opponent 7 gives the marker on side 2, the
                // lose status and "0". Equal counts give the tie status and no marker.
                if (localPlayer.round.right > opponent.round.right) {
                    versusWin1.setVisibility(View.VISIBLE);
                    versusWin2.setVisibility(View.INVISIBLE);

                    versusStatus.setText(R.string.app__win);
                    // "%,d" groups digits by the default locale, so 1234 is shown as "1,234" in
                    // English.
                    versusScore.setText(String.format("%,d", localPlayer.round.right));
                } else if (localPlayer.round.right < opponent.round.right) {
                    versusWin1.setVisibility(View.INVISIBLE);
                    versusWin2.setVisibility(View.VISIBLE);

                    versusStatus.setText(R.string.app__lose);
                    versusScore.setText(String.valueOf(0));
                } else {
                    versusWin1.setVisibility(View.INVISIBLE);
                    versusWin2.setVisibility(View.INVISIBLE);

                    versusStatus.setText(R.string.app__tie);
                    versusScore.setText(String.format("%,d", localPlayer.round.right));
                }

                // The add and remove friend buttons follow whether the opponent is already
                // bookmarked, but only for completed or cancelled matches. For a new match they
                // keep their layout visibility.
                if (PlayerChallenges.getInstance().hasBookmark(opponent.player)) {
                    addFriendButton.setVisibility(View.GONE);
                    unFriendButton.setVisibility(View.VISIBLE);
                } else {
                    addFriendButton.setVisibility(View.VISIBLE);
                    unFriendButton.setVisibility(View.GONE);
                }
            }

            resize();
        } catch (Exception e) {
            // A failure here is only logged. The dialog keeps whatever fields were set before the
            // failure, so later clicks can throw inside `onClick` and be logged there.
            ErrorLogger.log(tag, "LoginDialog", e);
        }
    }

    /**
     * Start match.
     */
    private void startMatch() {
        try {
            // The summary reuses the entries built in the constructor and tags the launch as type
            // 3, carrying the notification id and the match label.
            MatchSummary summary = new MatchSummary();
            summary.notifyId = match.id;
            summary.matchType = 3;
            summary.matchId = match.matchLabel;
            summary.roundMe = localPlayer;
            summary.roundChallenge = opponent;

            Intent intent = new Intent(getContext(), MatchLoadingActivity.class);
            // The whole summary travels as a JSON string, which `MatchLoadingActivity` must read
            // under the same "GAME_TRANSPORT" key.
            intent.putExtra("GAME_TRANSPORT", summary.toJson().toString());

            getContext().startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.log(tag, "buttonJoinMatchCallback", e);
        }
    }

    /**
     * Replay match.
     */
    private void replayMatch() {
        try {
            // A replay starts from an empty `PlayerResult` for both sides. The local side is
            // `AppCache.user`, not the stored local entry, and it is paired with the same
            // opponent.
            RoundEntry replayPlayer = new RoundEntry();
            replayPlayer.player = AppCache.user;
            replayPlayer.round = new PlayerResult();

            RoundEntry replayOpponent = new RoundEntry();
            replayOpponent.player = opponent.player;
            replayOpponent.round = new PlayerResult();
            
            MatchSummary replay = new MatchSummary();
            replay.roundMe = replayPlayer;
            replay.roundChallenge = replayOpponent;
            // Type 2 is sent without a notification id or match label, unlike `startMatch`.
            replay.matchType = 2;
            
            Intent intent = new Intent(getContext(), MatchLoadingActivity.class);
            intent.putExtra("GAME_TRANSPORT", replay.toJson().toString());

            getContext().startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.log(tag, "replayMatch", e);
        }
    }

    /**
     * Sets the listener.
     *
     * @param listener the new listener
     */
    public void setListener(MatchNotifyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            // The whole dispatch and the final dismiss sit inside this check, so setting a null
            // listener stops every button.
            if (listener != null) {
                // The dismiss button has no action of its own and falls through to the `dismiss()`
                // after the chain.
                if (id == R.id.app__notify_dismiss) {

                } else if (id == R.id.app__notify_cancelled) {
                    if (listener != null) {
                        listener.onCancel(match);
                    }
                } else if (id == R.id.app__notify_play) {
                    // The dialog closes first and the activity starts 300 ms later. The new
                    // `Handler` posts to the Looper of the thread running `onClick`.
                    dismiss();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                startMatch();
                            } catch (Exception e) {
                                ErrorLogger.log(tag, "challengeWithPlayer", e);
                            }
                        }
                    }, 300);
                    return;
                } else if (id == R.id.app__notify_add_friend) {
                    // Bookmarking keeps the dialog open and only flips which friend button is
                    // visible.
                    PlayerChallenges.getInstance().addBookmark(opponent.player);

                    addFriendButton.setVisibility(View.GONE);
                    unFriendButton.setVisibility(View.VISIBLE);
                    return;
                } else if (id == R.id.app__notify_un_friend) {
                    PlayerChallenges.getInstance().removeBookmark(opponent.player);

                    addFriendButton.setVisibility(View.VISIBLE);
                    unFriendButton.setVisibility(View.GONE);
                    return;
                } else if (id == R.id.app__notify_replay) {
                    dismiss();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                replayMatch();
                            } catch (Exception e) {
                                ErrorLogger.log(tag, "challengeWithPlayer", e);
                            }
                        }
                    }, 300);
                    
                    return;
                } else {
                    // Clicks from any other view return without dismissing the dialog.
                    return;
                }
                // Only the dismiss and cancelled buttons reach this line. Play and replay dismiss
                // on their own, and the friend buttons keep the dialog open.
                dismiss();
            }
        } catch (Exception e) {
            ErrorLogger.log(tag, "onClick", e);
        }
    }

    /**
     * Receives the match notify dialog's events; override the methods of interest.
     */
    public static class MatchNotifyListener {
        
        /**
         * On cancel.
         *
         * @param match the match
         */
        public void onCancel(MatchListItem match) {

        }
    }

}
