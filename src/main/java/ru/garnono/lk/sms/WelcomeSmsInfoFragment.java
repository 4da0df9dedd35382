/*
 * Shows the intro screen of the SMS notification service, with prices, an agreement text whose
 * links can be followed, and a confirm button. The screen makes no network calls and keeps no
 * state beyond its views. A tap only posts StatusCode(1) on the default EventBus and leaves moving
 * to the next step to its subscribers, just as the request and confirm screens post 2 and 3.
 */
package ru.garnono.lk.sms;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.StatusCode;
import ru.garnono.lk.view.FontCache;

public class WelcomeSmsInfoFragment extends Fragment {

    private Typeface lightFont;
    private Typeface regularFont;
    private Typeface boldFont;

    TextView titleView;
    TextView descriptionView;
    TextView coastView, coastView2;
    TextView patternTitleView;
    TextView agreementText;
    Button confirmButton;

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container,
                   Bundle savedInstanceState) {

        // The view is inflated without attaching it; the fragment manager adds the returned view
        // to the container.
        View v = inflate.inflate(R.layout.fragment_sms_info_welcome, container, false);
        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", getActivity());
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", getActivity());
        boldFont = FontCache.loadTypeface("font/Panton-Bold.ttf", getActivity());

        titleView = (TextView)v.findViewById(R.id.tTitle);
        descriptionView = (TextView)v.findViewById(R.id.tDescrp);
        coastView = (TextView)v.findViewById(R.id.tCoast);
        coastView2 = (TextView)v.findViewById(R.id.tCoast2);
        agreementText = (TextView)v.findViewById(R.id.tAgreement);
        patternTitleView = (TextView)v.findViewById(R.id.patternTitle);
        confirmButton = (Button)v.findViewById(R.id.sms_confirm_button);

        // Make links in the agreement text clickable
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        // parseColor turns the six-digit hex into opaque white, set in code rather than taken from
        // the layout.
        agreementText.setTextColor(Color.parseColor("#FFFFFF"));

        titleView.setTypeface(boldFont);
        descriptionView.setTypeface(regularFont);
        coastView.setTypeface(regularFont);
        coastView2.setTypeface(regularFont);
        patternTitleView.setTypeface(regularFont);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap posts a new event, so repeated taps post StatusCode(1) more than once.
                EventBus.getDefault().post(new StatusCode(1));
            }
        });
        return v;
    }
}
