/*
 * Feeds a RecyclerView from a list of Friend rankings. Each non-null entry becomes a row showing a
 * medal or rank number, an avatar, a name and a formatted score; a null entry, or a position past
 * the end of the list, becomes a progress-bar footer. The constructor reads the login state once
 * and, when the layout manager is a LinearLayoutManager, adds a scroll listener that calls the
 * load-more listener once and then waits for finishLoading before it can call it again.
 * onBindViewHolder stores each row's entry and position on its holder, where the click handlers
 * read them: a tap reports the position, and the action button starts a match against that entry.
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
import com.teldezo.quiz.account.PlayerAccount;
import com.teldezo.quiz.callback.IntListener;
import com.teldezo.quiz.callback.VoidListener;
import com.teldezo.quiz.model.Friend;
import com.teldezo.quiz.model.MatchSummary;
import com.teldezo.quiz.model.Player;
import com.teldezo.quiz.model.PlayerResult;
import com.teldezo.quiz.model.RoundEntry;
import com.teldezo.quiz.model.UserInfo;
import com.teldezo.quiz.ui.activity.MatchLoadingActivity;
import com.teldezo.quiz.ui.circle.CircleTransform;
import com.teldezo.quiz.util.MoneyFormatter;

import java.util.List;

public class RankingAdapter extends RecyclerView.Adapter {

    static private final String TAG = RankingAdapter.class.getSimpleName();

    /**
     * Not static, so its click handlers can reach the adapter's clickListener and
     * challengeWithLeader.
     */
    public class RankingViewHolder extends RecyclerView.ViewHolder {

        public View contentView;
        public ImageView rankIcon;
        public TextView rankText;
        public ImageView avatarView;
        public TextView nameView;
        public TextView scoreView;
        public View actionView;

        /**
         * Both are written only by onBindViewHolder; before the first bind, entry is null and
         * position is 0.
         */
        public Friend entry;
        public int position;

        public RankingViewHolder(View v) {
            super(v);

            this.contentView = v.findViewById(R.id.app__ranking_content);
            this.rankIcon = v.findViewById(R.id.app__ranking_index_image);
            this.rankText = v.findViewById(R.id.app__ranking_index_text);
            this.avatarView = v.findViewById(R.id.app__ranking_cover);
            this.nameView = v.findViewById(R.id.app__ranking_name);
            this.scoreView = v.findViewById(R.id.app__ranking_score);
            this.actionView = v.findViewById(R.id.app__ranking_action);

            // Sends the position stored at the last bind, not a position looked up when the tap
            // happens.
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

            // Starts a challenge against the Friend bound to this holder, so after a rebind it
            // targets the new entry.
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        challengeWithLeader(entry);
                    } catch (Exception e) {
                        ErrorLogger.log(TAG, "onClick", e);
                    }
                }
            });
        }
    }

    /**
     * Holder for view type 0; it needs nothing from the adapter, so it is static and gets no
     * binding.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public ProgressBar progressBar;

        public FooterViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.app__footer_progress);
        }

    }

    private Context context = null;
    /**
     * True when the social account has a non-empty id. It is set only in the constructor, so a
     * later login shows no action buttons until a new adapter is built.
     */
    private boolean loggedIn = false;

    /**
     * Load-more fires when totalItemCount is at most lastVisibleItem plus this value. With last
     * at 10, any total of 15 or less triggers it.
     */
    private int preloadThreshold = 5;
    /**
     * Both are overwritten on every scroll event and read only inside the scroll listener.
     */
    private int lastVisibleItem = 0, totalItemCount = 0;
    /**
     * Latch that allows one load-more call per cycle: the scroll listener sets it and only
     * finishLoading clears it.
     */
    private boolean loadingMore = false;

    /**
     * Kept as the caller's list object; item counts and binding read it directly on every call.
     */
    private List<Friend> rankings = null;
    private CircleTransform circleTransform = null;
    private VoidListener loadMoreListener = null;
    private IntListener clickListener = null;

    public RankingAdapter(Context context, List<Friend> rankings, RecyclerView recyclerView) {

        try {
            this.context = context;
            this.rankings = rankings;

            this.circleTransform = new CircleTransform();

            final UserInfo social = PlayerAccount.getInstance().getSocial();

            // A null account, null id or empty id all count as logged out.
            if (social == null || social.id == null || social.id.length() == 0) {
                this.loggedIn = false;
            } else {
                this.loggedIn = true;
            }

            // Only a LinearLayoutManager gets the scroll listener; with any other layout manager,
            // load-more is never triggered.
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                        super.onScrolled(recyclerView, dx, dy);

                        try {
                            totalItemCount = layoutManager.getItemCount();
                            lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                            // With 20 items and the last visible position at 15, 20 <= 20 triggers
                            // a load; at position 14, 20 <= 19 does not.
                            if (!loadingMore && (totalItemCount <= lastVisibleItem + preloadThreshold)) {

                                if (loadMoreListener != null) {
                                    loadMoreListener.onDone();
                                }

                                // The latch is set even when no listener is registered, so a
                                // listener added later is not called until finishLoading runs.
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
     * Builds a MatchSummary of type 2 with the cached user on one side and this friend on the
     * other, then passes it as JSON in the "GAME_TRANSPORT" extra to MatchLoadingActivity. Any
     * exception is logged and no activity starts.
     */
    private void challengeWithLeader(Friend friend) {
        try {
            RoundEntry roundEntryMe = new RoundEntry();

            // Each side starts with a new, empty PlayerResult.
            roundEntryMe.player = AppCache.user;
            roundEntryMe.round = new PlayerResult();

            RoundEntry roundEntryOpp = new RoundEntry();

            roundEntryOpp.player = new Player();

            // The opponent Player is filled in field by field from the Friend, and the ranking
            // score goes into singleScore.
            roundEntryOpp.player.id = friend.id;
            roundEntryOpp.player.name = friend.name;
            roundEntryOpp.player.avatar = friend.avatar;
            roundEntryOpp.player.singleScore = friend.score;

            roundEntryOpp.round = new PlayerResult();
            roundEntryOpp.caption = context.getString(R.string.app__top_ranking);

            MatchSummary summary = new MatchSummary();

            summary.roundMe = roundEntryMe;
            summary.roundChallenge = roundEntryOpp;
            summary.matchType = 2;

            Intent intent = new Intent(context, MatchLoadingActivity.class);

            intent.putExtra("GAME_TRANSPORT", summary.toJson().toString());
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "challengeWithLeader", e);
        }
    }

    /**
     * Returns 0 when the list is null.
     */
    @Override
    public int getItemCount() {

        int count = 0;

        try {
            if (rankings != null) {
                count = rankings.size();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "getItemCount", e);
        }

        return count;
    }

    /**
     * Type 1 is a data row and type 0 is the footer. A null at the end of the list is how a footer
     * shows up; for example, [a, b, null] gives types 1, 1, 0.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;

        try {
            if (null == rankings || position >= rankings.size() || null == rankings.get(position)) {
                viewType = 0;
            } else {
                viewType = 1;
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "getItemViewType", e);
        }

        return viewType;
    }

    /**
     * If inflation throws, the exception is logged and null is returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh = null;

        try {
            if (viewType == 1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app__ranking_adapter, parent, false);
                vh = new RankingViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app__footer_progress, parent, false);
                vh = new FooterViewHolder(view);
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "onCreateViewHolder", e);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Footer holders fail this check and are left as inflated.
            if (holder instanceof RankingViewHolder) {
                Friend entry = rankings.get(position);

                // The rank comes from the list index, not from the data. Positions 0 to 2 get
                // medal images; position 3 shows the text "4".
                if (position < 3) {
                    ((RankingViewHolder)holder).rankIcon.setVisibility(View.VISIBLE);
                    ((RankingViewHolder)holder).rankText.setVisibility(View.GONE);

                    if (position == 0) {
                        ((RankingViewHolder)holder).rankIcon.setImageResource(R.drawable.app__ic_rank_1);
                    } else if (position == 1) {
                        ((RankingViewHolder)holder).rankIcon.setImageResource(R.drawable.app__ic_rank_2);
                    } else if (position == 2) {
                        ((RankingViewHolder)holder).rankIcon.setImageResource(R.drawable.app__ic_rank_3);
                    }

                } else {
                    ((RankingViewHolder)holder).rankIcon.setVisibility(View.GONE);
                    ((RankingViewHolder)holder).rankText.setVisibility(View.VISIBLE);
                    ((RankingViewHolder)holder).rankText.setText(String.valueOf(position + 1));
                }

                // The default avatar is used both while loading and on failure; one
                // CircleTransform instance is shared by every row.
                Picasso.with(context).load(entry.avatar)
                        .placeholder(R.drawable.app__ic_avatar_default)
                        .error(R.drawable.app__ic_avatar_default)
                        .transform(circleTransform)
                        .into(((RankingViewHolder)holder).avatarView);

                ((RankingViewHolder)holder).nameView.setText(entry.name);
                ((RankingViewHolder)holder).scoreView.setText(MoneyFormatter.displayMoney(entry.score));

                // The button is GONE when logged out, INVISIBLE on the user's own row (it keeps
                // its space) and VISIBLE otherwise.
                if (loggedIn) {

                    ((RankingViewHolder)holder).actionView.setVisibility(View.VISIBLE);

                    // This compares the entry id with the cached user's id. If it throws, the
                    // catch below skips the remaining steps, so the holder keeps the entry and
                    // position from its previous bind.
                    if (entry.id.equals(AppCache.user.id)) {
                        ((RankingViewHolder)holder).actionView.setVisibility(View.INVISIBLE);
                    } else {
                        ((RankingViewHolder)holder).actionView.setVisibility(View.VISIBLE);
                    }

                } else {
                    ((RankingViewHolder)holder).actionView.setVisibility(View.GONE);
                }

                ((RankingViewHolder)holder).entry = entry;
                ((RankingViewHolder)holder).position = position;
            }

        } catch (Exception e) {
            ErrorLogger.log(TAG, "onBindViewHolder", e);
        }
    }

    /**
     * The listener receives the row position stored at bind time.
     */
    public void setClickListener(IntListener listener) {
        this.clickListener = listener;
    }

    public void setLoadMoreListener(VoidListener voidListener) {
        this.loadMoreListener = voidListener;
    }

    /**
     * Call this after a load finishes, so the next scroll near the end can trigger load-more
     * again.
     */
    public void finishLoading() {
        this.loadingMore = false;
    }

    /**
     * Returns null when the list is null or the index is at or past the end; a negative index
     * throws inside get, which is caught and logged, and null is returned.
     */
    public Friend getItem(int position) {

        Friend entry = null;

        try {
            if (rankings != null && position < rankings.size()) {
                entry = rankings.get(position);
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "getItem", e);
        }

        return entry;
    }

}
