/*
 * Lists the user's sessions in a RecyclerView, grouped under section titles, between a header row
 * and a footer row that holds a button. setSections flattens the ordered map of section titles to
 * SessionInfo lists into items, framed by "" placeholders. getItemViewType maps each position to a
 * row kind from its place and its element type. createItemHolder inflates the layout for that
 * kind, and bindItem passes the element to the holder's bind. Each session row shows its user
 * agent, its IP and a last-active time, which formatSessionDate turns into a label relative to the
 * device clock.
 */
package ru.garnono.lk.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Hours;
import org.joda.time.Seconds;
import org.joda.time.Years;

import ru.garnono.lk.R;
import ru.garnono.lk.dto.DateConverter;
import ru.garnono.lk.dto.SessionInfo;
import ru.garnono.lk.view.FontCache;

/**
 * The holders are inner classes that share this adapter's fonts, and session rows call
 * formatSessionDate directly.
 */
public class SessionHistoryAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;

    private Typeface lightFont;
    private Typeface regularFont;
    private Typeface boldFont;

    private DateConverter dateFormatter;

    /**
     * Flat row model. Position 0 and the last position hold "", section titles are Strings and
     * sessions are SessionInfo. It is package-private, so other classes in this package can reach
     * the list directly.
     */
    ArrayList<Object> items = new ArrayList<>();
    private LinkedHashMap<String, ArrayList<SessionInfo>> sections = new LinkedHashMap<>();
    Integer counter = 0;

    public SessionHistoryAdapter(Context context) {
        this.context = context;
        // Ids are the positions returned by getItemId, so an id names a slot, not a session.
        this.setHasStableIds(true);
        this.inflater = LayoutInflater.from(context);
        lightFont = FontCache.loadTypeface("font/Panton-Light.ttf", context);
        regularFont = FontCache.loadTypeface("font/Panton-Regular.ttf", context);
        boldFont = FontCache.loadTypeface("font/Panton-Bold.ttf", context);

        dateFormatter = new DateConverter("yyyy-MM-dd", "dd.MM.yyyy");

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // 1: header, 2: session, 3: footer (last), 4: section header
    @Override
    public int getItemViewType(int position) {
        // With sections {"A": [s1, s2]} the items are ["", "A", s1, s2, ""], and the types come
        // out 1, 4, 2, 2, 3. The SessionInfo test runs before the last-position test, but after
        // setSections the last element is the "" footer placeholder.
        if (position == 0) return 1;
        if (items.get(position) instanceof SessionInfo) return 2;
        if (position + 1 == items.size()) return 3;
        return 4;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The second argument RecyclerView passes here is the view type from getItemViewType.
        return createItemHolder(viewGroup, position);
    }

    /**
     * Turns a last-active string in yyyy-MM-dd HH:mm:ss form into one of four labels: "Сегодня в
     * HH:mm", "Вчера в HH:mm", a full dd.MM.yyyy HH:mm, or a day.month.year date when whole years
     * separate it from now. If anything in the try block throws, the stack trace is printed and
     * the result is an empty string.
     */
    public String formatSessionDate(String date) {
        String result = "";

        // The current time is read from the default Calendar and written in the input's field
        // order without zero padding. Both ends are then parsed by one SimpleDateFormat and
        // compared to the second, with milliseconds dropped.
        Calendar calendar = Calendar.getInstance();
        Integer currentYear = calendar.get(Calendar.YEAR);
        Integer month = calendar.get(Calendar.MONTH) + 1;
        Integer currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        Integer hour = calendar.get(Calendar.HOUR_OF_DAY);
        Integer minutes = calendar.get(Calendar.MINUTE);
        Integer seconds = calendar.get(Calendar.SECOND);

        String currentDate = currentYear + "-" + month + "-" + currentDay + " " +  hour + ":" + minutes + ":" + seconds;

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("ru,RU"));
            Date dateStart = format.parse(date);
            Date dateEnd = format.parse(currentDate);

            DateTime dateTime = new DateTime(dateStart);
            DateTime now = new DateTime(dateEnd);

            // The start's own calendar fields are used only by the year-or-older branch.
            long dateValue = dateStart.getTime();

            Calendar cal = new GregorianCalendar();
            cal.setTimeInMillis(dateValue);

            int year = cal.get(Calendar.YEAR);
            int monthDate = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);

            // All three differences run from the start to now. A start in the future therefore
            // gives negative values, which pass the first today test.
            int hours = Hours.hoursBetween(dateTime, now).getHours();
            int secondsBetween = Seconds.secondsBetween(dateTime, now).getSeconds();
            int years = Years.yearsBetween(dateTime, now).getYears();

            int elapsedToday = hour * 3600 + minutes * 60; // time elapsed since the start of the current day, in seconds
            // todayStart is the seconds since midnight including seconds, and yesterdayStart is
            // one day more. An age inside (todayStart, yesterdayStart) means the start fell on the
            // previous calendar day. At 15:00:00, todayStart = 54000 and yesterdayStart = 140400.
            int yesterdayStart = elapsedToday + seconds + 3600 * 24;

            int todayStart = elapsedToday + seconds;

            if (years == 0) {
                // Anything under 12 hours old that started after midnight is labelled today. For
                // example, at 08:00 a session from 23:00 the night before takes the branches below
                // and shows as yesterday.
                if (hours < 12 && secondsBetween <= todayStart) {
                    String time = new DateConverter("yyyy-MM-dd HH:mm:ss", "HH:mm").convertDate(date);
                    result = "Сегодня в " + time;
                }
                else {
                    // At 15:00:00, a start at 20:00 the previous day is 68400 s old, inside
                    // (54000, 140400), so it shows as yesterday. A start at 02:00 today is 46800 s
                    // old, below todayStart, so the last branch shows it as today.
                    if (secondsBetween > todayStart && secondsBetween < yesterdayStart) {
                        String time = new DateConverter("yyyy-MM-dd HH:mm:ss", "HH:mm").convertDate(date);
                        result = "Вчера в " + time;
                    } else if (secondsBetween >= todayStart) {
                        result = new DateConverter("yyyy-MM-dd HH:mm:ss", "dd.MM.yyyy HH:mm").convertDate(date);
                    } else {
                        String time = new DateConverter("yyyy-MM-dd HH:mm:ss", "HH:mm").convertDate(date);
                        result = "Сегодня в " + time;
                    }
                }
            }
            else {
                // Day and month come from the start's calendar fields without padding, so day 5 of
                // month 3 begins "5.3.".
                result = day + "." + monthDate + "." + year;
            }
        }

        catch (Exception e) {
            // On failure, result keeps its initial empty string, and the session row shows it as
            // the time.
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseHolder)holder, position);
    }

    /**
     * Replaces the list on each call; the map and each of its lists must be non-null. Sections
     * appear in the map's iteration order. An empty map leaves ["", ""], which shows just a header
     * and a footer.
     */
    public void setSections(LinkedHashMap<String, ArrayList<SessionInfo>> sections) {
        items.clear();
        this.sections = sections;

        items.add(0, "");
        for (String s : this.sections.keySet()) {
            items.add(s);

            for (SessionInfo v : this.sections.get(s)) {
                items.add(v);
            }
        }

        items.add(items.size(), "");
        // A full refresh is needed because every position, id and view type may shift.
        notifyDataSetChanged();
    }

    private class SectionHolder extends BaseHolder {
        TextView sectionView;
        RelativeLayout rootView;

        public SectionHolder(View view) {
            super(view);

            rootView = (RelativeLayout)view.findViewById(R.id.root_view_section);
            sectionView = (TextView)view.findViewById(R.id.section_header);
        }

        @Override
        protected void bind(Object data) {
            // After setSections only real section titles reach here, because position 0 and the
            // last position go to the header and footer holders.
            String sectionTitle = (String)data;
            sectionView.setText(sectionTitle);
            sectionView.setTypeface(regularFont);
        }
    }

    private class HeaderHolder extends BaseHolder {
        TextView titleView;
        TextView itemLabel;

        public HeaderHolder(View view) {
            super(view);
            titleView = (TextView)view.findViewById(R.id.tTitle);
            itemLabel = (TextView) view.findViewById(R.id.item_label);

            titleView.setTypeface(boldFont);
            itemLabel.setTypeface(regularFont);
        }

        /**
         * The header's text comes from its layout; only the fonts are set, once, when the holder
         * is created.
         */
        @Override
        protected void bind(Object data) {}
    }

    private class FooterHolder extends BaseHolder {
        Button button;

        public FooterHolder(View view) {
            super(view);
            button = (Button)view.findViewById(R.id.button);
            // The listener is attached once per holder and forwards to onButtonClick.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onButtonClick();
                }
            });

            button.setTypeface(regularFont);
        }

        @Override
        protected void bind(Object data) {

        }
    }

    /**
     * Called by the footer button. The body is empty, so taps do nothing unless a subclass
     * overrides it.
     */
    public void onButtonClick() {

    }

    private class SessionHolder extends BaseHolder {
        TextView titleView;
        TextView timeView;
        TextView ipView;
        CardView cardView;
        SessionInfo session;
        Bundle b;

        public SessionHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(R.id.card_view);
            titleView = (TextView)view.findViewById(R.id.tTitle);
            timeView = (TextView)view.findViewById(R.id.tTime);
            ipView = (TextView)view.findViewById(R.id.tIP);

            titleView.setTypeface(regularFont);
            timeView.setTypeface(regularFont);
            ipView.setTypeface(regularFont);
        }

        @Override
        protected void bind(Object data) {
            // The cast holds because getItemViewType sends only SessionInfo elements to type 2.
            session = (SessionInfo)data;
            b = new Bundle();
            String title = session.getUserAgent();
            // A null or empty user agent falls back to a generic browser label. Otherwise every
            // occurrence of a fixed marker substring is removed from the agent before it is shown.
            if (title != null && !title.equals("")) {
                title = title.replace("/lk.isp.example", "");
            } else {
                title = "Браузер";
            }

            titleView.setText(title);
            ipView.setText(session.getIp());
            // The label is recomputed on each bind against the current clock, so the same session
            // can show "today" on one bind and "yesterday" on a later one.
            timeView.setText(formatSessionDate(session.getLastActive()));
        }
    }

    public abstract class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(View view) {
            super(view);
        }

        protected abstract void bind(Object data);
    }

    /**
     * Passes the raw element at this position; each holder casts it to what it expects.
     */
    public void bindItem(BaseHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates against parent without attaching, then sets full width and content height. A view
     * type outside 1 to 4 leaves holder null.
     */
    public BaseHolder createItemHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = null;
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_history_header, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new HeaderHolder(view);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_history_item, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new SessionHolder(view);
        } else if (viewType == 3) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_history_footer, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new FooterHolder(view);
        } else if (viewType == 4) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.session_history_section, parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new SectionHolder(view);
        }
        return holder;
    }
}
