/*
 * Lists players in a RecyclerView, fetching them on the AsyncTask thread pool through the
 * subclass's loadItems and merging the results into the items list that the adapter was built
 * over. The layout is inflated and wired once, on the first onCreateView, which also starts the
 * first load. Further loads come from the adapter's load-more callback (only when hasPaging is
 * true), from a tap on the error view, or from subclasses calling loadData. With paging, each
 * load-more appends a null placeholder row, and the result replaces it with the new page. Without
 * paging, each successful load replaces the whole list.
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
import com.teldezo.quiz.model.Player;
import com.teldezo.quiz.ui.activity.VersusActivity;
import com.teldezo.quiz.ui.adapter.VersusAdapter;

import java.util.ArrayList;

/**
 * Row taps arrive through IntListener as onResult(position), and load-more requests arrive through
 * VoidListener as onDone.
 */
public abstract class BaseListFragment extends Fragment implements View.OnClickListener, IntListener, VoidListener {

    public BaseListFragment() {
    }

    private static final String TAG = BaseListFragment.class.getSimpleName();
    private ViewGroup rootView = null;

    private LinearLayoutManager layoutManager = null;
    private View progressView = null;
    private View errorView = null;
    protected VersusAdapter adapter = null;
    private RecyclerView recyclerView = null;

    /**
     * Passed to loadItems and advanced only after a paged load returns at least one player, so an
     * empty or failed page is requested again at the same index on the next load.
     */
    private int page = 0;
    /**
     * The adapter holds this same list instance, so every change here must be followed by a
     * matching notify call. During a load-more fetch it ends with one null placeholder.
     */
    private ArrayList<Player> items = new ArrayList<>();

    private void initView() {
        try {
            recyclerView = rootView.findViewById(R.id.app__versus_list);
            //Using the below line small performance improvement
            recyclerView.setHasFixedSize(true);

            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);

            // The adapter receives the fragment's list rather than a copy, which is why the merges
            // in onPostExecute go straight into items.
            adapter = new VersusAdapter(getContext(), items, recyclerView);
            recyclerView.setAdapter(adapter);

            // Without paging no load-more listener is set, so onDone is never reached and no
            // placeholder is ever added.
            if (hasPaging()) {
                // Scroll Listener
                adapter.setLoadMoreListener(this);
            }
            adapter.setClickListener(this);

            progressView = rootView.findViewById(R.id.app__versus_progress);
            errorView = rootView.findViewById(R.id.app__versus_error);
            errorView.setOnClickListener(this);

            // The first load runs only after the progress, error and list views are found, because
            // onPreExecute and onPostExecute change their visibility.
            loadData();
        } catch (Exception e) {
            ErrorLogger.log(TAG, "initView", e);
        }
    }

    @Override
    public void onDone() {
        try {
            // The null row is the loading placeholder, and onPostExecute removes it as the last
            // item once the fetch returns.
            items.add(null);
            // The insert notification is posted to the list's queue instead of being made here, so
            // the adapter learns of the new row after the RecyclerView's current pass.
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
            // Only a real player opens a challenge, so a null item such as the trailing
            // placeholder is ignored.
            Player item = adapter.getItem(position);
            if (item != null) {
                VersusActivity activity = (VersusActivity) getActivity();
                adapter.challengeWithPlayer(item);
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "onClicked", e);
        }
    }

    /**
     * Fetches one page off the main thread. A failure inside loadItems is logged and yields null,
     * which onPostExecute handles like an empty result.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, ArrayList<Player>> {

        @Override
        protected ArrayList<Player> doInBackground(Void... params) {
            ArrayList<Player> temp = null;
            try {
                // The page field is read on the worker thread and is written only in
                // onPostExecute, after the fetch has finished.
                temp = loadItems(page);
            } catch (Exception e) {
                ErrorLogger.log(TAG, "doInBackground", e);
            }
            return temp;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The full-screen progress view replaces the list only while it is empty, so a
                // load-more fetch leaves the current rows on screen.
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
        protected void onPostExecute(ArrayList<Player> items) {
            super.onPostExecute(items);
            try {
                if (hasPaging()) {
                    // An empty adapter means this was the first page. For example, 20 players move
                    // page from 0 to 1 and show the list, while none shows the error view for a
                    // tap-to-retry.
                    if (adapter.getItemCount() == 0) {
                        if (items == null || items.size() == 0) {
                            progressView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                            errorView.setVisibility(View.VISIBLE);
                        } else {
                            // The next load asks for the following page only because this one
                            // produced rows.
                            page++;
                            progressView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            errorView.setVisibility(View.GONE);

                            BaseListFragment.this.items.addAll(items);
                            adapter.notifyDataSetChanged();
                            adapter.finishLoading();
                        }
                    } else {
                        // The adapter already has rows, so the last entry is taken to be the
                        // placeholder from onDone and is removed whatever the fetch returned. An
                        // empty page removes it without calling finishLoading.
                        if (items == null || items.size() == 0) {
                            // Example: 20 players plus a placeholder make 21 entries, so index 20
                            // is removed and notifyItemRemoved(20) runs, then 15 new players go in
                            // at index 20 with notifyItemRangeInserted(20, 15).
                            BaseListFragment.this.items.remove(BaseListFragment.this.items.size() - 1);
                            adapter.notifyItemRemoved(BaseListFragment.this.items.size());
                        } else {
                            page++;
                            BaseListFragment.this.items.remove(BaseListFragment.this.items.size() - 1);
                            adapter.notifyItemRemoved(BaseListFragment.this.items.size());

                            int index = BaseListFragment.this.items.size();
                            BaseListFragment.this.items.addAll(items);
                            adapter.notifyItemRangeInserted(index, items.size());
                            adapter.finishLoading();
                        }
                    }
                } else {
                    // Without paging, an empty or failed result shows the error view even if rows
                    // were already displayed.
                    if (items == null || items.size() == 0) {
                        progressView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    } else {
                        progressView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);

                        // The list is replaced rather than appended and page is never advanced, so
                        // a non-paged subclass always receives page 0.
                        BaseListFragment.this.items.clear();
                        BaseListFragment.this.items.addAll(items);
                        adapter.notifyDataSetChanged();
                        adapter.finishLoading();
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(TAG, "onPostExecute", e);
            }
        }
    }

    /**
     * Runs on a pool thread, so it must not touch views. Returning null or an empty list means
     * nothing was loaded.
     */
    protected abstract ArrayList<Player> loadItems(int page);

    /**
     * Chooses between appending pages behind a placeholder and replacing the whole list on each
     * load.
     */
    protected abstract boolean hasPaging();

    /**
     * Each call starts a separate task on the shared thread pool, so calls made close together can
     * fetch concurrently and merge in whatever order they finish.
     */
    protected void loadData() {
        try {
            LoadDataTask task = new LoadDataTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "getData", e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            int viewId = v.getId();
            // The error view works as a retry button and reruns the same load.
            if (viewId == R.id.app__versus_error) {
                loadData();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "onClick", e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // The view is built once and reused when the fragment's view is recreated, so the
            // list, adapter and page survive and initView's first load runs only once per
            // instance.
            if (rootView == null) {
                rootView = (ViewGroup) inflater.inflate(R.layout.app__versus_fragment, container, false);
                initView();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "onCreateView", e);
        }

        return rootView;
    }
}
