/*
 * Builds the screen shown once the SMS notification service is on. It inflates the layout, applies
 * cached fonts to its text views and writes a result line that names phoneNumber. The caller fills
 * the public phoneNumber and sent fields before the view is created, and sent chooses which of two
 * texts appears.
 */
package ru.garnono.lk.sms;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.garnono.lk.R;
import ru.garnono.lk.view.FontCache;

public class ActiveSmsInfoFragment extends Fragment {

    private Typeface lightFont;
    private Typeface regularFont;
    /**
     * Read only inside onCreateView, where it is joined into the result text, so it has to be
     * assigned before the view is built.
     */
    public String phoneNumber;
    // Set by the caller right after activation; consumed once on the next view creation
    public Boolean sent = false;
    private Typeface boldFont;


    TextView titleView;
    TextView descriptionView;
    TextView coastView, coastView2;
    TextView patternTitleView;
    TextView resultView;

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container,
                  Bundle savedInstanceState) {

        View v = inflate.inflate(R.layout.fragment_sms_info_active, container, false);

        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", getActivity());
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", getActivity());
        boldFont = FontCache.loadTypeface("font/Panton-Bold.ttf", getActivity());

        titleView = (TextView)v.findViewById(R.id.tTitle);
        descriptionView = (TextView)v.findViewById(R.id.tDescrp);
        coastView = (TextView)v.findViewById(R.id.tCoast);
        coastView2 = (TextView)v.findViewById(R.id.tCoast2);
        resultView = (TextView)v.findViewById(R.id.textResult);
        patternTitleView = (TextView)v.findViewById(R.id.patternTitle);

        titleView.setTypeface(boldFont);
        descriptionView.setTypeface(regularFont);
        resultView.setTypeface(regularFont);
        coastView.setTypeface(regularFont);
        coastView2.setTypeface(regularFont);
        patternTitleView.setTypeface(regularFont);

        // With sent true, the title becomes the "service connected" text and the result just names
        // the number. Otherwise the title is left alone and the result gets the longer text about
        // an SMS warning near a zero balance. Clearing sent means any later rebuild of the view
        // shows that second text.
        if (sent) {
            patternTitleView.setText("Услуга подключена");
            resultView.setText("на номер "+phoneNumber);
            sent = false;
        } else
            resultView.setText("Теперь мы известим SMS сообщением на Ваш номер " + phoneNumber + " о приближении к нулевому балансу");

        return v;
    }
}
