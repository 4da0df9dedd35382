/*
 * Builds a static support menu: it inflates the layout, attaches a vertical list, fills an
 * insertion-ordered map from section titles to menu items and hands that map to a
 * SupportMenuAdapter, which draws it. Every entry is hard-coded and nothing is fetched.
 */
package ru.garnono.lk.fragment;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.garnono.lk.R;
import ru.garnono.lk.adapter.SupportMenuAdapter;
import ru.garnono.lk.dto.MenuItem2;
import ru.garnono.lk.model.App;

public class SupportFragment extends Fragment {
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    SupportMenuAdapter adapter;
    CoordinatorLayout coordinatorLayout;
    App app;
    /**
     * LinkedHashMap keeps insertion order, so the adapter shows sections in the order they are put
     * here.
     */
    Map<String, ArrayList<MenuItem2>> sections = new LinkedHashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_support, container, false);
        app = (App) getActivity().getApplicationContext();
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.rootView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // The FAQ list is built but never added to the sections
        ArrayList<MenuItem2> faqMenuItems = new ArrayList<>();

        faqMenuItems.add(new MenuItem2(0, "FAQ","FAQ","ic_feedback"));


        ArrayList<MenuItem2> techSupportMenuItems = new ArrayList<>();
        techSupportMenuItems.add(new MenuItem2(1, "Callback","Обратный звонок","ic_callback"));
        techSupportMenuItems.add(new MenuItem2(2, "Contacts","Контакты","ic_contacts"));


        // This is the only section put into the map, so the list shows one header with two
        // entries.
        sections.put("Техническая поддержка",techSupportMenuItems);

        // The same map goes to the constructor and again through setSections before the adapter is
        // attached to the list.
        adapter = new SupportMenuAdapter(getActivity(),sections) {
        };

        adapter.setSections(sections);
        recyclerView.setAdapter(adapter);
        return rootView;
    }
}
