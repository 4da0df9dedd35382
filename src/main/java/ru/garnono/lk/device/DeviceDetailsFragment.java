/*
 * Shows the details of one subscribed service and lets the user cancel a scheduled tariff change.
 * newInstance packs the service, profile and index into the arguments. onCreate unpacks them,
 * loads two fonts and marks a change as pending when the service has a next tariff. onCreateView
 * sets up the toolbar, binds and fills the views, and builds the Retrofit API. For a pending
 * change it then runs undoTariffChange in check mode, whose reply can reveal the cancel button,
 * and pressing that button sends the real undo. bindViews reads the font and pending fields set in
 * onCreate, so onCreate must run before onCreateView.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.greenrobot.eventbus.EventBus;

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
import ru.garnono.lk.request.ApiRequest;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.IntHolder;
import ru.garnono.lk.model.RestAPI;
import ru.garnono.lk.view.FontCache;

public class DeviceDetailsFragment extends Fragment {
    ServiceDetails service;
    UserProfile accountDetails;
    /**
     * Set to true in onCreate only when the service has a next tariff. bindViews reads it to show
     * the planned-change card, and onCreateView reads it to decide whether to run the check call.
     */
    Boolean tariffChangePending = false;
    String newTariffName;
    String changeDate;
    Integer index;
    private Typeface lightTypeface;
    private Typeface regularTypeface;
    Toolbar toolbar;
    OkHttpClient httpClient;
    RestAPI api;
    App app;
    SharedPreferences preferences;
    TextView titleView;
    TextView priceView;
    TextView addressView;
    TextView macView;
    TextView ipView;
    TextView dateView;
    TextView plannedText;
    TextView priceLabel;
    TextView addressLabel;
    TextView macLabel;
    TextView ipLabel;
    TextView itemLabel;
    DateConverter dateConverter;
    CardView plannedCard;
    Button cancelButton;
    Button changeTariffButton;
    /**
     * Becomes true only when a check-mode reply reports state 1. The cancel button's click handler
     * tests it, so the real undo is sent only after a positive check.
     */
    Boolean cancelAvailable = false;

    // Maps the tariff's period code to the suffix shown after the price
    private String getPeriodLabel(ServiceDetails service) {
        String periodCode = "";

        // A null code is replaced by "Прочее", which matches no case below, so the suffix stays
        // empty; switching on a null String would throw NullPointerException instead.
        if(service.getTariff().getPeriodCode() == null)
            periodCode = "Прочее";
        else
            periodCode = service.getTariff().getPeriodCode();

        String retVal = "";

        // Codes are compared as strings, and any code not listed leaves the suffix empty. In that
        // case the price line built in bindViews ends with the currency followed by a trailing
        // space.
        switch (periodCode) {
            case "623": retVal = "в сутки";
                break;
            case "238721": retVal = "в месяц";
                break;
            case "304076": retVal = "за полгода";
                break;
            case "302794": retVal = "в год";
                break;
            case "664":
                // The sub-code gets the same null fallback. Each of the three listed sub-codes,
                // like any unlisted one, leaves the suffix empty.
                switch (service.getTariff().getPeriodSubCode() == null ? "Прочее" : service.getTariff().getPeriodSubCode()) {
                    case "263281": retVal = "";
                        break;
                    case "263282": retVal = "";
                        break;
                    case "302793": retVal = "";
                        break;
                }
                break;
        }

        return retVal;
    }

    public static DeviceDetailsFragment newInstance(ServiceDetails service, UserProfile accountDetails, Integer index) {
        DeviceDetailsFragment fragmentFirst = new DeviceDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("service", service);
        args.putSerializable("accountDetails", accountDetails);
        // Without an index nothing is stored, and the getInt in onCreate then yields 0.
        if (index != null) args.putInt("index", index);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    private void undoTariffChange(Boolean checkOnly, String account, String group) {
        // An empty cancel flag asks the server only for the current state, while "1" requests the
        // actual undo. Both modes send the same billing, tariff id, service id and the stored auth
        // token, which is empty if none was saved.
        String cancelFlag = checkOnly ? "" : "1";

        Call<OperationState> call = api.undoChangeTariff("tariff_change_undo", service.getBilling(), cancelFlag, service.getTariff().getId(), service.getSvcId(),
                                                         preferences.getString("auth_token", ""), ApiUrls.deviceId, ApiUrls.userAgent, account, group);
        // enqueue runs the request asynchronously, and Retrofit on Android delivers the callback
        // on the main thread, so onResponse can change view visibility directly.
        call.enqueue(new Callback<OperationState>() {
            @Override
            public void onResponse(Call<OperationState> operationStateCall, Response<OperationState> response) {
                // An unsuccessful HTTP response changes nothing in the UI.
                if (response.isSuccessful()) {
                    OperationState operationState = response.body();

                    // With checkOnly true the call is only a check: state 1 makes cancelling
                    // available. With false, done equal to 1 confirms the undo.
                    if (checkOnly) {
                        Integer canceled = operationState.getState();
                        // A state other than 1 leaves cancelAvailable false and does not touch the
                        // cancel button.
                        if(canceled == 1) {
                            cancelAvailable = true;
                            cancelButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // done is checked for null before it is unboxed. A null or non-1 value
                        // leaves the planned card showing.
                        if (operationState.getDone() != null) {
                            Integer done = operationState.getDone();
                            if(done == 1) {
                                // These two visibility changes reverse what bindViews did for a
                                // pending change, returning the screen to its no-change layout.
                                plannedCard.setVisibility(View.GONE);
                                changeTariffButton.setVisibility(View.VISIBLE);
                                // Sends an IntHolder carrying this entry's index through
                                // EventBus.getDefault().post. index is 0 when none was passed.
                                EventBus.getDefault().post(new IntHolder(index));
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<OperationState> operationStateCall, Throwable t) {
            }
        });
    }

    /**
     * Installs the fragment's toolbar as the activity's action bar with a custom up arrow. The
     * casts require the host activity to be an AppCompatActivity.
     */
    private void setupToolbar() {
        toolbar.setTitle("Назад");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        ((android.support.v7.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Looks up every view, gives each one regularTypeface, and fills the views from service. It
     * relies on regularTypeface and the pending fields from onCreate and on dateConverter from
     * onCreateView, all of which are set before it is called.
     */
    private void bindViews(View view) {
        plannedText = (TextView)view.findViewById(R.id.planed_text);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        changeTariffButton = (Button) view.findViewById(R.id.change_tariff_button);
        plannedCard = (CardView) view.findViewById(R.id.planed_view);
        titleView = (TextView)view.findViewById(R.id.tTitle);
        priceView = (TextView)view.findViewById(R.id.tPrice);
        addressView = (TextView)view.findViewById(R.id.tAddress);
        macView = (TextView)view.findViewById(R.id.tMac);
        ipView = (TextView)view.findViewById(R.id.tIP);
        dateView = (TextView)view.findViewById(R.id.tDate);
        titleView.setTypeface(regularTypeface);
        priceView.setTypeface(regularTypeface);
        addressView.setTypeface(regularTypeface);
        macView.setTypeface(regularTypeface);
        ipView.setTypeface(regularTypeface);
        dateView.setTypeface(regularTypeface);
        cancelButton.setTypeface(regularTypeface);
        changeTariffButton.setTypeface(regularTypeface);
        priceLabel = (TextView) view.findViewById(R.id.price_label);
        addressLabel = (TextView) view.findViewById(R.id.addr_label);
        macLabel = (TextView) view.findViewById(R.id.mac_label);
        ipLabel = (TextView) view.findViewById(R.id.ip_label);
        itemLabel = (TextView) view.findViewById(R.id.item_label);
        priceLabel.setTypeface(regularTypeface);
        addressLabel.setTypeface(regularTypeface);
        macLabel.setTypeface(regularTypeface);
        ipLabel.setTypeface(regularTypeface);
        itemLabel.setTypeface(regularTypeface);

        String rub = getActivity().getResources().getString(R.string.rub);
        titleView.setText(service.getTariff().getTitle());
        // For example, a price of 500 with a listed period code gives "500", the currency string
        // and the suffix, separated by spaces.
        priceView.setText(service.getTariff().getPrice()+" "+rub+" "+getPeriodLabel(service));
        dateView.setText(dateConverter.convertDate(service.getDateBegin()));

        // MAC and VPS services show the address, the colon-formatted MAC and the IP. A PPPoE
        // service reuses the MAC row to show the login, relabels that row and hides the address
        // label. Any other type leaves these rows as they were inflated.
        if (service.getWebInfo().equals("inet MAC") ||
            service.getWebInfo().equals("vps")) {
            addressView.setText(service.getAddrAsText());
            macView.setText(formatMac(service.getMac()));
            ipView.setText(service.getIp());
        } else if (service.getWebInfo().equals("inet PPPoE")) {
            addressLabel.setText("");
            addressLabel.setVisibility(View.GONE);
            macView.setText(service.getLogin());
            macLabel.setText("PPPoE - логин");
            ipView.setText(service.getIp());
        }

        if (tariffChangePending) {
            changeTariffButton.setVisibility(View.GONE);
            plannedCard.setVisibility(View.VISIBLE);
            // changeDate comes from getTariffTo and is shortened by formatDate to the day only.
            // The midnight time in the text is a fixed part of the string.
            plannedText.setText("Заказан переход на новый тариф «"+newTariffName+"», переход будет произведен "+formatDate(changeDate)+" в 00:00");
        }
    }

    /**
     * Appends a colon after every second character except the last one. For example,
     * "001A2B3C4D5E" becomes "00:1A:2B:3C:4D:5E", and the odd-length "ABC" becomes "AB:C". The 18
     * is only the builder's initial capacity, not a length limit.
     */
    private String formatMac(String rawMac) {
        final int columns = 2;

        StringBuilder sb = new StringBuilder(18);
        for(int i = 0; i < rawMac.length(); i++){
            sb.append(rawMac.charAt(i));
            if(i % columns == 1 && i != rawMac.length()-1) {
                sb.append(':');
            }
        }
        return sb.toString();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.device_details, container, false);
        toolbar = (Toolbar) fragmentView.findViewById(R.id.toolbar);
        // Created before bindViews, which uses it to turn the service's start date into
        // day.month.year.
        dateConverter = new DateConverter("yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy");

        setupToolbar();
        bindViews(fragmentView);

        app = (App)getActivity().getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        httpClient = new OkHttpClient();
        httpClient.followRedirects();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrls.apiBaseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // api is assigned only here, so undoTariffChange, which uses it, can run only after this
        // point, both for the check below and for the button clicks.
        api = retrofit.create(RestAPI.class);

        // The check runs only for a pending change, so the cancel button can become visible only
        // in that case.
        if(tariffChangePending) {
            undoTariffChange(true, accountDetails.getAccount(), accountDetails.getGroup());
        }

        changeTariffButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Posts a "tariffList" request for this service, with the flag true, to
                // subscribers on the default EventBus.
                EventBus.getDefault().post(new ApiRequest("tariffList", service, true));
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clicks are ignored until a check reply has set cancelAvailable.
                if(cancelAvailable) {
                    undoTariffChange(false, accountDetails.getAccount(), accountDetails.getGroup());
                }
            }
        });

        return fragmentView;
    }

    /**
     * Parses the server format yyyy-MM-dd HH:mm:ss and prints only dd.MM.yyyy, so the time part is
     * dropped. If parsing fails, the stack trace is printed and null is returned.
     */
    public String formatDate(String date) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yyyy");
        String outputDate = null;

        try {
            outputDate = outputFormat.format(inputFormat.parse(date));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return outputDate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything here, including the fonts, is loaded only when arguments exist. newInstance
        // always sets them.
        if (getArguments() != null) {
            service = (ServiceDetails)getArguments().getSerializable("service");
            accountDetails = (UserProfile)getArguments().getSerializable("accountDetails");
            index = getArguments().getInt("index");
            lightTypeface = FontCache.loadTypeface("font/Panton-Light.ttf", getActivity());
            regularTypeface = FontCache.loadTypeface("font/Panton-Regular.ttf", getActivity());

            // A non-null next tariff is the sole trigger for the pending state. The target name
            // and the switch date are copied from the service so that bindViews can show them.
            if (service.getNextTariff() != null) {
                tariffChangePending = true;
                changeDate = service.getTariffTo();
                newTariffName = service.getNextTariff().getName();
            }
        }
    }
}
