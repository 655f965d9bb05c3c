/*
 * Supplies the bookmarked players from PlayerChallenges as a single unpaged list, and reloads it
 * on every onResume.
 */
package com.teldezo.quiz.ui.fragment;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.cache.PlayerChallenges;
import com.teldezo.quiz.model.Player;

import java.util.ArrayList;

public class PlayerListFragment extends BaseListFragment {


    private static final String TAG = PlayerListFragment.class.getSimpleName();

    @Override
    public ArrayList<Player> loadItems(int page) {

        ArrayList<Player> items = null;

        try {
            // The page argument is ignored because bookmarks come as one whole list.
            items = PlayerChallenges.getInstance().getBookmarks();
        } catch (Exception e) {
            ErrorLogger.log(TAG, "getPlayerInfoList", e);
        }


        return items;
    }

    @Override
    public boolean hasPaging() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // On first display this load runs alongside the one started when the view was built,
            // and each result replaces the whole list.
            loadData();
        } catch (Exception e) {
            ErrorLogger.log(TAG, "onResume", e);
        }
    }
}
