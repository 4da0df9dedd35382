/*
 * Presents a single Tariff: a header card with its name and fee, then named sections of tariff
 * items, then an extra card row. The Tariff is fixed at construction. setData flattens a section
 * map into one items list of an empty header string, section-title Strings, TariffItems and two
 * trailing empty strings. getItemViewType maps those entries to header, item, section or
 * extra-card types, createHolder inflates the matching layout, and bindHolder passes each row's
 * object to its holder. A tap on the extra card calls the overridable onChangeCardClick hook.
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

public class NewTariffAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private Typeface lightFont;
    private Typeface regularFont;
    private LayoutInflater inflater;
    /**
     * Flat row list built by setData. Entries are Strings (header, section titles, trailing rows)
     * or TariffItems, and the view types are derived from this mix.
     */
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Replaced by the caller's own map in setData, so row order follows that map's key iteration
     * order.
     */
    private Map<String, ArrayList<TariffItem>> sections = new LinkedHashMap<>();
    /**
     * Set once in the constructor and read by the header on every bind; setData does not change
     * it.
     */
    private Tariff tariff;
    private DateConverter dateFormatter;
    private PeriodTextFormatter priceFormatter;

    public NewTariffAdapter(Context context, Tariff tariff) {
        this.context = context;
        // With stable ids on, getItemId returns the position, so ids follow row slots rather than
        // tariff items.
        this.setHasStableIds(true);
        inflater = LayoutInflater.from(context);
        this.tariff = tariff;
        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", context);
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", context);
        dateFormatter = new DateConverter("yyyy-MM-dd", "dd.MM.yyyy");
        priceFormatter = new PeriodTextFormatter();
    }

    private UserProfile account;

    //////////////////////////// Base Holder
    public abstract class NewTariffBaseHolder extends RecyclerView.ViewHolder {
        public NewTariffBaseHolder(View itemView) {
            super(itemView);
        }

        /**
         * Receives items.get(position) unchanged; each subclass either casts it or ignores it.
         */
        protected abstract void bind(Object object);
    }

    //////////////////////////// Header Holder
    private class NewTariffHeaderHolder extends NewTariffBaseHolder {

        CardView cardView;
        TextView titleView;
        TextView periodView;
        TextView agreementView;

        public NewTariffHeaderHolder(View itemView) {
            super(itemView);

            cardView = (CardView) itemView.findViewById(R.id.card_view);
            titleView = (TextView) itemView.findViewById(R.id.tTitle);
            periodView = (TextView) itemView.findViewById(R.id.item_label);
            agreementView = (TextView) itemView.findViewById(R.id.tAgreement);

            titleView.setTypeface(regularFont);
            periodView.setTypeface(regularFont);
            agreementView.setTypeface(regularFont);

            agreementView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // Opens the fixed web page through an ACTION_VIEW intent started from the
                    // adapter's context.
                    i.setData(Uri.parse("http://iptv.provider.example/channels/home"));
                    context.startActivity(i);
                }
            });
        }

        @Override
        protected void bind(Object object) {

            String currencyLabel = context.getResources().getString(R.string.rub);
            // getPrice must not return null, since contains is called on it. For example, "350.50"
            // shows as "350,50"; replace changes every dot, not only the first.
            String price = tariff.getPrice();
            // show the decimal comma
            if (price.contains(".")) price = price.replace(".", ",");

            titleView.setText(tariff.getTariffName());
            // formatBillingPeriod takes the Tariff itself, whereas MyTariffAdapter passes a
            // ServiceDetails to formatServicePeriod.
            periodView.setText("Абонентская плата - " + price + " " + currencyLabel + " " + priceFormatter.formatBillingPeriod(tariff));
            agreementView.setText("Посмотреть список каналов на сайте");
        }
    }

    //////////////////////////// Holder
    private class NewTariffMenuItemHolder extends NewTariffBaseHolder {

        TextView titleView;
        TextView priceView;
        TariffItem menuItem;
        Bundle extras;

        public NewTariffMenuItemHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.menu_title);
            priceView = (TextView) itemView.findViewById(R.id.tPrice);
        }

        @Override
        protected void bind(Object object) {
            // Shows the item's name and its price text exactly as TariffItem supplies them;
            // typefaces are reapplied on each bind.
            this.menuItem = (TariffItem) object;

            extras = new Bundle();
            titleView.setText(menuItem.getName());
            priceView.setText(menuItem.getPriceText());
            priceView.setTypeface(regularFont);
            titleView.setTypeface(regularFont);
        }
    }

    //////////////////////////// Section Holder
    private class NewTariffSectionHolder extends NewTariffBaseHolder {

        TextView sectionView;

        public NewTariffSectionHolder(View itemView) {
            super(itemView);

            sectionView = (TextView) itemView.findViewById(R.id.section_header);
        }

        @Override
        protected void bind(Object object) {

            // Besides section titles, the final trailing empty string also lands here and shows as
            // a blank section header.
            String section = (String) object;
            sectionView.setText(section);
            sectionView.setTypeface(regularFont);
        }
    }


    //////////////////////////// Extra Card Item Holder
    private class NewTariffExtraCardHolder extends NewTariffBaseHolder {

        CardView changeCard;

        public NewTariffExtraCardHolder(View itemView) {
            super(itemView);

            changeCard = (CardView) itemView.findViewById(R.id.change_cardview);

            changeCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onChangeCardClick();
                }
            });
        }

        /**
         * The bound object is an empty string and is ignored; the card's only behaviour is its
         * click listener.
         */
        @Override
        protected void bind(Object object) {
        }
    }

    /**
     * Does nothing here; a subclass can override it to react to a tap on the extra card.
     */
    public void onChangeCardClick() {
    }


    /**
     * Rebuilds every row. For example, a map whose section "A" holds item x gives ["", "A", x, "",
     * ""]: five rows with types 0, 3, 2, 5, 3. An empty map gives three rows with types 0, 5, 3.
     */
    public void setData(Map<String, ArrayList<TariffItem>> map, UserProfile account) {

        if (this.account != null) {
            this.account = null;
        }
        this.account = account;
        items.clear();

        sections = map;
        // header row, then each section title followed by its items, then two footer rows
        items.add(0, "");

        for (String key : sections.keySet()) {
            items.add(key);

            // Each key's list must be non-null; an empty list yields a section title with no items
            // under it.
            for (TariffItem item : sections.get(key)) {
                items.add(item);
            }
        }
        items.add(items.size(), "");
        items.add(items.size(), "");
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Unlike MyTariffAdapter, every TariffItem is type 2 whatever its getType. The extra card
        // is the second-to-last row, and the last row falls through to type 3.
        if (position == 0) {
            return 0;
        } else if (items.get(position) instanceof TariffItem) {

            return 2;
        } else if (position + 2 == items.size()) return 5;
        else return 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        NewTariffBaseHolder holder = createHolder(parent, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((NewTariffBaseHolder) holder, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public NewTariffBaseHolder createHolder(ViewGroup parent, int viewType) {

        NewTariffBaseHolder holder = null;

        // Every type from getItemViewType (0, 2, 3, 5) has a branch here; any other value returns
        // null.
        if (viewType == 0) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_tariff_header, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new NewTariffHeaderHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_tariff_item, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new NewTariffMenuItemHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_tariff_section_header, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new NewTariffSectionHolder(view);
        } else if (viewType == 5) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.extra_card_item, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new NewTariffExtraCardHolder(view);
        }

        return holder;
    }

    /**
     * Passes the row's element unchanged; the holder created for that position's type casts or
     * ignores it.
     */
    public void bindHolder(NewTariffBaseHolder holder, int position) {
        ((NewTariffBaseHolder) holder).bind(items.get(position));

    }
}
