/*
 * Shows one service's fee, start date and description from the ServiceDetails passed in by
 * newInstance. After the user confirms in a dialog, it sends a closeSVC request for that service
 * and account. When the reply has done == 1, it posts BoolHolder(true) so the account reloads,
 * then pops the back stack to return to the list. Any other reply or a network failure shows an
 * error dialog and re-enables the close button, so the user can try again.
 */
package ru.garnono.lk.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.DateConverter;
import ru.garnono.lk.dto.DoneStatus;
import ru.garnono.lk.dto.PeriodTextFormatter;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.BoolHolder;
import ru.garnono.lk.model.RestAPI;

/**
 * One service: its fee, start date and description, and disconnecting it (closeSVC). After a
 * disconnection the main menu reloads and the list is shown again.
 */
public class ServiceDetailsFragment extends Fragment {
    /**
     * Restored from the arguments in onCreateView; it supplies the billing and service ids sent by
     * closeService.
     */
    ServiceDetails service;
    /**
     * Supplies the account and group sent with the close request.
     */
    UserProfile accountDetails;
    Button closeButton;

    /**
     * Both objects go into the arguments Bundle rather than fields, so they are still there when
     * the system recreates the fragment.
     */
    public static ServiceDetailsFragment newInstance(ServiceDetails service, UserProfile accountDetails) {
        ServiceDetailsFragment fragment = new ServiceDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("service", service);
        args.putSerializable("accountDetails", accountDetails);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read on every view creation, so a recreated view shows the same service.
        service = (ServiceDetails) getArguments().getSerializable("service");
        accountDetails = (UserProfile) getArguments().getSerializable("accountDetails");
        View view = inflater.inflate(R.layout.fragment_service_details, container, false);
        // The toolbar becomes the activity's action bar, with a back arrow titled "Назад" (Back).
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("Назад");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);

        // Falls back to "0" when the service has no tariff or the tariff has no price, so the
        // label reads "Абонентская плата: 0 …" instead of containing "null".
        String price = service.getTariff() != null && service.getTariff().getPrice() != null ? service.getTariff().getPrice() : "0";
        ((TextView) view.findViewById(R.id.tTitle)).setText(service.getSvcTypeName());
        ((TextView) view.findViewById(R.id.price_label)).setText("Абонентская плата: " + price + " " + getString(R.string.rub) + " " + new PeriodTextFormatter().formatServicePeriod(service));
        ((TextView) view.findViewById(R.id.item_label)).setText("Подключена " + new DateConverter("yyyy-MM-dd", "dd.MM.yyyy").convertDate(service.getDateBegin()));
        ((TextView) view.findViewById(R.id.service_descrp)).setText(service.getSvcTypeDescr());
        // Kept as a field so closeService can disable it and showError can re-enable it.
        closeButton = (Button) view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first. The negative button has a null listener, so it only
                // closes the dialog and sends nothing.
                new AlertDialog.Builder(getActivity())
                        .setMessage("Отключить услугу «" + service.getSvcTypeName() + "»?")
                        .setPositiveButton("Отключить", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                closeService();
                            }
                        })
                        .setNegativeButton("Отмена", null)
                        .show();
            }
        });
        return view;
    }

    /**
     * Disables the button before sending, so repeated taps cannot queue a second request while one
     * is pending.
     */
    void closeService() {
        closeButton.setEnabled(false);
        // A fresh Retrofit client is built for each request, using the shared base URL and the
        // HTTP client from App.
        RestAPI api = new Retrofit.Builder()
                .baseUrl(ApiUrls.apiBaseUrl)
                .client(App.createHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(RestAPI.class);
        // The literals "close_svc" and "1" go first. The auth token defaults to an empty string
        // when none is stored.
        api.closeSVC("close_svc", "1", service.getBilling(), service.getSvcId(),
                PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("auth_token", ""),
                ApiUrls.deviceId, ApiUrls.userAgent, accountDetails.getAccount(), accountDetails.getGroup()).enqueue(new Callback<DoneStatus>() {
            @Override
            public void onResponse(Call<DoneStatus> call, Response<DoneStatus> response) {
                // Only a successful HTTP reply whose done field equals 1 counts as success; a null
                // or any other done value goes to the error branch.
                if (response.isSuccessful() && response.body().getDone() != null && response.body().getDone() == 1) {
                    // Posted before leaving the screen, so the main menu reloads the account and
                    // the list shown next no longer holds this service.
                    EventBus.getDefault().post(new BoolHolder(true));
                    getFragmentManager().popBackStack();
                } else {
                    showError("Не удалось отключить услугу. Повторите попытку позже");
                }
            }

            @Override
            public void onFailure(Call<DoneStatus> call, Throwable t) {
                showError("Произошла сетевая ошибка");
            }
        });
    }

    /**
     * Re-enables the close button because the service is still connected after a failure.
     */
    void showError(String message) {
        closeButton.setEnabled(true);
        new AlertDialog.Builder(getActivity()).setTitle("Ошибка").setMessage(message).setPositiveButton("OK", null).show();
    }
}
