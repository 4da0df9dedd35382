/*
 * Drives a RecyclerView menu made of one account header row, section title rows and tappable
 * entries that each open a screen. updateData flattens an ordered section map into the items list.
 * getItemViewType picks a row kind from the position and the item's class, createHolder inflates
 * the matching layout, and bindHolder hands the item to that holder's bind. Holders read shared
 * adapter fields (account, clientName, tariffName, deviceCount, trust, fonts) at bind or tap time,
 * so updateData and setTrust must run before the rows are drawn or tapped.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import ru.garnono.lk.R;
import ru.garnono.lk.activity.AntivirusActivity;
import ru.garnono.lk.activity.CctvActivity;
import ru.garnono.lk.activity.DeviceActivity;
import ru.garnono.lk.activity.MyServicesActivity;
import ru.garnono.lk.activity.NewWalletActivity;
import ru.garnono.lk.activity.ProfileActivity;
import ru.garnono.lk.activity.GarnonoAppsActivity;
import ru.garnono.lk.activity.ShareActivity;
import ru.garnono.lk.activity.SmsInfoActivity;
import ru.garnono.lk.activity.StatActivity;
import ru.garnono.lk.activity.TrustActivity;
import ru.garnono.lk.activity.TrustAlreadyActivity;
import ru.garnono.lk.activity.TurboActivity;
import ru.garnono.lk.activity.TurboDayActivity;
import ru.garnono.lk.dto.TariffCodeInfo;
import ru.garnono.lk.dto.TrustStatus;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.view.FontCache;

public class MenuAdapter extends RecyclerView.Adapter {
    /**
     * Flat row list: index 0 is a placeholder for the header, then each section name as a String
     * followed by its TariffCodeInfo entries. Only updateData rebuilds it.
     */
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * Number of devices on the account. The header shows the tariff plus a "+ N" count for the
     * devices after the first, and with 0 it turns the tariff card into a connect offer.
     */
    private Integer deviceCount = 0;
    private String tariffName;
    /**
     * Holds the last map passed in; the rows drawn come from items, not from this map directly.
     */
    private Map<String, ArrayList<TariffCodeInfo>> sections = new LinkedHashMap<>();
    private LayoutInflater inflater;
    /**
     * Set as a side effect of getItemViewType, true only when that call classified position 1.
     * MenuSectionHolder.bind reads the value left by the latest call, so only the first section
     * title gets the highlight colour.
     */
    private Boolean sectionHighlight = false;
    private Context context;
    /**
     * Status from setTrust; it stays null until set, and the code-1 tap handles that case.
     */
    TrustStatus trust;
    private UserProfile account;
    /**
     * Name from updateData; an empty string makes the header fall back to the profile's client
     * name.
     */
    private String clientName;
    private Typeface lightFont;
    private Typeface regularFont;


    /**
     * Stores the context, profile and section map, and loads both fonts once through FontCache for
     * every holder to reuse. items stays empty, so the list shows nothing until updateData is
     * called. Stable ids are switched on, and getItemId uses the position as the id.
     */
    public MenuAdapter(Context context, Map<String, ArrayList<TariffCodeInfo>> codes, UserProfile account) {
        this.context = context;
        this.account = account;
        this.sections = codes;
        setHasStableIds(true);
        inflater = LayoutInflater.from(context);
        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", context);
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", context);
    }

    /**
     * Starts the given screen with the current profile as the "accountDetails" extra. The account
     * field is read at tap time, so a later updateData changes what is sent.
     */
    private void openActivity(Class activity) {
        Intent intent = new Intent(context, activity);
        intent.putExtra("accountDetails", account);
        context.startActivity(intent);
    }

    /**
     * Same as openActivity, plus a boolean extra under name set to true when flag is true; with
     * flag false the intent only carries the profile.
     */
    private void openActivityWithFlag(Class activity, Boolean flag, String name) {
        Intent intent = new Intent(context, activity);
        intent.putExtra("accountDetails", account);
        if (flag) {
            intent.putExtra(name, true);
        }
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Row 0 is always the header (2), TariffCodeInfo rows are entries (1) and every other item is
     * a section name (0). For sections {A:[x,y], B:[z]} the items are ["", A, x, y, B, z] and the
     * types are 2, 0, 1, 1, 0, 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 2; // header
        } else if (items.get(position) instanceof TariffCodeInfo) {
            return 1; // item
        } else {
            // Position 1 is always the first section title, because updateData puts a section name
            // right after the header placeholder.
            if (position == 1) {
                sectionHighlight = true;
            } else {
                sectionHighlight = false;
            }
            return 0; // section header
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" timestamp and returns only its "HH:mm" part. On a
     * ParseException the stack trace is printed and null is returned.
     */
    public String formatTime(String time) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dfo = new SimpleDateFormat("HH:mm");
        String hours = null;

        try {
            Date date = df.parse(time);
            hours = dfo.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return hours;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MenuBaseHolder) holder, position);
    }

    /**
     * Replaces all display state and rebuilds items: a header placeholder at 0, then, for each
     * section in the map's iteration order, its name and its entries. With a LinkedHashMap that
     * order is insertion order. notifyDataSetChanged redraws every row, because ids are positions
     * and no finer change is reported.
     */
    public void updateData(Map<String, ArrayList<TariffCodeInfo>> codes, UserProfile account, String clientName,
                           String tariffName, Integer deviceCount) {
        this.tariffName = tariffName;
        this.deviceCount = deviceCount;
        if (this.account != null) {
            this.account = null;
        }
        this.account = account;
        this.clientName = clientName;
        items.clear();
        sections = codes;
        // The empty string only reserves position 0; the header holder ignores the item and reads
        // the adapter fields instead.
        items.add(0, "");
        for (String section : sections.keySet()) {
            items.add(section);
            ArrayList<TariffCodeInfo> codeList = sections.get(section);
            for (TariffCodeInfo tariffCodeInfo : codeList) {
                items.add(tariffCodeInfo);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Each holder's bind casts the item itself. The cast matches because createHolder picked the
     * holder from getItemViewType for the same position.
     */
    public void bindHolder(MenuBaseHolder holder, int position) {
        Object item = items.get(position);
        holder.bind(item);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates the layout for the view type. Type 2 is the header, with its height forced to
     * R.dimen.main_header_height. Type 1 is a menu entry. Type 0 is a section title, full width
     * with wrapped height. Any other type returns null.
     */
    public MenuBaseHolder createHolder(ViewGroup parent, int viewType) {
        MenuBaseHolder viewHolder = null;
        if (viewType == 2) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.lk_menu_header, parent, false);
            // set the view's size, margins, paddings and layout parameters
            float hMainHeader = context.getResources().getDimension(R.dimen.main_header_height);
            v1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) hMainHeader));
            viewHolder = new MenuHeaderHolder(v1);
        } else if (viewType == 1) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.lk_menu_item, parent, false);
            viewHolder = new MenuItemHolder(v1);
        } else if (viewType == 0) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.lk_menu_section, parent, false);
            // set the view's size, margins, paddings and layout parameters
            v1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new MenuSectionHolder(v1);
        }
        return viewHolder;
    }

    /**
     * Only stores the status and triggers no redraw; the status is read when a code-1 entry is
     * tapped.
     */
    public void setTrust(TrustStatus trust) {
        this.trust = trust;
    }

    /**
     * Common base so that bindHolder can bind any row kind through one abstract bind(Object).
     */
    public abstract class MenuBaseHolder extends RecyclerView.ViewHolder {
        public MenuBaseHolder(View itemView) {
            super(itemView);
        }

        protected abstract void bind(Object item);
    }

    /**
     * Header row with balance, date, agreement, client and tariff cards. All of its text comes
     * from adapter fields, not from the bound item.
     */
    private class MenuHeaderHolder extends MenuBaseHolder {
        TextView balanceText;
        TextView agreementText;
        TextView tariffText;
        TextView devicesText;
        TextView dateText;
        TextView clientText;
        TextView tariffLabelText;
        CardView cardBalanceView;
        CardView cardAccountView;
        CardView cardTarifView;

        public MenuHeaderHolder(View itemView) {
            super(itemView);
            balanceText = (TextView) itemView.findViewById(R.id.balance_textview);
            dateText = (TextView) itemView.findViewById(R.id.current_date);
            agreementText = (TextView) itemView.findViewById(R.id.t_account);
            clientText = (TextView) itemView.findViewById(R.id.t_client);
            tariffText = (TextView) itemView.findViewById(R.id.t_tariff);
            devicesText = (TextView) itemView.findViewById(R.id.t_device_count);
            tariffLabelText = (TextView) itemView.findViewById(R.id.tarifText);
            cardBalanceView = (CardView) itemView.findViewById(R.id.balance_cardview);
            cardAccountView = (CardView) itemView.findViewById(R.id.account_cardview);
            cardTarifView = (CardView) itemView.findViewById(R.id.tarif_cardview);
        }

        /**
         * Does nothing when account is null, which leaves the inflated layout as it is. Otherwise
         * it fills every text, sets the fonts and attaches the three card listeners again on each
         * bind.
         */
        protected void bind(Object item) {
            if (account != null) {
                String rubBalance;
                String sBalance;

                NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.getDefault());

                Currency c = Currency.getInstance("RUB");
                nf.setCurrency(c);
                nf.setMinimumIntegerDigits(1);

                DecimalFormat formatForBalance = new DecimalFormat();
                formatForBalance.setMinimumFractionDigits(0);
                formatForBalance.setGroupingUsed(true);

                // For a cash string containing a minus, every minus is stripped, the rest is
                // parsed and formatted with grouping in the default locale, and one minus is put
                // back; the text gets the negative colour. For example, "-1234.5" becomes "-"
                // followed by 1234.5 with grouping. A value without a minus gets the other colour,
                // and a null value shows the no-data text.
                if (account.getCash() != null) {
                    if (account.getCash().contains("-")) {
                        String minusBalance = account.getCash().replace("-", "");
                        sBalance = "-" + formatForBalance.format(Double.valueOf(minusBalance));
                        balanceText.setTextColor(Color.parseColor("#e16b4f"));
                    } else {
                        sBalance = formatForBalance.format(Double.valueOf(account.getCash()));
                        balanceText.setTextColor(Color.parseColor("#23ad8e"));
                    }
                } else {
                    sBalance = "Нет данных";
                }

                rubBalance = context.getResources().getString(R.string.rub);

                balanceText.setText(sBalance + " " + rubBalance);
                // formatTime keeps only the hours and minutes of the profile's current timestamp.
                dateText.setText(context.getString(R.string.available_today) + " " + formatTime(account.getCurrentDateTime()));

                agreementText.setText("Договор № " + account.getAccount());
                if (clientName.equals("")) {
                    clientText.setText(account.getClient());
                } else {
                    clientText.setText(clientName);
                }

                // The plural count is deviceCount - 1, the devices beyond the first. With 3
                // devices the line reads "+ " followed by the plural for 2. With exactly 1 device
                // the line is hidden.
                String deviceCountList = context.getResources().getQuantityString(R.plurals.devices_count,
                        deviceCount - 1,
                        deviceCount - 1);
                if (deviceCount > 0) {
                    tariffText.setText(tariffName);
                    if (deviceCount == 1) {
                        devicesText.setVisibility(View.GONE);
                    } else {
                        devicesText.setVisibility(View.VISIBLE);
                        devicesText.setText("+ " + deviceCountList);
                    }
                } else {
                    // With no devices the tariff card offers to connect. Tapping it opens the
                    // address in R.string.go_garnono.
                    tariffText.setText("Подключить");
                    devicesText.setText("");
                }

                agreementText.setTypeface(lightFont);
                tariffLabelText.setTypeface(lightFont);

                clientText.setTypeface(regularFont);
                balanceText.setTypeface(regularFont);
                tariffText.setTypeface(regularFont);

                devicesText.setTypeface(lightFont);
                dateText.setTypeface(lightFont);

                // The listeners are replaced on each bind. The tariff card reads deviceCount when
                // tapped, so it follows the latest updateData rather than the value seen at bind.
                cardBalanceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openActivity(StatActivity.class);
                    }
                });

                cardTarifView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (deviceCount > 0) {
                            openActivityWithFlag(DeviceActivity.class, true, "isOpenTariff");
                        } else {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(context.getResources().getString(R.string.go_garnono)));
                            context.startActivity(i);
                        }
                    }
                });

                cardAccountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openActivity(ProfileActivity.class);
                    }
                });
            }
        }
    }

    /**
     * Menu entry row; the entry's code chooses the screen to open.
     */
    private class MenuItemHolder extends MenuBaseHolder {
        TextView titleText;
        ImageView imageView;
        TariffCodeInfo item;
        Bundle bundle;

        public MenuItemHolder(View itemView) {
            super(itemView);
            // The listener is created once per holder and reads the item field set by the latest
            // bind, so a recycled holder opens the screen of the entry it now shows. A code with
            // no case, 12 for example, does nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (item.getCode()) {
                        case 0:
                            openActivity(NewWalletActivity.class);
                            break;
                        case 1:
                            // Trust with getEnable() == 1 opens TrustActivity with the status
                            // attached. Otherwise TrustAlreadyActivity gets the reason and the
                            // postpone date; while the status has not arrived the reason is
                            // "other".
                            if (trust != null && trust.getEnable() == 1) {
                                Intent intent = new Intent(context, TrustActivity.class);
                                intent.putExtra("accountDetails", account);
                                intent.putExtra("trustDetails", trust);
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, TrustAlreadyActivity.class);
                                String reason = trust != null ? trust.getReason() : "other";
                                intent.putExtra("reason", reason);
                                intent.putExtra("postpone", account.getPostponeDate());
                                context.startActivity(intent);
                            }

                            break;
                        case 2:
                            openActivity(ShareActivity.class);
                            break;
                        case 3:
                            openActivity(StatActivity.class);
                            break;
                        case 4:
                            openActivityWithFlag(DeviceActivity.class, true, "isOpenTariff");
                            break;
                        case 5:
                            openActivity(MyServicesActivity.class);
                            break;
                        case 6:
                            openActivityWithFlag(DeviceActivity.class, true, "isOpenDevices");
                            break;
                        case 7:
                            openActivity(SmsInfoActivity.class);
                            break;
                        case 8:
                            openActivity(TurboActivity.class);
                            break;
                        case 9:
                            openActivity(AntivirusActivity.class);
                            break;
                        case 10:
                            openActivity(CctvActivity.class);
                            break;
                        case 11:
                            openActivity(GarnonoAppsActivity.class);
                            break;
                        case 13:
                            openActivity(TurboDayActivity.class);
                            break;
                    }
                }
            });
            titleText = (TextView) itemView.findViewById(R.id.menu_title);
            imageView = (ImageView) itemView.findViewById(R.id.imageCell);
        }

        /**
         * Shows the entry's description with the regular font and sets the icon by resource name.
         */
        protected void bind(Object item) {
            this.item = (TariffCodeInfo) item;
            bundle = new Bundle();
            titleText.setText(this.item.getDescription());
            titleText.setTypeface(regularFont);
            // getExtra holds a drawable resource name looked up in package "ru.garnono.lk". A name
            // that is not found yields id 0.
            Integer id = context.getResources().getIdentifier(this.item.getExtra(), "drawable", "ru.garnono.lk");
            imageView.setImageResource(id);
        }
    }

    /**
     * Section title row; its background depends on sectionHighlight rather than on the bound name.
     */
    private class MenuSectionHolder extends MenuBaseHolder {
        TextView titleText;
        RelativeLayout root;

        public MenuSectionHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.root_view_section);
            titleText = (TextView) itemView.findViewById(R.id.section_header);
        }

        /**
         * Both branches set the background, so a recycled holder never keeps the colour of a
         * section it showed before.
         */
        protected void bind(Object item) {
            String sectionName = (String) item;
            titleText.setText(sectionName);
            titleText.setTypeface(regularFont);
            if (sectionHighlight) {
                root.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                root.setBackgroundColor(context.getResources().getColor(R.color.defaultBackground));
            }
        }
    }
}
