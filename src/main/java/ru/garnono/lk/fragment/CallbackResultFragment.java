/*
 * Shows the confirmation of an ordered callback, built from the credentials in result, and offers
 * to cancel it. The cancel button sends every credential field to the callback API. The reply goes
 * to CallbackOrderFragment.replyHandler with 0 and the failure text, so the outcome is handled the
 * same way as other callback replies.
 */
package ru.garnono.lk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.Credentials;
import ru.garnono.lk.dto.LoginResult;

/**
 * The ordered call; cancelling sends the order's credentials to cancel_order and posts ResultHolder(0).
 */
public class CallbackResultFragment extends Fragment {

    /**
     * Must be assigned before onCreateView runs, since its credentials are read there without a
     * null check.
     */
    public LoginResult result;
    TextView resultText;
    Button cancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_callback_result, container, false);
        CallbackOrderFragment.setupToolbar(this, view);
        // Captured as final so the click listener below sends the same credentials that the text
        // shows.
        final Credentials credentials = result.getCredentials();

        resultText = (TextView) view.findViewById(R.id.textResult);
        cancelButton = (Button) view.findViewById(R.id.cancelButton);
        // The greeting reads "<name>, we will call you back at <phone>", with both values taken
        // from the order's credentials.
        resultText.setText(credentials.getName() + ", мы перезвоним Вам по номеру " + credentials.getPhone());
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone, name, order id, timestamp, secret and hash are passed in this order; the
                // API method takes them positionally, so reordering them changes the request.
                CallbackOrderFragment.callbackApi().cancelCallback(credentials.getPhone(), credentials.getName(),
                        credentials.getOrderId(), credentials.getTimestamp(), credentials.getSecret(), credentials.getHash())
                        .enqueue(CallbackOrderFragment.replyHandler(CallbackResultFragment.this, 0,
                                "Не удалось отменить звонок"));
            }
        });
        return view;
    }
}
