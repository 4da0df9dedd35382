/*
 * The retry button posts a FlagPair to the default EventBus, and a subscriber elsewhere reloads
 * the screen.
 */
package ru.garnono.lk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.greenrobot.eventbus.EventBus;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.FlagPair;

/**
 * The main screen's load-error page. Retry asks MainActivity for the main tabs again.
 */
public class ErrorFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_error, container, false);
        rootView.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags are passed as they stand (false, true); what each one means is decided
                // by the subscriber that receives this event.
                EventBus.getDefault().post(new FlagPair(false, true));
            }
        });
        return rootView;
    }
}
