package ru.garnono.lk.view;

import android.graphics.Path;
import android.graphics.Region;

import java.io.Serializable;

/*
 * Represent a slice of the pie chart that may be added to the pie chart.
 * Associates a color with the area to be drawn.
 */
public class PieSegment implements Serializable {
    private int color;
    /**
     * Boxed, so setValue must be called before getValue unboxes it.
     */
    private Float value;
    /**
     * PieChart reuses these objects, resetting the path and overwriting the region on every draw.
     * They are not serializable, so they are left out and made again after deserialization.
     */
    private transient Path path = new Path();
    private transient Region region = new Region();

    public int getColor() {
        return color;
    }

    public void setValue(float v) {
        value = v;
    }

    public void setColor(int c) {
        color = c;
    }

    public Path getPath() {
        if (path == null) path = new Path();
        return path;
    }

    public Region getRegion() {
        if (region == null) region = new Region();
        return region;
    }

    public float getValue() {
        return value;
    }
}
