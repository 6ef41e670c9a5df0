/*
 * Stand-in for the HorizontalCalendar library (devs.mulham.horizontalcalendar, the customised
 * fork with defaultDateBackground): fills a horizontal LinearLayout (inside a
 * HorizontalScrollView) with one cell per day of a range, a set number of cells to the screen.
 * A cell shows its top, middle and bottom texts and a small mark per event of the day; a click
 * selects the day and tells the listener.
 */
package devs.mulham.horizontalcalendar;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import devs.mulham.horizontalcalendar.model.CalendarEvent;
import devs.mulham.horizontalcalendar.utils.CalendarEventsPredicate;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

public class HorizontalCalendar {
    private final LinearLayout calendarView;
    private final ConfigBuilder config;
    private final int numberOfDatesOnScreen;
    private final CalendarEventsPredicate eventsPredicate;
    private final List<Calendar> dates = new ArrayList<>();
    private HorizontalCalendarListener calendarListener;
    private int selectedPosition;
    private int cellWidth;
    private boolean scrollPending = true;

    private HorizontalCalendar(Builder builder) {
        // The id must name a LinearLayout whose parent is the scrolling viewport, which this code
        // fills with plain views, one per day. In the library the id names a
        // HorizontalCalendarView, a RecyclerView subclass that binds its days through an adapter.
        calendarView = builder.rootView.findViewById(builder.calendarViewId);
        config = builder.config;
        numberOfDatesOnScreen = builder.numberOfDatesOnScreen;
        eventsPredicate = builder.eventsPredicate;

        Calendar date = (Calendar) builder.startDate.clone();
        while (!sameDay(date, builder.endDate) && date.before(builder.endDate)) {
            dates.add((Calendar) date.clone());
            date.add(Calendar.DAY_OF_MONTH, 1);
        }
        dates.add(date);
        Calendar selected = builder.defaultSelectedDate != null ? builder.defaultSelectedDate : Calendar.getInstance();
        selectedPosition = positionOf(selected);
        if (selectedPosition < 0)
            selectedPosition = selected.before(builder.startDate) ? 0 : dates.size() - 1;

        calendarView.removeAllViews();
        for (int i = 0; i < dates.size(); i++) {
            calendarView.addView(createCell(i));
            bindSelection(i);
            bindEvents(i);
        }
        // Cells take 1/n of the scroll view's width; once laid out, the selected one is centred.
        calendarView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                View viewport = (View) calendarView.getParent();
                int width = (viewport.getWidth() - viewport.getPaddingLeft() - viewport.getPaddingRight()) / numberOfDatesOnScreen;
                if (width > 0 && width != cellWidth) {
                    cellWidth = width;
                    scrollPending = true;
                    calendarView.post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < calendarView.getChildCount(); i++)
                                calendarView.getChildAt(i).getLayoutParams().width = cellWidth;
                            calendarView.requestLayout();
                        }
                    });
                } else if (scrollPending && cellWidth > 0) {
                    scrollPending = false;
                    calendarView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollToSelected(true);
                        }
                    });
                }
            }
        });
    }

    public void setCalendarListener(HorizontalCalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    public Calendar getSelectedDate() {
        return (Calendar) dates.get(selectedPosition).clone();
    }

    /** Selects the day (if in range), scrolls to it (at once, or smoothly) and tells the listener. */
    public void selectDate(Calendar date, boolean immediate) {
        int position = positionOf(date);
        if (position < 0)
            return;
        select(position);
        if (cellWidth > 0)
            scrollToSelected(immediate);
        else
            scrollPending = true;
    }

    /** Reads the events of every day again and redraws the cells. */
    public void refresh() {
        for (int i = 0; i < dates.size(); i++) {
            bindSelection(i);
            bindEvents(i);
        }
    }

    private void select(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        bindSelection(old);
        bindSelection(position);
        if (calendarListener != null)
            calendarListener.onDateSelected(getSelectedDate(), position);
    }

    private void scrollToSelected(boolean immediate) {
        View viewport = (View) calendarView.getParent();
        int x = cellWidth * selectedPosition - (viewport.getWidth() - cellWidth) / 2;
        if (immediate)
            viewport.scrollTo(Math.max(0, x), 0);
        else if (viewport instanceof HorizontalScrollView)
            ((HorizontalScrollView) viewport).smoothScrollTo(Math.max(0, x), 0);
    }

    private int positionOf(Calendar date) {
        for (int i = 0; i < dates.size(); i++) {
            if (sameDay(dates.get(i), date))
                return i;
        }
        return -1;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private View createCell(final int position) {
        LinearLayout cell = new LinearLayout(calendarView.getContext());
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        cell.setLayoutParams(new LinearLayout.LayoutParams(
                cellWidth > 0 ? cellWidth : LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        Calendar date = dates.get(position);
        cell.addView(createText(DateFormat.format(config.formatTopText, date), config.sizeTopText, config.showTopText));
        cell.addView(createText(DateFormat.format(config.formatMiddleText, date), config.sizeMiddleText, true));
        cell.addView(createText(DateFormat.format(config.formatBottomText, date), config.sizeBottomText, config.showBottomText));
        LinearLayout marks = new LinearLayout(calendarView.getContext());
        marks.setGravity(Gravity.CENTER);
        cell.addView(marks);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
                scrollToSelected(false);
            }
        });
        return cell;
    }

    private TextView createText(CharSequence text, float size, boolean shown) {
        TextView view = new TextView(calendarView.getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
        return view;
    }

    private void bindSelection(int position) {
        LinearLayout cell = (LinearLayout) calendarView.getChildAt(position);
        boolean selected = position == selectedPosition;
        ((TextView) cell.getChildAt(0)).setTextColor(selected ? config.selectedTextColor : config.textColor);
        ((TextView) cell.getChildAt(1)).setTextColor(selected ? config.selectedMiddleTextColor : config.middleTextColor);
        ((TextView) cell.getChildAt(2)).setTextColor(selected ? config.selectedTextColor : config.textColor);
        Drawable background = selected ? config.selectedDateBackground : config.defaultDateBackground;
        // Each cell gets its own copy: one drawable can serve one view only.
        cell.setBackground(background == null || background.getConstantState() == null
                ? background : background.getConstantState().newDrawable(cell.getResources()));
    }

    private void bindEvents(int position) {
        LinearLayout marks = (LinearLayout) ((LinearLayout) calendarView.getChildAt(position)).getChildAt(3);
        marks.removeAllViews();
        if (eventsPredicate == null)
            return;
        List<CalendarEvent> events = eventsPredicate.events((Calendar) dates.get(position).clone());
        if (events == null)
            return;
        float density = marks.getResources().getDisplayMetrics().density;
        for (CalendarEvent event : events) {
            View mark = new View(marks.getContext());
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(event.getColor());
            mark.setBackground(dot);
            mark.setContentDescription(event.getDescription());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (5 * density), (int) (5 * density));
            params.setMargins((int) density, (int) (2 * density), (int) density, (int) (2 * density));
            marks.addView(mark, params);
        }
    }

    public static class Builder {
        private final View rootView;
        private final int calendarViewId;
        private Calendar startDate, endDate, defaultSelectedDate;
        private int numberOfDatesOnScreen = 5;
        private CalendarEventsPredicate eventsPredicate;
        private ConfigBuilder config;

        public Builder(View rootView, int calendarViewId) {
            this.rootView = rootView;
            this.calendarViewId = calendarViewId;
        }

        public Builder range(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder datesNumberOnScreen(int numberOfItemsOnScreen) {
            this.numberOfDatesOnScreen = numberOfItemsOnScreen;
            return this;
        }

        public ConfigBuilder configure() {
            if (config == null)
                config = new ConfigBuilder(this);
            return config;
        }

        public Builder defaultSelectedDate(Calendar date) {
            this.defaultSelectedDate = date;
            return this;
        }

        public Builder addEvents(CalendarEventsPredicate eventsPredicate) {
            this.eventsPredicate = eventsPredicate;
            return this;
        }

        public HorizontalCalendar build() {
            if (startDate == null || endDate == null || startDate.after(endDate))
                throw new IllegalStateException("range(startDate, endDate) must be set, start first");
            configure();
            return new HorizontalCalendar(this);
        }
    }

    /** Formats (android.text.format.DateFormat patterns), colours, sizes in sp and backgrounds. */
    public static class ConfigBuilder {
        private final Builder builder;
        private String formatTopText = "MMM", formatMiddleText = "dd", formatBottomText = "EEE";
        private boolean showTopText = true, showBottomText = true;
        private float sizeTopText = 14, sizeMiddleText = 24, sizeBottomText = 14;
        private int textColor = Color.LTGRAY, selectedTextColor = Color.BLACK;
        private int middleTextColor = Color.LTGRAY, selectedMiddleTextColor = Color.BLACK;
        private Drawable selectedDateBackground, defaultDateBackground;

        ConfigBuilder(Builder builder) {
            this.builder = builder;
        }

        public ConfigBuilder formatTopText(String format) {
            formatTopText = format;
            return this;
        }

        public ConfigBuilder formatMiddleText(String format) {
            formatMiddleText = format;
            return this;
        }

        public ConfigBuilder formatBottomText(String format) {
            formatBottomText = format;
            return this;
        }

        public ConfigBuilder showTopText(boolean show) {
            showTopText = show;
            return this;
        }

        public ConfigBuilder showBottomText(boolean show) {
            showBottomText = show;
            return this;
        }

        public ConfigBuilder sizeMiddleText(float size) {
            sizeMiddleText = size;
            return this;
        }

        public ConfigBuilder sizeBottomText(float size) {
            sizeBottomText = size;
            return this;
        }

        /** Colours of the top and bottom texts, for the other days and the selected one. */
        public ConfigBuilder textColor(int textColor, int selectedTextColor) {
            this.textColor = textColor;
            this.selectedTextColor = selectedTextColor;
            return this;
        }

        public ConfigBuilder colorTextMiddle(int textColor, int selectedTextColor) {
            this.middleTextColor = textColor;
            this.selectedMiddleTextColor = selectedTextColor;
            return this;
        }

        public ConfigBuilder selectedDateBackground(Drawable background) {
            selectedDateBackground = background;
            return this;
        }

        public ConfigBuilder defaultDateBackground(Drawable background) {
            defaultDateBackground = background;
            return this;
        }

        public Builder end() {
            return builder;
        }
    }
}
