/*
 * Builds the settings screen as one RecyclerView: a profile header, then each section's title
 * followed by its SettingsItem rows, then a logout footer. setSections flattens the ordered map
 * into items, and getItemViewType decides each row's kind from its position and class;
 * createHolder uses that kind to pick the layout and holder. The header reads the short client
 * name, a colour and the avatar URL from the default SharedPreferences. It shows initials on the
 * coloured background when there is no avatar and otherwise loads the picture through Picasso.
 * Tapping a settings row starts the screen that matches the item's type.
 */
package ru.garnono.lk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import ru.garnono.lk.R;
import ru.garnono.lk.activity.HistorySessionsActivity;
import ru.garnono.lk.activity.LocalAuthActivity;
import ru.garnono.lk.activity.ProfileActivity;
import ru.garnono.lk.activity.ProfilePasswordActivity;
import ru.garnono.lk.activity.PushInfoActivity;
import ru.garnono.lk.dto.SettingsItem;
import ru.garnono.lk.dto.UserProfile;
import ru.garnono.lk.model.PicassoFactory;
import ru.garnono.lk.view.FontCache;

public class SettingsAdapter extends RecyclerView.Adapter {
    Activity activity;
    Context context;
    LayoutInflater inflater;
    /**
     * Flattened rows: a blank string at 0 for the header, section title strings, SettingsItem
     * objects, and a blank string at the end for the footer. It stays empty until setSections
     * runs, because the constructor only stores the map.
     */
    ArrayList<Object> items = new ArrayList<>();
    /**
     * The LinkedHashMap's insertion order sets the order in which sections appear on screen.
     */
    LinkedHashMap<String, ArrayList<SettingsItem>> sections = new LinkedHashMap<>();
    Typeface lightTypeface;
    Typeface regularTypeface;

    SharedPreferences preferences;
    String userColor;
    String clientShort;
    UserProfile accountDetails;

    public SettingsAdapter(Context context, LinkedHashMap<String, ArrayList<SettingsItem>> sections, Activity activity) {
        this.context = context;
        this.sections = sections;
        this.activity = activity;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        setHasStableIds(true);
        inflater = LayoutInflater.from(context);
        // Both values are read once here; setClientShort can replace clientShort later, but
        // userColor is not read again.
        userColor = preferences.getString("userColor", "");
        clientShort = preferences.getString("client_short", "");
        lightTypeface = FontCache.loadTypeface("font/Panton-Light.ttf", context);
        regularTypeface = FontCache.loadTypeface("font/Panton-Regular.ttf", context);
    }

    private void attachActivity(Activity activity) {

    }

    /**
     * Starts the given activity through the adapter's context, with no extras.
     */
    private void openActivity(Class activity) {
        Intent intent = new Intent(context, activity);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 2 = profile header, 1 = settings item, 3 = logout footer, 0 = section title
    @Override
    public int getItemViewType(int i) {
        // For sections {"A": [x, y], "B": [z]}, items is ["", "A", x, y, "B", z, ""], giving types
        // 2, 0, 1, 1, 0, 1, 3. With no sections, items is ["", ""], giving 2 then 3, because the
        // last-position test comes before the fallback to 0.
        if (i == 0)
            return 2;
        else if (items.get(i) instanceof SettingsItem)
            return 1;
        else if ((i + 1) == items.size())
            return 3;
        else return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View view) {
            super(view);
        }

        protected abstract void bind(Object item);
    }

    /**
     * Builds initials from the first character of each space-separated word, so a two-word name
     * such as "Ab Cd" gives "AC".
     */
    public String getInitials(String user) {
        String initials = "";
        try {
            StringBuilder sb = new StringBuilder();
            if (sb.length() > 2)
                return sb.toString();
            // The split is on a single space. A leading or doubled space makes an empty word whose
            // charAt(0) throws; the catch below swallows that, and the method returns an empty
            // string because initials was never assigned. A null name throws NullPointerException,
            // which is not caught.
            for (String name : user.split(" ")) {
                sb.append(name.charAt(0));
            }
            initials = sb.toString();
        } catch (StringIndexOutOfBoundsException e) {}
        return initials;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((BaseViewHolder) viewHolder, i);
    }

    public void onLogout() {

    }

    public void setSections(LinkedHashMap<String, ArrayList<SettingsItem>> sections) {
        if (accountDetails != null)
            accountDetails = null;
        items.clear();
        this.sections = sections;
        // The blank string at 0 is the header slot and the one appended after the loop is the
        // footer slot; getItemViewType relies on both positions.
        items.add(0, "");
        for (String sectionTitle : this.sections.keySet()) {
            items.add(sectionTitle);
            for (SettingsItem item : this.sections.get(sectionTitle)) {
                items.add(item);
            }
        }
        items.add(items.size(), "");
        notifyDataSetChanged();
    }

    public void bindItem(BaseViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so every row's id shifts when setSections changes the number of
        // rows before it.
        return position;
    }

    public void setClientShort(String clientShort) {
        this.clientShort = clientShort;
        // Rebinds every row so the header shows the new name and its initials.
        notifyDataSetChanged();
    }

    public BaseViewHolder createHolder(ViewGroup viewGroup, int viewType) {
        BaseViewHolder viewHolder = null;

        if (viewType == 3) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.settings_menu_footer, viewGroup, false);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            viewHolder = new LogoutViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.settings_header, viewGroup, false);
            // The header height comes from a dimension resource in pixels, cut to an int. Section
            // and footer rows get wrap-content params, while settings items keep the params the
            // inflater built from their layout.
            float heightPx = context.getResources().getDimension(R.dimen.settigns_header_height);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)heightPx);
            view.setLayoutParams(params);
            viewHolder = new ProfileHeaderViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.settings_item, viewGroup, false);
            viewHolder = new ItemViewHolder(view);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.setting_section, viewGroup, false);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            viewHolder = new SectionViewHolder(view);
        }
        return viewHolder;
    }

    private class ItemViewHolder extends BaseViewHolder {
        TextView titleView;
        ImageView iconView;
        SettingsItem item;

        public ItemViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // item is the one set by the latest bind. Types 0 to 4 each open a screen,
                    // type 3 being the local auth screen with mode "isRestoreCode"; any other type
                    // does nothing.
                    switch (item.getType()) {
                        case 0:
                            openActivity(ProfileActivity.class);
                            break;
                        case 1:
                            openActivity(ProfilePasswordActivity.class);
                            break;
                        case 2:
                            openActivity(HistorySessionsActivity.class);
                            break;
                        case 3:
                            Intent intent = new Intent(context, LocalAuthActivity.class);
                            intent.putExtra("mode", "isRestoreCode");
                            context.startActivity(intent);
                            break;
                        case 4:
                            openActivity(PushInfoActivity.class);
                            break;
                        default:
                            break;
                    }
                }
            });
            titleView = (TextView) view.findViewById(R.id.menu_title);
            iconView = (ImageView) view.findViewById(R.id.imageCell);
        }

        @Override
        protected void bind(Object item) {
            this.item = (SettingsItem) item;
            titleView.setText(this.item.getTitle());
            titleView.setTypeface(regularTypeface);
            // getIdentifier returns 0 when no drawable has that name. The lookup uses the fixed
            // package name ru.garnono.lk, not one taken from context.
            int id = context.getResources().getIdentifier(this.item.getIconName(), "drawable", "ru.garnono.lk");
            iconView.setImageResource(id);
        }
    }

    private class ProfileHeaderViewHolder extends BaseViewHolder {
        TextView shortNameView;
        TextView nameView;
        TextView accountLabelView;
        TextView accountView;
        ImageView avatarView;
        ImageView cameraView;
        /**
         * Read when the holder is created, so a new avatar URL in the preferences reaches the
         * header only through a newly created holder.
         */
        String avatarUrl = preferences.getString("avatarURL", "");

        public ProfileHeaderViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.avatar);
            cameraView = (ImageView) view.findViewById(R.id.cameraIcon);
            shortNameView = (TextView) view.findViewById(R.id.short_name);
            nameView = (TextView) view.findViewById(R.id.tname);
            accountLabelView = (TextView) view.findViewById(R.id.accountTextView);
            accountView = (TextView) view.findViewById(R.id.tAccount);

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attachActivity(activity);
                }
            });
        }

        @Override
        protected void bind(Object item) {
            nameView.setText(clientShort);
            // The initials are recomputed from clientShort on each bind; see getInitials for what
            // an odd spacing does.
            shortNameView.setText(getInitials(clientShort));
            // The account text is read from the preferences on every bind, and is empty when the
            // key is missing.
            accountView.setText(preferences.getString("account", ""));
            // Without an avatar URL the initials stay visible over userColor, parsed by
            // Color.parseColor. With one, the background is cleared, the initials are hidden and
            // Picasso loads the image into the same view.
            if (avatarUrl.equals("") || avatarUrl == null) {
                shortNameView.setVisibility(View.VISIBLE);
                avatarView.setBackgroundColor(Color.parseColor(userColor));
            } else {
                avatarView.setBackground(null);
                shortNameView.setVisibility(View.GONE);
                PicassoFactory.getPicasso(context)
                        .load(avatarUrl)
                        .into(avatarView);
            }
            shortNameView.setTypeface(regularTypeface);
            nameView.setTypeface(regularTypeface);
            accountLabelView.setTypeface(lightTypeface);
            accountView.setTypeface(regularTypeface);
        }
    }

    private class SectionViewHolder extends BaseViewHolder {
        TextView sectionHeader;
        RelativeLayout rootView;

        public SectionViewHolder(View view) {
            super(view);
            rootView = (RelativeLayout) view.findViewById(R.id.root_view_section);
            sectionHeader = (TextView) view.findViewById(R.id.section_header);
        }

        @Override
        protected void bind(Object item) {
            // Section rows receive the map keys, so the key text is shown as the section heading.
            String section = (String) item;
            sectionHeader.setText(section);
            sectionHeader.setTypeface(regularTypeface);
        }
    }

    private class LogoutViewHolder extends BaseViewHolder {
        Button logoutButton;

        public LogoutViewHolder(View view) {
            super(view);
            logoutButton = (Button) view.findViewById(R.id.bLogout);
            // The typeface is set here once, because this holder's bind does nothing.
            logoutButton.setTypeface(regularTypeface);
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLogout();
                }
            });
        }

        @Override
        protected void bind(Object item) {

        }
    }
}
