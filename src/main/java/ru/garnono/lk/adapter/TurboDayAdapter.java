/*
 * Lists connections under a header row for a day turbo option; row forms change with one shared
 * activated flag. setConnections stores the flag and user, rebuilds items with a placeholder at
 * index 0, and refreshes. getItemViewType maps position 0 to the header (1) and every other row to
 * an empty row (0) when activated or to a connection row with a button (2) when not.
 * inflateViewHolder picks one of three layouts by that type, and a button tap calls
 * onActivateClick, which does nothing here so a subclass can supply the action.
 */
package ru.garnono.lk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.DateConverter;
import ru.garnono.lk.dto.PeriodTextFormatter;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.view.FontCache;

public class TurboDayAdapter extends RecyclerView.Adapter {
    /**
     * After setConnections, index 0 is the placeholder and index i from 1 up holds connection i-1.
     */
    private ArrayList<ServiceDetails> items = new ArrayList<>();
    private ArrayList<ServiceDetails> backupItems = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private UserProfile account;
    /**
     * Decides the view type of every row after the header; set it only through setConnections so
     * the refresh recreates rows of the new type.
     */
    Boolean activated = false;

    private PeriodTextFormatter formatter;
    private DateConverter dateFormatter;

    private Typeface lightFont;
    private Typeface regularFont;
    private Typeface boldFont;

    public TurboDayAdapter(Context context) {
        this.context = context;
        formatter = new PeriodTextFormatter();

        // getItemId returns the position, so ids follow row slots, not connections.
        setHasStableIds(true);

        inflater = LayoutInflater.from(context);

        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", context);
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", context);
        boldFont = FontCache.loadTypeface("font/Panton-Bold.ttf", context);

        dateFormatter = new DateConverter("yyyy-MM-dd", "dd.MM.yyyy");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 = header, 2 = connection, 0 = empty row shown instead of connections when activated
        int res = 2;

        // Example with three connections: activated gives types 1, 0, 0, 0, so one empty row per
        // connection rather than a single one; not activated gives 1, 2, 2, 2. The position check
        // is the same in both branches; only the rows after the header differ.
        if(activated) {
            if(position == 0) {
                res = 1;
            } else {
                res = 0;
            }
        } else {
            if(position == 0) {
                res = 1;
            } else {
                res = 2;
            }
        }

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
     * activatedTurbo is unboxed in getItemViewType, so a null value throws there once the list is
     * laid out.
     */
    public void setConnections(ArrayList<ServiceDetails> connections, UserProfile user, Boolean activatedTurbo) {
        activated = activatedTurbo;
        if(account != null) {
            account = null;
        }
        account = user;
        items.clear();
        // placeholder entry for the header row
        items.add(0, new ServiceDetails());
        for (ServiceDetails connection : connections) {
            items.add(connection);
        }

        notifyDataSetChanged();
    }

    public void bindItem(BaseViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    /**
     * Does nothing here; receives the tapped connection and its adapter position, and a subclass
     * can override it.
     */
    public void onActivateClick(ServiceDetails connection, Integer position) {}

    /**
     * Only 0, 1 and 2 come from getItemViewType; any other type leaves the holder null. Each
     * layout is forced to full width and content height.
     */
    public BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        if(viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.turbo_day_header, parent, false);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new HeaderViewHolder(itemView);
        } else if(viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.turbo_day_item, parent, false);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new ItemViewHolder(itemView);
        } else if(viewType == 0) {
            // Empty rows ignore their data, so connections at those positions are not shown while
            // activated.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.turbo_empty_item, parent, false);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new EmptyViewHolder(itemView);
        }

        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
        protected abstract void bind(Object data, Integer position);
    }

    /**
     * Takes one connection's slot while activated; its bind does nothing, so all text comes from
     * the layout.
     */
    private class EmptyViewHolder extends BaseViewHolder {
        TextView title;
        TextView footer;

        public EmptyViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.tTitle);
            footer = (TextView) itemView.findViewById(R.id.textView8);

            title.setTypeface(regularFont);
            footer.setTypeface(regularFont);

            // Lets links in the footer text respond to taps.
            footer.setMovementMethod(LinkMovementMethod.getInstance());
        }

        @Override
        protected void bind(Object data, Integer position) {
        }

    }

    private class HeaderViewHolder extends BaseViewHolder {
        TextView title;
        TextView label;
        TextView agreement;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.tTitle);
            label = (TextView) itemView.findViewById(R.id.item_label);
            agreement = (TextView) itemView.findViewById(R.id.day_agreement);

            title.setTypeface(boldFont);
            agreement.setTypeface(regularFont);
            label.setTypeface(regularFont);

            // Lets links in the agreement text respond to taps.
            agreement.setMovementMethod(LinkMovementMethod.getInstance());
        }

        /**
         * Header text comes from the layout; the placeholder passed in is ignored.
         */
        @Override
        protected void bind(Object data, Integer position) {
        }
    }

    private class ItemViewHolder extends BaseViewHolder {
        CardView card;
        ServiceDetails connection;
        Bundle extras;
        String description;
        TextView title;
        TextView subtitle;
        ProgressBar progress;
        Button activateButton;

        public ItemViewHolder(View itemView) {
            super(itemView);

            card = (CardView) itemView.findViewById(R.id.card_view);
            title = (TextView) itemView.findViewById(R.id.tTitle);
            subtitle = (TextView) itemView.findViewById(R.id.item_label);
            activateButton = (Button) itemView.findViewById(R.id.turbo_button);
            progress = (ProgressBar) itemView.findViewById(R.id.progressBar);

            title.setTypeface(regularFont);
            subtitle.setTypeface(regularFont);
            activateButton.setTypeface(regularFont);

            // No activated check here, but item rows exist only while activated is false, so the
            // tap reaches onActivateClick only then. The position counts the header, so the first
            // connection is 1, and it can be RecyclerView.NO_POSITION (-1) during a pending
            // refresh.
            activateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onActivateClick(connection, getAdapterPosition());
                }
            });
        }

        @Override
        protected void bind(Object data, Integer position) {
            connection = (ServiceDetails) data;
            extras = new Bundle();

            // Web info exactly "inet PPPoE" gives "PPPoE , IP - " plus the IP; any other value
            // gives the address text, then ", IP - " and the IP. getWebInfo must not return null
            // here.
            if(connection.getWebInfo().equals("inet PPPoE")) {
                description = "PPPoE , IP - " + connection.getIp();
            } else {
                description = connection.getAddrAsText() + ", IP - " + connection.getIp();
            }

            title.setText(connection.getTariff().getTariffName());
            subtitle.setText(description);
            // The button follows the connection's frozen flag: frozen shows a green disabled
            // button, otherwise a primary-colored enabled one. Both branches set background, text
            // color, enabled and text, because a recycled holder keeps the previous row's look.
            if(connection.getFrozen() != false) {
                activateButton.setBackgroundColor(Color.parseColor("#23967c"));
                activateButton.setTextColor(Color.parseColor("#FFFFFF"));
                activateButton.setEnabled(false);
                activateButton.setText("Активировано");
            } else {
                activateButton.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                activateButton.setEnabled(true);
                activateButton.setText("Активировать");
                activateButton.setTextColor(Color.parseColor("#333333"));
            }
        }
    }
}
