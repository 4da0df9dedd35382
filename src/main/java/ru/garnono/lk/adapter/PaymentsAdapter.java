/*
 * Shows a list of payments in a RecyclerView, one row per Payment, with the grouped amount and a
 * currency string, the payment text, and its date rewritten as day.month.year. setPayments
 * replaces the list and refreshes the view, and getItemCount, bindItem and getItemId all read that
 * list by position. Every row reports view type 1, so createHolder inflates the payment row layout
 * and PaymentViewHolder fills it. That holder uses the two Panton typefaces loaded once in the
 * constructor.
 */
package ru.garnono.lk.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.Payment;
import ru.garnono.lk.view.FontCache;

public class PaymentsAdapter extends RecyclerView.Adapter {

    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Starts empty, so the list shows no rows until setPayments is called.
     */
    private ArrayList<Payment> payments = new ArrayList<>();
    private ArrayList<Payment> extraPayments = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    Typeface lightTypeface;
    Typeface regularTypeface;

    public PaymentsAdapter(Context context) {
        this.context = context;
        // With stable ids on, getItemId hands back the position itself, so an item's id changes
        // whenever rows shift.
        setHasStableIds(true);
        inflater = LayoutInflater.from(context);
        lightTypeface = FontCache.loadTypeface("font/Panton-Light.ttf", context);
        regularTypeface = FontCache.loadTypeface("font/Panton-Regular.ttf", context);
    }

    @Override
    public int getItemCount() {
        return payments.size();
    }

    @Override
    public int getItemViewType(int i) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    /**
     * Parses a timestamp of the form yyyy-MM-dd HH:mm:ss and prints it as dd.MM.yyyy HH:mm:ss, so
     * the date part is reordered and dotted while the time of day is kept. On a ParseException the
     * stack trace is printed and null is returned, and the row gets that null as its date text.
     */
    public String formatDate(String rawDate) {

        // Both formats use the default locale and time zone, so parsing and formatting cancel out
        // and the clock time is not shifted.
        SimpleDateFormat incomingFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String pattern = "dd.MM.yyyy HH:mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Date date = null;
        String str = null;
        try {
            date = incomingFormat.parse(rawDate);
            str = simpleDateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return str;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((BaseViewHolder) viewHolder, i);
    }

    public void setPayments(ArrayList<Payment> payments) {
        // The list is stored by reference, not copied; notifyDataSetChanged makes every visible
        // row rebind from it.
        this.payments = payments;
        notifyDataSetChanged();
    }

    public void bindItem(BaseViewHolder holder, int position) {
        // The Payment goes to bind as an Object, and PaymentViewHolder casts it back.
        holder.bind(payments.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public BaseViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        BaseViewHolder viewHolder = null;
        // Type 0 gives a header row bound with a fixed title and type 1 the payment row; any other
        // type leaves the holder null.
        if (viewType == 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lk_menu_section, viewGroup, false);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            viewHolder = new SectionViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.stat_payments_item, viewGroup, false);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            viewHolder = new PaymentViewHolder(view);
        }
        return viewHolder;
    }

    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View view) {
            super(view);
        }

        protected abstract void bind(Object item);
    }

    private class PaymentViewHolder extends BaseViewHolder {
        TextView payText;
        TextView payAmount;
        TextView payDate;
        Payment payment;

        public PaymentViewHolder(View view) {
            super(view);
            payText = (TextView) view.findViewById(R.id.pay_text);
            payAmount = (TextView) view.findViewById(R.id.pay_amount);
            payDate = (TextView) view.findViewById(R.id.pay_date);
        }

        @Override
        protected void bind(Object item) {
            payment = (Payment) item;
            String rub = context.getResources().getString(R.string.rub);
            // A new DecimalFormat on each bind follows the default locale, keeps at most three
            // fraction digits and groups thousands, so in an English locale 1234.5 shows as
            // "1,234.5" followed by a space and the currency string.
            DecimalFormat formatter = new DecimalFormat();
            formatter.setMinimumFractionDigits(0);
            formatter.setGroupingUsed(true);
            String amount = formatter.format(Double.valueOf(payment.getAmount()));
            payAmount.setText(amount + " " + rub);
            payText.setText(payment.getText());
            payDate.setText(formatDate(payment.getDate()));
            payAmount.setTypeface(regularTypeface);
            payDate.setTypeface(lightTypeface);
            payText.setTypeface(regularTypeface);
        }
    }

    private class SectionViewHolder extends BaseViewHolder {
        TextView titleView;

        public SectionViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.section_header);
        }

        @Override
        protected void bind(Object item) {
            titleView.setText("Пополнения в этом месяце");
        }
    }
}
