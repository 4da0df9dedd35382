/*
 * Shows, in a RecyclerView, a tariff that becomes available from a start date: a header card,
 * titled sections of tariff items, a change card and one trailing row. setData flattens the
 * ordered map of section titles to TariffItem lists into the single items list, with empty-string
 * placeholders at the start and end. getItemViewType picks a row kind from each position and its
 * element type. createItemHolder inflates the matching layout, and bindItem passes the element at
 * that position to the holder's bind. The header takes its text from the Tariff given to the
 * constructor, not from the list.
 */
package ru.garnono.lk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.DateConverter;
import ru.garnono.lk.dto.PeriodTextFormatter;
import ru.garnono.lk.dto.Tariff;
import ru.garnono.lk.dto.TariffItem;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.view.FontCache;

/**
 * The holders are inner classes, so they read this adapter's context, tariff, fonts and formatters
 * directly. Each holder belongs to the adapter instance that created it.
 */
public class IptvTariffChangeAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;

    private Tariff tariff;
    private UserProfile account;

    private Typeface lightFont;
    private Typeface regularFont;

    private DateConverter dateFormatter;
    private PeriodTextFormatter priceFormatter;
    /**
     * Flat row model rebuilt by setData. Element 0 and the last two elements are "" placeholders,
     * section titles are Strings, and rows are TariffItem objects. Its size is what getItemCount
     * reports, so the list shows nothing until setData runs.
     */
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Holds the last map passed to setData. That map's iteration order decides the order of the
     * sections.
     */
    private Map<String, ArrayList<TariffItem>> groups = new LinkedHashMap<>();

    public IptvTariffChangeAdapter(Context context, Tariff tariff) {
        this.context = context;
        // Stable ids are the positions returned by getItemId, so an id marks a slot in the list,
        // not a particular tariff item.
        this.setHasStableIds(true);
        this.inflater = LayoutInflater.from(context);
        this.tariff = tariff;


        // Fonts are loaded once per adapter and shared by every holder created later.
        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", context);
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", context);

        // Used only by the header, to turn the tariff's yyyy-MM-dd start date into dd.MM.yyyy.
        dateFormatter = new DateConverter("yyyy-MM-dd", "dd.MM.yyyy");
        priceFormatter = new PeriodTextFormatter();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 0: header, 2: tariff item, 5: change card (second to last), 3: section header
    @Override
    public int getItemViewType(int position) {
        // The checks run in this order so that position 0 stays the header and a TariffItem wins
        // over the tail tests. With items ["", "A", t1, "", ""] the types are 0, 3, 2, 5, 3. The
        // final placeholder falls through to type 3 and binds as a section row with empty text.
        if (position == 0) return 0;
        if (items.get(position) instanceof TariffItem) return 2;
        if (position + 2 == items.size()) return 5;
        return 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // RecyclerView passes the value from getItemViewType as this second argument, so it
        // carries the view type, not a position.
        return createItemHolder(viewGroup, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder builds every holder as a BaseHolder subclass for
        // the four types getItemViewType returns.
        bindItem((BaseHolder)holder, position);
    }


    /**
     * Replaces the whole list on each call. groups and each of its lists must be non-null, or the
     * loops throw. An empty map leaves ["", "", ""], which shows a header, a change card and an
     * empty section row.
     */
    public void setData(Map<String, ArrayList<TariffItem>> groups, UserProfile account) {
        if (this.account != null) {
            this.account = null;
        }
        this.account = account;
        items.clear();
        this.groups = groups;

        // The header has no data of its own; this placeholder only reserves position 0.
        items.add(0, "");

        for (String s : this.groups.keySet()) {
            items.add(s);

            for (TariffItem v : this.groups.get(s)) {
                items.add(v);
            }
        }

        // two trailing placeholders for the footer rows
        items.add(items.size(), "");
        items.add(items.size(), "");

        // A full refresh is needed because positions, and with them the ids and view types, all
        // shift when the groups change.
        notifyDataSetChanged();
    }

    /**
     * Called by the change card's click listener. The body is empty, so clicks do nothing unless a
     * subclass overrides this method.
     */
    public void onChangeCardClick() {

    }

    /**
     * Row for type 5. The listener is attached once, when the holder is created, and bind ignores
     * its "" placeholder.
     */
    private class ChangeCardHolder extends BaseHolder {
        CardView cardView;

        public ChangeCardHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.change_cardview);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChangeCardClick();
                }
            });
        }

        @Override
        protected void bind(Object data) {

        }
    }

    private class HeaderHolder extends BaseHolder {
        TextView titleView;
        TextView itemLabel;
        CardView cardView;
        TextView dateView;
        TextView agreementView;

        public HeaderHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.card_view);
            titleView = (TextView)view.findViewById(R.id.tTitle);
            dateView = (TextView)view.findViewById(R.id.date_label);
            itemLabel = (TextView) view.findViewById(R.id.item_label);
            agreementView = (TextView) view.findViewById(R.id.tAgreement);

            titleView.setTypeface(regularFont);
            dateView.setTypeface(regularFont);
            agreementView.setTypeface(regularFont);
            itemLabel.setTypeface(regularFont);

            agreementView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = "http://iptv.isp.example/channels/home";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    // The channel page opens in whichever installed app handles an ACTION_VIEW
                    // intent for this URI.
                    context.startActivity(i);
                }
            });
        }

        @Override
        protected void bind(Object data) {
            // Everything comes from tariff; the bound data is the "" placeholder and is ignored.
            String rub = context.getResources().getString(R.string.rub);
            titleView.setText(tariff.getTariffName());
            dateView.setText("Будет доступен " + dateFormatter.convertDate(tariff.getDateFrom()));
            agreementView.setText("Посмотреть список каналов на сайте");
            // tariff.getPrice() must not be null. A decimal point becomes a comma, e.g. "350.50"
            // shows as "350,50"; a value without a point is shown unchanged.
            String amount = tariff.getPrice();
            if (amount.contains(".")) {
                amount = amount.replace(".", ",");
            }
            // The billing-period suffix comes from PeriodTextFormatter applied to the same tariff
            // and follows the localized currency string.
            itemLabel.setText("Абонентская плата - " + amount + " " + rub + " " + priceFormatter.formatBillingPeriod(tariff));
        }
    }

    private class SectionHolder extends BaseHolder {
        TextView sectionView;

        public SectionHolder(View view) {
            super(view);
            sectionView = (TextView)view.findViewById(R.id.section_header);
        }

        @Override
        protected void bind(Object data) {
            // The bound element is a map key from setData, or the final "" placeholder, which
            // shows as blank.
            String sectionTitle = (String)data;
            sectionView.setText(sectionTitle);
            sectionView.setTypeface(regularFont);
        }
    }
    private class TariffItemHolder extends BaseHolder {
        TextView titleView;
        TextView priceView;
        TariffItem tariffItem;
        Bundle b;

        public TariffItemHolder(View view) {
            super(view);

            titleView = (TextView)view.findViewById(R.id.menu_title);
            priceView = (TextView)view.findViewById(R.id.tPrice);
        }

        @Override
        protected void bind(Object data) {
            // Title and price are shown exactly as TariffItem returns them. Unlike the header, the
            // price gets no point-to-comma change.
            tariffItem = (TariffItem)data;
            b = new Bundle();
            titleView.setText(tariffItem.getTitle());
            priceView.setText(tariffItem.getPrice());
            priceView.setTypeface(regularFont);
            titleView.setTypeface(regularFont);
        }
    }

    public abstract class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(View view) {
            super(view);
        }

        protected abstract void bind(Object data);
    }

    /**
     * Hands the holder the raw list element at this position; each holder casts it to the type it
     * expects.
     */
    public void bindItem(BaseHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates against parent without attaching, then sets full width and content height. A view
     * type other than 0, 2, 3 or 5 leaves holder null.
     */
    public BaseHolder createItemHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = null;
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_iptv_tariff_header, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new HeaderHolder(view);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_tariff_item, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new TariffItemHolder(view);
        } else if (viewType == 3) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_tariff_section_header, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new SectionHolder(view);
        } else if (viewType == 5) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.change_card_item, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new ChangeCardHolder(view);
        }

         return holder;
    }
}
