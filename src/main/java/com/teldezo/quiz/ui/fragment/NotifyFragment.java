/*
 * Shows one tab of player notifications, fetched page by page from NotifyManager on a background
 * thread and filtered to this tab's types: "NEW_GAME" keeps type 1, and any other tab type keeps
 * types 2 and 3. The shared notifies list backs the NotificationAdapter. LoadNotifyTask appends
 * each filtered page to that list and advances page, while onDone adds a null placeholder that
 * LoadNotifyTask takes off again. Removing an item, or cancelling it from its dialog, runs
 * DeleteNotifyTask, which cancels the match through MatchApi, deletes the notification and offers
 * a retry dialog on failure. onCreateView must run before the tasks because they use the views,
 * adapter and activity it sets up, and each onResume clears the list and reloads from page 0.
 */
package com.teldezo.quiz.ui.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.R;
import com.teldezo.quiz.api.MatchApi;
import com.teldezo.quiz.cache.NotifyManager;
import com.teldezo.quiz.callback.IntListener;
import com.teldezo.quiz.callback.VoidListener;
import com.teldezo.quiz.model.MatchListItem;
import com.teldezo.quiz.ui.activity.NotifyActivity;
import com.teldezo.quiz.ui.adapter.NotificationAdapter;
import com.teldezo.quiz.ui.dialog.ConnectionDialog;
import com.teldezo.quiz.ui.dialog.MatchNotifyDialog;

import java.util.ArrayList;

public class NotifyFragment extends Fragment implements View.OnClickListener, IntListener, VoidListener {
    private static final String TAG = NotifyFragment.class.getSimpleName();

    /**
     * Inflated once and kept, so a recreated view returns the same hierarchy and initView runs
     * only the first time.
     */
    private ViewGroup container = null;
    private RecyclerView recyclerView = null;
    private View progressView = null;
    private View errorView = null;

    private NotificationAdapter adapter = null;
    /**
     * Backs the adapter; while a further page is being fetched it can end with a null placeholder.
     */
    private ArrayList<MatchListItem> notifies = new ArrayList<>();
    private LinearLayoutManager layoutManager = null;
    private String notifyType = null;
    /**
     * Index of the next page to fetch; onResume resets it to 0 and only LoadNotifyTask advances
     * it.
     */
    private int page = 0;

    /**
     * Set from getActivity in onCreateView; the delete path uses it for the loading and connection
     * dialogs.
     */
    private NotifyActivity activity = null;

    /**
     * Used when the system restores the fragment; the type comes back from the arguments.
     */
    public NotifyFragment() {
    }

    /**
     * Also stores the type in the arguments, so onCreateView can read it back after the system
     * recreates the fragment through the empty constructor.
     */
    public NotifyFragment(String notifyType) {
        this.notifyType = notifyType;
        Bundle args = new Bundle();
        args.putString("notifyType", notifyType);
        setArguments(args);
    }

    private void initView() {
        try {
            recyclerView = (RecyclerView) container.findViewById(R.id.app__notify_list);
            recyclerView.setHasFixedSize(true);

            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);

            // The adapter is given notifies, and every change below edits that list and then
            // signals the adapter with the matching notify call.
            adapter = new NotificationAdapter(getContext(), notifies, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.setLoadMoreListener(this);
            adapter.setOnItemClickListener(this);
            adapter.setOnItemRemoveListener(new NotificationAdapter.OnItemRemoveListener() {
                @Override
                public void onItemRemove(MatchListItem notify) {
                    try {
                        deleteNotify(notify);
                    } catch (Exception e) {
                        ErrorLogger.log(TAG, "onDelete", e);
                    }
                }
            });

            progressView = container.findViewById(R.id.app__notify_progress);
            errorView = container.findViewById(R.id.app__notify_error);
            errorView.setOnClickListener(this);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "initView", e);
        }
    }

    private void loadNotifies() {
        try {
            // THREAD_POOL_EXECUTOR lets a load run alongside a DeleteNotifyTask instead of waiting
            // behind it on AsyncTask's serial default executor.
            new LoadNotifyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "getData", e);
        }
    }

    private void deleteNotify(MatchListItem notify) {
        try {
            new DeleteNotifyTask(notify).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "deleteNotify", e);
        }
    }

    private void retryDelete(final MatchListItem notify) {
        try {
            // On retry the same item goes through deleteNotify again, so the dialog comes back
            // after each failed attempt.
            activity.showConnectionDialog(false, new ConnectionDialog.ConnectionListener() {
                @Override
                public void onRetry() {
                    super.onRetry();
                    try {
                        deleteNotify(notify);
                    } catch (Exception e) {
                        ErrorLogger.log(TAG, "onRetry", e);
                    }
                }
            });
        } catch (Exception e) {
            ErrorLogger.log(TAG, "onPostExecute", e);
        }
    }

    @Override
    public void onDone() {
        try {
            // The null placeholder is added through the view's message queue, so it lands after
            // the current callback returns, while the fetch starts at once.
            // LoadNotifyTask.onPostExecute later removes the last element as this placeholder.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        notifies.add(null);
                        adapter.notifyItemInserted(notifies.size() - 1);
                    } catch (Exception e) {
                        ErrorLogger.log(TAG, "onRecycleLoadMore", e);
                    }
                }
            });
            loadNotifies();
        } catch (Exception e) {
            ErrorLogger.log(TAG, "onRecycleLoadMore", e);
        }
    }

    @Override
    public void onResult(int position) {
        try {
            // A null item opens no dialog; the dialog's onCancel deletes the item it hands back.
            MatchListItem notify = adapter.getItem(position);
            if (notify != null) {
                MatchNotifyDialog dialog = new MatchNotifyDialog(getContext(), notify);
                dialog.setListener(new MatchNotifyDialog.MatchNotifyListener() {
                    @Override
                    public void onCancel(MatchListItem notify) {
                        super.onCancel(notify);
                        try {
                            deleteNotify(notify);
                        } catch (Exception e) {
                            ErrorLogger.log(TAG, "onDelete", e);
                        }
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "onClicked", e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Only the error view registers this listener, so a tap on it retries the same page.
            if (v.getId() == R.id.app__notify_error) {
                loadNotifies();
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "onClick", e);
        }
    }

    private class LoadNotifyTask extends AsyncTask<Void, Void, ArrayList<MatchListItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The full-screen progress view appears only when the list is empty; with rows
                // already listed, the visibility of the views is left as it is.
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
        protected ArrayList<MatchListItem> doInBackground(Void... params) {
            ArrayList<MatchListItem> result = null;
            try {
                // page advances only after a fetched page, so an empty or failed fetch repeats the
                // same page next time.
                ArrayList<MatchListItem> items = NotifyManager.getInstance().getPlayerNotify(page);
                // null covers both "nothing fetched" and an exception; an empty list means the
                // page held none of this tab's type.
                if (items != null && items.size() != 0) {
                    result = new ArrayList<>();
                    // A null notifyType throws here, and the catch leaves result null, the same as
                    // a failed fetch.
                    if (notifyType.equals("NEW_GAME")) {
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).type == 1) result.add(items.get(i));
                        }
                    } else {
                        for (MatchListItem notifyItem : items) {
                            if (notifyItem.type == 2 || notifyItem.type == 3) {
                                result.add(notifyItem);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(TAG, "doInBackground", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<MatchListItem> result) {
            super.onPostExecute(result);
            try {
                // A fetched page with none of this tab's type is skipped: the next page is asked.
                if (result != null && result.size() == 0) {
                    page += 1;
                    loadNotifies();
                    return;
                }
                // An empty result has already returned above, so on a first load only a null
                // result shows the error view.
                if (adapter.getItemCount() == 0) {
                    if (result == null || result.size() == 0) {
                        progressView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    } else {
                        // page advances only once items are shown, so the next fetch asks for the
                        // page after this one.
                        page += 1;
                        progressView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);

                        notifies.addAll(result);

                        adapter.notifyDataSetChanged();
                        adapter.resetLoading();
                    }
                } else {
                    // drop the loading placeholder appended by onDone
                    if (result == null || result.size() == 0) {
                        // The placeholder is removed when nothing new came back: with 10 rows plus
                        // the placeholder, removing it leaves size 10, which is the index it held.
                        notifies.remove(notifies.size() - 1);
                        adapter.notifyItemRemoved(notifies.size());
                    } else {
                        page += 1;
                        notifies.remove(notifies.size() - 1);
                        adapter.notifyItemRemoved(notifies.size());

                        // Insertion starts where the placeholder was: with 10 rows and 5 new
                        // items, positions 10 to 14 are reported.
                        int position = notifies.size();
                        notifies.addAll(result);
                        adapter.notifyItemRangeInserted(position, result.size());
                        adapter.resetLoading();
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(TAG, "onPostExecute", e);
            }
        }
    }

    private class DeleteNotifyTask extends AsyncTask<Void, Void, Boolean> {
        private MatchListItem notify = null;

        public DeleteNotifyTask(MatchListItem notify) {
            this.notify = notify;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                activity.displayLoadingDialog(false);
            } catch (Exception e) {
                ErrorLogger.log(TAG, "onPreExecute", e);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays false when either call throws; if cancelChallengeMatch throws, the deletion is
            // never attempted. Its own result is not checked, so deletePlayerNotify alone decides
            // the outcome.
            Boolean result = false;
            try {
                MatchApi.getInstance().cancelChallengeMatch(notify.who, notify.matchLabel);

                result = NotifyManager.getInstance().deletePlayerNotify(notify.id);
            } catch (Exception e) {
                ErrorLogger.log(TAG, "doInBackground", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            super.onPostExecute(deleted);
            try {
                activity.dismissLoadingDialog();
                // The loading dialog is dismissed first; success then removes the row through the
                // adapter, and failure offers a retry for the same item.
                if (deleted) {
                    adapter.removeItem(notify);
                } else {
                    retryDelete(notify);
                }
            } catch (Exception e) {
                ErrorLogger.log(TAG, "onPostExecute", e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        try {
            // The type is read from the arguments on each view creation, so it is set even when
            // the empty constructor was used.
            notifyType = getArguments().getString("notifyType");
            if (container == null) {
                container = (ViewGroup) inflater.inflate(R.layout.app__notify_fragment, parent, false);
                initView();
            }
            // Refreshed on each view creation, since DeleteNotifyTask and retryDelete show their
            // dialogs through it.
            activity = (NotifyActivity) getActivity();
        } catch (Exception e) {
            ErrorLogger.log(TAG, "onCreateView", e);
        }
        return container;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Each resume drops the shown rows, including any placeholder, and fetches again from
            // page 0.
            notifies.clear();
            adapter.notifyDataSetChanged();

            page = 0;
            loadNotifies();
        } catch (Exception ignored) {
        }
    }
}
