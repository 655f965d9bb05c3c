/*
 * Shows a list of Country entries as language rows, each with a flag loaded by Picasso, a name,
 * and a mark on the row that matches the language GameLanguageManager remembers. A null entry in
 * the list becomes a progress footer row. The constructor adds a scroll listener that, near the
 * end of the list, fires a load-more callback once and then stays quiet until resetLoading is
 * called. Row taps report the row's bound position to the IntListener given through
 * setOnItemClickListener.
 */
package com.teldezo.quiz.ui.adapter;

import android.content.Context;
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
import com.teldezo.quiz.R;
import com.teldezo.quiz.callback.IntListener;
import com.teldezo.quiz.callback.VoidListener;
import com.teldezo.quiz.language.GameLanguageManager;
import com.teldezo.quiz.model.Country;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter
{
    private static final String TAG = LanguageAdapter.class.getSimpleName();

    //variables
    private Context context = null;
    /**
     * This is the distance from the end, in rows, at which load-more fires. With 20 items it fires
     * once the last visible position reaches 15.
     */
    private int loadThreshold = 5;
    private int lastVisible = 0;
    private int totalItemCount = 0;
    /**
     * Set when load-more fires and cleared only by resetLoading, so the callback runs at most once
     * per reset.
     */
    private boolean loading = false;
    private List<Country> items = null;
    private Country selectedLanguage = null;

    //--load more listener
    private VoidListener loadMoreListener = null;
    private IntListener clickListener = null;

    /**
     * Constructor; adds a load-more scroll listener when a linear layout manager is used.
     */
    public LanguageAdapter(Context context, List<Country> items, RecyclerView recyclerView)
    {
        try
        {
            this.context = context;
            // The caller's list is stored, not copied, so the caller's later changes appear once
            // the adapter is notified.
            this.items = items;
            //set load listener
            if(recyclerView.getLayoutManager() instanceof LinearLayoutManager)
            {
                final LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
                {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                    {
                        super.onScrolled(recyclerView, dx, dy);
                        try
                        {
                            totalItemCount = layoutManager.getItemCount();
                            lastVisible = layoutManager.findLastVisibleItemPosition();
                            // Example with 20 items: last visible position 14 gives 20 <= 19,
                            // which is false; position 15 gives 20 <= 20, which fires. With five
                            // items or fewer it fires on the first scroll event.
                            if(!loading && totalItemCount <= (lastVisible + loadThreshold))
                            {
                                if(loadMoreListener != null)
                                {
                                    loadMoreListener.onDone();
                                }
                                loading = true;
                            }
                        }
                        catch(Exception e)
                        {
                            ErrorLogger.log(TAG, "onScrolled", e);
                        }
                    }
                });
            }
        }
        catch(Exception e)
        {
            ErrorLogger.log(TAG, "RankingAdapter", e);
        }
    }

    @Override
    public int getItemCount()
    {
        int count = 0;
        try
        {
            if(items != null)
            {
                count = items.size();
            }
        }
        catch(Exception e)
        {
            ErrorLogger.log(TAG, "getItemCount", e);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position)
    {
        // 1 = item row, 0 = progress footer
        int itemType = 0;
        try
        {
            // Positions past the end of the list and null entries both map to type 0, the footer.
            if(items != null && position < items.size())
            {
                itemType = (items.get(position) == null ? 0 : 1);
            }
        }
        catch(Exception e)
        {
            ErrorLogger.log(TAG, "getItemViewType", e);
        }
        return itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder reusableHolder = null;
        try
        {
            // Any viewType other than 1 gets the footer layout.
            if(viewType == 1)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app__language_adapter, parent, false);
                reusableHolder = new LanguageViewHolder(view);
            }
            else
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app__footer_progress, parent, false);
                reusableHolder = new FooterViewHolder(view);
            }
        }
        catch(Exception e)
        {
            ErrorLogger.log(TAG, "onCreateViewHolder", e);
        }
        return reusableHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        try
        {
            // Footer holders are skipped, so null entries are never read here.
            if(holder instanceof LanguageViewHolder)
            {
                Country item = items.get(position);
                //start loading
                Picasso.with(context)
                           .load(item.flagUrl)
                           .into(((LanguageViewHolder)holder).cover);
                ((LanguageViewHolder)holder).nameView.setText(item.name);
                ((LanguageViewHolder)holder).item = item;
                ((LanguageViewHolder)holder).position = position;
                ((LanguageViewHolder)holder).actionView.setVisibility(View.INVISIBLE);
                //check current country
                selectedLanguage = GameLanguageManager.getInstance().getRememberedLanguage();
                // The mark is first hidden because recycled holders keep their earlier visibility.
                // The remembered language is read again for each bound row, and its code must be
                // non-null for this comparison.
                if(selectedLanguage != null && selectedLanguage.code.equals(item.code))
                {
                    ((LanguageViewHolder)holder).actionView.setVisibility(View.VISIBLE);
                }
            }
        }
        catch(Exception e)
        {
            ErrorLogger.log(TAG, "onBindViewHolder", e);
        }
    }

    /**
     * Set click listener.
     */
    public void setOnItemClickListener(IntListener listener)
    {
        this.clickListener = listener;
    }

    /**
     * Hold item view.
     */
    public class LanguageViewHolder extends RecyclerView.ViewHolder
    {
        public View content, actionView;
        public ImageView cover;
        public TextView nameView;

        //local object
        public Country item = null;
        /**
         * This is the position from the last bind, and it is what the click reports. It stays as
         * it was until the row is bound again.
         */
        public int position;

        public LanguageViewHolder(View v)
        {
            super(v);
            content = v.findViewById(R.id.app__language_content);
            cover = v.findViewById(R.id.app__language_cover);
            nameView = v.findViewById(R.id.app__language_name);
            actionView = v.findViewById(R.id.app__language_action);
            content.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        if(clickListener != null)
                        {
                            // The caller can turn this position back into a Country with getItem.
                            clickListener.onResult(position);
                        }
                    }
                    catch(Exception e)
                    {
                        ErrorLogger.log(TAG, "onClick", e);
                    }
                }
            });
            actionView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                }
            });
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder
    {
        public ProgressBar progressBar;

        public FooterViewHolder(View v)
        {
            super(v);
            progressBar = v.findViewById(R.id.app__footer_progress);
        }
    }

    /**
     * Reset loading.
     */
    public void resetLoading()
    {
        // Must be called after more items arrive; until then the scroll listener never fires
        // load-more again.
        loading = false;
    }

    /**
     * Get item at position, or null.
     */
    public Country getItem(int position)
    {
        Country country = null;
        try
        {
            // Negative positions pass this check. items.get then throws, the error is logged and
            // null is returned.
            if(items != null && position < items.size())
            {
                country = items.get(position);
            }
        }
        catch(Exception e)
        {
            ErrorLogger.log(TAG, "getItem", e);
        }
        return country;
    }
}
