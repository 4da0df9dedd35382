/*
 * A bottom sheet listing the account's IPTV extra packages, each with a switch. Switching one off
 * adds its id to closing, and switching it back on removes the id. On save, the collected ids are
 * sent together in one iptv_close_extra request. When the reply has done == 1, the account reloads
 * and the host activity finishes. The caller supplies the data through clearServices and
 * setServices before the sheet is shown.
 */
package ru.garnono.lk.tariff;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ru.garnono.lk.R;
import ru.garnono.lk.adapter.IptvExtraAdapter;
import ru.garnono.lk.dto.DoneStatus;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;

/**
 * The IPTV extra packages with a switch each; saving closes the ones switched off.
 */
public class EditExtrasIptvSheet extends BottomSheetDialogFragment {
    /**
     * Filled by setServices and handed to the adapter in onCreateView.
     */
    ArrayList<ServiceDetails> services = new ArrayList<>();
    /**
     * Ids of the packages switched off since the last clear; only these are sent on save.
     */
    ArrayList<String> closing = new ArrayList<>();
    UserProfile accountDetails;

    public static EditExtrasIptvSheet newInstance() {
        return new EditExtrasIptvSheet();
    }

    /**
     * Call this before setServices when reusing the sheet, because setServices appends to the
     * existing list.
     */
    public void clearServices() {
        services.clear();
        closing.clear();
    }

    /**
     * Appends rather than replacing, and keeps the account used for the save request.
     */
    public void setServices(ArrayList<ServiceDetails> services, UserProfile accountDetails) {
        this.services.addAll(services);
        this.accountDetails = accountDetails;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recycler_blade, container, false);
        ((Toolbar) rootView.findViewById(R.id.toolbar)).setTitle("Дополнительные пакеты");
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        IptvExtraAdapter adapter = new IptvExtraAdapter(getActivity()) {
            @Override
            public void onServiceDisabled(String id) {
                // Switching the same package off twice adds its id twice.
                closing.add(id);
            }

            @Override
            public void onServiceEnabled(String id) {
                // remove(Object) drops only one occurrence of the id.
                closing.remove(id);
            }

            @Override
            public void onSaveService(ServiceDetails details) {
                save(details);
            }
        };
        adapter.setServices(services);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    /**
     * Saving with nothing switched off just closes the sheet and sends no request.
     */
    void save(ServiceDetails details) {
        if (closing.isEmpty()) {
            dismiss();
            return;
        }
        String token = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("auth_token", "");
        // Ids are joined with commas, so switching off "12" and "15" sends "12,15". The billing id
        // is taken from the package passed by the adapter.
        TariffBaseFragment.order(getActivity(), TariffBaseFragment.createApi().closeExtrasSVC("iptv_close_extra", details.getBilling(),
                TextUtils.join(",", closing), token, ApiUrls.deviceId, ApiUrls.userAgent, accountDetails.getAccount(), accountDetails.getGroup()),
                DoneStatus::getDone, "Пакеты будут отключены", () -> {
                    // Finishes the host activity through TariffBaseFragment.finish, which also
                    // posts the reload event, and then dismisses the sheet.
                    TariffBaseFragment.finish(getActivity());
                    dismiss();
                });
    }
}
