package ru.garnono.lk.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.garnono.lk.R;
import ru.garnono.lk.adapter.CctvAdapter;
import ru.garnono.lk.dto.ServiceDetails;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.App;

public class CctvActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView errorText;
    RecyclerView recyclerView;

    RecyclerView.LayoutManager layoutManager;

    UserProfile accountDetails;

    Map<String, ServiceDetails> services = new HashMap<>();
    CctvAdapter adapter;
    ArrayList<ServiceDetails> cctvServices = new ArrayList<>();

    App app;

    private void setupToolbar() {
        toolbar.setTitle("Видеонаблюдение");
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_svg);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recycler_blade);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        app = (App) getApplicationContext();

        setupToolbar();

        accountDetails = (UserProfile) getIntent().getSerializableExtra("accountDetails");
        errorText = (TextView) findViewById(R.id.errorText);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // accountDetails is used without a null check, so this line throws if the "accountDetails"
        // extra is absent.
        services = accountDetails.getServices();
        adapter = new CctvAdapter(CctvActivity.this);

        // Keeps only services whose web info is exactly "cctv". The check is case-sensitive and
        // skips null first. Rows come in the map's iteration order.
        for (ServiceDetails service : services.values()) {
            if ((service.getWebInfo() != null) && (service.getWebInfo().equals("cctv"))) {
                cctvServices.add(service);
            }

        }
        // With no cameras the adapter is never attached. The list is hidden and the error text
        // shown instead.
        if (cctvServices.size() > 0) {
            adapter.setItems(cctvServices, accountDetails);
            recyclerView.setAdapter(adapter);
        } else {
            errorText.setText("Ни одной камеры не установлено");
            errorText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
