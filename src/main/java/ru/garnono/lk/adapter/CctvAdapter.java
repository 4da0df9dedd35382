/*
 * Lists services in a RecyclerView behind a fixed header row. setItems copies the caller's
 * services after an empty ServiceDetails at index 0, so a service's list index is one more than
 * its index in the caller's list. getItemViewType maps position 0 to the header layout and every
 * other position to an item layout that shows the service's address text. The header binds
 * nothing, so its content comes from the layout and from the fonts set when the holder is created.
 */
package ru.garnono.lk.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.DateConverter;
import ru.garnono.lk.dto.PeriodTextFormatter;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.view.FontCache;

public class CctvAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private Typeface lightFont;
    private Typeface boldFont;
    private Typeface regularFont;
    private DateConverter dateFormatter;
    
    /**
     * Once setItems has run, index 0 holds an empty ServiceDetails that getItemCount also counts:
     * three services give four rows.
     */
    private ArrayList<ServiceDetails> items = new ArrayList<>();
    private ArrayList<ServiceDetails> pendingItems = new ArrayList<>();
    
    private PeriodTextFormatter helper = new PeriodTextFormatter();
    private UserProfile account;

    public CctvAdapter(Context context) {
        this.context = context;
        setHasStableIds(true);
        inflater = LayoutInflater.from(context);

        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", context);
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", context);
        boldFont = FontCache.loadTypeface("font/Panton-Bold.ttf", context);
        dateFormatter = new DateConverter("yyyy-MM-dd", "dd.MM.yyyy");
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets header type 1; the choice rests on position, not on the row object.
        if(position == 0) return 1;
        return 2;
    }

    public CctvBaseHolder createHolder(ViewGroup parent, int viewType) {

        CctvBaseHolder holder = null;

        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cctv_header, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new CctvHeaderHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cctv_item, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new CctvItemHolder(view);
        }
        // Only types 1 and 2 are produced, so getItemViewType never leads to the null result.
        return holder;
    }

    public void bindHolder(CctvBaseHolder holder, int position) {
        // The header also receives its empty ServiceDetails, which its bind ignores.
        holder.bind(items.get(position));
    }

    public void setItems(ArrayList<ServiceDetails> items, UserProfile account) {

        if (this.account != null) this.account = null;
        this.account = account;

        // Clearing first means each call replaces the rows instead of appending. The caller's list
        // is copied element by element and is not kept.
        this.items.clear();
        this.items.add(0, new ServiceDetails());
        for(ServiceDetails item : items) {
            this.items.add(item);
        }
        notifyDataSetChanged();
    }

    public abstract class CctvBaseHolder extends RecyclerView.ViewHolder {

        public CctvBaseHolder(View v) {
            super(v);
        }

        protected abstract void bind(Object item);
    }

    @Override
    public long getItemId(int position) {
        // With stable ids enabled, ids equal positions, so an id follows the slot.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CctvBaseHolder) holder, position);
    }

    private class CctvHeaderHolder extends CctvBaseHolder {

        TextView titleView;
        TextView labelView;

        public CctvHeaderHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tTitle);
            labelView = (TextView) view.findViewById(R.id.item_label);
            titleView.setTypeface(boldFont);
            labelView.setTypeface(regularFont);
        }

        @Override
        protected void bind(Object obj) {
        }
    }

    private class CctvItemHolder extends CctvBaseHolder {

        ServiceDetails item;
        TextView titleView;

        public CctvItemHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tTitle);
            titleView.setTypeface(regularFont);
        }

        @Override
        protected void bind(Object obj) {
            item = (ServiceDetails) obj;
            // The shown text is whatever ServiceDetails.getAddrAsText returns for this service.
            titleView.setText(item.getAddrAsText());
        }
    }
}
