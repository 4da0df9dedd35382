/*
 * Shows one tariff in a RecyclerView: a header card with its title, fee, channel count and
 * multiroom line, then section titles with their priced items, and near the end a button row for
 * editing extras when any exist. updateData flattens the section map into items, and
 * getItemViewType, createHolder and bindHolder turn each item into a holder. Card taps open no
 * screens directly. They post ApiRequest events on the default EventBus for a registered
 * subscriber to handle.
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

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.TariffItem;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.dto.PeriodTextFormatter;
import ru.garnono.lk.request.ApiRequest;
import ru.garnono.lk.view.FontCache;

public class TariffAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    /**
     * Tariff shown by the header and sent with both channel-list requests; it is set only in the
     * constructor.
     */
    private ServiceDetails tariff;
    /**
     * Row list: a "" placeholder for the header, each section name followed by its TariffItem
     * entries, then two trailing "" rows.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private Map<String, ArrayList<TariffItem>> sections = new LinkedHashMap<>();

    private Context context;
    private Typeface lightFont;
    private Typeface regularFont;

    private UserProfile account;
    private PeriodTextFormatter calculator;
    private Boolean extrasVisible = false;
    /**
     * Extra services passed in. When the list is not empty, the second-to-last row becomes the
     * edit button, and that button posts this list.
     */
    private ArrayList<ServiceDetails> extras = new ArrayList<>();

    /**
     * Only the tariff, extras, fonts and formatter are set here. items stays empty until
     * updateData is called. The formatter is created once and reused by every header bind.
     */
    public TariffAdapter(Context context, ServiceDetails item, ArrayList<ServiceDetails> extras) {
        this.context = context;
        this.extras = extras;
        setHasStableIds(true);

        inflater = LayoutInflater.from(context);
        tariff = item;

        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", context);
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", context);

        this.calculator = new PeriodTextFormatter();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Type 0 is the header at position 0, type 2 is a TariffItem row, type 5 is the second-to-last
     * row when extras is not empty, and type 3 covers everything else. For sections {A:[x]} the
     * items are ["", A, x, "", ""], size 5. Position 3 gives 3 + 2 = 5, so it becomes the button
     * when there are extras, and position 4 is a type 3 row with empty text.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (items.get(position) instanceof TariffItem) {
            return 2;
        } else if (extras.size() > 0 && (position + 2) == items.size()) {
            return 5;
        } else {
            return 3;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TariffBaseHolder) holder, position);
    }

    /**
     * Replaces the profile and rebuilds items from the map in its iteration order. It then appends
     * two empty rows, one for the button position and one for a trailing blank section row, and
     * redraws everything.
     */
    public void updateData(Map<String, ArrayList<TariffItem>> codes, UserProfile account) {
        if (this.account != null) {
            this.account = null;
        }
        this.account = account;
        items.clear();
        sections = codes;
        items.add(0, "");
        for (String section : sections.keySet()) {
            items.add(section);
            ArrayList<TariffItem> codeList = sections.get(section);
            for (TariffItem tariffItem : codeList) {
                items.add(tariffItem);
            }
        }

        // Both inserts at index size append, so the two placeholders end up at size and size + 1.
        int size = items.size();
        items.add(size, "");
        items.add(size, "");

        notifyDataSetChanged();
    }

    /**
     * The holder casts the item itself; the types match because createHolder chose the holder from
     * getItemViewType for this position.
     */
    public void bindHolder(TariffBaseHolder holder, int position) {
        Object item = items.get(position);
        holder.bind(item);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Types 0, 2, 3 and 5 get the header, item, section and button layouts, each full width with
     * wrapped height. Any other type returns null.
     */
    public TariffBaseHolder createHolder(ViewGroup parent, int viewType) {
        TariffBaseHolder viewHolder = null;
        if (viewType == 0) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_iptv_tariff_header, parent, false);
            // set the view's size, margins, paddings and layout parameters
            v1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new TariffHeaderHolder(v1);
        } else if (viewType == 2) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_tariff_item, parent, false);
            // set the view's size, margins, paddings and layout parameters
            v1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new TariffItemHolder(v1);
        } else if (viewType == 3) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_tariff_section_header, parent, false);
            // set the view's size, margins, paddings and layout parameters
            v1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new TariffSectionHolder(v1);
        } else if (viewType == 5) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_extra_button, parent, false);
            // set the view's size, margins, paddings and layout parameters
            v1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new TariffButtonHolder(v1);
        }
        return viewHolder;
    }

    public abstract class TariffBaseHolder extends RecyclerView.ViewHolder {
        public TariffBaseHolder(View itemView) {
            super(itemView);
        }

        protected abstract void bind(Object item);
    }

    /**
     * Header row. It reads only the adapter's tariff and ignores the bound placeholder.
     */
    private class TariffHeaderHolder extends TariffBaseHolder {
        TextView titleText;
        TextView agreementText;
        TextView itemLabel;
        TextView channelLabel;
        TextView multirumLabel;
        TextView extraStatText;
        TextView statText;
        CardView changeCard;
        CardView mainCard;
        CardView extraCard;

        /**
         * Fonts and click listeners are set once per holder. The link text opens a fixed
         * channel-list page through ACTION_VIEW. The change card posts an "IPTVList" ApiRequest
         * carrying the tariff, and the extra card posts an "IPTVListExtra" one.
         */
        public TariffHeaderHolder(View itemView) {
            super(itemView);
            agreementText = (TextView) itemView.findViewById(R.id.tAgreement);
            channelLabel = (TextView) itemView.findViewById(R.id.channel_label);
            multirumLabel = (TextView) itemView.findViewById(R.id.multirum_label);

            changeCard = (CardView) itemView.findViewById(R.id.change_cardview);
            mainCard = (CardView) itemView.findViewById(R.id.card_view);
            extraCard = (CardView) itemView.findViewById(R.id.extra_cardview);

            titleText = (TextView) itemView.findViewById(R.id.tTitle);
            itemLabel = (TextView) itemView.findViewById(R.id.item_label);
            statText = (TextView) itemView.findViewById(R.id.stat_text);
            extraStatText = (TextView) itemView.findViewById(R.id.extra_stat_text);

            statText.setTypeface(regularFont);
            extraStatText.setTypeface(regularFont);
            titleText.setTypeface(regularFont);
            itemLabel.setTypeface(regularFont);
            channelLabel.setTypeface(regularFont);
            agreementText.setTypeface(regularFont);
            multirumLabel.setTypeface(regularFont);

            agreementText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://iptv.provider.example/channels/home"));
                    context.startActivity(i);
                }
            });

            changeCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApiRequest apiRequest = new ApiRequest("IPTVList", tariff, true);
                    EventBus.getDefault().post(apiRequest);
                }
            });

            extraCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ApiRequest apiRequest = new ApiRequest("IPTVListExtra", tariff, true);
                    EventBus.getDefault().post(apiRequest);
                }
            });
        }

        /**
         * A decimal point in the cost is shown as a comma, so "350.50" becomes "350,50". The fee
         * line then appends the R.string.rub text and the formatter's period text for the tariff.
         */
        protected void bind(Object item) {
            String rubBalance = context.getResources().getString(R.string.rub);
            titleText.setText(tariff.getTariff().getTitle());
            String itemCost = tariff.getTariff().getCost();
            if (itemCost.contains(".")) {
                itemCost = itemCost.replace(".", ",");
            }

            itemLabel.setText("Абонентская плата - " + itemCost + " " + rubBalance +
                    " " + calculator.formatServicePeriod(tariff));
            // A null channel count hides the channel label, and a tariff without multiroom hides
            // the multiroom line.
            if (tariff.getTariff().getChannelCount() == null) {
                channelLabel.setVisibility(View.GONE);
            } else {
                channelLabel.setText("Количество каналов - " + tariff.getTariff().getChannelCount());
            }
            agreementText.setText("Посмотреть список каналов на сайте");
            if (tariff.getTariff().isMultiroom()) {
                multirumLabel.setText("Мультирум - Доступен");
            } else {
                multirumLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Section entry row that shows the item's title and price strings as given.
     */
    private class TariffItemHolder extends TariffBaseHolder {
        TextView titleText;
        TextView priceText;
        TariffItem item;
        Bundle bundle;

        public TariffItemHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.menu_title);
            priceText = (TextView) itemView.findViewById(R.id.tPrice);
        }

        protected void bind(Object item) {
            this.item = (TariffItem) item;
            bundle = new Bundle();
            titleText.setText(this.item.getTitle());
            priceText.setText(this.item.getPrice());
            priceText.setTypeface(regularFont);
            titleText.setTypeface(regularFont);
        }
    }

    /**
     * Edit-extras button row. bind does nothing because the row shows no item data.
     */
    private class TariffButtonHolder extends TariffBaseHolder {
        CardView button;
        TextView statText;

        public TariffButtonHolder(View itemView) {
            super(itemView);
            button = (CardView) itemView.findViewById(R.id.edit_extra_button);
            statText = (TextView) itemView.findViewById(R.id.stat_text);
            statText.setTypeface(regularFont);
            // Posts an "editExtras" ApiRequest with the adapter's extras list, read at the moment
            // of the tap.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new ApiRequest("editExtras", extras));
                }
            });
        }

        protected void bind(Object item) {

        }
    }

    /**
     * Section title row. It also draws the trailing placeholder rows, which show empty text.
     */
    private class TariffSectionHolder extends TariffBaseHolder {
        TextView headerText;

        public TariffSectionHolder(View itemView) {
            super(itemView);
            headerText = (TextView) itemView.findViewById(R.id.section_header);
        }

        protected void bind(Object item) {
            String section = (String) item;
            headerText.setText(section);
            headerText.setTypeface(regularFont);
        }
    }
}
