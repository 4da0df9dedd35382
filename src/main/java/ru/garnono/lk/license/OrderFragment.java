/*
 * Shows an order confirmation for one service. onCreate unpacks the profile, service id, price and
 * name from the arguments, and onCreateView binds and styles the views, then builds the Retrofit
 * client. The order button opens a confirmation dialog whose positive button sends the add request
 * for the stored service id. A reply with no error field is posted on the default EventBus as an
 * "orderResult" NavigationEvent carrying the response, which leaves navigation to a subscriber.
 * Network failures, non-2xx statuses and error fields each open an error dialog instead.
 */
package ru.garnono.lk.license;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.NavigationEvent;
import ru.garnono.lk.dto.PackageListResponse;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.RestAPI;
import ru.garnono.lk.view.FontCache;

public class OrderFragment extends Fragment {
    TextView nameText,tariffText, priceText, totalPriceText,costText,zeroText,agreementText;
    private Typeface boldFont, lightFont, regularFont;
    Toolbar toolbar;
    UserProfile accountDetails;
    OkHttpClient httpClient;
    RestAPI api;
    App app;
    SharedPreferences preferences;
    /**
     * Shared by the confirm and error dialogs; each show replaces this reference with a new
     * dialog.
     */
    AlertDialog dialog;
    Button orderButton;
    /**
     * Filled from the arguments in onCreate, which runs before onCreateView, so bindViews and
     * setupToolbar can read name and price.
     */
    String serviceId,price,name;


    public OrderFragment() {
    }


    /**
     * These bundle keys must match the ones read back in onCreate(): "accountDetails", "id", "price" and
     * "name".
     */
    public static OrderFragment newInstance(UserProfile accountDetails, String serviceId, String price, String name) {
        OrderFragment fragment = new OrderFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("accountDetails", accountDetails);
        bundle.putString("id", serviceId);
        bundle.putString("price", price);
        bundle.putString("name", name);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * serviceId is read from the field when the user taps the positive button, and the request
     * goes out only then; the negative button just closes the dialog.
     */
    private void showConfirmDialog() {
        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setMessage("Подключить услугу?");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Подключить", (di, which) -> {
            di.dismiss();
            submitOrder(serviceId);
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Нет", (di, which) -> di.dismiss());
        dialog.show();
    }


    private void bindViews(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        orderButton = (Button) view.findViewById(R.id.orderButton);

        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", getActivity());
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", getActivity());
        boldFont = FontCache.loadTypeface("font/Panton-Bold.ttf", getActivity());

        nameText = (TextView) view.findViewById(R.id.nameText);
        agreementText = (TextView) view.findViewById(R.id.tAgreement);
        tariffText = (TextView) view.findViewById(R.id.tariffText);
        costText = (TextView) view.findViewById(R.id.coastText);
        zeroText = (TextView) view.findViewById(R.id.zeroText);
        priceText = (TextView) view.findViewById(R.id.priceText);
        totalPriceText = (TextView) view.findViewById(R.id.tPrice);

        // LinkMovementMethod makes the links in the agreement text respond to taps; without it the
        // spans are drawn but clicks do nothing.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        orderButton.setTypeface(regularFont);
        nameText.setTypeface(regularFont);
        tariffText.setTypeface(regularFont);
        costText.setTypeface(regularFont);
        zeroText.setTypeface(regularFont);
        priceText.setTypeface(regularFont);
        totalPriceText.setTypeface(regularFont);

        String currency = getActivity().getResources().getString(R.string.rub);
        tariffText.setText(name);
        // The zero line always reads "0", a space and the rub string; the total shows the price
        // argument as given, with no currency added.
        zeroText.setText("0" + " " + currency);
        totalPriceText.setText(price);

        setupToolbar();

        orderButton.setOnClickListener(v -> {
            showConfirmDialog();
        });
    }

    private void submitOrder(String serviceId) {
        // Sends the service id together with the token, device id, user agent, account and group,
        // as the tariff request does; an absent token is sent as the empty string.
        Call<PackageListResponse> addProduct = api.addDrWebSVC("add_drweb",
                serviceId,
                preferences.getString("auth_token", ""),
                ApiUrls.deviceId,
                ApiUrls.userAgent,
                accountDetails.getAccount(),
                accountDetails.getGroup());
        // api is assigned in onCreateView, and a click can only happen after the view exists, so
        // it is set by the time this runs.
        addProduct.enqueue(new Callback<PackageListResponse>() {
            @Override
            public void onFailure(Call<PackageListResponse> call, Throwable t) {
                showError("Произошла cетевая ошибка. Проверьте интернет соединение");
            }

            @Override
            public void onResponse(Call<PackageListResponse> call, Response<PackageListResponse> response) {
                if (response.isSuccessful()) {
                    PackageListResponse order = response.body();

                    // A successful HTTP status can still carry an error field: "failed" gets the
                    // message that points to support, and any other non-null value gets the
                    // generic one. This assumes a non-null body.
                    if (order.getError() != null) {
                        if (order.getError().equals("failed")) {
                            showError("Ошибка при добавлении услуги. Пожалуйста,обратитесь в техническую поддержку 00-00-00");
                        } else {
                            showError("Произошла ошибка");
                        }

                    } else {
                        // The response object is the type that OrderResultFragment.newInstance
                        // takes, and it is handed on to whichever subscriber handles the event.
                        EventBus.getDefault().post(new NavigationEvent("orderResult", order));
                    }

                } else {
                    // Every non-2xx status maps to the same generic error as an unknown error
                    // field.
                    showError("Произошла ошибка");
                }
            }
        });
    }

    private void setupToolbar() {
        toolbar.setTitle(name);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        ((AppCompatActivity) this.getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) this.getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        ((AppCompatActivity) this.getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Callbacks arrive on the main thread, so the dialog can be built here, but getActivity must
     * still return the attached activity when the reply comes.
     */
    private void showError(String msg) {
        dialog = new AlertDialog.Builder(getActivity()).create();

        dialog.setTitle("Ошибка");
        dialog.setMessage(msg);

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                (dialog, which) -> {
                    dialog.dismiss();
                });
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.av_order, container, false);
        bindViews(rootView);
        // Preferences and api are needed only by submitOrder, which can't run before the view
        // exists, so building them after bindViews is enough.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        httpClient = new OkHttpClient();
        httpClient.followRedirects();
        api = new Retrofit.Builder()
                .baseUrl(ApiUrls.apiBaseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(RestAPI.class);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // Without arguments every field stays null, app included, since it is assigned only inside
        // this branch.
        if (this.getArguments() != null) {
            accountDetails = (UserProfile) this.getArguments().getSerializable("accountDetails");
            serviceId = this.getArguments().getString("id");
            price = this.getArguments().getString("price");
            name = this.getArguments().getString("name");
            app = (App) getActivity().getApplicationContext();
        }
    }
}
