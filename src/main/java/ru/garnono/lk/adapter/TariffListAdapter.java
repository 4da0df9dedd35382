/*
 * Fills a RecyclerView of tariffs from a map of section titles to Tariff lists. setTariffs
 * flattens that map into one items list and refreshes, getItemViewType marks Tariff entries as
 * type 1 and titles as 0, and inflateViewHolder and each holder's bind build the row. Tariff rows
 * take their fee line from PeriodTextFormatter and a currency string resource. The request a
 * tariff row posts on tap carries the tariff last bound to that holder.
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
import java.util.LinkedHashMap;
import java.util.Map;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.PeriodTextFormatter;
import ru.garnono.lk.dto.Tariff;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.request.ApiRequest;
import ru.garnono.lk.view.FontCache;

/**
 * Shows tariffs grouped under String section headers in one flat list. A tap on a tariff is posted
 * on the EventBus together with svcId.
 */
public class TariffListAdapter extends RecyclerView.Adapter {

    /**
     * Flat rows read by position: String titles and Tariff entries in section order; empty until
     * setTariffs runs, so a new adapter shows zero rows.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private Map<String, ArrayList<Tariff>> sections = new LinkedHashMap<>();

    private Context context;
    private LayoutInflater inflater;
    private String svcId;
    private UserProfile account;

    private Typeface lightFont;
    private Typeface regularFont;
    private Typeface boldFont;
    private PeriodTextFormatter formatter;

    /**
     * svcId is not used for display. It is only passed along in the "newTariffDetails" request.
     */
    public TariffListAdapter(Context context, UserProfile account, String svcId) {
        this.context = context;
        this.account = account;
        this.svcId = svcId;

        formatter = new PeriodTextFormatter();

        // getItemId returns the position, so an id belongs to the row slot rather than to a
        // tariff.
        setHasStableIds(true);

        inflater = LayoutInflater.from(context);
        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", context);
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", context);
        boldFont = FontCache.loadTypeface("font/Panton-Bold.ttf", context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 0 = section header, 1 = tariff
        int res = 0;

        // Anything that isn't a Tariff, which here means a section title, gets type 0.
        if(items.get(position) instanceof Tariff)
            res = 1;

        return res;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    /**
     * Example: {"Home": [t1, t2], "Business": [t3]} gives items ["Home", t1, t2, "Business", t3],
     * five rows with titles at positions 0 and 3. Order follows the passed map's key iteration. A
     * section mapped to null throws in the inner loop.
     */
    public void setTariffs(Map<String, ArrayList<Tariff>> sections) {
        // Cleared first so rows from an earlier call don't remain.
        items.clear();
        this.sections = sections;
        for(String section : this.sections.keySet()) {
            items.add(section);
            for (Tariff tariff : this.sections.get(section)) {
                items.add(tariff);
            }
        }
        notifyDataSetChanged();
    }

    public void bindItem(BaseViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only 0 and 1 come from getItemViewType; any other value returns null. Views are inflated
     * without attaching, as RecyclerView attaches them.
     */
    public BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        if(viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_tariff_item, parent, false);
            viewHolder = new TariffViewHolder(itemView);
        } else if(viewType == 0) {
            // Section headers use the device_header layout and are forced to full width and
            // content height; only its section_header text view is read.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_header, parent, false);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new SectionViewHolder(itemView);
        }

        return viewHolder;
    }

    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void bind(Object data);
    }

    private class SectionViewHolder extends BaseViewHolder {
        TextView header;

        public SectionViewHolder(View itemView) {
            super(itemView);

            header = (TextView) itemView.findViewById(R.id.section_header);
        }

        @Override
        protected void bind(Object data) {
            // The cast holds since only section keys get type 0.
            String title = (String) data;
            this.header.setText(title);
            this.header.setTypeface(regularFont);
        }
    }

    private class TariffViewHolder extends BaseViewHolder {
        String currency;
        Tariff tariff;
        Bundle extras;

        CardView card;
        TextView title;
        TextView price;
        TextView label;
        TextView speed;

        public TariffViewHolder(View itemView) {
            super(itemView);
            // Read once per holder from resources and reused on every bind.
            currency = context.getResources().getString(R.string.rub);

            card = (CardView) itemView.findViewById(R.id.card_view);
            // Attached once; the posted ApiRequest carries the tariff field as it stands at tap
            // time, which is the entry last bound to this row, plus the adapter's svcId.
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new ApiRequest("newTariffDetails", tariff, svcId));
                }
            });

            title = (TextView) itemView.findViewById(R.id.tTitle);
            label = (TextView) itemView.findViewById(R.id.item_label);
            speed = (TextView) itemView.findViewById(R.id.external_speed_txt);
            price = (TextView) itemView.findViewById(R.id.price_label);

            // Fonts are set here rather than in bind, since they don't change between entries.
            title.setTypeface(regularFont);
            label.setTypeface(regularFont);
            price.setTypeface(regularFont);
            speed.setTypeface(regularFont);
        }

        @Override
        protected void bind(Object data) {
            tariff = (Tariff) data;
            extras = new Bundle();
            title.setText(tariff.getTariffName());
            // Example: price 500 gives the fee prefix, then "500", a space, the currency string, a
            // space and the formatter's billing period text for this tariff.
            label.setText("Абонентская плата: " + tariff.getPrice() + " " + currency  + " " + formatter.formatBillingPeriod(tariff));
            // This text is the same for every tariff; only name, fee and external speed come from
            // the entry.
            price.setText("Внутренняя скорость: до 100 Мбит/с");
            speed.setText("Внешняя скорость: " + tariff.getExtSpeed());
        }
    }
}
