package ru.garnono.lk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

/*
 * A donut-style pie chart drawn from a list of segments.
 */
public class PieChart extends View {
    private ArrayList<PieSegment> slices = new ArrayList();
    private Paint paint = new Paint();
    private RectF bounds = new RectF();
    private  int innerCircleRatio = 0;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, ru.garnono.lk.R.styleable.DonutChart,
                0, 0);
        innerCircleRatio  = ta.getInt(ru.garnono.lk.R.styleable.DonutChart_innerCircleRatio, 0);
        ta.recycle();

    }

    /*
     * Adds a slice to be drawn and redraws the chart.
     *
     * @param slice  an object describing the slice
     */
    public void addSlice(PieSegment slice) {
        slices.add(slice);
        postInvalidate();
    }

    /*
     * Draws the slices as a ring around the center of the view.
     *
     * @param canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);

        paint.reset();
        paint.setAntiAlias(true);

        // Android measures angles clockwise from 3 o'clock, so 270 starts the first slice at 12
        // o'clock.
        float currentTop = 270;
        float desiredWidth = centerX();
        float desiredHeight = centerY();
        float radius = 0;
        float innerCircleRadius = 0;

        // centerX() and centerY() return half sizes, so the radius is half the smaller side and the
        // ring fits the view.
        if (desiredWidth < desiredHeight) {
            radius = desiredWidth;
        } else {
            radius = desiredHeight;
        }

        // The ratio is on a 0 to 255 scale, e.g. radius 100 and ratio 128 give an inner radius of
        // about 50. A ratio of 0 draws a full pie with no hole.
        innerCircleRadius = (radius * innerCircleRatio) / 255;

        float total = 0;
        for (PieSegment slice : slices) {
            total += slice.getValue();
        }
        // With every value 0 there are no shares to draw.
        if (total == 0) {
            return;
        }

        for (PieSegment slice : slices) {
            Path path = slice.getPath();
            path.reset();

            Random rand = new Random();
            Color.argb(255, (int) slice.getValue(), rand.nextInt(256), rand.nextInt(256));
            paint.setColor(slice.getColor());
            // Each sweep is the slice's share of the total, e.g. values 1 and 3 give 90 and 270
            // degrees.
            float angle = (slice.getValue() / total) * 360f;
            bounds.set(centerX() - radius, centerY() - radius, centerX() + radius, centerY() + radius);

            // The outer arc runs clockwise and the inner arc runs back the other way, so closing
            // the path forms one ring segment.
            drawArc(path, bounds, angle, currentTop, angle);

            bounds.set(centerX() - innerCircleRadius, centerY() - innerCircleRadius, centerX() + innerCircleRadius, centerY() + innerCircleRadius);
            drawArc(path, bounds, angle, currentTop + angle, -angle);
            path.close();

            // The region is set to the whole outer square, not to the slice shape.
            slice.getRegion().set((int) (centerX() - radius), (int) (centerY() - radius), (int) (centerX() + radius),
                    (int) (centerY() + radius));
            canvas.drawPath(path, paint);

            currentTop += angle;
        }
    }

    /** Adds the arc to the path; a full 360 degree slice is added as a separate arc. */
    private void drawArc(Path path, RectF bounds, float angle, float currentTop, float segmentSize) {
        // arcTo treats the sweep modulo 360, so a full circle would draw nothing. addArc is used
        // for a single slice that covers everything.
        if (angle == 360f) {
            path.addArc(bounds, currentTop, segmentSize);
        } else {
            path.arcTo(bounds, currentTop, segmentSize);
        }
    }

    // Horizontal center of the view.
    private int centerX() {
        return (getWidth() / 2);
    }

    // Vertical center of the view.
    private int centerY() {
        return (getHeight() / 2);
    }

    /*
     * Takes at least the padded minimum width and the given height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferredWidth = getPaddingLeft() + getPaddingRight()
                + getSuggestedMinimumWidth();
        // The width is at least the padded minimum. The height is the spec size as given, whatever
        // its mode.
        setMeasuredDimension(Math.max(preferredWidth, View.MeasureSpec.getSize(widthMeasureSpec)),
                View.MeasureSpec.getSize(heightMeasureSpec));
    }

    public void setInnerCircleRatio(int r) {
        innerCircleRatio = r;
        postInvalidate();
    }
}
