/*
 * Shows a user's services in a RecyclerView as one header row followed by one card per service.
 * setServices copies the given list and inserts a null at index 0. As a result, position 0 always
 * maps to view type 1 and the header holder, and every later position maps to type 2 and a service
 * card. onCreateViewHolder and onBindViewHolder delegate to createHolder and bindHolder, which
 * pick the layout by type and pass the row's object to the holder's bind. A tap on a card calls
 * onServiceClick with the service last bound to that card.
 */
package ru.garnono.lk.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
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

public class MyServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private Typeface lightFont;
    private Typeface regularFont;
    private Typeface boldFont;
    private LayoutInflater inflater;
    /**
     * Package-visible row list. After setServices, index 0 holds null for the header and each
     * later index holds one ServiceDetails.
     */
    ArrayList<ServiceDetails> services = new ArrayList<>();
    private ArrayList<ServiceDetails> cachedServices = new ArrayList<>();
    private PeriodTextFormatter priceFormatter = new PeriodTextFormatter();
    private DateConverter dateFormatter;

    public MyServiceAdapter(Context context) {
        this.context = context;
        // With stable ids on, getItemId returns the position, so an id names a row slot rather
        // than a particular service.
        this.setHasStableIds(true);
        inflater = LayoutInflater.from(context);
        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", context);
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", context);
        boldFont = FontCache.loadTypeface("font/Panton-Bold.ttf", context);
        // Built with a dashed year-first pattern and a dotted day-first pattern; each card's start
        // date goes through its convertDate.
        dateFormatter = new DateConverter("yyyy-MM-dd", "dd.MM.yyyy");
    }

    private UserProfile account;

    //////////////////////////// Abstract List Holder
    public abstract class ServiceBaseHolder extends RecyclerView.ViewHolder {
        public ServiceBaseHolder(View itemView) {
            super(itemView);
        }
        /**
         * Each holder receives the raw element at its position and casts it itself; the header
         * receives the null placeholder.
         */
        protected abstract void bind(Object object);
    }

    //////////////////////////// Header Holder
    private class ServiceHeaderHolder extends ServiceBaseHolder {

        TextView label;

        public ServiceHeaderHolder(View itemView) {
            super(itemView);

            label = (TextView) itemView.findViewById(R.id.tText);

            // The header's bind sets nothing, so the label keeps whatever the inflated layout
            // gives it; only the typeface is applied here.
            label.setTypeface(regularFont);
        }

        @Override
        protected void bind(Object object) {
        }
    }

    //////////////////////////// Holder
    private class ServiceItemHolder extends ServiceBaseHolder {

        /**
         * Set in bind and read by the click listener at tap time, so a recycled card reports the
         * service it currently shows.
         */
        ServiceDetails service;
        CardView cardView;
        TextView titleView;
        TextView priceView;
        TextView periodView;
        TextView descriptionView;
        String priceText;

        /**
         * Field initializer, run once per holder, reading R.string.rub from the adapter's context.
         */
        String currencyLabel = context.getResources().getString(R.string.rub);

        Bundle extras;

        public ServiceItemHolder(View itemView) {
            super(itemView);

            cardView = (CardView) itemView.findViewById(R.id.card_view);
            titleView = (TextView) itemView.findViewById(R.id.tTitle);
            priceView = (TextView) itemView.findViewById(R.id.price_label);
            periodView = (TextView) itemView.findViewById(R.id.item_label);
            descriptionView = (TextView) itemView.findViewById(R.id.service_descrp);
            titleView.setTypeface(boldFont);
            priceView.setTypeface(regularFont);
            periodView.setTypeface(regularFont);
            descriptionView.setTypeface(regularFont);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onServiceClick(service);
                }

            });
        }

        @Override
        protected void bind(Object object) {
            this.service = (ServiceDetails) object;

            extras = new Bundle();
            titleView.setText(service.getSvcTypeName());

            // A missing tariff or a missing price both show the price as "0" instead of failing.
            if (service.getTariff() != null && service.getTariff().getPrice() != null) {
                priceText = service.getTariff().getPrice();
            } else {
                priceText = "0";
            }

            // Example: a price of "450" gives the fee label, 450, the R.string.rub text and the
            // formatServicePeriod text, separated by single spaces.
            priceView.setText("Абонентская плата: " + priceText + " " + currencyLabel + " " + priceFormatter.formatServicePeriod(service));
            periodView.setText("Подключена " + dateFormatter.convertDate(service.getDateBegin()));
            descriptionView.setText(service.getSvcTypeDescr());
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the whole list, so getItemCount is one more than the given list's size. For
     * example, three services give four rows, with positions 1 to 3 as cards. The account
     * reference is only stored.
     */
    public void setServices(ArrayList<ServiceDetails> services, UserProfile account) {

        if (this.account != null) {
            this.account = null;
        }
        this.account = account;
        // The adapter keeps its own copy, so the null header at index 0 never reaches the
        // caller's list and passing the same list again gives one header only.
        this.services = new ArrayList<>(services);
        // placeholder for the header row
        this.services.add(0, null);
        this.notifyDataSetChanged();
    }

    /**
     * Removes every row, header placeholder included, so getItemCount becomes 0 until setServices
     * is called again.
     */
    public void clear() {
        this.services.clear();
    }

    /**
     * Does nothing here; a subclass can override it to act on the service of a tapped card.
     */
    public void onServiceClick(ServiceDetails service){};

    @Override
    public int getItemCount() {
        return services.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Only position 0 is the header, matching the null that setServices inserts at index 0.
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ServiceBaseHolder holder = createHolder(parent, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ServiceBaseHolder) holder, position);
    }

    public ServiceBaseHolder createHolder(ViewGroup parent, int viewType) {

        ServiceBaseHolder holder = null;

        // Returns null for any type other than 1 or 2; getItemViewType produces only those two.
        if (viewType == 1) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_myservice_header, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new ServiceHeaderHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_my_service_item, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new ServiceItemHolder(view);
        }
        return holder;
    }

    /**
     * Passes the row's element unchanged; the holder type chosen for the position decides how it
     * is cast.
     */
    public void bindHolder(ServiceBaseHolder holder, int position) {
            ((ServiceBaseHolder) holder).bind(services.get(position));
    }
}
