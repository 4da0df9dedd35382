/*
 * Lists a subscriber's current tariff: a header card with the tariff and its fee, then named
 * sections of tariff items, then footer rows. setData flattens a section map into one items list
 * of mixed objects. That list holds an empty string for the header, each section title as a
 * String, each TariffItem, and two trailing empty strings. getItemViewType reads that list to
 * choose a type, createHolder inflates the matching layout, and bindHolder hands the row's object
 * to the holder. Holders share the adapter's service, isActive, switchOn and tariffName fields.
 * They report user actions through the overridable onActivateClick and onSwitchChanged hooks or
 * through an EventBus post.
 */
package ru.garnono.lk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.PeriodTextFormatter;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.TariffItem;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.request.ApiRequest;
import ru.garnono.lk.view.FontCache;

public class MyTariffAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private Typeface lightFont;
    private Typeface regularFont;
    private LayoutInflater inflater;
    /**
     * Flat row list built by setData. Each entry is either a String (header, section title or
     * footer) or a TariffItem, and getItemViewType depends on exactly this mix.
     */
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Replaced by the caller's own map in setData, so row order follows that map's key iteration
     * order.
     */
    private Map<String, ArrayList<TariffItem>> sections = new LinkedHashMap<>();
    private PeriodTextFormatter priceFormatter;
    private ServiceDetails service;
    private Boolean hasDiscount = false;
    /**
     * Adapter-wide flag set only in the constructor, so every holiday row shows and handles the
     * same activation state.
     */
    private Boolean isActive = false;
    /**
     * Read only when a kids switch holder is created, to give the switch its initial checked
     * state.
     */
    private Boolean switchOn = false;
    /**
     * Set by setData and shown, wrapped in «» quotes, as the title of holiday rows.
     */
    String tariffName;

    public MyTariffAdapter(Context context, ServiceDetails service, Boolean active, Boolean switchOn) {
        this.context = context;
        // With stable ids on, getItemId returns the position, so ids follow row slots rather than
        // tariff items.
        this.setHasStableIds(true);
        inflater = LayoutInflater.from(context);
        this.service = service;
        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", context);
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", context);
        priceFormatter = new PeriodTextFormatter();
        this.isActive = active;
        this.switchOn = switchOn;
    }

    //////////////////////////// Base Holder
    public abstract class TariffBaseHolder extends RecyclerView.ViewHolder {
        public TariffBaseHolder(View itemView) {
            super(itemView);
        }

        /**
         * Receives items.get(position) unchanged; each subclass either casts it or ignores it.
         */
        protected abstract void bind(Object object);
    }

    private UserProfile account;

    //////////////////////////// Holiday Holder
    private class TariffHolidayHolder extends TariffBaseHolder {

        TextView titleView;
        TextView descriptionView;
        Button activateButton;

        public TariffHolidayHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tTitle);
            descriptionView = (TextView) itemView.findViewById(R.id.tDescrp);
            activateButton = (Button) itemView.findViewById(R.id.activeButton);

            activateButton.setTypeface(regularFont);

            activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while isActive is true. bind also disables the button in
                    // that state, so the hook fires only from an inactive row.
                    if (!isActive) {
                        onActivateClick();
                    }
                }
            });

            titleView.setTypeface(regularFont);
            descriptionView.setTypeface(regularFont);
        }

        @Override
        protected void bind(Object object) {

            // Both branches set enabled state, text, background and text colour. This way a
            // recycled holder never keeps the look of the other state.
            if (isActive) {

                activateButton.setEnabled(false);
                activateButton.setText("Активировано");
                activateButton.setBackgroundColor(Color.parseColor("#36ae7f"));
                activateButton.setTextColor(context.getResources().getColor(R.color.white));

            } else {

                activateButton.setEnabled(true);
                activateButton.setText("Активировать");
                activateButton.setBackgroundColor(context.getResources().getColor(R.color.white));
                activateButton.setTextColor(context.getResources().getColor(R.color.colorAccent));
            }

            // The title comes from tariffName as set by the last setData call; the bound object
            // itself is not used.
            titleView.setText("«" + tariffName + "»");
        }
    }

    /**
     * Does nothing here; a subclass can override it to start activation when a holiday row's
     * button is tapped.
     */
    public void onActivateClick() {
    }

    //////////////////////////// Switch Holder
    private class TariffKidsSwitchHolder extends TariffBaseHolder {

        Switch switchView;

        public TariffKidsSwitchHolder(View itemView) {
            super(itemView);

            switchView = (Switch) itemView.findViewById(R.id.mSwitch);

            // The initial state is applied before the listener is attached, so setting it does not
            // call onSwitchChanged.
            if (switchOn) switchView.setChecked(true);
            else switchView.setChecked(false);

            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    onSwitchChanged(isChecked);
                }
            });
        }

        /**
         * bind leaves the switch untouched, so after creation its state changes only through the
         * user's toggle.
         */
        @Override
        protected void bind(Object object) {
        }
    }

    /**
     * Does nothing here; a subclass can override it to receive each toggle of a kids switch.
     */
    public void onSwitchChanged(Boolean isChecked) {}

    //////////////////////////// Header Holder
    private class TariffHeaderHolder extends TariffBaseHolder {

        CardView tariffCard;
        CardView changeCard;
        TextView titleView;
        TextView statusView;
        TextView periodView;
        TextView agreementView;

        public TariffHeaderHolder(View itemView) {
            super(itemView);

            agreementView = (TextView) itemView.findViewById(R.id.tAgreement);
            changeCard = (CardView) itemView.findViewById(R.id.change_cardview);
            tariffCard = (CardView) itemView.findViewById(R.id.card_view);
            titleView = (TextView) itemView.findViewById(R.id.tTitle);
            statusView = (TextView) itemView.findViewById(R.id.stat_text);
            periodView = (TextView) itemView.findViewById(R.id.item_label);

            titleView.setTypeface(regularFont);
            periodView.setTypeface(regularFont);
            statusView.setTypeface(regularFont);
            agreementView.setTypeface(regularFont);

            // Opens the fixed web page through an ACTION_VIEW intent started from the adapter's
            // context.
            agreementView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://provider.example/tarifs/personal/prices/"));
                    context.startActivity(i);
                }
            });

            changeCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests the tariff list for this service on the default EventBus; whichever
                    // subscriber is registered handles it.
                    EventBus.getDefault().post(new ApiRequest("tariffList", service, true));
                }
            });
        }

        @Override
        protected void bind(Object object) {

            String currencyLabel = context.getResources().getString(R.string.rub);

            // No null checks here, so service and its tariff must both be set. This differs from
            // the "0" price fallback in the service list.
            titleView.setText(service.getTariff().getTariffName());
            // The price string is shown exactly as returned, whereas NewTariffAdapter swaps a
            // decimal point for a comma.
            periodView.setText("Абонентская плата - " + service.getTariff().getPrice() + " " + currencyLabel + " " + priceFormatter.formatServicePeriod(service));
            agreementView.setText("Посмотреть регламенты на сайте");
        }
    }

    //////////////////////////// Section Holder
    private class TariffSectionHolder extends TariffBaseHolder {

        TextView sectionView;

        public TariffSectionHolder(View itemView) {
            super(itemView);

            sectionView = (TextView) itemView.findViewById(R.id.section_header);
        }

        @Override
        protected void bind(Object object) {

            // Type 3 rows are always Strings. They are the section titles plus the second-to-last
            // trailing empty string, which shows as a blank section header.
            String section = (String) object;
            sectionView.setText(section);
            sectionView.setTypeface(regularFont);
        }
    }

    //////////////////////////// SpeedAgreement Holder
    private class TariffSpeedAgreementHolder extends TariffBaseHolder {

        TextView sectionView;

        public TariffSpeedAgreementHolder(View itemView) {
            super(itemView);

            sectionView = (TextView) itemView.findViewById(R.id.section_header);
            // Used only for the last row; bind ignores the empty string stored there.
            sectionView.setTypeface(regularFont);
        }

        @Override
        protected void bind(Object object) {
        }
    }

    //////////////////////////// Holder
    private class TariffMenuItemHolder extends TariffBaseHolder {

        TextView titleView;
        TextView priceView;
        TariffItem menuItem;
        Bundle extras;

        public TariffMenuItemHolder(View itemView) {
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

    /**
     * Rebuilds every row. For example, a map whose section "A" holds items x and y gives ["", "A",
     * x, y, "", ""]: six rows with types 0, 3, 2, 2, 3, 4. An empty map still gives three rows:
     * header, a blank section row and the footer.
     */
    public void setData(Map<String, ArrayList<TariffItem>> map, UserProfile account, String tariffName) {

        this.tariffName = tariffName;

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
        // Two trailing rows are added. The last becomes the type 4 footer and the one before it
        // falls through to type 3.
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

        // Checks run in order: the header position, then the TariffItem subtype, then the last
        // position. Anything else is a section title, so only the final row is ever type 4.
        if (position == 0) {
            return 0;
        } else if (items.get(position) instanceof TariffItem) {

            // A null getType falls to the plain item type 2, as does any value other than
            // "holiday" or "kids".
            if (((TariffItem) items.get(position)).getType() != null && ((TariffItem) items.get(position)).getType().equals("holiday")) {
                return 5;
            } else if (((TariffItem) items.get(position)).getType() != null && ((TariffItem) items.get(position)).getType().equals("kids")) {
                return 6;
            } else {

                return 2;

            }

        } else if (position + 1 == items.size()) return 4;
        else return 3;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TariffBaseHolder holder = createHolder(parent, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TariffBaseHolder) holder, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public TariffBaseHolder createHolder(ViewGroup parent, int viewType) {

        TariffBaseHolder holder = null;

        // Every type from getItemViewType (0, 2, 3, 4, 5, 6) has a branch here; any other value
        // returns null.
        if (viewType == 0) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_tariff_header, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new TariffHeaderHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_tariff_item, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new TariffMenuItemHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_tariff_section_header, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new TariffSectionHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.speed_agreement, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new TariffSpeedAgreementHolder(view);

        } else if (viewType == 5) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holiday_item, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new TariffHolidayHolder(view);

        } else if (viewType == 6) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_tariff_kids_item, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new TariffKidsSwitchHolder(view);

        }

        return holder;
    }

    /**
     * Passes the row's element unchanged; the holder created for that position's type casts or
     * ignores it.
     */
    public void bindHolder(TariffBaseHolder holder, int position) {
        (holder).bind(items.get(position));

    }
}
