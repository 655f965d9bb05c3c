/*
 * Lets the user pick a game language from a list and loads the game data for it before reporting
 * the choice. Each show starts LoadLanguagesTask. That task fetches the visible languages off the
 * main thread and fills the list shared with LanguageAdapter, or shows an error view. Tapping an
 * item runs LoadGameDataTask, which stores the language in AppCache and loads payouts and levels
 * in the background. On success it saves the language, notifies the listener and closes; on
 * failure it only swaps in an error message.
 */
package com.teldezo.quiz.ui.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.AppCache;
import com.teldezo.quiz.R;
import com.teldezo.quiz.callback.IntListener;
import com.teldezo.quiz.language.GameLanguageManager;
import com.teldezo.quiz.level.GameLevelManager;
import com.teldezo.quiz.model.Country;
import com.teldezo.quiz.model.Payout;
import com.teldezo.quiz.model.Rank;
import com.teldezo.quiz.money.GameMoneyManager;
import com.teldezo.quiz.ui.adapter.LanguageAdapter;

import java.util.ArrayList;

/**
 * Implements IntListener to receive the tapped item's position from the adapter.
 */
public class LanguageDialog extends BaseDialog implements IntListener {
    public static class LanguageListener {
        public void onLanguageSelected(Country l) {}
    }

    private LanguageListener listener = null;

    private View progressView = null;
    private View errorView = null;
    private View dismissView = null;

    private View defaultMessage = null;
    private View loadingMessage = null;
    private View errorMessage = null;

    /**
     * At most one task of each kind is referenced; starting a new one cancels the previous, so its
     * onPostExecute does not run.
     */
    private LoadLanguagesTask loadTask = null;
    private LoadGameDataTask gameTask = null;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LanguageAdapter adapter;

    /**
     * The same list object is handed to the adapter, so the loader updates it in place with clear
     * and addAll instead of replacing it.
     */
    private ArrayList<Country> languages = new ArrayList<>();

    public LanguageDialog(Context context) {
        super(context);

        try {
            setContentView(R.layout.app__language_dialog);

            dismissView = findViewById(R.id.app__language_dismiss);
            dismissView.setOnClickListener(this);

            recyclerView = findViewById(R.id.app__language_list);
            recyclerView.setHasFixedSize(true);

            layoutManager =  new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);

            adapter = new LanguageAdapter(getContext(), languages, recyclerView);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(this);

            progressView = findViewById(R.id.app__language_progress);
            errorView = findViewById(R.id.app__language_error);
            errorView.setOnClickListener(this);

            defaultMessage = findViewById(R.id.app__language_message_default);
            loadingMessage = findViewById(R.id.app__language_message_loading);
            errorMessage = findViewById(R.id.app__language_message_error);

            // Only the default message shows until a language is tapped.
            defaultMessage.setVisibility(View.VISIBLE);
            loadingMessage.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);

            resize();

        } catch (Exception e) {
            ErrorLogger.log(tag, "LoginDialog", e);
        }
    }

    @Override
    public void onResult(int index) {
        try {
            Country language = adapter.getItem(index);

            // Taps are ignored until a listener is set, so a dialog without one never starts
            // loading game data.
            if(language != null && listener != null) {
                // Cancelling the earlier task keeps a stale result from saving a language or
                // dismissing after a newer tap.
                if(gameTask != null)
                    gameTask.cancel(true);

                gameTask = new LoadGameDataTask(language);
                gameTask.execute();
            }

        } catch (Exception e) {
            ErrorLogger.log(tag, "onRecycleItemClicked", e);
        }
    }

    public void setListener(LanguageListener l) {
        listener = l;
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();

            // This check has no body, so every click routed here, including the error view, closes
            // the dialog.
            if(id == R.id.app__language_dismiss) {
            }

            dismiss();
        } catch (Exception e){
            ErrorLogger.log(tag, "onClick", e);
        }
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        try {
            if (dismissView != null) {
                // INVISIBLE rather than GONE keeps the button's space in the layout while it
                // cannot be used.
                if (!flag) {
                    dismissView.setVisibility(View.INVISIBLE);

                } else {
                    dismissView.setVisibility(View.VISIBLE);
                }
            }

        } catch (Exception e) {
            ErrorLogger.log(tag, "setCancelable", e);
        }
    }

    @Override
    public void show() {
        try {
            // Re-showing the dialog reloads the list; the previous load is cancelled so only the
            // latest result updates it.
            if(loadTask != null)
                loadTask.cancel(true);

            loadTask = new LoadLanguagesTask();
            loadTask.execute();
            super.show();

        } catch (Exception e){
            ErrorLogger.log(tag, "onCreateView", e);
        }
    }

    private class LoadGameDataTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The chosen language, passed on to AppCache, the remembered-language store and the
         * listener.
         */
        public Country language = null;

        public LoadGameDataTask(Country l) {
            language = l;
        }

        /**
         * Returns true only when both the payout list and the level list come back non-empty; a
         * null or empty list, or an exception, yields false.
         */
        protected Boolean loadGameData(Void... voids) {
            boolean errorOccurred = false;
            try {
                ArrayList<Payout> money = GameMoneyManager.getInstance().initGameMoney();

                // Levels are loaded only after payouts succeed, so a payout failure skips the
                // level load.
                if (money != null && money.size() != 0) {
                    ArrayList<Rank> levels = GameLevelManager.getInstance().loadGameLevels();

                    if (levels != null && levels.size() != 0)
                        return true;
                }
            } catch (Exception e) {
                ErrorLogger.log(tag, "GetGameDataTask", e);
            }

            return errorOccurred;
        }

        protected void onResult(Boolean result) {
            super.onPostExecute(result);

            try {
                if (result) {
                    // Saving comes before notifying, so the language is already stored when the
                    // listener runs.
                    GameLanguageManager.getInstance().saveRememberedLanguage(language);

                    if (listener != null)
                        listener.onLanguageSelected(language);

                    dismiss();

                } else {
                    defaultMessage.setVisibility(View.GONE);
                    loadingMessage.setVisibility(View.GONE);
                    errorMessage.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                ErrorLogger.log(tag, "GetGameDataTask", e);
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return loadGameData(voids);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // AsyncTask calls this on the main thread, which is why the view changes in onResult
            // happen through here.
            onResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // The chosen language goes into AppCache before the background load begins, and
                // stays there even if the load fails.
                AppCache.country = language;

                defaultMessage.setVisibility(View.GONE);
                loadingMessage.setVisibility(View.VISIBLE);
                errorMessage.setVisibility(View.GONE);

            } catch (Exception e) {
                ErrorLogger.log(tag, "GetGameDataTask", e);
            }
        }
    }

    private class LoadLanguagesTask extends AsyncTask<Void, Void, ArrayList<Country>> {
        @Override
        protected ArrayList<Country> doInBackground(Void... voids) {
            return loadLanguages(voids);
        }

        @Override
        protected void onPostExecute(ArrayList<Country> languages) {
            onLoaded(languages);
        }

        @Override
        protected void onPreExecute() {
            try {
                // The spinner replaces the list only when nothing is loaded yet; on a later show
                // the existing list stays visible while it refreshes.
                if (adapter == null || adapter.getItemCount() == 0) {
                    progressView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                ErrorLogger.log(tag, "onPreExecute", e);
            }
        }

        /**
         * Keeps only entries whose visible flag is set, in their original order. An empty or null
         * source or an exception yields null, while a source with no visible entries yields an
         * empty list.
         */
        protected ArrayList<Country> loadLanguages(Void... voids) {
            ArrayList<Country> filteredLanguages = null;
            try {
                ArrayList<Country> allLanguages = GameLanguageManager.getInstance().getGameLanguages();
                if (allLanguages != null && allLanguages.size() != 0) {
                    filteredLanguages = new ArrayList<>();

                    for (int i = 0; i < allLanguages.size(); i++) {
                        Country country = allLanguages.get(i);

                        if (country.visible)
                            filteredLanguages.add(country);
                    }
                }

            } catch (Exception e) {
                ErrorLogger.log(tag, "doInBackground", e);
            }

            return filteredLanguages;
        }

        protected void onLoaded(ArrayList<Country> languages) {
            try {
                // Null and empty results both end in the error view.
                if (languages!=null && languages.size() != 0) {
                    progressView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    errorView.setVisibility(View.GONE);

                    LanguageDialog.this.languages.clear();
                    LanguageDialog.this.languages.addAll(languages);

                    adapter.notifyDataSetChanged();
                    adapter.resetLoading();

                } else {
                    progressView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                ErrorLogger.log(tag, "onPostExecute", e);
            }
        }
    }
}
