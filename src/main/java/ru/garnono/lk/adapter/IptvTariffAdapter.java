/*
 * Shows IPTV tariffs as cards, one per tariff, each with its name and a fee line. setTariffs
 * replaces the adapter's own copy of the list and redraws; bindHolder hands tariffs.get(position)
 * to a TariffHolder, which fills the texts. Tapping a card posts an ApiRequest to the default
 * EventBus carrying the card's tariff and the service id given to the constructor, with the
 * request name chosen by extraMode.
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

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.PeriodTextFormatter;
import ru.garnono.lk.dto.Tariff;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.request.ApiRequest;
import ru.garnono.lk.view.FontCache;

public class IptvTariffAdapter extends RecyclerView.Adapter {
    private Context context;
    private Typeface lightFont;
    private Typeface regularFont;
    private Typeface boldFont;
    private PeriodTextFormatter priceFormatter;
    private UserProfile account;
    /**
     * Passed unchanged in every ApiRequest a card posts.
     */
    private String svcId;
    private LayoutInflater inflater;
    /**
     * Chooses between the "newIPTVExtraDetails" and "newIPTVDetails" request names when a card is
     * tapped.
     */
    private Boolean extraMode = false;

    private ArrayList<Object> rows = new ArrayList<>();
    /**
     * The adapter's own copy (see setTariffs) and the only source of rows, one per tariff.
     */
    private ArrayList<Tariff> tariffs = new ArrayList<>();

    public IptvTariffAdapter(Context context, UserProfile account, String svcId, Boolean extraMode) {
        this.context = context;
        this.account = account;
        this.svcId = svcId;
        this.extraMode = extraMode;
        priceFormatter = new PeriodTextFormatter();
        setHasStableIds(true);

        inflater = LayoutInflater.from(context);
        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", context);
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", context);
        boldFont = FontCache.loadTypeface("font/Panton-Bold.ttf", context);
    }

    @Override
    public int getItemCount() {
        return tariffs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is a tariff card, so a single type suffices.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseHolder) holder, position);
    }

    public void setTariffs(ArrayList<Tariff> tariffs) {
        // The adapter keeps its own copy, so clear() never empties a list the caller still holds,
        // and passing the same list again shows it again.
        clear();
        this.tariffs = new ArrayList<>(tariffs);
        notifyDataSetChanged();
    }

    public abstract class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }
        protected abstract void bind(Object content);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow positions, not tariffs.
        return position;
    }

    public void bindHolder(BaseHolder holder, int position) {
        holder.bind(tariffs.get(position));
    }

    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = null;

        // Only type 1 is produced, matching getItemViewType.
        if (viewType == 1) {
            View viewgroup = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_iptv_tariff_item, parent, false);
            holder = new TariffHolder(viewgroup);
        }

        return holder;
    }

    private class TariffHolder extends BaseHolder {
        CardView cardView;
        TextView titleView;
        TextView priceView;
        Bundle args;
        /**
         * The last bound Tariff, read by the click listener at tap time, so a reused card posts
         * its current tariff.
         */
        Tariff tariff;
        String rubLabel;

        public TariffHolder(View view) {
            super(view);
            // Read once per holder from string resources and reused on every bind.
            rubLabel = context.getResources().getString(R.string.rub);

            cardView = view.findViewById(R.id.card_view);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (extraMode) {
                        EventBus.getDefault().post(new ApiRequest("newIPTVExtraDetails", tariff, svcId));
                    } else {
                        EventBus.getDefault().post(new ApiRequest("newIPTVDetails", tariff, svcId));
                    }

                }
            });

            titleView = view.findViewById(R.id.tTitle);
            priceView = view.findViewById(R.id.item_label);

            titleView.setTypeface(regularFont);
            priceView.setTypeface(regularFont);

        }

        @Override
        protected void bind(Object content) {
            tariff = (Tariff) content;
            args = new Bundle();

            titleView.setText(tariff.getTariffName());
            // The price has its dot turned into a comma, e.g. "350.00" becomes "350,00", followed
            // by rubLabel and the billing-period text from PeriodTextFormatter.
            priceView.setText("Абонентская плата: " + tariff.getPrice().replace(".", ",") + " " + rubLabel + " " + priceFormatter.formatBillingPeriod(tariff));

        }
    }

    /**
     * Empties the adapter's own copy of the list in place.
     */
    public void clear() {
        // No notify here: setTariffs calls this and notifies once after assigning the new copy.
        if (tariffs == null)
            return;

        tariffs.clear();
    }

}
