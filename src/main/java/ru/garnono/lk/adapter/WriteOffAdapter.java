/*
 * Feeds a RecyclerView with write-off rows, one for each EventSummary in the list given to
 * setPayments. Creating and binding go through createHolder and bindItem. These pick a holder by
 * view type and pass it the summary at that position through bindData. Each row shows the event
 * name, and the sum formatted with digit grouping followed by a currency string resource.
 */
package ru.garnono.lk.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.EventSummary;
import ru.garnono.lk.view.FontCache;

public class WriteOffAdapter extends RecyclerView.Adapter<WriteOffAdapter.ItemHolder> {

    private ArrayList<EventSummary> payments = new ArrayList<EventSummary>();
    private ArrayList<Object> items = new ArrayList<Object>();
    private Context context;
    private LayoutInflater inflater;
    private Typeface lightFont;
    private Typeface regularFont;

    public WriteOffAdapter(Context context) {
        this.context = context;
        setHasStableIds(true);
        inflater = LayoutInflater.from(context);
        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", context);
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", context);
    }

    @Override
    public int getItemCount() {
        return payments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports type 1, so createHolder builds a WriteOffHolder for each one.
        return 1;
    }

    @Override
    public WriteOffAdapter.ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(WriteOffAdapter.ItemHolder itemHolder, int i) {
        bindItem(itemHolder, i);
    }

    public void setPayments(ArrayList<EventSummary> payments) {
        // Keeps the caller's list itself, not a copy, and redraws every row.
        this.payments = payments;
        notifyDataSetChanged();
    }

    public void bindItem(ItemHolder holder, int position) {
        holder.bindData(payments.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so row 3 has id 3 whatever summary it holds.
        return position;
    }

    public ItemHolder createHolder(ViewGroup parent, int viewType) {
        ItemHolder holder = null;
        // Type 0 inflates the section layout and type 1 the write-off row; any other type leaves
        // holder null.
        if(viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lk_menu_section, parent, false);
            // Explicit params make the row span the parent's width and wrap its height.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new SectionHolder(view);
        } else if(viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stat_writeoff_item, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new WriteOffHolder(view);
        }
        return holder;
    }

    private class WriteOffHolder extends ItemHolder {
        private TextView eventText;
        private TextView amountText;
        EventSummary payment;

        public WriteOffHolder(View itemView) {
            super(itemView);
            eventText = (TextView) itemView.findViewById(R.id.event_text);
            amountText = (TextView) itemView.findViewById(R.id.pay_amount);
        }

        @Override
        protected void bindData(Object item) {
            // The caller must pass an EventSummary; anything else fails this cast.
            payment = (EventSummary) item;

            String currency = context.getResources().getString(R.string.rub);
            // Uses the default locale's pattern. With no minimum fraction digits, whole sums print
            // without decimals: 1500.0 gives 1,500 and 1234.5 gives 1,234.5, with separators set
            // by the locale.
            DecimalFormat df = new DecimalFormat();
            df.setMinimumFractionDigits(0);
            df.setGroupingUsed(true);
            String amount = df.format(Double.valueOf(payment.getSumm()));
            eventText.setText(payment.getEventName());
            amountText.setText(amount + " " + currency);

            amountText.setTypeface(regularFont);
            eventText.setTypeface(regularFont);
        }
    }

    private class SectionHolder extends ItemHolder {
        private TextView headerText;

        public SectionHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.section_header);
        }

        @Override
        protected void bindData(Object item) {
            headerText.setText("Пополнения в этом месяце");
        }
    }

    /**
     * Common base so that every row kind binds through one bindData(Object) call, each subclass
     * casting the item to what it expects.
     */
    public abstract class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View itemView) {
            super(itemView);
        }

        protected abstract void bindData(Object item);
    }
}
