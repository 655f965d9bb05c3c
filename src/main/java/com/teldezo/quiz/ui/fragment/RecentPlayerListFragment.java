/*
 * Supplies a paged player list from PlayerChallenges' world challenges, one page per load. A
 * failed fetch is logged and returns null, which the base class treats as an empty page.
 */
package com.teldezo.quiz.ui.fragment;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.cache.PlayerChallenges;
import com.teldezo.quiz.model.Player;

import java.util.ArrayList;

public class RecentPlayerListFragment extends BaseListFragment {

    private static final String TAG = RecentPlayerListFragment.class.getSimpleName();

    @Override
    public ArrayList<Player> loadItems(int page) {

        ArrayList<Player> items = null;

        try {
            items = PlayerChallenges.getInstance().getWorldChallenges(page);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "getPlayerInfoList", e);
        }


        return items;
    }

    @Override
    public boolean hasPaging() {
        // True, so each page is appended after the rows already shown.
        return true;
    }
}
