/*
 * Shows a paged ranking of friends for the period chosen by mode, where 1, 2 and 3 select
 * RankingManager's week, month and year queries, optionally filtered. Loads run on the AsyncTask
 * thread pool and append to items behind a null placeholder row, advancing page only on non-empty
 * results. Tapping a row remembers its id and fetches that player's details while the activity
 * shows a loading dialog for at least about a second. On success the activity shows the profile;
 * otherwise a connection dialog retries the same id.
 */
package com.teldezo.quiz.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.R;
import com.teldezo.quiz.callback.IntListener;
import com.teldezo.quiz.callback.VoidListener;
import com.teldezo.quiz.cache.PlayerRepository;
import com.teldezo.quiz.cache.RankingManager;
import com.teldezo.quiz.model.Friend;
import com.teldezo.quiz.model.Player;
import com.teldezo.quiz.ui.activity.RankingActivity;
import com.teldezo.quiz.ui.adapter.RankingAdapter;
import com.teldezo.quiz.ui.dialog.ConnectionDialog;

import java.util.ArrayList;

public class RankingFragment extends Fragment implements View.OnClickListener, IntListener, VoidListener {
    private static final String TAG = RankingFragment.class.getSimpleName();
    private ViewGroup rootView = null;

    private LinearLayoutManager layoutManager = null;
    private View progressView = null;
    private View errorView = null;
    private RankingAdapter adapter = null;
    private RecyclerView recyclerView = null;

    private int page = 0;
    /**
     * Holds the id of the last tapped row so the connection dialog's retry fetches the same player
     * again.
     */
    private String query = null;
    private ArrayList<Friend> items = new ArrayList<>();

    //filter
    private int mode = 0;
    /**
     * The value -1 means no filter. Week and month use the filtered queries when either filter is
     * set, while year looks only at the region filter.
     */
    private int levelFilter = -1;
    private int regionFilter = -1;

    /**
     * Assigned in onCreateView and used by the detail task and the retry dialog to show loading,
     * profile and connection dialogs.
     */
    private RankingActivity activity = null;

    /**
     * Used when the system restores the fragment; the mode comes back from the arguments.
     */
    public RankingFragment() {
    }

    /**
     * Mode is also saved in the arguments, because onCreateView reads it from there and a restored
     * fragment gets its mode back the same way.
     */
    public RankingFragment(int mode) {
        this.mode = mode;
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        setArguments(args);
    }

    /**
     * Each tap starts its own detail fetch on the thread pool.
     */
    private void loadDetail(String query) {
        try {
            PlayerDetailTask task = new PlayerDetailTask(query);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "getData", e);
        }
    }

    private void initView() {
        try {
            recyclerView = rootView.findViewById(R.id.app__ranking_list);
            //Using the below line small performance improvement
            recyclerView.setHasFixedSize(true);

            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);

            // The adapter shares the items list, so the merges in RankingLoadTask must be paired
            // with notify calls.
            adapter = new RankingAdapter(getContext(), items, recyclerView);
            recyclerView.setAdapter(adapter);

            // Scroll Listener
            adapter.setLoadMoreListener(this);
            adapter.setClickListener(this);

            progressView = rootView.findViewById(R.id.app__ranking_progress);
            errorView = rootView.findViewById(R.id.app__ranking_error);
            errorView.setOnClickListener(this);

            // Mode is read in onCreateView before initView runs, so this first load already
            // queries the right period.
            loadData();
        } catch (Exception e) {
            ErrorLogger.log(TAG, "initView", e);
        }
    }

    @Override
    public void onDone() {
        try {
            // The null row is the load-more placeholder, which onPostExecute removes as the last
            // item.
            items.add(null);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        adapter.notifyItemInserted((items.size() - 1));
                    } catch (Exception e) {
                        ErrorLogger.log(TAG, "onRecycleLoadMore", e);
                    }
                }
            });

            loadData();
        } catch (Exception e) {
            ErrorLogger.log(TAG, "onRecycleLoadMore", e);
        }
    }

    @Override
    public void onResult(int position) {
        try {
            Friend item = adapter.getItem(position);
            if (item != null) {
                // The id is stored before fetching so that a retry after a failed fetch can reuse
                // it.
                this.query = item.id;

                loadDetail(item.id);
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "onClicked", e);
        }

    }

    private void loadData() {
        try {
            RankingLoadTask task = new RankingLoadTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "getData", e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            int viewId = v.getId();
            if (viewId == R.id.app__ranking_error) {
                loadData();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "onClick", e);
        }
    }

    /**
     * The retry reloads the detail for query, the last tapped id, rather than the list.
     */
    private void showNoConnectionDialog() {
        try {
            activity.showConnectionDialog(false, new ConnectionDialog.ConnectionListener() {
                @Override
                public void onRetry() {
                    try {
                        loadDetail(query);
                    } catch (Exception e) {
                        ErrorLogger.log(TAG, "onRetry", e);
                    }
                }
            });
        } catch (Exception e) {
            ErrorLogger.log(TAG, "showNoConnectionDialog", e);
        }
    }

    private class RankingLoadTask extends AsyncTask<Void, Void, ArrayList<Friend>> {

        @Override
        protected ArrayList<Friend> doInBackground(Void... params) {
            ArrayList<Friend> temp = null;
            try {
                // Any mode other than 1, 2 or 3 leaves temp null, so the first load shows the
                // error view.
                switch (mode) {

                    case 1:
                        // Example: levelFilter 2 with regionFilter -1 is not the unfiltered case,
                        // so getTopWeekByIndex(page, 2, -1) is called.
                        if (levelFilter == -1 && regionFilter == -1) {
                            temp = RankingManager.getInstance().getTopCurrentWeek(page);
                        } else {
                            temp = RankingManager.getInstance().getTopWeekByIndex(page, levelFilter, regionFilter);
                        }
                        break;
                    case 2:
                        if (levelFilter == -1 && regionFilter == -1) {
                            temp = RankingManager.getInstance().getTopCurrentMonth(page);
                        } else {
                            temp = RankingManager.getInstance().getTopMonthByIndex(page, levelFilter, regionFilter);
                        }
                        break;

                    case 3:
                        // The year ranking takes only the region, so a level filter alone still
                        // gives the unfiltered yearly list.
                        if (regionFilter == -1) {
                            temp = RankingManager.getInstance().getTopCurrentYear(page);
                        } else {
                            temp = RankingManager.getInstance().getTopYearByIndex(page, regionFilter);
                        }
                        break;

                }
            } catch (Exception e) {
                ErrorLogger.log(TAG, "doInBackground", e);
            }
            return temp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The progress view replaces the list only while it is empty, so load-more fetches
                // keep the rows visible.
                if (adapter == null || adapter.getItemCount() == 0) {
                    progressView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                ErrorLogger.log(TAG, "onPreExecute", e);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Friend> items) {
            super.onPostExecute(items);
            try {
                // An empty adapter means the first page. A non-empty page advances page and fills
                // the list, while an empty one shows the error view for a retry.
                if (adapter.getItemCount() == 0) {
                    if (items == null || items.size() == 0) {
                        progressView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    } else {
                        page++;
                        progressView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);

                        RankingFragment.this.items.addAll(items);
                        adapter.notifyDataSetChanged();
                        adapter.finishLoading();
                    }
                } else {
                    // The adapter already has rows, so the last entry is taken to be the
                    // placeholder. For example, with 30 rows plus a placeholder, index 30 is
                    // removed, and 10 new rows are inserted at index 30.
                    if (items == null || items.size() == 0) {
                        RankingFragment.this.items.remove(RankingFragment.this.items.size() - 1);
                        adapter.notifyItemRemoved(RankingFragment.this.items.size());
                    } else {
                        page++;
                        RankingFragment.this.items.remove(RankingFragment.this.items.size() - 1);
                        adapter.notifyItemRemoved(RankingFragment.this.items.size());

                        int index = RankingFragment.this.items.size();
                        RankingFragment.this.items.addAll(items);
                        adapter.notifyItemRangeInserted(index, items.size());
                        adapter.finishLoading();
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(TAG, "onPostExecute", e);
            }
        }
    }

    /**
     * Loads one player's details by the row's id.
     */
    private class PlayerDetailTask extends AsyncTask<Void, Void, Player> {

        /**
         * The id to fetch is fixed when the task is created, so a later tap does not change it.
         */
        private String playerId = null;

        public PlayerDetailTask(String playerId) {
            this.playerId = playerId;
        }

        @Override
        protected Player doInBackground(Void... params) {
            Player temp = null;
            try {
                // Timed so that the loading dialog stays up for roughly one second even when the
                // lookup is fast.
                long start = System.currentTimeMillis();
                temp = PlayerRepository.getInstance().getPlayerInfoById(playerId);
                // Example: a 300 ms lookup gives a diff of 700, so the task sleeps 700 ms, while a
                // 1500 ms lookup gives -500, which is clamped to 0.
                long diff = 1000 - (System.currentTimeMillis() - start);
                Thread.sleep(diff < 0 ? 0 : diff);
            } catch (Exception e) {
                ErrorLogger.log(TAG, "onPreExecute", e);
            }
            return temp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                activity.displayLoadingDialog(true);
            } catch (Exception e) {
                ErrorLogger.log(TAG, "onPreExecute", e);
            }
        }

        @Override
        protected void onPostExecute(Player player) {
            super.onPostExecute(player);
            try {
                // The loading dialog is dismissed before either outcome is shown.
                activity.dismissLoadingDialog();
                if (player != null) {
                    activity.showPlayerProfile(player);
                } else {
                    // A null player, whether the lookup failed or found nothing, opens the
                    // connection dialog with a retry.
                    showNoConnectionDialog();
                }
            } catch (Exception e) {
                ErrorLogger.log(TAG, "onPreExecute", e);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // Mode is read from the arguments on every view creation, before initView, so the
            // first load uses it.
            mode = getArguments().getInt("mode");
            if (rootView == null) {
                rootView = (ViewGroup) inflater.inflate(R.layout.app__ranking_fragment, container, false);
                initView();
            }
            // The activity is fetched after initView because the first list load needs views only,
            // not the activity.
            activity = (RankingActivity) getActivity();
        } catch (Exception e) {
            ErrorLogger.log(TAG, "onCreateView", e);
        }

        return rootView;
    }
}
