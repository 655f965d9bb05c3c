/*
 * Supplies a paged player list from PlayerChallenges' similar challenges, one page per load. A
 * failed fetch is logged and returns null, which the base class shows as an empty result.
 */
package com.teldezo.quiz.ui.fragment;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.cache.PlayerChallenges;
import com.teldezo.quiz.model.Player;

import java.util.ArrayList;

public class PagedPlayerListFragment extends BaseListFragment {

    private static final String TAG = PagedPlayerListFragment.class.getSimpleName();

    @Override
    public ArrayList<Player> loadItems(int page) {

        ArrayList<Player> items = null;

        try {
            items = PlayerChallenges.getInstance().getSimilarChallenges(page);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "getPlayerInfoList", e);
        }


        return items;
    }

    @Override
    public boolean hasPaging() {
        // True, so pages are appended behind a load-more placeholder.
        return true;
    }

}
