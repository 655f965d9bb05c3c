/*
 * Lists challenge notifications (MatchListItem) with an avatar, a name, a time and a badge for
 * new, completed or cancelled, plus a progress footer for null entries. It shares its list with
 * the caller and loads avatars through Picasso with a circle transform. Near the end of the list
 * it calls the load-more listener once, until resetLoading is called. Row taps send the bound
 * position to the click listener. Taps on the action view pass the bound item to the remove
 * listener, but the list changes only through removeItem.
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
import com.teldezo.quiz.model.MatchListItem;
import com.teldezo.quiz.ui.circle.CircleTransform;
import com.teldezo.quiz.util.LabelFormatter;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter
{
    private static final String TAG = NotificationAdapter.class.getSimpleName();

    //variables
    private Context context = null;
    /**
     * This is the distance from the end, in rows, at which load-more fires. With 30 items it fires
     * once the last visible position reaches 25.
     */
    private int loadThreshold = 5;
    private int lastVisible = 0;
    private int totalItemCount = 0;
    /**
     * Set when load-more fires and cleared only by resetLoading, so the listener is called at most
     * once per reset.
     */
    private boolean loading = false;
    private ArrayList<MatchListItem> items = null;

    //--circle bitmap transform
    private CircleTransform circleTransform = null;
    //--item remove listener
    private OnItemRemoveListener removeListener = null;
    //--load more listener
    private VoidListener loadMoreListener = null;
    private IntListener clickListener = null;

    /**
     * Constructor; adds a load-more scroll listener when a linear layout manager is used.
     */
    public NotificationAdapter(Context context, ArrayList<MatchListItem> items, RecyclerView recyclerView)
    {
        try
        {
            this.context = context;
            // The caller's list is kept by reference, so removeItem also changes the caller's
            // list, and the caller's additions appear after a notify.
            this.items = items;
            circleTransform = new CircleTransform();
            //set load listener
            if(recyclerView.getLayoutManager() instanceof LinearLayoutManager)
            {
                // Only a LinearLayoutManager provides findLastVisibleItemPosition. With any other
                // layout manager load-more never fires.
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
                            // Example with 30 items: last visible position 24 gives 30 <= 29,
                            // which is false; position 25 gives 30 <= 30, which fires. With five
                            // items or fewer the first scroll event fires it.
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
            // Null entries and positions past the end of the list both map to type 0, the footer
            // row.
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
            // Any viewType other than 1 is inflated as the footer.
            if(viewType == 1)
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app__notify_adapter, parent, false);
                reusableHolder = new NotificationViewHolder(view);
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
            // Footer holders are skipped, so null entries are never dereferenced here.
            if(holder instanceof NotificationViewHolder)
            {
                // Type 1 shows player1 with the new badge, type 2 shows player2 with the completed
                // badge, and type 3 shows player2 with the cancelled badge. Each branch sets all
                // three badges because recycled holders keep the previous row's state. Any other
                // type leaves the cover, the name and the badges as the recycled holder last had
                // them; only the time, item and position below are set.
                MatchListItem item = items.get(position);
                //start loading
                if(item.type == 1)
                {
                    Picasso.with(context)
                               .load(item.player1.avatar)
                               .placeholder(R.drawable.app__ic_avatar_default)
                               .transform(circleTransform)
                               .into(((NotificationViewHolder)holder).cover);
                    ((NotificationViewHolder)holder).nameView.setText(item.player1.name);
                    ((NotificationViewHolder)holder).newBadge.setVisibility(View.VISIBLE);
                    ((NotificationViewHolder)holder).completedBadge.setVisibility(View.GONE);
                    ((NotificationViewHolder)holder).cancelledBadge.setVisibility(View.GONE);
                }
                else if(item.type == 2)
                {
                    // player2 must be non-null for type 2 and type 3 items, and player1 for type 1
                    // items. A null player throws, and the exception is logged with the row left
                    // partly bound.
                    Picasso.with(context)
                               .load(item.player2.avatar)
                               .placeholder(R.drawable.app__ic_avatar_default)
                               .transform(new CircleTransform())
                               .into(((NotificationViewHolder)holder).cover);
                    ((NotificationViewHolder)holder).nameView.setText(item.player2.name);
                    ((NotificationViewHolder)holder).newBadge.setVisibility(View.GONE);
                    ((NotificationViewHolder)holder).completedBadge.setVisibility(View.VISIBLE);
                    ((NotificationViewHolder)holder).cancelledBadge.setVisibility(View.GONE);
                }
                else if(item.type == 3)
                {
                    Picasso.with(context)
                               .load(item.player2.avatar)
                               .placeholder(R.drawable.app__ic_avatar_default)
                               .transform(new CircleTransform())
                               .into(((NotificationViewHolder)holder).cover);
                    ((NotificationViewHolder)holder).nameView.setText(item.player2.name);
                    ((NotificationViewHolder)holder).newBadge.setVisibility(View.GONE);
                    ((NotificationViewHolder)holder).completedBadge.setVisibility(View.GONE);
                    ((NotificationViewHolder)holder).cancelledBadge.setVisibility(View.VISIBLE);
                }
                ((NotificationViewHolder)holder).timeView.setText(LabelFormatter.getDateText(item.createdTime));
                ((NotificationViewHolder)holder).item = item;
                ((NotificationViewHolder)holder).position = position;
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
     * Delete item.
     */
    public void removeItem(MatchListItem item)
    {
        // Removes the first element equal to item. notifyDataSetChanged runs even when nothing was
        // removed, and it rebinds every row so the stored positions are refreshed.
        if(this.items != null && item != null)
        {
            this.items.remove(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Set load listener.
     */
    public void setLoadMoreListener(VoidListener loadMoreListener)
    {
        // With no listener the scroll check still sets loading, so load-more stays off until
        // resetLoading.
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Hold item view.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder
    {
        public View content, actionView;
        public ImageView cover;
        public TextView nameView, timeView;
        public View newBadge, completedBadge, cancelledBadge;

        //local object
        public MatchListItem item = null;
        /**
         * This is the position from the last bind, and it is what the click reports. It is
         * refreshed when removeItem rebinds all rows.
         */
        public int position;

        public NotificationViewHolder(View v)
        {
            super(v);
            content = v.findViewById(R.id.app__notify_content);
            cover = v.findViewById(R.id.app__notify_cover);
            nameView = v.findViewById(R.id.app__notify_name);
            timeView = v.findViewById(R.id.app__notify_time);
            newBadge = v.findViewById(R.id.app__notify_new);
            completedBadge = v.findViewById(R.id.app__notify_completed);
            cancelledBadge = v.findViewById(R.id.app__notify_cancelled);
            actionView = v.findViewById(R.id.app__notify_action);
            content.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        if(clickListener != null)
                        {
                            // The caller can map this position back to its item with getItem.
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
                    try
                    {
                        if(removeListener != null)
                        {
                            // Passes the item from the last bind. The adapter does not remove it
                            // itself; the listener decides, for example by calling removeItem.
                            removeListener.onItemRemove(item);
                        }
                    }
                    catch(Exception e)
                    {
                        ErrorLogger.log(TAG, "onClick", e);
                    }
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
        // Call this after new items arrive, or the scroll listener never fires load-more again.
        loading = false;
    }

    /**
     * Get item at position, or null.
     */
    public MatchListItem getItem(int position)
    {
        MatchListItem item = null;
        try
        {
            // Negative positions pass this check. items.get then throws, the error is logged and
            // null is returned.
            if(items != null && position < items.size())
            {
                item = items.get(position);
            }
        }
        catch(Exception e)
        {
            ErrorLogger.log(TAG, "getItem", e);
        }
        return item;
    }

    /**
     * Listener interface
     */
    public interface OnItemRemoveListener
    {
        /**
         * Called with the item a row was last bound to, when that row's action view is tapped.
         */
        void onItemRemove(MatchListItem item);
    }

    /**
     * Add item remove listener.
     */
    public void setOnItemRemoveListener(OnItemRemoveListener listener)
    {
        // Replaces any earlier listener. With null, taps on the action view do nothing.
        this.removeListener = listener;
    }
}
