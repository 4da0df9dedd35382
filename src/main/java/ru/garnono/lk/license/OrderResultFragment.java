/*
 * Displays the result of a completed order. The response arrives through the arguments, and
 * onCreateView shows its password and picks one package download URL: it prefers a package whose
 * os is "android" and otherwise takes the first package. Tapping the URL label copies that URL to
 * the clipboard and confirms with a snackbar, and the exit button finishes the hosting activity.
 */
package ru.garnono.lk.license;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.PackageLink;
import ru.garnono.lk.dto.PackageListResponse;
import ru.garnono.lk.model.App;
import ru.garnono.lk.view.FontCache;

public class OrderResultFragment extends Fragment {
    App app;
    Toolbar toolbar;
    PackageListResponse orderResult;
    Snackbar snackbar;
    /**
     * The chosen package URL; it is set in onCreateView and read later by the copy click handler.
     */
    String textToCopy;
    RelativeLayout rootLayout;
    TextView passwordLabel,urlLabel,passwordText,urlText;
    Button exitButton;
    private Typeface boldFont, lightFont, regularFont;


    public static OrderResultFragment newInstance(PackageListResponse order) {
        OrderResultFragment fragment = new OrderResultFragment();
        Bundle bundle = new Bundle();
        // This key must match the one read back in onCreate.
        bundle.putSerializable("avShippingDetails", order);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void setupToolbar() {
        toolbar.setTitle("Детали заказа");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        ((AppCompatActivity) this.getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) this.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) this.getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        ((AppCompatActivity) this.getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.av_order_result, container, false);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.mRelative);

        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", getActivity());
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", getActivity());
        boldFont = FontCache.loadTypeface("font/Panton-Bold.ttf", getActivity());

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        setupToolbar();

        passwordLabel = (TextView) rootView.findViewById(R.id.pswdText);
        urlLabel = (TextView) rootView.findViewById(R.id.urlText);
        passwordText = (TextView) rootView.findViewById(R.id.tPswd);
        urlText = (TextView) rootView.findViewById(R.id.tUrl);
        exitButton = (Button) rootView.findViewById(R.id.exitButton);

        passwordLabel.setTypeface(regularFont);
        urlLabel.setTypeface(regularFont);
        passwordText.setTypeface(regularFont);
        urlText.setTypeface(regularFont);
        exitButton.setTypeface(regularFont);

        // Requires onCreate to have found arguments; otherwise orderResult is null.
        passwordText.setText(orderResult.getPassword());

        // The loop does not break, so the last android package wins; for example, with three
        // packages where the second and third are android, the third one's URL is used.
        for (PackageLink packageLink : orderResult.getPackages()) {
            if (packageLink.getOs().equals("android")) {
                textToCopy = packageLink.getUrl();
            }
        }

        // Fall back to the first package when there is no Android one
        if (textToCopy == null || textToCopy.equals("")) {
            // Expects a non-empty package list, or get(0) throws.
            textToCopy = orderResult.getPackages().get(0).getUrl();
        }

        // The label shows a fixed copy prompt, not the URL itself.
        urlText.setText("Скопировать в буфер");

        urlText.setOnClickListener((View view) -> {
            // The clip has a fixed label, and its content is the URL chosen above, read at click
            // time.
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Антивирус", textToCopy);
            clipboard.setPrimaryClip(clip);
            showSnackbar("Скопировано в буфер", "#ffc832", "#333333");
        });

        exitButton.setOnClickListener(v -> {
            getActivity().finish();
        });

        return rootView;
    }


    /**
     * The background is set only when bgColor is non-null, but textColor is always parsed, and
     * Color.parseColor throws IllegalArgumentException on a string it can't read, such as one
     * without the leading '#'.
     */
    public void showSnackbar(String text, String bgColor, String textColor) {
        snackbar = Snackbar
                .make(rootLayout, text, Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        if (bgColor != null)
            sbView.setBackgroundColor(Color.parseColor(bgColor));
        // snackbar_text is the id of the message view inside the design library's snackbar layout.
        TextView sbTextView = (TextView) sbView.findViewById(R.id.snackbar_text);
        sbTextView.setTextColor(Color.parseColor(textColor));
        snackbar.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        if (this.getArguments() != null) {
            orderResult = (PackageListResponse) this.getArguments().getSerializable("avShippingDetails");
            app = (App) getActivity().getApplicationContext();
        }
    }
}
