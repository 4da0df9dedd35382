/*
 * Lists IPTV extra packages, each with a switch, and one save-button row after them. setServices
 * stores the list and resets every service to not blocked; each EditHolder shows a service's name
 * and its switch state, or an end date in place of the switch when the service has one. Turning a
 * switch off sets the service's blocked flag, after a confirmation dialog when the service has a
 * paid-to date, and calls onServiceDisabled; turning it on clears the flag and calls
 * onServiceEnabled. The three on... hooks do nothing in this class, so a caller learns of changes
 * by overriding them, and the save button calls onSaveService.
 */
package ru.garnono.lk.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.DateConverter;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.view.FontCache;

public class IptvExtraAdapter extends RecyclerView.Adapter {
    private ArrayList<Object> items = new ArrayList<>();
    /**
     * The list given to setServices; positions 0 to size-1 index into it, and the row after them
     * is the save button.
     */
    private ArrayList<ServiceDetails> services = new ArrayList<>();
    private Context context;
    private Typeface lightFont;
    private Typeface regularFont;
    private Typeface boldFont;

    private LayoutInflater inflater;
    private DateConverter dateFormatter;

    public IptvExtraAdapter(Context context) {
        this.context = context;
        setHasStableIds(true);
        inflater = LayoutInflater.from(context);
        dateFormatter = new DateConverter("yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy HH:mm");
        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", context);
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", context);
        boldFont = FontCache.loadTypeface("font/Panton-Bold.ttf", context);
    }

    @Override
    public int getItemCount() {
        // one extra row for the save button
        return services.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {
        // With three services the count is 4: positions 0 to 2 give type 1 (service rows) and
        // position 3 gives type 2 (the button). An empty list still has one row, the button.
        return isLastPosition(position) ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseHolder) holder, position);
    }

    public abstract class BaseHolder extends RecyclerView.ViewHolder {
        public BaseHolder(View itemView) {
            super(itemView);
        }

        protected abstract void bind(Object content);
    }

    /**
     * The list is kept by reference, so setBlocked calls in the rows change the caller's objects.
     * A new list starts with every switch on, as nothing is marked for closing yet.
     */
    public void setServices(ArrayList<ServiceDetails> services) {
        this.services = services;
        for (ServiceDetails service : services) service.setBlocked(false);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, as in the other adapters.
        return position;
    }

    /**
     * Chooses what to pass by the holder's view type; the save row gets its position boxed as an
     * Integer, which SaveHolder.bind ignores, and is never looked up in services, since its index
     * equals services.size().
     */
    public void bindHolder(BaseHolder holder, int position) {
        if (holder.getItemViewType() == 2) {
            holder.bind(position);
        } else {
            holder.bind(services.get(position));
        }
    }

    /**
     * Only types 1 and 2 occur, matching getItemViewType.
     */
    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = null;

        if (viewType == 1) {
            View viewgroup = LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_iptv_extra_item, parent, false);
            holder = new EditHolder(viewgroup);

        } else if (viewType == 2) {
            View viewgroup = LayoutInflater.from(parent.getContext()).inflate(R.layout.extra_save_button, parent, false);
            holder = new SaveHolder(viewgroup);
        }

        return holder;
    }

    private class EditHolder extends BaseHolder {
        TextView nameView;
        SwitchCompat toggle;
        TextView dateView;
        ServiceDetails service;
        /**
         * True only while bind sets the switch, so the listener can tell bind's changes from user
         * taps.
         */
        boolean binding;

        public EditHolder(View v) {
            super(v);

            nameView = v.findViewById(R.id.tTarrif);
            toggle = v.findViewById(R.id.switch1);
            dateView = v.findViewById(R.id.tDate);

            dateView.setTypeface(lightFont);

            // Turning the switch off marks the service blocked and calls onServiceDisabled. Turning
            // it on clears the flag and calls onServiceEnabled. A change made by bind, which
            // restores the row's state, is not the user's and is ignored.
            toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (binding) return;

                    if (!b) {

                        // With a non-empty paid-to date, a dialog shows that date; the switch
                        // stays off while it is open, and the flag is set only if the user
                        // confirms.
                        if (service.getPaidTo() != null && !service.getPaidTo().equals("")) {

                            AlertDialog dialog = new AlertDialog.Builder(context).create();
                            dialog.setMessage("Пакет «" + service.getTariff().getTariffName() + "» " +
                                    "оплачен до " + dateFormatter.convertDate(service.getPaidTo()) + "\r\nОтключение произойдет автоматически по истечении оплаченного периода");

                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Отмена", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // setChecked(true) changes the state, so this listener runs
                                    // again with b true. That run clears the blocked flag and
                                    // calls onServiceEnabled.
                                    toggle.setChecked(true);
                                }
                            });

                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ок", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // Setting the flag and notifying happen only here, after
                                    // confirmation.
                                    service.setBlocked(true);
                                    onServiceDisabled(service.getSvcId());
                                }
                            });

                            // Back or a tap outside cancels like the "Отмена" button.
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    toggle.setChecked(true);
                                }
                            });
                            dialog.show();
                        } else {
                            // Without a paid-to date the change applies at once.
                            service.setBlocked(true);
                            onServiceDisabled(service.getSvcId());
                        }
                    } else {
                        service.setBlocked(false);
                        onServiceEnabled(service.getSvcId());
                    }
                }
            });

            nameView.setTypeface(regularFont);
        }

        @Override
        protected void bind(Object content) {
            service = (ServiceDetails) content;
            nameView.setText(service.getTariff().getTariffName());
            // A reused holder shows this service's own state, not the previous row's.
            binding = true;
            toggle.setChecked(!service.isBlocked());
            binding = false;
            // A service with an end date can't be toggled here: the switch is hidden and the date
            // shown. Without one, the switch is shown again and the date hidden, undoing what a
            // previous row may have set on this holder.
            if (service.getDateEnd() != null) {
                toggle.setVisibility(View.GONE);
                dateView.setVisibility(View.VISIBLE);
                dateView.setText("Активен до " + dateFormatter.convertDate(service.getDateEnd()));
            } else {
                toggle.setVisibility(View.VISIBLE);
                dateView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Empty hook, called with the service id each time a switch change marks a service blocked;
     * override it to act on that.
     */
    public void onServiceDisabled(String id) {
    }

    /**
     * Called by the save button, with the first service only, or null when there is none.
     */
    public void onSaveService(ServiceDetails details) {

    }

    /**
     * Empty hook, called with the service id each time a switch turned on clears the blocked flag,
     * including the re-check after a cancelled dialog.
     */
    public void onServiceEnabled(String id) {
    }

    /**
     * bind has nothing to update; the listener is set once in the constructor and reads services
     * at click time, so it sees whatever list is current.
     */
    private class SaveHolder extends BaseHolder {
        Button saveButton;

        public SaveHolder(View v) {
            super(v);
            saveButton = v.findViewById(R.id.saveBtn);
            saveButton.setTypeface(regularFont);

            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the first service is passed, whichever rows were toggled; null when the
                    // list is empty.
                    onSaveService(services.isEmpty() ? null : services.get(0));
                }
            });
        }

        @Override
        protected void bind(Object content) {
        }
    }

    /**
     * True only for the save-button row, whose position is services.size().
     */
    public boolean isLastPosition(int position) {
        return position == getItemCount() - 1;
    }
}
