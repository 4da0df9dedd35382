/*
 * Lets the user choose how many days of deferred-payment internet service to request and then
 * submits that request. onCreate reads the account profile and trust status passed in the intent,
 * sets the start date to midnight of the account's current date, and sets the latest selectable
 * date to trustDays - 1 days after it. Those two dates bound the date picker. onDateSet turns the
 * chosen date into the labels and into selectedDays. The button sends selectedDays with the
 * account and group through the Retrofit RestAPI, showing the progress bar until the callback. A
 * successful answer posts BoolHolder(true) on EventBus and closes the screen; failures show an
 * error dialog.
 */
package ru.garnono.lk.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import okhttp3.OkHttpClient;

import com.google.android.gms.analytics.HitBuilders;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.OperationResult;
import ru.garnono.lk.dto.TrustStatus;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.ApiUrls;
import ru.garnono.lk.model.App;
import ru.garnono.lk.model.BoolHolder;
import ru.garnono.lk.model.RestAPI;
import ru.garnono.lk.view.FontCache;

public class TrustActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    TextView currentDateText;
    TextView endTimeText;
    TextView secondText;
    TextView countText;
    TextView trustCountText;
    TextView titleText;
    Button trustButton;
    Toolbar toolbar;
    CheckBox agreementCheckBox;
    TextView agreementText;
    ProgressBar progressBar;

    private Typeface boldTypeface;
    private Typeface regularTypeface;
    private Typeface lightTypeface;
    DatePickerDialog datePickerDialog;
    Calendar calendar;

    Date startDate, endDate;
    /**
     * Overwritten in onCreate from TrustStatus.getMaxTrustPeriod(); it sets how far the picker's
     * max date reaches.
     */
    int trustDays = 7;
    int dayOffset = 3;
    /**
     * Starts at dayOffset (3), which matches the initial labels showing the start date plus 2
     * days, counted inclusively.
     */
    int selectedDays = dayOffset;

    SharedPreferences preferences;
    RestAPI api;
    App app;
    OkHttpClient httpClient;
    long maxDateMillis;

    android.support.v7.app.AlertDialog dialog;

    UserProfile accountDetails;
    TrustStatus trustDetails;

    /**
     * Counts whole days from d1 to d2, inclusive of both ends; only diffDays reaches the result,
     * and the other parts only feed the log output. Integer division truncates partial days, then
     * 1 is added. Example: end two days after start at midnight gives diff 172800000 ms, so 2
     * days, and the method returns 3.
     */
    private Integer daysBetween(Date d1, Date d2) {
        long diff;
        diff = d2.getTime() - d1.getTime();
        System.out.println("startDate : " + d1);
        System.out.println("endDate : " + d2);
        System.out.println("different : " + diff);

        long diffSeconds = diff / 1000 % 60;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);
        System.out.printf("%d days, %d hours, %d minutes, %d seconds%n", diffDays, diffHours, diffMinutes, diffSeconds);
        return (int)diffDays + 1;
    }

    /**
     * Returns null when dateStr does not match inputFormat. Both formatters use the device's
     * default locale, so month and weekday names follow the device language.
     */
    private String reformatDate(String dateStr, String inputFormat, String outputFormat) {
        SimpleDateFormat inputFormatter = new SimpleDateFormat(inputFormat);
        SimpleDateFormat rFormat = new SimpleDateFormat(outputFormat);

        Date date = null;
        String result = null;

        try {
            date = inputFormatter.parse(dateStr);
            result = rFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Shifts the date by the given number of calendar days, then round-trips it through a
     * dd.MM.yyyy string. The time of day is dropped before outputFormat is applied.
     */
    private String addDaysAndFormat(Date currentDate, Integer days, String outputFormat) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return reformatDate(
                new SimpleDateFormat( "dd.MM.yyyy" ).format(calendar.getTime()),
                "dd.MM.yyyy", outputFormat);
    }

    /**
     * Falls back to the current moment when parsing fails, so callers always receive a non-null
     * Date.
     */
    private Date parseDate(String dateStr, String inputFormat) {
        Date date = new Date();
        SimpleDateFormat inputFormatter = new SimpleDateFormat(inputFormat,
                Locale.getDefault());
        try {
            date = inputFormatter.parse(dateStr);
            System.out.println(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Each call builds a new dialog and stores it in the dialog field, replacing the previous
     * reference.
     */
    private void showError(String text) {
        dialog = new android.support.v7.app.AlertDialog.Builder(this).create();
        dialog.setTitle("Ошибка");
        dialog.setMessage(text);
        dialog.setButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface di, int arg1) {
                di.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the "credit" operation with the period in days, the stored auth_token (an empty string
     * if none is saved), the device id and user agent. The call is asynchronous and its callbacks
     * run later.
     */
    private void requestCredit(String account, String group, Integer period) {
        api.getCredit("credit",
                period,
                preferences
                        .getString("auth_token",
                                ""), ApiUrls.deviceId,
                ApiUrls.userAgent,
                account,
                group).enqueue(new Callback<OperationResult>() {
            @Override
            public void onFailure(Call<OperationResult> call, Throwable t) {
                // The progress is hidden before the isFinishing check, so the button is restored
                // even when no dialog is shown. A dialog is not opened on an activity that is
                // closing.
                hideProgress();
                if (isFinishing()) return;
                showError("Возникла сетевая ошибка. Проверьте интернет соединение");
            }

            @Override
            public void onResponse(Call<OperationResult> call,
                                   Response<OperationResult> res) {
                hideProgress();
                if (isFinishing()) return;
                if (res.isSuccessful()) {
                    OperationResult response = res.body();
                    // Only done == 1 counts as success; a null or any other value shows the error
                    // text sent back in the body.
                    if (response.getDone() != null && response.getDone() == 1) {
                        App.getTracker().send(new HitBuilders.EventBuilder("Credit", "Взят кредит").build());
                        showSuccess("Услуга активируется в течение 5 минут");
                    } else {
                        showError(response.getError());
                    }
                } else {
                    showError("Произошла ошибка. Попробуйте еще раз");
                }
            }
        });
    }

    /**
     * Unlike showError, confirming this dialog also notifies EventBus subscribers with
     * BoolHolder(true) and ends the activity.
     */
    private void showSuccess(String text) {
        dialog = new android.support.v7.app.AlertDialog.Builder(this).create();
        dialog.setTitle("Успешно");
        dialog.setMessage(text);
        dialog.setButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface di, int arg1) {
                di.dismiss();

                org.greenrobot.eventbus.EventBus.getDefault().post(new BoolHolder(true));
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Must run after setContentView, because every findViewById here depends on that layout. The
     * button starts enabled and the checkbox checked, so activation is allowed by default.
     */
    private void initViews() {
        lightTypeface = FontCache.loadTypeface("font/Panton-Light.ttf", this);
        regularTypeface = FontCache.loadTypeface("font/Panton-Regular.ttf", this);
        boldTypeface = FontCache.loadTypeface("font/Panton-Bold.ttf", this);
        progressBar = findViewById(R.id.progressBar);
        currentDateText = findViewById(R.id.current_date_text);
        endTimeText = findViewById(R.id.end_time_text);
        secondText = findViewById(R.id.second_text);
        countText = findViewById(R.id.cound_text);
        trustCountText = findViewById(R.id.trust_count);
        titleText = findViewById(R.id.tTitle);
        trustButton = findViewById(R.id.trust_button);
        agreementText = findViewById(R.id.agreement_text);
        toolbar = findViewById(R.id.toolbar);
        agreementCheckBox = findViewById(R.id.m_checkbox);
        agreementText.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
        setupToolbar();
        trustButton.setEnabled(true);
        agreementCheckBox.setChecked(true);
        currentDateText.setTypeface(regularTypeface);
        agreementText.setTypeface(lightTypeface);
        titleText.setTypeface(boldTypeface);
        secondText.setTypeface(lightTypeface);
        trustCountText.setTypeface(lightTypeface);
        countText.setTypeface(lightTypeface);
        trustButton.setTypeface(regularTypeface);
        endTimeText.setTypeface(lightTypeface);

        // datePickerDialog is created later in onCreate; any tap can only arrive after onCreate
        // has returned.
        currentDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });
    }

    private void setupToolbar() {
        toolbar.setTitle("Интернет в кредит");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Guarded by the current visibility, so repeated calls do nothing; it swaps the progress bar
     * back for the button.
     */
    private void hideProgress() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
            trustButton.setText("Активировать");
            trustButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the button while a request is in flight, which stops a second tap from sending a
     * duplicate request.
     */
    private void showProgress() {
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
            trustButton.setText("");
            trustButton.setVisibility(View.GONE);
        }
    }

    /**
     * Pads values 0 to 9 with a leading zero, e.g. 5 becomes "05". A four-digit year passes
     * through unchanged.
     */
    public String twoDigits(int n) {
        return (n<=9) ? ("0"+n) : String.valueOf(n);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_trust);
        App.getTracker().setScreenName("Отсрочка платежа");

        accountDetails = (UserProfile) getIntent()
                .getSerializableExtra("accountDetails");
        trustDetails = (TrustStatus) getIntent()
                .getSerializableExtra("trustDetails");

        trustDays = trustDetails.getMaxTrustPeriod();

        initViews();

        // The yyyy-MM-dd current date is rewritten as dd.MM.yyyy, and " 00:00:00" is appended, so
        // startDate is midnight of that day in the default time zone.
        startDate = parseDate(reformatDate(accountDetails.getCurrentDate(), "yyyy-MM-dd", "dd.MM.yyyy") + " 00:00:00", "dd.MM.yyyy HH:mm:ss");

        calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        // The end is trustDays - 1 because the first day counts. With trustDays 7 the max date is
        // six days after the start, a span of 7 days by daysBetween.
        calendar.add(Calendar.DATE, trustDays - 1); // minus number would decrement the days
        maxDateMillis = calendar.getTime().getTime();

        // Initial labels use start + 2 days, the same day the picker opens on and the one
        // selectedDays = 3 represents.
        endTimeText.setText("Услуга будет действовать до " + addDaysAndFormat(startDate, 2, "d MMMM") + ", 23:59 часов");
        String main_day = addDaysAndFormat(startDate, 2, "E, d ");
        String month = addDaysAndFormat(startDate, 2, "MMMM");
        // The month name and then the whole label get an upper-case first letter, so a
        // weekday-first label such as "E, d MMMM" is capitalised.
        month = month.substring(0, 1).toUpperCase() + month.substring(1);
        main_day += month;
        main_day = main_day.substring(0, 1).toUpperCase() + main_day.substring(1);
        currentDateText.setText(main_day);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Date.getYear() counts from 1900 and getMonth() is zero-based like DatePicker, so the
            // year needs + 1900 and the month is passed as is. The day startDate.getDate() +
            // dayOffset - 1 opens the picker two days after the start.
            datePickerDialog = new DatePickerDialog(this, R.style.CustomDatePickerDialogTheme, this, startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate() + dayOffset - 1);
        } else {
            datePickerDialog = new DatePickerDialog(this, this, startDate.getYear() + 1900, startDate.getMonth(), startDate.getDate() + dayOffset - 1);
        }
        // These bounds keep the user from choosing a date before the start or past the allowed
        // trust period.
        datePickerDialog.getDatePicker().setMaxDate(maxDateMillis);
        datePickerDialog.getDatePicker().setMinDate(startDate.getTime());

        trustCountText.setText("" + dayOffset);

        trustButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                // api and preferences are assigned further down this method, but a click can only
                // happen after onCreate finishes.
                requestCredit(accountDetails.getAccount(), accountDetails.getGroup(), selectedDays);
            }
        });

        app = (App) getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        httpClient = new OkHttpClient();
        httpClient.followRedirects();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiUrls.apiBaseUrl)
                .client(httpClient)
                .addConverterFactory(
                        GsonConverterFactory.create())
                .build();

        api = retrofit.create(RestAPI.class);

        // Unchecking the agreement disables the button and greys it; re-checking restores the
        // primary colour.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    trustButton.setEnabled(true);
                    trustButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    trustButton.setEnabled(false);
                    trustButton.setBackgroundColor(getResources().getColor(R.color.inactive_button_color));
                }
            }
        });
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        // DatePicker months are zero-based, hence month + 1. The string has the dd.MM.yyyy shape
        // used by the parse and reformat calls below.
        String date = twoDigits(dayOfMonth) + "." + twoDigits(month + 1) + "." + twoDigits(year);
        endDate = parseDate(date, "dd.MM.yyyy");
        String main_day = String.valueOf(reformatDate(date, "dd.MM.yyyy", "E, d "));
        String month1 = reformatDate(date, "dd.MM.yyyy", "MMMM");
        month1 = month1.substring(0, 1).toUpperCase() + month1.substring(1);
        main_day += month1;
        main_day = main_day.substring(0, 1).toUpperCase() + main_day.substring(1);

        currentDateText.setText(main_day);

        endTimeText.setText("Услуга будет действовать до " + reformatDate(date, "dd.MM.yyyy", "d MMMM") + ", 23:59 часов");

        // Inclusive count from startDate; a pick on the start day itself gives 1 and is what gets
        // sent as the period.
        selectedDays = daysBetween(startDate, endDate);
        trustCountText.setText(String.valueOf(selectedDays));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and is handled as Back. Every other
        // item goes to the superclass.
        int id = item.getItemId();
        boolean isOnOptionItemSelected = true;

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                isOnOptionItemSelected = super.onOptionsItemSelected(item);
        }

        return isOnOptionItemSelected;
    }
}
