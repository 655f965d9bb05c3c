/*
 * Offers one hint item in exchange for watching a rewarded ad. The constructor shows the item's
 * icon and picks the starting state from whether AdsManager already holds a rewarded ad.
 * setLoadState then switches the ad button, retry button, loading view and unavailable message
 * together. The yes and no buttons report to an optional BuyItemListener and close the dialog.
 * Retry instead registers an AdsListener, starts a preload and keeps the dialog open until a
 * callback switches the state.
 */
package com.teldezo.quiz.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.R;
import com.teldezo.quiz.ads.AdsListener;
import com.teldezo.quiz.ads.AdsManager;

public class BuyItemDialog extends BaseDialog {
    /**
     * Both callbacks receive the item type passed to the constructor and default to doing nothing,
     * so callers override only what they need.
     */
    public static class BuyItemListener {
        public void onBuyWithAd(int type) {}
        public void onBuyCancelled(int type) {}
    }

    /**
     * Each state shows a fixed combination of the four views; see setLoadState.
     */
    private enum LoadState {
        LOADED,
        ERROR,
        LOADING
    }

    private BuyItemListener listener = null;
    private int itemType = 0;

    private View yesAdButton = null;
    private View retryButton = null;
    private View loadingView = null;
    private View adNaMessage = null;

    public BuyItemDialog(Context context, int type) {
        super(context);

        try {
            itemType = type;

            setContentView(R.layout.app__buy_item_dialog);

            findViewById(R.id.app__buy_item_no).setOnClickListener(this);

            adNaMessage = findViewById(R.id.app__buy_item_ad_na_message);
            loadingView = findViewById(R.id.app__buy_item_loading);

            yesAdButton = findViewById(R.id.app__buy_item_yes_ad);
            yesAdButton.setOnClickListener(this);

            retryButton = findViewById(R.id.app__buy_item_retry);
            retryButton.setOnClickListener(this);

            ImageView itemIcon = findViewById(R.id.app__extra_item_icon);
            // Types 1 to 4 select an icon; any other value leaves whatever icon the layout
            // declares.
            switch (itemType) {
                case 1: // 50:50
                    itemIcon.setImageResource(R.drawable.hint_50);
                    break;

                case 2: // Swap
                    itemIcon.setImageResource(R.drawable.hint_switch);
                    break;

                case 3: // Stats
                    itemIcon.setImageResource(R.drawable.hint_stats);
                    break;

                case 4: // Expert
                    itemIcon.setImageResource(R.drawable.hint_expert);
                    break;
            }

            // Starts as ERROR so the retry button appears whenever no rewarded ad is ready yet.
            LoadState initialState = LoadState.ERROR;

            if(AdsManager.getInstance().isRewardedReady())
                initialState = LoadState.LOADED;

            setLoadState(initialState);
            resize();
        } catch (Exception e){
            ErrorLogger.log(tag, "LoginDialog", e);
        }
    }

    private void setLoadState(LoadState state) {
        try {
            switch (state) {
                case LOADED:
                    yesAdButton.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    adNaMessage.setVisibility(View.GONE);
                    break;

                // ERROR and LOADING both keep the unavailable message visible; they differ only in
                // showing the retry button versus the loading view.
                case ERROR:
                    yesAdButton.setVisibility(View.GONE);
                    retryButton.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    adNaMessage.setVisibility(View.VISIBLE);
                    break;

                case LOADING:
                    yesAdButton.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                    adNaMessage.setVisibility(View.VISIBLE);
                    break;
            }
        } catch(Exception e) {
            ErrorLogger.log(tag, "onError", e);
        }
    }

    public void setListener(BuyItemListener l) {
        listener = l;
    }

    @Override
    public void onClick(View view) {
        try {
            int id = view.getId();
            
            if(id == R.id.app__buy_item_yes_ad){
                if(listener != null)
                    listener.onBuyWithAd(itemType);

            } else if (id == R.id.app__buy_item_no){
                if(listener != null)
                    listener.onBuyCancelled(itemType);

            } else if (id == R.id.app__buy_item_retry) {
                if(AdsManager.getInstance().isRewardedReady()) {
                    setLoadState(LoadState.LOADED);

                } else {
                    // Clearing drops every rewarded listener registered so far, including ones
                    // from earlier retries, so repeated retries do not stack callbacks on this
                    // dialog.
                    AdsManager.getInstance().clearRewardedListeners();
                    AdsManager.getInstance().addRewardedListener(new AdsListener() {
                        @Override
                        public void onAdsLoaded() {
                            super.onAdsLoaded();

                            try {
                                setLoadState(LoadState.LOADED);

                            } catch (Exception e) {
                                ErrorLogger.log(tag, "onLoaded", e);
                            }
                        }

                        @Override
                        public void onAdsLoadFailed() {
                            super.onAdsLoadFailed();

                            try {
                                setLoadState(LoadState.ERROR);

                            } catch (Exception e) {
                                ErrorLogger.log(tag, "onError", e);
                            }
                        }
                    });
                    // LOADING is set before the preload starts, so a result reported during
                    // preloadRewardedAd is not overwritten by it afterwards.
                    setLoadState(LoadState.LOADING);

                    AdsManager.getInstance().preloadRewardedAd(getContext());
                }
                // Retry keeps the dialog open; the listener above later moves it to LOADED or
                // ERROR.
                return;
            } else {
                // Clicks from any other view are ignored and do not dismiss.
                return;
            }

            // Reached only after the yes or no button, which close the dialog whether or not a
            // listener was set.
            dismiss();
        } catch(Exception e){
            ErrorLogger.log(tag, "onClick", e);
        }
    }
}
