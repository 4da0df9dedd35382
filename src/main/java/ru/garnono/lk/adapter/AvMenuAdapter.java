/*
 * Shows a menu as a RecyclerView list of three row kinds: a product header at position 0, section
 * titles, and the menu items under each title. setSections flattens an ordered map of section
 * title to items into one row list. getItemViewType picks the holder kind from each row's position
 * and runtime type, createHolder inflates the matching layout, and bindHolder passes the row
 * object to that holder. The header holder ignores its row and instead reads the separately set
 * product list. Its buttons and card post navigation events on the default EventBus.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.MenuItem3;
import ru.garnono.lk.dto.NavigationEvent;
import ru.garnono.lk.dto.Product;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.view.FontCache;

/**
 * Holders are inner classes so they can read the adapter's context, fonts and products.
 */
public class AvMenuAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;

    private Typeface lightFont;
    private Typeface regularFont;

    private UserProfile account;

    /**
     * Flattened rows: index 0 holds an empty string that only reserves the header position, then
     * each section title (a String) is followed by its MenuItem3 entries.
     */
    private ArrayList<Object> rows = new ArrayList<>();
    private Integer rowOffset = 0;
    /**
     * setSections replaces this with the caller's map, so row order follows that map's iteration
     * order.
     */
    private Map<String, ArrayList<MenuItem3>> sections = new LinkedHashMap<>();

    /**
     * Read by the header holder at bind time, not when it is set.
     */
    ArrayList<Product> products = new ArrayList<>();

    @Override
    public int getItemCount() {
        return this.rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header even though its row is a String. Other rows are items
        // when they are MenuItem3 and section titles otherwise. Example: sections {A: [x, y]}
        // gives rows ["", A, x, y] and types 2, 0, 1, 1.
        if (position == 0) return 2;
        if (rows.get(position) instanceof MenuItem3) return 1;
        return 0;
    }

    public BaseHolder createHolder(ViewGroup parent, int viewType) {

        BaseHolder holder = null;

        // View types other than these three leave holder null, but getItemViewType returns only 0,
        // 1 or 2.
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.av_main_header, parent, false);
            // Layout params are replaced after inflating so the row spans the parent's width and
            // wraps its height.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new PremiumHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.av_item, parent, false);
            holder = new MenuItemHolder(view);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.av_header_section, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new SectionHolder(view);
        }

        return holder;
    }

    public void bindHolder(BaseHolder holder, int position) {

        // Each holder casts the object to the type its view type implies, while the header holder
        // ignores it.
        holder.bind(rows.get(position));
    }

    public AvMenuAdapter(Context context) {
        this.context = context;
        // Stable ids come from getItemId, which returns the position, so an id follows the slot
        // rather than the row content.
        setHasStableIds(true);
        inflater = LayoutInflater.from(context);

        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", context);
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", context);
    }

    public void setProducts(ArrayList<Product> products) {
        // Only the adapter's previous list is cleared; the field then points at a fresh copy, so
        // later changes to the caller's list do not reach the adapter.
        this.products.clear();
        this.products = new ArrayList<>(products);
        // Rebinding every row refreshes the header's titles, prices and ids.
        notifyDataSetChanged();
    }

    public void setSections(Map<String, ArrayList<MenuItem3>> sections, UserProfile account) {

        if (this.account != null) this.account = null;
        this.account = account;

        // Rows are rebuilt from scratch on each call, so calling it twice does not duplicate rows.
        rows.clear();
        this.sections = sections;
        // Added first so the header always occupies position 0 whatever the map holds. With an
        // empty map, the list contains only this row.
        rows.add(0, "");
        for (String section : this.sections.keySet()) {
            rows.add(section);
            for (MenuItem3 item : this.sections.get(section)) {
                rows.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public abstract class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(View v) {
            super(v);
        }

        protected abstract void bind(Object item);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseHolder) holder, position);
    }

    private class MenuItemHolder extends BaseHolder {

        MenuItem3 item;

        /**
         * Drawable ids are looked up by name in the package when the holder is created;
         * Resources.getIdentifier returns 0 when no resource matches.
         */
        int activeCircleRes = context.getResources().getIdentifier("av_active_circle", "drawable", "ru.garnono.lk");
        int inactiveCircleRes = context.getResources().getIdentifier("av_inactive_circle", "drawable", "ru.garnono.lk");

        Bundle extras;
        TextView titleView;
        ImageView premiumIcon;
        ImageView classicIcon;

        public MenuItemHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.menu_title);
            premiumIcon = (ImageView) view.findViewById(R.id.imgPremium);
            classicIcon = (ImageView) view.findViewById(R.id.imgClassic);

            // The font is set once here, because a recycled holder keeps its views.
            titleView.setTypeface(regularFont);
        }

        @Override
        protected void bind(Object function) {

            // Only rows of view type 1, which are the MenuItem3 rows, reach this holder, so the
            // cast holds.
            item = (MenuItem3) function;
            extras = new Bundle();
            titleView.setText(item.getTitle());

            // Both icons are set to active or inactive on every bind, so a recycled holder shows
            // no state from its previous item.
            if (item.isClassic()) {
                classicIcon.setImageResource(activeCircleRes);
            } else {
                classicIcon.setImageResource(inactiveCircleRes);
            }

            if (item.isPremium()) {
                premiumIcon.setImageResource(activeCircleRes);
            } else {
                premiumIcon.setImageResource(inactiveCircleRes);
            }
        }
    }

    private class SectionHolder extends BaseHolder {

        RelativeLayout root;
        TextView headerText;

        public SectionHolder(View v) {
            super(v);
            root = (RelativeLayout) v.findViewById(R.id.root_view_section);
            headerText = (TextView) v.findViewById(R.id.section_header);
        }

        @Override
        protected void bind(Object obj) {
            String title = (String) obj;
            headerText.setText(title);
            headerText.setTypeface(regularFont);
        }
    }

    private class PremiumHolder extends BaseHolder {

        TextView firstTitleView;
        TextView secondTitleView;

        TextView firstDescView;
        TextView secondDescView;

        TextView firstPriceView;
        TextView secondPriceView;

        Button firstButton;
        Button secondButton;

        CardView cardView;

        String firstId;
        String secondId;

        String firstTitle;
        String secondTitle;
        /**
         * Currency label read from resources once per holder and appended to every price.
         */
        String currency = context.getResources().getString(R.string.rub);

        public PremiumHolder(View v) {
            super(v);

            cardView = (CardView) v.findViewById(R.id.third_card);

            firstTitleView = (TextView) v.findViewById(R.id.first_av_title);
            secondTitleView = (TextView) v.findViewById(R.id.second_av_title);

            firstDescView = (TextView) v.findViewById(R.id.first_descrp);
            secondDescView = (TextView) v.findViewById(R.id.second_descrp);

            firstPriceView = (TextView) v.findViewById(R.id.first_price);
            secondPriceView = (TextView) v.findViewById(R.id.second_price);

            firstButton = (Button) v.findViewById(R.id.first_button);
            secondButton = (Button) v.findViewById(R.id.second_button);

            firstTitleView.setTypeface(regularFont);
            secondTitleView.setTypeface(regularFont);
            firstDescView.setTypeface(regularFont);
            secondDescView.setTypeface(regularFont);
            firstPriceView.setTypeface(regularFont);
            secondPriceView.setTypeface(regularFont);

            secondButton.setTypeface(regularFont);
            firstButton.setTypeface(regularFont);

            // The listeners read the id, the title and the price text at click time, so they send
            // whatever the latest bind stored.
            firstButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new NavigationEvent("classicDetails", firstId, firstTitle, firstPriceView.getText().toString()));
                }
            });

            secondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(new NavigationEvent("premiumDetails", secondId, secondTitle, secondPriceView.getText().toString()));
                }
            });

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The card posts an event that carries only a destination name.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new NavigationEvent("license"));
                }
            });
        }

        @Override
        protected void bind(Object function) {
            // With no products, or when the first product has no id, built-in titles, ids and
            // prices are shown. Otherwise the first product fills the first slot and the second
            // product fills the second, each price followed by the currency and a per-month
            // suffix.
            if (products.size() == 0 || products.get(0).getId() == null) {
                firstPriceView.setText("69 " + currency + " в месяц");
                firstTitle = "Dr.Web Классик";
                firstTitleView.setText(firstTitle);
                firstId = "AV";
                secondTitle = "Dr.Web Премиум";
                secondPriceView.setText("89 " + currency + " в месяц");
                secondId = "AV+AS+PC";
                secondTitleView.setText(secondTitle);
            } else {
                firstTitle = products.get(0).getTitle();
                firstPriceView.setText(products.get(0).getPrice() + " " + currency + " в месяц");
                firstTitleView.setText(firstTitle);
                firstId = products.get(0).getId();
                secondTitle = products.get(1).getTitle();
                secondPriceView.setText(products.get(1).getPrice() + " " + currency + " в месяц");
                secondId = products.get(1).getId();
                secondTitleView.setText(secondTitle);
            }
        }
    }
}
