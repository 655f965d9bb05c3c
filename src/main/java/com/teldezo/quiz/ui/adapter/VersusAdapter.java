/*
 * Feeds a RecyclerView from a list of Player objects. Each non-null player becomes a row with a
 * round avatar, a name, a level label and a challenge button; a null entry, or a position past the
 * end of the list, becomes a progress-bar footer. A scroll listener added in the constructor calls
 * the load-more listener once and then waits for finishLoading. Binding stores each row's player
 * and position on its holder, where the click handlers read them.
 */
package com.teldezo.quiz.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.common.log.ErrorLogger;
import com.teldezo.quiz.AppCache;
import com.teldezo.quiz.R;
import com.teldezo.quiz.callback.IntListener;
import com.teldezo.quiz.callback.VoidListener;
import com.teldezo.quiz.model.MatchSummary;
import com.teldezo.quiz.model.Player;
import com.teldezo.quiz.model.PlayerResult;
import com.teldezo.quiz.model.RoundEntry;
import com.teldezo.quiz.ui.activity.MatchLoadingActivity;
import com.teldezo.quiz.ui.circle.CircleTransform;
import com.teldezo.quiz.util.LabelFormatter;

import java.util.List;

public class VersusAdapter extends RecyclerView.Adapter {

    static private final String TAG = VersusAdapter.class.getSimpleName();

    /**
     * Not static, so its handlers can reach clickListener and challengeWithPlayer.
     */
    public class VersusViewHolder extends RecyclerView.ViewHolder {
        public View contentView;
        public ImageView avatarView;
        public TextView nameView;
        public TextView levelView;
        public View actionView;

        /**
         * Both are written only by onBindViewHolder; before the first bind, player is null and
         * position is 0.
         */
        public Player player;
        public int position;

        public VersusViewHolder(View v) {
            super(v);

            this.contentView = v.findViewById(R.id.app__versus_content);
            this.avatarView = v.findViewById(R.id.app__versus_cover);
            this.nameView = v.findViewById(R.id.app__versus_name);
            this.levelView = v.findViewById(R.id.app__versus_level);
            this.actionView = v.findViewById(R.id.app__versus_action);

            // Reports the position stored at the last bind.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (clickListener != null) {
                            clickListener.onResult(position);
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(TAG, "onClick", e);
                    }
                }
            });

            // Starts a match against the Player bound to this holder.
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        challengeWithPlayer(player);
                    } catch (Exception e) {
                        ErrorLogger.log(TAG, "onClick", e);
                    }
                }
            });
        }
    }

    /**
     * Footer holder for view type 0; it receives no binding.
     */
    public static class VersusFooterViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public VersusFooterViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.app__footer_progress);
        }

    }

    private Context context = null;

    /**
     * Load-more fires when totalItemCount is at most lastVisibleItem plus this value. With last
     * at 10, any total of 15 or less triggers it.
     */
    private int preloadThreshold = 5;
    private int lastVisibleItem = 0, totalItemCount = 0;
    /**
     * Set when load-more fires and cleared only by finishLoading, which limits load-more to one
     * call per cycle.
     */
    private boolean loadingMore = false;

    private List<Player> players = null;
    private CircleTransform circleTransform = null;
    private VoidListener loadMoreListener = null;
    private IntListener clickListener = null;

    /**
     * Login state is not checked here; every row's action button depends only on whether the
     * player is the current user.
     */
    public VersusAdapter(Context context, List<Player> users, RecyclerView recyclerView) {

        try {
            this.context = context;
            this.players = users;

            this.circleTransform = new CircleTransform();


            // Load-more is wired only for a LinearLayoutManager.
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                        super.onScrolled(recyclerView, dx, dy);

                        try {
                            totalItemCount = layoutManager.getItemCount();
                            lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                            // With 30 items and the last visible position at 25, 30 <= 30 triggers
                            // a load; at position 24, it does not.
                            if (!loadingMore && (totalItemCount <= lastVisibleItem + preloadThreshold)) {

                                if (loadMoreListener != null) {
                                    loadMoreListener.onDone();
                                }

                                // The latch is set even when no listener is registered.
                                loadingMore = true;
                            }
                        } catch (Exception e) {
                            ErrorLogger.log(TAG, "onScrolled", e);
                        }
                    }
                });
            }

        } catch (Exception e) {
            ErrorLogger.log(TAG, "RankingAdapter", e);
        }
    }

    /**
     * Public, so other code can start a challenge against any Player. It builds a type-2
     * MatchSummary with the cached user against that player and starts MatchLoadingActivity with
     * it as JSON in "GAME_TRANSPORT"; exceptions are logged.
     */
    public void challengeWithPlayer(Player player) {
        try {
            RoundEntry roundEntryMe = new RoundEntry();

            roundEntryMe.player = AppCache.user;
            roundEntryMe.round = new PlayerResult();

            RoundEntry roundEntryOpp = new RoundEntry();

            // The Player object is used as given, without copying fields, and the opponent gets no
            // caption.
            roundEntryOpp.player = player;
            roundEntryOpp.round = new PlayerResult();

            MatchSummary summary = new MatchSummary();

            summary.roundMe = roundEntryMe;
            summary.roundChallenge = roundEntryOpp;
            summary.matchType = 2;

            Intent intent = new Intent(context, MatchLoadingActivity.class);

            intent.putExtra("GAME_TRANSPORT", summary.toJson().toString());
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "challengeWithPlayer", e);
        }
    }

    /**
     * Returns 0 when the list is null.
     */
    @Override
    public int getItemCount() {

        int count = 0;

        try {
            if (players != null) {
                count = players.size();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "getItemCount", e);
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;

        try {
            // A null entry, a null list or a position at or past the end gives footer type 0; any
            // other position gives row type 1.
            if (null == players || position >= players.size() || null == players.get(position)) {
                viewType = 0;
            } else {
                viewType = 1;
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "getItemViewType", e);
        }

        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null if inflation throws.
        RecyclerView.ViewHolder vh = null;

        try {
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app__versus_adapter, parent, false);
                vh = new VersusViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app__footer_progress, parent, false);
                vh = new VersusFooterViewHolder(view);
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "onCreateViewHolder", e);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof VersusViewHolder) {
                Player player = players.get(position);

                // Only a placeholder is set here, with no error image.
                Picasso.with(context).load(player.avatar)
                        .placeholder(R.drawable.app__ic_avatar_default)
                        .transform(circleTransform)
                        .into(((VersusViewHolder)holder).avatarView);

                ((VersusViewHolder)holder).nameView.setText(player.name);
                ((VersusViewHolder)holder).levelView.setText(LabelFormatter.getLevelText(player.level));

                // The button is INVISIBLE on the user's own row, so it keeps its space, and
                // VISIBLE on every other row. If this comparison throws, the holder keeps the
                // player and position from its previous bind.
                if (player.id.equals(AppCache.user.id)) {
                    ((VersusViewHolder)holder).actionView.setVisibility(View.INVISIBLE);
                } else {
                    ((VersusViewHolder)holder).actionView.setVisibility(View.VISIBLE);
                }

                ((VersusViewHolder)holder).player = player;
                ((VersusViewHolder)holder).position = position;
            }

        } catch (Exception e) {
            ErrorLogger.log(TAG, "onBindViewHolder", e);
        }
    }

    public void setClickListener(IntListener listener) {
        this.clickListener = listener;
    }

    public void setLoadMoreListener(VoidListener voidListener) {
        this.loadMoreListener = voidListener;
    }

    /**
     * Call this when a load finishes, so the next scroll near the end can trigger load-more again.
     */
    public void finishLoading() {
        this.loadingMore = false;
    }

    /**
     * Returns null when the list is null or the index is at or past the end; a negative index is
     * caught and logged, and null is returned.
     */
    public Player getItem(int position) {

        Player user = null;

        try {
            if (players != null && position < players.size()) {
                user = players.get(position);
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "getItem", e);
        }

        return user;
    }

}
