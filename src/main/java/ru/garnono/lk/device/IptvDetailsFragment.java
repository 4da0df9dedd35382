/*
 * Shows one IPTV service's tariff, price, start date, address and device or program, and lets the
 * user request a tariff change or cancel one already scheduled. newInstance packs the service and
 * profile into arguments, and onCreate unpacks them, loads fonts and sets tariffChangePending.
 * onCreateView then fills the views and builds a Retrofit client for RestAPI. When a change is
 * pending, an undo call in check mode decides whether the cancel button appears. Pressing it sends
 * the same call in cancel mode, and a completed cancel hides the scheduled-change card and posts
 * the index over EventBus.
 */
package ru.garnono.lk.device;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.DateConverter;
import ru.garnono.lk.dto.OperationState;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.IntHolder;
import ru.garnono.lk.model.RestAPI;
import ru.garnono.lk.request.ApiRequest;
import ru.garnono.lk.view.FontCache;

public class IptvDetailsFragment extends Fragment {
    ServiceDetails service;
    UserProfile accountDetails;
    Toolbar toolbar;
    App app;
    OkHttpClient httpClient;
    SharedPreferences prefs;
    RestAPI api;
    DateConverter dateFormatter;
    TextView titleView, priceView, addressView, dateView, iptvNameView;
    TextView itemLabel, addrLabel, priceLabel, iptvTypeView, plannedText;
    private Typeface lightFont, regularFont;
    CardView plannedView;
    Button changeTariffButton, cancelButton;
    /**
     * Read from the "index" argument and sent back in the IntHolder event after a successful
     * cancel.
     */
    Integer index;
    /**
     * Set once in onCreate; a boxed Boolean that starts false and is unboxed by the check in
     * onCreateView.
     */
    Boolean tariffChangePending = false;
    /**
     * Becomes true only when a check reply reports state 1, and it gates the cancel click.
     */
    Boolean cancelEnabled = false;

    /**
     * These keys must match the ones read back in onCreate. No "index" is stored here, so index reads as
     * 0 unless a caller adds it.
     */
    public static IptvDetailsFragment newInstance(ServiceDetails service, UserProfile accountDetails) {
        IptvDetailsFragment fragment = new IptvDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("service", service);
        args.putSerializable("accountDetails", accountDetails);
        fragment.setArguments(args);
        return fragment;
    }

    // Inflates the details layout, builds the API client and wires the buttons
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.iptv_details, container, false);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        // Built before bindViews because bindViews formats the begin date with it; the constructor
        // takes a date-time pattern and a day-month-year pattern.
        dateFormatter = new DateConverter("yyyy-MM-dd HH:mm:ss","dd.MM.yyyy");
        setupToolbar();
        // bindViews reads service and regularFont, which are set from the arguments in onCreate. Without
        // arguments, service is null.
        bindViews(rootView);
        app = (App) getActivity().getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        httpClient = new OkHttpClient();
        httpClient.followRedirects();
        // The base address comes from ApiUrls, and Gson turns each undo reply into an
        // OperationState.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrls.apiBaseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(RestAPI.class);
        // A planned change is shown in its card, and a check decides whether its cancel button
        // appears.
        if (tariffChangePending) {
            changeTariffButton.setVisibility(View.GONE);
            plannedView.setVisibility(View.VISIBLE);
            plannedText.setText("Заказан переход на новый тариф «" + service.getNextTariff().getName() + "», переход будет произведен " + dateFormatter.convertDate(service.getTariffTo()) + " в 00:00");
            // Check mode only queries the server; the cancel button stays hidden until the reply
            // says the change can be undone.
            sendUndoRequest(true, accountDetails.getAccount(), accountDetails.getGroup());
        }
        changeTariffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only posts an ApiRequest tagged "IPTVList" with this service and a true flag on
                // the default EventBus; whichever subscriber handles ApiRequest carries out the
                // change.
                org.greenrobot.eventbus.EventBus.getDefault().post(new ApiRequest("IPTVList", service, true));
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops a real cancel from being sent before a check reply has allowed it; the
                // button is also hidden until then.
                if (cancelEnabled) {
                    sendUndoRequest(false, accountDetails.getAccount(), accountDetails.getGroup());
                }
            }
        });
        return rootView;
    }

    // checkOnly == true only checks whether a planned change can be cancelled; false performs the cancel
    private void sendUndoRequest(final Boolean checkOnly, String account, String group)  {
        // This parameter is the only difference between the two modes: empty for a check, "1" to
        // perform the cancel.
        String changeNow = checkOnly ? "" : "1";
        // Each call sends the saved "auth_token" preference (empty if never stored) plus the
        // service's billing, tariff id and service id, so service and its tariff must be non-null.
        // enqueue runs the request asynchronously, and Retrofit on Android delivers the callback
        // on the main thread, so the views can be changed directly.
        api.undoChangeTariff("tariff_change_undo", service.getBilling(), changeNow,
                service.getTariff().getId(),
                service.getSvcId(),
                prefs.getString("auth_token", ""), ApiUrls.deviceId, ApiUrls.userAgent,
                account, group).enqueue(new Callback<OperationState>() {
            @Override
            public void onResponse(Call<OperationState> call, Response<OperationState> response) {
                // Replies outside the 2xx range leave the screen unchanged.
                if (response.isSuccessful()) {
                    OperationState operationState = response.body();
                    if (checkOnly) {
                        // Any state other than 1 leaves the button hidden and cancelEnabled false.
                        if (operationState.getState() == 1) {
                            cancelEnabled = true;
                            cancelButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // done is boxed, so it is null-checked before comparing. Only done == 1
                        // hides the card, restores the change button and posts the event.
                        if (operationState.getDone() != null) {
                            if (operationState.getDone() == 1) {
                                plannedView.setVisibility(View.GONE);
                                changeTariffButton.setVisibility(View.VISIBLE);
                                org.greenrobot.eventbus.EventBus.getDefault().post(new IntHolder(index));
                            }
                        }
                    }

                }
            }
            @Override
            public void onFailure(Call<OperationState> call, Throwable t) {

            }
        });
    }

    // Maps the tariff period code to the text shown after the price
    private String getPeriodText(ServiceDetails details) {
        // A null period code becomes a placeholder that matches no case and falls to the default.
        // Example: code "238721" gives "в месяц", so a price of 300 reads as 300, the rub label,
        // then "в месяц". Code "664" and any unlisted code give an empty suffix.
        switch (details.getTariff().getPeriodCode() == null ? "Прочее" : details.getTariff().getPeriodCode()) {

            case "623": {
                return "в сутки";
            }
            case "238721": {
                return "в месяц";
            }

            case "302794": {
                return "в год";
            }

            case "304076": {
                return "за полгода";
            }
            case "664": {
                switch (details.getTariff().getPeriodDetailCode() == null ? "Прочее" : details.getTariff().getPeriodDetailCode()) {
                    case "263281": {
                        return "";
                    }
                    case "263282": {
                        return "";
                    }
                    case "302793": {
                        return "";
                    }
                    default:{
                        return "";
                    }
                }
            }
            default:{
                return "";
            }
        }
    }

    /**
     * The host must be an android.support.v7.app.AppCompatActivity, or the casts below throw ClassCastException.
     */
    private void setupToolbar() {
        toolbar.setTitle("Назад");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));

        ((android.support.v7.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void bindViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.tTitle);
        priceView = (TextView) rootView.findViewById(R.id.tPrice);
        addressView = (TextView) rootView.findViewById(R.id.tAddress);
        dateView = (TextView) rootView.findViewById(R.id.tDate);
        iptvTypeView = (TextView) rootView.findViewById(R.id.iptvType);
        plannedText = (TextView) rootView.findViewById(R.id.planed_text);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_button);
        changeTariffButton = (Button) rootView.findViewById(R.id.change_tariff_button);
        plannedView = (CardView) rootView.findViewById(R.id.planed_view);

        cancelButton.setTypeface(regularFont);
        changeTariffButton.setTypeface(regularFont);
        titleView.setTypeface(regularFont);
        priceView.setTypeface(regularFont);
        addressView.setTypeface(regularFont);
        dateView.setTypeface(regularFont);
        iptvTypeView.setTypeface(regularFont);
        priceLabel = (TextView) rootView.findViewById(R.id.price_label);
        addrLabel = (TextView) rootView.findViewById(R.id.addr_label);
        itemLabel = (TextView) rootView.findViewById(R.id.item_label);
        iptvNameView = (TextView) rootView.findViewById(R.id.iptvName);
        iptvNameView.setTypeface(regularFont);
        priceLabel.setTypeface(regularFont);
        addrLabel.setTypeface(regularFont);
        itemLabel.setTypeface(regularFont);
        String rubLabel = getActivity().getResources().getString(R.string.rub);

        // Requires service and its tariff to be non-null, which holds only when onCreate found a
        // "service" argument.
        titleView.setText(service.getTariff().getName());
        priceView.setText(service.getTariff().getPrice() + " " + rubLabel + " " + getPeriodText(service));
        dateView.setText(dateFormatter.convertDate(service.getDateBegin()));
        addressView.setText(service.getAddrAsText());

        // Three label cases: no hardware type gives the generic service label with a placeholder
        // name; "TVIP" gives the program label; any other value gives the set-top box label. The
        // name view shows the type itself whenever it is present.
        String servType = service.getHwType() == null ? "Услуга:" : (service.getHwType().equals("TVIP") ? "Программа:" : "Модель приставки:");
        String hwType = (service.getHwType() == null ? "Прочее" : service.getHwType());
        iptvTypeView.setText(servType);
        iptvNameView.setText(hwType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            service = (ServiceDetails) getArguments().getSerializable("service");
            accountDetails = (UserProfile) getArguments().getSerializable("accountDetails");
            index = getArguments().getInt("index");
            // Loaded here, before onCreateView, because bindViews applies regularFont to every
            // text view.
            lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", getActivity());
            regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", getActivity());
            // A next tariff means a planned change, which onCreateView shows and checks.
            tariffChangePending = service.getNextTariff() != null;
        }
    }
}
