/*
 * Draws the time ruler for the selected place's forecast chart: alternating day bands, a tick for
 * every forecast hour, hour labels every six hours and a date label at each midnight. Sizes,
 * colours and label options come from styled attributes, with defaults scaled by screen density.
 * Drawing uses the AppContext given through setAppContext, or one built in the layout editor, and
 * stays blank until both it and the current place's forecast data exist. All hours are taken in
 * the selected place's time zone.
 */
package org.velrolia.klara.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.velrolia.klara.AttrIdGroups;
import org.velrolia.klara.common.AppContext;
import org.velrolia.klara.common.IconLayout;
import org.velrolia.klara.common.MeteogramData;

public class ChartRulerView extends View {
    public final float hoursTextSize;
    public final float hoursOffsetX;
    public final float hoursOffsetY;
    /**
     * A nonzero value draws the labels at 6, 12 and 18 o'clock.
     */
    public final int showHours;
    public final float longTickHeight;
    public final float mediumTickHeight;
    public final float shortTickHeight;
    public final float leftPadding;
    /**
     * A value of 0 hides day labels, 2 formats them with formatDate style 2, and any other value
     * uses formatDayLabel.
     */
    public final int labelStyle;
    public final float labelTextSize;
    public final float topPadding;
    public final Paint tickPaint;
    public final Paint hoursPaint;
    public final Paint labelPaint;
    public final Rect textBounds;
    public final Paint fillPaint;
    public AppContext appContext;

    public ChartRulerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        float density = this.getResources().getDisplayMetrics().density;
        // Attributes are read by index into AttrIdGroups.attrIdsA, so each index used below must
        // match that array's order.
        TypedArray tas = context.getTheme().obtainStyledAttributes(attributeSet, AttrIdGroups.attrIdsA, 0, 0);
        int textColor;
        float strokeWidth;
        int bgColor;
        try {
            textColor = tas.getColor(9, Color.WHITE);
            strokeWidth = tas.getDimension(11, 1);
            bgColor = tas.getColor(10, Color.BLACK);
            this.labelStyle = tas.getInt(12, 1);
            this.showHours = tas.getInt(13, 1);
            // Defaults are in dp and scaled by density; at density 2, for example, the short tick
            // defaults to 10 px and the label text to 28 px.
            this.shortTickHeight = tas.getDimension(3, 5 * density);
            this.labelTextSize = tas.getDimension(2, 14 * density);
            this.topPadding = tas.getDimension(1, 10 * density);
            this.leftPadding = tas.getDimension(0, 10 * density);
            this.hoursTextSize = tas.getDimension(6, 10 * density);
            this.hoursOffsetY = tas.getDimension(5, 4 * density);
            this.hoursOffsetX = tas.getDimension(4, 4 * density);
            this.longTickHeight = tas.getDimension(7, 10 * density);
            this.mediumTickHeight = tas.getDimension(8, 4 * density);
        } finally {
            // The typed array is recycled even if a read throws, as the platform requires.
            tas.recycle();
        }
        new Date();
        new Paint().setColor(textColor);
        Paint paint = new Paint();
        this.hoursPaint = paint;
        paint.setColor(textColor);
        this.hoursPaint.setTextAlign(Paint.Align.LEFT);
        this.hoursPaint.setAntiAlias(true);
        Paint paint2 = new Paint();
        this.labelPaint = paint2;
        paint2.setColor(textColor);
        this.labelPaint.setTextAlign(Paint.Align.LEFT);
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        Paint paint3 = new Paint();
        this.tickPaint = paint3;
        paint3.setColor(textColor);
        this.tickPaint.setStrokeWidth(strokeWidth);
        this.tickPaint.setStrokeCap(Paint.Cap.ROUND);
        this.tickPaint.setAntiAlias(false);
        // In the layout editor a preview AppContext is created so that onDraw gets past its null
        // check.
        if (isInEditMode()) {
            this.appContext = new AppContext(this.getContext(), true);
        }
        this.textBounds = new Rect();
        Paint paint4 = new Paint();
        this.fillPaint = paint4;
        paint4.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(bgColor);
    }

    public final String formatLabel(Date forecastTime, TimeZone tz) {
        if (this.labelStyle == 2) {
            // formatDate runs while holding the IconLayout class lock, so it is serialised with
            // other code that locks the same class.
            synchronized (IconLayout.class) {
                return IconLayout.formatDate(forecastTime, tz, 2);
            }
        }
        return IconLayout.formatDayLabel(forecastTime, tz);
    }

    public MeteogramData getForecastData() {
        return this.appContext.state.getCurrentPlaceForecastData();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (this.appContext != null) {
            MeteogramData meteogramData = getForecastData();
            if (meteogramData != null) {
                int width = this.getWidth();
                int height = this.getHeight();
                // Drawing is skipped only when both dimensions are zero.
                if (width != 0 || height != 0) {
                    TimeZone tz = this.appContext.state.getSelectedPlace().getTimezone();
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeZone(tz);
                    cal.setTime(meteogramData.getForecastTime());
                    this.hoursPaint.setTextSize(this.hoursTextSize);
                    this.labelPaint.setTextSize(this.labelTextSize);
                    // Text is drawn at its baseline, so adding the text size to the offset puts
                    // the top of the text near that offset.
                    int hoursTextY = (int) (this.hoursOffsetY + this.hoursTextSize);
                    int labelTextY = (int) (this.topPadding + this.labelTextSize);
                    boolean showHours = this.showHours != 0;
                    boolean showDay = this.labelStyle != 0;
                    // maxLen is the forecast span in hours and step is pixels per hour: 25 points
                    // 3 hours apart give 72 hours, and on a 719 px wide view step is 720 / 24 / 3
                    // = 10 px.
                    int maxLen = (meteogramData.getForecastLength() - 1) * meteogramData.getForecastStepHours();
                    float step = (float) (width + 1) / (meteogramData.getForecastLength() - 1.0f) / meteogramData.getForecastStepHours();
                    // background bands alternate per day, starting with a filled one
                    boolean flag = true;
                    int lastDay = 0;
                    // First pass: at each midnight the span since the previous midnight is filled
                    // if flag is set, then flag flips. Starting at 18:00 with step 10, it fills
                    // 0–60, skips 60–300, fills 300–540, and leaves the rest empty.
                    for (int i = 0; i < maxLen; ++i) {
                        int dayPart = cal.get(Calendar.HOUR_OF_DAY);
                        int lastTickPosition = (int) (i * step);
                        if (dayPart == 0) {
                            if (flag) {
                                canvas.drawRect(lastDay, 0, lastTickPosition, height, fillPaint);
                            }
                            flag = !flag;
                            lastDay = lastTickPosition;
                        }
                        cal.add(Calendar.HOUR, 1);
                    }
                    // Closes the last partial day if it is due to be filled.
                    if (flag) {
                        canvas.drawRect(lastDay, 0, width, height, fillPaint);
                    }
                    // The calendar is rewound because the first pass moved it forward by maxLen
                    // hours.
                    cal.setTime(meteogramData.getForecastTime());
                    for (int i = 0; i < maxLen; ++i) {
                        int hours = cal.get(Calendar.HOUR_OF_DAY);
                        int pos = (int) (i * step);
                        float leftPadding = this.leftPadding;
                        Rect rect = this.textBounds;
                        // A ruler that starts at midnight gets its first label here, only if it
                        // fits; the midnight branch below skips i 0, so the label isn't drawn
                        // twice.
                        if (i == 0 && showDay && hours == 0) {
                            String dateText = this.formatLabel(cal.getTime(), tz);
                            this.labelPaint.getTextBounds(dateText, 0, dateText.length(), rect);
                            // The label and padding on both sides must fit in the hours left in
                            // the first day; at 00:00 with step 10 that is 240 px.
                            if (leftPadding * 2.0f + (float) rect.width() < (float) (24 - hours) * step) {
                                canvas.drawText(dateText, (float) pos + leftPadding, labelTextY, this.labelPaint);
                            }
                        }
                        // Hours divisible by six get a medium tick, midnight also gets a long
                        // tick, and all other hours get a short tick.
                        int modHour6 = hours % 6;
                        Paint tickPaint = this.tickPaint;
                        if (modHour6 == 0) {
                            // new day-tick
                            if (hours == 0) {
                                if (showDay && i > 0) {
                                    String dateText = this.formatLabel(cal.getTime(), tz);
                                    canvas.drawText(dateText, (float) pos + leftPadding, labelTextY, this.labelPaint);
                                }
                                canvas.drawLine((float) pos, 0, pos, this.longTickHeight, tickPaint);
                            }
                            canvas.drawLine((float) pos, 0, pos, this.mediumTickHeight, tickPaint);
                            if (showHours) {
                                if (hours != 0) {
                                    // Midnight gets a date label instead of an hour label.
                                    canvas.drawText(this.appContext.state.timeFormat.formatHours(cal.getTime(), tz), (float) pos + this.hoursOffsetX, hoursTextY, this.hoursPaint);
                                }
                            }
                        } else {
                            canvas.drawLine((float) pos, 0, pos, this.shortTickHeight, tickPaint);
                        }

                        // A ruler that starts mid-day labels the partial first day at the left
                        // padding, only if it fits. Starting at 18:00 with step 10 leaves 60 px,
                        // so a 30 px label with 20 px padding on each side (70 px) is dropped.
                        if (i == 0) {
                            if (hours != 0) {
                                if (showDay) {
                                    String dateText = this.formatLabel(cal.getTime(), tz);
                                    this.labelPaint.getTextBounds(dateText, 0, dateText.length(), rect);
                                    if (leftPadding * 2.0f + (float) rect.width() < (float) (24 - hours) * step) {
                                        canvas.drawText(dateText, leftPadding, labelTextY, this.labelPaint);
                                    }
                                }
                            }
                        }
                        cal.add(Calendar.HOUR, 1);
                    }
                }
            }
        }
    }

    public void setAppContext(AppContext appContext) {
        this.appContext = appContext;
    }
}
