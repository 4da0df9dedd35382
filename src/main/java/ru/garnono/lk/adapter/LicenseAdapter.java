/*
 * Shows a user's licenses in a RecyclerView with one row layout and no header. setLicenses
 * replaces the adapter's list with a copy and redraws every row. Each row holder then shows the
 * license's tariff address. Below the address it shows either the end date, passed through a
 * DateConverter built from a date-time pattern and a day-month-year pattern, or a fixed
 * auto-renewal text when no end date is set.
 */
package ru.garnono.lk.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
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

public class LicenseAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private Typeface lightFont;
    private Typeface boldFont;
    private Typeface regularFont;
    private DateConverter dateFormatter;
    
    /**
     * Row i shows licenses.get(i) directly: there is no header offset, so getItemCount is the list
     * size.
     */
    private ArrayList<ServiceDetails> licenses = new ArrayList<>();
    private ArrayList<ServiceDetails> pendingLicenses = new ArrayList<>();
    
    private PeriodTextFormatter licenseHelper = new PeriodTextFormatter();
    private UserProfile account;

    public LicenseAdapter(Context context) {
        this.context = context;
        setHasStableIds(true);
        inflater = LayoutInflater.from(context);

        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", context);
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", context);
        boldFont = FontCache.loadTypeface("font/Panton-Bold.ttf", context);
        // The input pattern includes a time of day; the output pattern keeps only day, month and
        // year.
        dateFormatter = new DateConverter("yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy");
    }

    @Override
    public int getItemCount() {
        return this.licenses.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position uses type 2, the only type createHolder inflates.
        return 2;
    }

    public LicenseBaseHolder createHolder(ViewGroup parent, int viewType) {

        LicenseBaseHolder holder = null;

        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.av_license, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new LicenseHolder(view);
        }
        // Any other type would leave holder null, but getItemViewType never returns one.
        return holder;
    }

    public void bindHolder(LicenseBaseHolder holder, int position) {
        holder.bind(licenses.get(position));
    }

    /**
     * The adapter keeps its own copy of the list, so later changes to the caller's list show up
     * only after another setLicenses.
     */
    public void setLicenses(ArrayList<ServiceDetails> licenses, UserProfile account) {

        if (this.account != null) this.account = null;
        this.account = account;

        // Clearing here empties only the adapter's previous copy before the field is replaced.
        this.licenses.clear();
        this.licenses = new ArrayList<>(licenses);
        notifyDataSetChanged();
    }

    public abstract class LicenseBaseHolder extends RecyclerView.ViewHolder {

        public LicenseBaseHolder(View v) {
            super(v);
        }

        protected abstract void bind(Object item);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so with stable ids an id follows the slot, not the license.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((LicenseBaseHolder) holder, position);
    }

    private class LicenseHolder extends LicenseBaseHolder {

        ServiceDetails license;
        Bundle extras;
        TextView addressView;
        TextView dateView;

        public LicenseHolder(View view) {
            super(view);
            dateView = (TextView) view.findViewById(R.id.tDate);
            addressView = (TextView) view.findViewById(R.id.tAddress);
            // Fonts are applied once per holder, since recycled holders keep their views.
            addressView.setTypeface(regularFont);
            dateView.setTypeface(regularFont);
        }

        @Override
        protected void bind(Object obj) {
            license = (ServiceDetails) obj;
            extras = new Bundle();
            // getTariff() must be non-null for every bound license, or this line throws.
            addressView.setText(license.getTariff().getAddress());
            // A null end date selects the auto-renewal text. Otherwise the raw end date is
            // converted with the constructor's patterns and shown after a fixed prefix.
            if (license.getDateEnd() != null) {
                dateView.setText("Активировано до " + dateFormatter.convertDate(license.getDateEnd()));
            } else {
                dateView.setText("Автопродление: включено");
            }
        }
    }
}
