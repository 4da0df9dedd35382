/*
 * Shows a tariff that becomes available from a start date, in a RecyclerView: a header card,
 * titled sections of tariff items, a change card and a final speed-agreement row. setData flattens
 * the ordered map of section titles to TariffItem lists into items, with one "" placeholder in
 * front and two at the end. getItemViewType picks a row kind from each position and its element
 * type. createItemHolder inflates the matching layout, and bindItem hands each holder its element.
 * The header reads only the Tariff given to the constructor.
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
import ru.garnono.lk.dto.Tariff;
import ru.garnono.lk.dto.TariffItem;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.view.FontCache;

/**
 * The inner holder classes read this adapter's context, tariff, fonts and date converter directly.
 */
public class TariffChangeAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private Tariff tariff;

    private Typeface lightFont;
    private Typeface regularFont;

    private DateConverter dateFormatter;
    /**
     * Flat row model. Element 0 and the last two elements are "" placeholders, titles are Strings
     * and rows are TariffItem. It is empty until setData runs, so nothing is shown before that.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private Map<String, ArrayList<TariffItem>> groups = new LinkedHashMap<>();
    private UserProfile account;

    public TariffChangeAdapter(Context context, Tariff tariff) {
        this.context = context;

        // Ids are the positions returned by getItemId, so an id identifies a slot rather than an
        // item.
        this.setHasStableIds(true);
        this.inflater = LayoutInflater.from(context);
        this.tariff = tariff;

        // Fonts are loaded once here and reused by every holder.
        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", context);
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", context);

        dateFormatter = new DateConverter("yyyy-MM-dd", "dd.MM.yyyy");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 0: header, 2: tariff item, 4: speed agreement (last), 5: change card (second to last), 3: section header
    @Override
    public int getItemViewType(int position) {
        // The order of the tests matters: position 0 first, then TariffItem, then the two tail
        // slots. With items ["", "A", t1, "", ""] the types are 0, 3, 2, 5, 4. With an empty map
        // the items are ["", "", ""], giving 0, 5, 4.
        if (position == 0) return 0;
        if (items.get(position) instanceof TariffItem) return 2;
        if (position + 1 == items.size()) return 4;
        if (position + 2 == items.size()) return 5;
        return 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // RecyclerView passes the view type from getItemViewType as this second argument.
        return createItemHolder(viewGroup, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder from createItemHolder extends BaseHolder, so the cast holds for the five
        // types used.
        bindItem((BaseHolder)holder, position);
    }

    /**
     * Rebuilds the whole list on each call. groups and each of its lists must be non-null, or
     * iteration throws. Sections keep the map's iteration order.
     */
    public void setData(Map<String, ArrayList<TariffItem>> groups, UserProfile account) {
        if (this.account != null) {
            this.account = null;
        }
        this.account = account;
        items.clear();
        this.groups = groups;

        // Reserves position 0 for the header, which has no data of its own.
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

        // A full refresh is needed because any change in the groups shifts every later position
        // and view type.
        notifyDataSetChanged();
    }

    /**
     * Called from the change card's click listener. The body is empty, so clicks have no effect
     * unless a subclass overrides it.
     */
    public void onChangeCardClick() {

    }

    /**
     * Row for type 5. The listener is attached once per holder, and bind ignores the placeholder.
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
        TextView agreementView;

        public HeaderHolder(View view) {
            super(view);
            agreementView = (TextView) view.findViewById(R.id.tAgreement);
            cardView = (CardView) view.findViewById(R.id.card_view);
            titleView = (TextView)view.findViewById(R.id.tTitle);
            itemLabel = (TextView) view.findViewById(R.id.item_label);

            titleView.setTypeface(regularFont);
            itemLabel.setTypeface(regularFont);
            agreementView.setTypeface(regularFont);
            // A tap opens the page through whichever app handles an ACTION_VIEW intent for the
            // URI, started from the adapter's context.
            agreementView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = "http://iptv.isp.example/channels/home";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                }
            });
        }

        @Override
        protected void bind(Object data) {
            String rub = context.getResources().getString(R.string.rub);
            // Header content comes from tariff alone, and the bound "" is ignored. The start date
            // is converted from yyyy-MM-dd to dd.MM.yyyy.
            titleView.setText(tariff.getTariffName());
            itemLabel.setText("Будет доступен " + dateFormatter.convertDate(tariff.getDateFrom()));
            agreementView.setText("Посмотреть регламенты на сайте");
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
            String sectionTitle = (String)data;
            sectionView.setText(sectionTitle);
            sectionView.setTypeface(regularFont);
        }
    }

    /**
     * Row for type 4, the last placeholder. Its text comes from the inflated layout, so bind sets
     * nothing and the font is applied only once.
     */
    private class SpeedAgreementHolder extends BaseHolder {
        TextView sectionView;

        public SpeedAgreementHolder(View view) {
            super(view);
            sectionView = (TextView)view.findViewById(R.id.section_header);

            sectionView.setTypeface(regularFont);
        }

        @Override
        protected void bind(Object data) {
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
            // Title and price are shown exactly as TariffItem returns them, with no reformatting.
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
     * Passes the raw list element at this position; each holder casts it as needed.
     */
    public void bindItem(BaseHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates against parent without attaching, then sets full width and content height. A type
     * other than 0, 2, 3, 4 or 5 leaves holder null.
     */
    public BaseHolder createItemHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = null;
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_tariff_header, parent, false);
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
        } else if (viewType == 4) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.speed_agreement, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new SpeedAgreementHolder(view);
        } else if (viewType == 5) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.change_card_item, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new ChangeCardHolder(view);
        }

         return holder;
    }
}
