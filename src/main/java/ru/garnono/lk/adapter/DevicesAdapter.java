/*
 * Shows an account's services in a RecyclerView as one flat list of group headers, each followed
 * by that group's services. setData walks the map's keys in its iteration order and appends each
 * key string and then that key's ServiceDetails objects to a single row list. getItemViewType
 * tells rows apart by their class, createHolder inflates a header or service layout for that type,
 * and bindHolder hands the row object to the holder's bind. A tap on a service row posts an
 * ApiRequest to the default EventBus with the service's web-info value, the service and the
 * current adapter position. The map given to the constructor is stored but produces no rows until
 * setData runs.
 */
package ru.garnono.lk.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.request.ApiRequest;
import ru.garnono.lk.view.FontCache;

public class DevicesAdapter extends RecyclerView.Adapter{
    /**
     * Values of getWebInfo matched in DeviceHolder.bind to pick the icon; a switch on a String
     * compares with equals, so case and spacing must match exactly.
     */
    final String vpsType = "vps";
    final String inetPppoeType = "inet PPPoE";
    final String inetMacType = "inet MAC";
    final String iptvType = "iptv";
    final String iptvExtraType = "iptv_extra";
    private Typeface lightFont;
    private Typeface regularFont;
    private Context context;
    /**
     * Flattened rows: a String for each group header and a ServiceDetails for each service;
     * RecyclerView positions index straight into this list.
     */
    private ArrayList<Object> devices = new ArrayList<>();
    /**
     * Stored by reference, so clear() also empties the map the caller passed in.
     */
    private Map<String, ArrayList<ServiceDetails>> groups = new LinkedHashMap<>();
    private UserProfile account;

    private LayoutInflater inflater;

    public DevicesAdapter(Context context, Map<String, ArrayList<ServiceDetails>> groups, UserProfile account) {
        this.context = context;
        this.account = account;
        this.groups = groups;
        setHasStableIds(true);
        inflater = LayoutInflater.from(context);
        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", context);
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", context);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 for a service row, 0 for a group header
        if (devices.get(position) instanceof ServiceDetails)
            return 1;
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string and prints only day, month and year as "dd.MM.yyyy",
     * dropping the time. On a ParseException the stack trace is printed and null is returned.
     */
    public String formatDate(String rawDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");

        String time = null;
        try {
            time = format.format(formatter.parse(rawDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseHolder) holder, position);
    }

    /**
     * Appends to the rows already present; clear() is what empties them. For a map {A: [s1, s2],
     * B: [s3]} the rows become A, s1, s2, B, s3, with view types 0, 1, 1, 0, 1.
     */
    public void setData(Map<String, ArrayList<ServiceDetails>> groups){
        this.groups = groups;
        Iterator it = this.groups.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            devices.add(key);
            for (ServiceDetails service : this.groups.get(key)) {
                devices.add(service);
            }
        }
        notifyDataSetChanged();
    }

    public abstract class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }

        protected abstract void bind(Object content);
    }

    /**
     * The id is the position itself, so row 3 has id 3 whatever object sits there.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void bindHolder(BaseHolder holder, int position) {
        holder.bind(devices.get(position));
    }

    /**
     * Only types 0 and 1 occur, as getItemViewType returns no others; the header's inflated layout
     * params are replaced with full width and wrap-content height.
     */
    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = null;

        if (viewType == 1) {
            View viewgroup = LayoutInflater.from(parent.getContext()).inflate(R.layout.devices_item, parent, false);
            holder = new DeviceHolder(viewgroup);
        } else if (viewType == 0) {
            View viewgroup = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_header, parent, false);
            viewgroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new HeaderHolder(viewgroup);
        }

        return holder;
    }


    /**
     * Empties both the rows and the stored map, then redraws an empty list.
     */
    public void clear() {
        if (devices == null || groups == null)
            return;

        devices.clear();
        groups.clear();
        notifyDataSetChanged();
    }

    private class DeviceHolder extends BaseHolder {
        ImageView iconView;
        TextView titleView;
        TextView planView;
        /**
         * The last bound service, read by the click listener at tap time, so a reused row posts
         * its current service.
         */
        ServiceDetails item;
        String iconName;
        Bundle extras;

        public DeviceHolder(View v) {
            super(v);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the position at the moment of the tap, not the one
                    // at creation.
                    EventBus.getDefault().post(new ApiRequest(item.getWebInfo(), item, getAdapterPosition()));
                }
            });
            titleView = v.findViewById(R.id.device_title);
            planView = v.findViewById(R.id.plan_textview);
            iconView = v.findViewById(R.id.imageCell);

            titleView.setTypeface(regularFont);
            planView.setTypeface(regularFont);
        }

        @Override
        protected void bind(Object content) {
            item = (ServiceDetails) content;
            extras = new Bundle();

            String icName = "";
            switch (item.getWebInfo()) {
                case inetMacType:
                    iconView.setBackground(context.getResources().getDrawable(R.drawable.inet_circle));
                    icName = "ic_inet";
                    break;
                case inetPppoeType:
                    iconView.setBackground(context.getResources().getDrawable(R.drawable.inet_circle));
                    icName = "ic_inet";
                    break;
                case vpsType:
                    iconView.setBackground(context.getResources().getDrawable(R.drawable.inet_circle));
                    icName = "ic_vps";
                    break;
                case iptvType:
                    iconView.setBackground(context.getResources().getDrawable(R.drawable.iptv_circle));
                    icName = "ic_iptv";
                    break;
            }

            iconName = icName;
            // Looks the icon up by name among the drawable resources of the package
            // "ru.garnono.lk".
            int resId = context.getResources().getIdentifier(iconName, "drawable", "ru.garnono.lk");

            iconView.setImageResource(resId);

            // With a scheduled next tariff, shows the current tariff's end date followed by the
            // change notice; otherwise the text is cleared and the view removed from layout, so a
            // reused holder keeps no old notice.
            if (item.getNextTariff() != null) {
                planView.setVisibility(View.VISIBLE);
                planView.setText((formatDate(item.getTariffTo())) + " запланирована смена тарифа на «" + item.getNextTariff().getName() + "»");
            } else {
                planView.setText("");
                planView.setVisibility(View.GONE);
            }

            titleView.setText(item.getTariff().getTariffName());
        }
    }

    private class HeaderHolder extends BaseHolder {
        TextView header;

        public HeaderHolder(View v) {
            super(v);
            header = v.findViewById(R.id.section_header);
        }

        @Override
        protected void bind(Object content) {
            // Header rows hold the map key string itself, as placed by setData.
            String headerTitle = (String) content;
            header.setText(headerTitle);
            header.setTypeface(regularFont);
        }
    }
}
