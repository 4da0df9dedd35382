/*
 * Builds the statistics screen: a header with a pie chart and three amounts (charges, balance and
 * requested), followed by section slots and rows taken from an ordered map of NamedValue lists.
 * setAmounts stores the three amounts both as text and as floats. ChartViewHolder formats the
 * texts for display, feeds the floats to the chart slices, and switches to a debt presentation
 * when the formatted balance contains a minus sign. setSections flattens the map and sets the
 * profile that tapped rows pass to the payments and write-off screens. getItemViewType maps
 * position 0 and each row's class to the layouts that createHolder inflates.
 */
package ru.garnono.lk.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.garnono.lk.R;
import ru.garnono.lk.activity.StatPaymentsActivity;
import ru.garnono.lk.activity.WriteOffActivity;
import ru.garnono.lk.dto.NamedValue;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.view.FontCache;
import ru.garnono.lk.view.PieChart;
import ru.garnono.lk.view.PieSegment;

public class StatAdapter extends RecyclerView.Adapter {
    /**
     * Flattened rows: a blank string at 0 for the chart header, then each section title followed
     * by its NamedValue entries; unlike settings, there is no footer slot.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private Map<String, ArrayList<NamedValue>> sections = new LinkedHashMap<>();

    private Context context;
    private LayoutInflater inflater;

    Typeface lightTypeface;
    Typeface regularTypeface;
    String[] monthNames;
    /**
     * Raw amount texts as passed to setAmounts. Charges and request start as "0" and balance as
     * empty text; formatAmount hands back any text that is not a number unchanged.
     */
    String chargesText = "0";
    String requestText = "0";
    String balanceText = "";
    /**
     * Parsed copies of the three texts, used for the slice sizes and the charges test; each is 0
     * when its text is not a number.
     */
    float balance;
    float request;
    float charges;
    /**
     * Set once in the constructor, so the chart title keeps the month and year in which the
     * adapter was created.
     */
    Date date;
    Calendar calendar;
    int year;

    private UserProfile accountDetails;

    public StatAdapter(Context context, Map<String, ArrayList<NamedValue>> sections, UserProfile details) {
        this.context = context;
        accountDetails = details;
        this.sections = sections;
        Resources res = context.getResources();
        // The array is indexed with Date.getMonth, which counts from 0 for January, so it needs
        // twelve names in calendar order.
        monthNames = res.getStringArray(R.array.months);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        date = new Date();
        setHasStableIds(true);
        inflater = LayoutInflater.from(context);
        lightTypeface = FontCache.loadTypeface("font/Panton-Light.ttf", context);
        regularTypeface = FontCache.loadTypeface("font/Panton-Regular.ttf", context);
    }

    private void openActivity(Class activity) {
        Intent intent = new Intent(context, activity);
        // Each opened screen gets the current profile as the "accountDetails" extra, which is
        // whatever the constructor or the latest setSections supplied.
        intent.putExtra("accountDetails", accountDetails);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 0 = chart header, 2 = stat item, 3 = section title
    @Override
    public int getItemViewType(int i) {
        // For sections {"A": [x, y]}, items is ["", "A", x, y], giving types 0, 3, 2, 2.
        return i == 0 ? 0 : items.get(i) instanceof NamedValue ? 2 : 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((BaseViewHolder) viewHolder, i);
    }

    /**
     * Keeps each text for display and parses it for the chart: "12.5" gives 12.5, and text that is
     * not a number gives 0. A null argument makes Float.parseFloat throw NullPointerException,
     * which these catches do not handle.
     */
    public void setAmounts(String charges, String debts, String balance) {
        chargesText = charges;
        requestText = debts;
        balanceText = balance;
        try {
            this.balance = Float.parseFloat(balance);
        } catch (NumberFormatException e) {
            this.balance = 0;
        }
        try {
            this.charges = Float.parseFloat(charges);
        } catch (NumberFormatException e) {
            this.charges = 0;
        }
        try {
            this.request = Float.parseFloat(debts);
        } catch (NumberFormatException e) {
            this.request = 0;
        }

        // Rebinds all rows, including the chart header at position 0, which reads these fields.
        notifyDataSetChanged();
    }

    /**
     * The amount with its thousands grouped, or the text as given when it is not a number.
     */
    private String formatAmount(DecimalFormat formatter, String amount) {
        try {
            return formatter.format(Double.valueOf(amount));
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    public void setSections(Map<String, ArrayList<NamedValue>> sections, UserProfile details) {
        if (accountDetails != null)
            this.accountDetails = null;
        // The new profile replaces the old one, so later row taps pass these details.
        accountDetails = details;
        items.clear();
        this.sections = sections;
        items.add(0, "");
        for (String sectionTitle : this.sections.keySet()) {
            items.add(sectionTitle);
            for (NamedValue item : this.sections.get(sectionTitle)) {
                items.add(item);
            }
        }
        // Until this runs, items is empty and the list shows nothing, not even the chart header.
        notifyDataSetChanged();
    }

    public void bindItem(BaseViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public BaseViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        BaseViewHolder viewHolder = null;
        if (viewType == 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.stat_header, viewGroup, false);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            // The header row gets the default background colour in code, on top of whatever its
            // layout sets.
            view.setBackgroundColor(context.getResources().getColor(R.color.defaultBackground));
            viewHolder = new ChartViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.stat_item, viewGroup, false);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            viewHolder = new StatViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.stat_header_section, viewGroup, false);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            viewHolder = new SectionViewHolder(view);
        }
        return viewHolder;
    }

    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View view) {
            super(view);
        }

        protected abstract void bind(Object item);
    }

    private class StatViewHolder extends BaseViewHolder {
        TextView textView;
        NamedValue item;
        CardView cardView;
        Bundle bundle;

        public StatViewHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.card_view);
            textView = (TextView) view.findViewById(R.id.stat_text);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The NamedValue count selects the screen: 0 opens the payments screen and 1
                    // the write-off screen; other values do nothing.
                    switch (item.getCount()) {
                        case 0:
                            openActivity(StatPaymentsActivity.class);
                            break;
                        case 1:
                            openActivity(WriteOffActivity.class);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        protected void bind(Object item) {
            this.item = (NamedValue) item;
            bundle = new Bundle();
            textView.setText(this.item.getName());
            textView.setTypeface(regularTypeface);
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
            // Section slots show an empty title; the map key is not displayed.
            titleView.setText("");
        }
    }

    private class ChartViewHolder extends BaseViewHolder {
        PieChart pieChart;
        TextView chargesTitleView;
        TextView statTextView;
        TextView statTextSecondView;
        TextView statTextThirdView;
        TextView amountView;
        TextView amountSecondView;
        TextView amountThirdView;
        TextView pieTextView;
        TextView pieSumView;
        Bundle bundle;
        ImageView secondImageView;
        PieSegment charges = new PieSegment();
        PieSegment available = new PieSegment();
        PieSegment request = new PieSegment();

        public ChartViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {}
            });
            pieChart = (PieChart) view.findViewById(R.id.piechart);
            chargesTitleView = (TextView) view.findViewById(R.id.charges_title);
            secondImageView = (ImageView) view.findViewById(R.id.secondImg);
            statTextView = (TextView) view.findViewById(R.id.stat_text);
            statTextSecondView = (TextView) view.findViewById(R.id.stat_text_second);
            statTextThirdView = (TextView) view.findViewById(R.id.stat_text_third);
            amountView = (TextView) view.findViewById(R.id.amount);
            amountSecondView = (TextView) view.findViewById(R.id.amount_second);
            amountThirdView = (TextView) view.findViewById(R.id.amount_third);
            pieTextView = (TextView) view.findViewById(R.id.pie_text);
            pieSumView = (TextView) view.findViewById(R.id.pie_summ);
            // Slices are added once, in the order charges, available, request; each bind sets
            // their colours and values.
            pieChart.addSlice(charges);
            pieChart.addSlice(available);
            pieChart.addSlice(request);
        }

        @Override
        protected void bind(Object data) {
            String rub = context.getResources().getString(R.string.rub);
            bundle = new Bundle();
            chargesTitleView.setTypeface(regularTypeface);
            statTextView.setTypeface(regularTypeface);
            statTextSecondView.setTypeface(regularTypeface);
            statTextThirdView.setTypeface(regularTypeface);
            amountView.setTypeface(regularTypeface);
            amountSecondView.setTypeface(regularTypeface);
            amountThirdView.setTypeface(regularTypeface);
            pieTextView.setTypeface(regularTypeface);
            pieSumView.setTypeface(regularTypeface);
            // DecimalFormat() follows the default locale, keeps at most three fraction digits by
            // default and groups thousands. In an English locale 1234.5678 becomes "1,234.568".
            // The formatted texts are locals, so the adapter's fields keep the amounts as given
            // and a later bind formats them again.
            DecimalFormat formatter = new DecimalFormat();
            formatter.setMinimumFractionDigits(0);
            formatter.setGroupingUsed(true);
            // The locals shadow the adapter's fields, so the qualified StatAdapter.this names are
            // needed to read the raw texts.
            String chargesText = formatAmount(formatter, StatAdapter.this.chargesText);
            String balanceText = formatAmount(formatter, StatAdapter.this.balanceText);
            String requestText = formatAmount(formatter, StatAdapter.this.requestText);
            amountView.setText(chargesText + " " + rub);
            amountSecondView.setText(balanceText + " " + rub);
            amountThirdView.setText(requestText + " " + rub);
            // This is tested on the formatted text, so a negative balance switches the second
            // label to the debt wording and the icon to the unavailable drawable.
            if (balanceText.contains("-")) {
                statTextSecondView.setText("Задолженность");
                secondImageView.setBackgroundResource(R.drawable.stat_inavailable);
            }
            // The month name comes from the constructor's Date, and the year from its Calendar.
            chargesTitleView.setText("Расходы за " + monthNames[date.getMonth()] + " " + year);
            pieChart.setInnerCircleRatio(210);

            // Charges of 0 or below, including unparseable text that became 0, show the no-charges
            // message in the accent colour. Otherwise the "available funds" label appears with the
            // balance in the good-balance colour.
            if (StatAdapter.this.charges <= 0) {
                pieSumView.setText("Расходы в текущем месяце отсутствуют");
                pieSumView.setTextColor(context.getResources().getColor(R.color.colorAccent));
            } else {
                pieTextView.setVisibility(View.VISIBLE);
                pieTextView.setText("Доступно средств");
                pieSumView.setText(balanceText + " " + rub);
                pieSumView.setTextColor(context.getResources().getColor(R.color.goodBalance));
            }

            charges.setColor(context.getResources().getColor(R.color.stat_charges));
            // This runs after the charges branch, so a negative balance overrides the pie label,
            // sum and colours set above.
            if (balanceText.contains("-")) {
                available.setColor(context.getResources().getColor(R.color.stat_minus));
                pieTextView.setText("Задолженность");
                pieTextView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                pieSumView.setText(balanceText + " " + rub);
                pieSumView.setTextColor(context.getResources().getColor(R.color.stat_minus));
            } else {
                available.setColor(context.getResources().getColor(R.color.stat_available));
            }
            request.setColor(context.getResources().getColor(R.color.stat_request));

            charges.setValue((StatAdapter.this.charges));
            // The balance goes in as its absolute value, so a debt still gives a positive slice.
            // Charges 500, balance -200 and request 100 give slices 500, 200 and 100, with the
            // available slice in the minus colour.
            available.setValue(Math.abs(balance));
            request.setValue((StatAdapter.this.request));
            // invalidate makes the chart redraw with the colours and values just set.
            pieChart.invalidate();
        }
    }
}
