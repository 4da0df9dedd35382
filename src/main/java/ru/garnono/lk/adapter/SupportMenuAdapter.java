/*
 * Shows a support menu in a RecyclerView as one flat list of String section titles and MenuItem2
 * rows. setSections flattens the section map into items in key order and refreshes the list.
 * getItemViewType tells titles (0) from menu items (1) by their runtime type, and
 * inflateViewHolder and the holders' bind methods turn each entry into a row. Tapping a menu row
 * starts an activity chosen by that item's action code, using the adapter's context.
 */
package ru.garnono.lk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.garnono.lk.R;
import ru.garnono.lk.activity.CallbackActivity;
import ru.garnono.lk.activity.ContactsActivity;
import ru.garnono.lk.dto.MenuItem2;
import ru.garnono.lk.view.FontCache;

public class SupportMenuAdapter extends RecyclerView.Adapter {

    LayoutInflater inflater;
    /**
     * Flat row list that the RecyclerView reads by position, mixing String titles and MenuItem2
     * entries; only setSections adds to it.
     */
    ArrayList<Object> items = new ArrayList<>();
    Map<String, ArrayList<MenuItem2>> sections = new LinkedHashMap<>();
    Context context;
    /**
     * Read by SectionViewHolder.bind to choose the header background; false unless changed.
     */
    Boolean highlighted = false;

    Typeface lightFont;
    Typeface regularFont;

    public SupportMenuAdapter(Context context, Map<String, ArrayList<MenuItem2>> sections) {
        // These clears act on the field initializers' own collections and run before the argument
        // is stored, so the passed map is not cleared; items stays empty until setSections is
        // called, so a new adapter shows zero rows.
        if (items != null && this.sections != null) {
            items.clear();
            this.sections.clear();
        }
        this.context = context;
        this.sections = sections;

        // Ids come from getItemId, which returns the position, so an id stays with the row slot
        // and not with the entry in it.
        setHasStableIds(true);

        inflater = LayoutInflater.from(context);
        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", context);
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", context);
    }

    /**
     * Starts the given activity from the adapter's context; the Intent carries no extras.
     */
    private void openScreen(Class screen) {
        Intent intent = new Intent(context, screen);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 0 = section header, 1 = menu item
        int res = 0;

        if(items.get(position) instanceof MenuItem2)
            res = 1;

        return res;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    /**
     * Example: {"Help": [a, b], "Contacts": [c]} gives items ["Help", a, b, "Contacts", c], so
     * positions 0 and 3 are titles of type 0 and the rest are type 1. Key order is the passed
     * map's iteration order, which a LinkedHashMap keeps as insertion order. A section mapped to
     * null throws when its items are iterated.
     */
    public void setSections(Map<String, ArrayList<MenuItem2>> sections) {
        // Clearing first keeps rows from an earlier call from piling up.
        items.clear();
        this.sections = sections;
        // flatten: each section title followed by its items
        for(String section : this.sections.keySet()) {
            items.add(section);
            for (MenuItem2 menuItem : this.sections.get(section)) {
                items.add(menuItem);
            }
        }
        // A full refresh rebinds every row, since the position of any entry may have shifted.
        notifyDataSetChanged();
    }

    public void bindItem(BaseViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only 0 and 1 come from getItemViewType; any other value leaves the holder null. attachToRoot
     * is false because RecyclerView attaches the row view itself.
     */
    public BaseViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        if(viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.support_menu_item, parent, false);
            viewHolder = new ItemViewHolder(itemView);
        } else if(viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.support_menu_section, parent, false);
            // Header rows get full width and content height whatever the layout file's root
            // declares.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            viewHolder = new SectionViewHolder(itemView);
        }

        return viewHolder;
    }

    /**
     * Lets onBindViewHolder hand any row its entry without knowing the row type; each subclass
     * casts the Object to what its view type holds.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
        protected abstract void bind(Object data);
    }

    private class SectionViewHolder extends BaseViewHolder {
        TextView header;
        RelativeLayout root;

        public SectionViewHolder(View itemView) {
            super(itemView);

            root = (RelativeLayout) itemView.findViewById(R.id.root_view_section);
            header = (TextView) itemView.findViewById(R.id.section_header);
        }

        @Override
        protected void bind(Object data) {
            // The cast holds because type 0 goes only to entries that aren't MenuItem2, and
            // setSections adds only section keys besides items.
            String title = (String) data;
            header.setText(title);
            header.setTypeface(regularFont);
            if(highlighted) {
                root.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                root.setBackgroundColor(context.getResources().getColor(R.color.defaultBackground));
            }
        }
    }

    private class ItemViewHolder extends BaseViewHolder {
        TextView title;
        ImageView icon;
        MenuItem2 item;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // One listener per holder; it reads item at tap time, so it acts on the entry bound
            // most recently. Action 1 opens CallbackActivity, 2 opens ContactsActivity, and any
            // other code does nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch(item.getAction()) {
                        case 1:
                            openScreen(CallbackActivity.class);
                            break;
                        case 2:
                            openScreen(ContactsActivity.class);
                            break;
                    }
                };
            });
            title = (TextView) itemView.findViewById(R.id.menu_title);
            icon = (ImageView) itemView.findViewById(R.id.imageCell);
        }

        @Override
        protected void bind(Object data) {
            // Stored so the click listener set up in the constructor can read the current entry.
            item = (MenuItem2) data;

            title.setText(item.getTitle());
            title.setTypeface(regularFont);

            // icon is looked up by its drawable name
            int resId = context.getResources().getIdentifier(item.getIconName(), "drawable", "ru.garnono.lk");
            // getIdentifier returns 0 when no drawable with that name exists under the
            // "ru.garnono.lk" package.
            icon.setImageResource(resId);
        }
    }
}
