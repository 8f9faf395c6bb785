package com.galteren.android.core.video.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galteren.android.core.R;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal row of bar units that fill up to the current volume, colored green, yellow and red
 * from the start, and fall back in steps after each rise.
 */
public class VUMeterView
        extends LinearLayout {

    private static final int ALPHA_VALUE_OPAQUE = 255;
    private static final int ALPHA_VALUE_TRANSPARENT = 0;

    private static final int MINIMUM_BAR_COUNT = 3;
    private static final int VOLUME_DECREASE = 4;

    private List<UnitColor> colorList;
    private List<View> vuMeterUnitList;
    /**
     * Values of MINIMUM_BAR_COUNT or less are ignored by both full constructors, so the meter
     * never has fewer than three bars.
     */
    private int barCount = MINIMUM_BAR_COUNT;
    private int minAudioValue;
    private int maxAudioValue;
    private int previousVolume;
    private int greenBarColor;
    private int yellowBarColor;
    private int redBarColor;
    private int emptyBarColor;
    private Handler handler;
    private View view;

    /**
     * <p>
     * Constructor.
     * </p>
     *
     * @param context
     */
    public VUMeterView(Context context) {
        // This constructor leaves the lists and the handler null and builds no bars, so update()
        // would fail on the bar list.
        super(context);
    }

    /**
     * <p>
     * Constructor
     * </p>
     *
     * @param context
     * @param barCount
     * @param minValue
     * @param maxValue
     * @param id
     */
    public VUMeterView(Context context,
                       int barCount,
                       int minValue,
                       int maxValue,
                       int id) {
        super(context);

        vuMeterUnitList = new ArrayList<View>();
        colorList = new ArrayList<UnitColor>();
        handler = new Handler();

        if (barCount > MINIMUM_BAR_COUNT) {
            this.barCount = barCount;
        }
        this.minAudioValue = minValue;
        this.maxAudioValue = maxValue;
        this.setId(id);
        setUI(context);
    }

    /**
     * <p>
     * Constructor
     * </p>
     *
     * @param context
     * @param attrs
     */
    public VUMeterView(Context context,
                       AttributeSet attrs) {
        super(context, attrs);

        vuMeterUnitList = new ArrayList<View>();
        colorList = new ArrayList<UnitColor>();
        handler = new Handler();

        TypedArray styleAttributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.VUMeterView, 0, 0);
        try {
            int mBarCount = styleAttributes.getInteger(
                    R.styleable.VUMeterView_barCount, MINIMUM_BAR_COUNT);
            if (mBarCount > MINIMUM_BAR_COUNT) {
                barCount = mBarCount;
            }

            // Both bounds default to 0; if they stay equal, normalize divides by zero.
            minAudioValue = styleAttributes.getInteger(
                    R.styleable.VUMeterView_minAudioValue, 0);

            maxAudioValue = styleAttributes.getInteger(
                    R.styleable.VUMeterView_maxAudioValue, 0);
        } finally {
            styleAttributes.recycle();
        }

        setUI(context);
    }

    /**
     * <p>
     * this is the method used to update the UI/view.
     * </p>
     *
     * @param context
     */
    private void setUI(Context context) {
        greenBarColor = context.getResources().getColor(R.color.green_bar);
        yellowBarColor = context.getResources().getColor(R.color.yellow_bar);
        redBarColor = context.getResources().getColor(R.color.red_bar);
        emptyBarColor = context.getResources().getColor(R.color.gray_bar);

        LinearLayout.LayoutParams vuMeterUnitParams;
        for (int i = 0; i < barCount; i++) {
            vuMeterUnitParams = new LinearLayout.LayoutParams(
                    getDimensionInInt(R.dimen.ec_vu_meter_unit_width),
                    getDimensionInInt(R.dimen.ec_vu_meter_unit_height));

            vuMeterUnitParams
                    .setMargins(
                            getDimensionInInt(R.dimen.ec_vu_meter_unit_spacing),
                            getDimensionInInt(R.dimen.ec_vu_meter_unit_spacing),
                            getDimensionInInt(R.dimen.ec_vu_meter_unit_spacing),
                            getDimensionInInt(R.dimen.ec_vu_meter_unit_spacing));
            // The context must be an Activity, or this cast throws.
            view = ((Activity) context).getLayoutInflater().inflate(
                    R.layout.ec_vu_meter_unit, null, false);

            // Each unit gets an id that is unused in the activity and differs from this meter's
            // own id.
            this.view.setId(findUnusedId(this.getId(), (Activity) context));
            vuMeterUnitList.add(this.view);
            this.addView(this.view, vuMeterUnitParams);
        }

        assignColors();
    }

    /**
     * <p>
     * Assign/Prioritize colors for each bar unit.
     * </p>
     */
    private void assignColors() {
        // One bar of each color is guaranteed; only the bars beyond three are shared out by
        // percentage. For 10 bars: green 1+6, yellow 1+2, red 1+0, which is 10 in total.
        int nonAssignedColorTotal = barCount - MINIMUM_BAR_COUNT;
        nonAssignedColorTotal = computeAndSaveColorCount(
                nonAssignedColorTotal, UnitColor.GREEN, .6f);

        nonAssignedColorTotal = computeAndSaveColorCount(
                nonAssignedColorTotal, UnitColor.YELLOW, .3f);

        computeAndSaveColorCount(nonAssignedColorTotal, UnitColor.RED, .1f);
    }

    /**
     * <p>
     * General method to compute how many bar units will use a specific color
     * and save it to {@link #colorList}
     * </p>
     *
     * @param nonAssignedColorTotal Number of extra units not yet saved to
     *                              {@link #colorList}
     * @param unitColor             The color to be saved
     * @param percentage            The units to be saved with this specific color will be
     *                              derived with this formula:
     *                              barCount * percentage
     * @return The number of extra units still without a color
     */
    private int computeAndSaveColorCount(int nonAssignedColorTotal,
                                         UnitColor unitColor,
                                         float percentage) {

        // every color should have at least 1 unit
        int colorCount = 1;

        if (nonAssignedColorTotal > 0) {
            // For 10 bars at 0.6, ceil(6) - 1 = 5 extra bars on top of the guaranteed one, which
            // is 6 green bars.
            int tempContainer = (int) Math.ceil(barCount * percentage);
            tempContainer -= 1;

            // don't let it exceed the available units
            if (tempContainer > nonAssignedColorTotal) {
                tempContainer = nonAssignedColorTotal;
            }

            colorCount += tempContainer;

            // the guaranteed single unit is not taken from the extra units
            nonAssignedColorTotal = (nonAssignedColorTotal - (colorCount - 1));
        }

        addToColorList(unitColor, colorCount);

        return nonAssignedColorTotal;
    }

    /**
     * <p>
     * save the specific color as many as possible
     * </p>
     *
     * @param unitColor
     * @param colorCount number of units to be saved having the specific color
     */
    private void addToColorList(UnitColor unitColor, int colorCount) {
        for (; colorCount > 0; colorCount--) {
            colorList.add(unitColor);
        }
    }

    /**
     * <p>
     * This is the main method used to update the UI/view.
     * </p>
     *
     * @param volume Range should be within {@link #minAudioValue} and
     *               {@link #maxAudioValue}. Any value exceeding the mentioned range will
     *               be assigned with default maximum or minimum value.
     */
    public void update(int volume) {
        update(volume, false);
    }

    /**
     * See {@link #update(int)}
     *
     * @param isForAutoDecrease
     */
    public void update(int volume,
                       boolean isForAutoDecrease) {

        volume = adjustToRange(volume);
        // Only a rise, or a step from the auto-decrease runnable, redraws the bars, so the meter
        // peaks and then falls gradually.
        boolean isVolumeInceasing = volume > previousVolume;

        if (isVolumeInceasing && handler != null) {
            // A rise cancels the pending decrease so that only one fall-back chain is running.
            handler.removeCallbacksAndMessages(null);
        }

        // drop quieter changes unless gradually decreasing
        if (isVolumeInceasing
                || isForAutoDecrease) {
            previousVolume = volume;

            float parsePosition = normalize(volume, minAudioValue,
                    maxAudioValue, 0, barCount);

            // The whole part is the count of full bars and the fraction drives the partial bar.
            // For example, 3.4 gives 3 full bars and a fourth bar blended at 40% (alpha 100).
            int fullBarsRange = (int) parsePosition / 1;
            int partialBarAlphaValue = (int) ((new BigDecimal(parsePosition % 1)
                    .floatValue()) * 100);
            partialBarAlphaValue = (int) normalize(partialBarAlphaValue, 0,
                    100, 0, 255);

            for (int i = 0; i < barCount; i++) {
                view = vuMeterUnitList.get(i);

                if ((fullBarsRange - 1) >= i) {
                    setUnitBackground(view, getColor(i));

                } else {
                    setUnitBackground(view, emptyBarColor);
                }
            }

            // if the last partial bar unit will be filled in
            if (partialBarAlphaValue != 0) {
                // A nonzero fraction needs fullBarsRange < barCount. At maximum volume the
                // position is exactly barCount, so the fraction is 0 and this index is not read.
                int color = getColor(fullBarsRange);
                color = combineColors(color, emptyBarColor,
                        partialBarAlphaValue);
                view = vuMeterUnitList.get(fullBarsRange);
                setUnitBackground(view,
                        Color.rgb(Color.red(color), Color.green(color),
                                Color.blue(color)));
            }

            invalidate();

            decreaseVolumeGradually(volume);
        }
    }

    /**
     * <p>
     * Clamps the volume to the range between {@link #minAudioValue} and
     * {@link #maxAudioValue}.
     * </p>
     *
     * @param volume
     * @return
     */
    private int adjustToRange(int volume) {
        if (volume < minAudioValue) {
            volume = minAudioValue;
        }

        if (volume > maxAudioValue) {
            volume = maxAudioValue;
        }

        return volume;
    }

    /**
     * Each tick lowers the volume by VOLUME_DECREASE and reposts itself through update, until the
     * volume reaches minAudioValue.
     */
    Runnable autoUpdater = new Runnable() {
        public void run() {
            if (previousVolume > minAudioValue) {
                update(previousVolume - VOLUME_DECREASE, true);
            }
        }
    };

    /**
     * <p>
     * Set to decrease the volume gradually.
     * </p>
     *
     * @param volume
     */
    private void decreaseVolumeGradually(final int volume) {
        // stop the auto decreasing if volume is at the minimum
        if (volume > minAudioValue) {
            // Reposted after every accepted update, so the fall-back runs about every 10 ms.
            handler.postDelayed(autoUpdater, 10);
        }
    }

    /**
     * Clear all volumes and set to inactive color
     */
    public void clear() {
        if (vuMeterUnitList != null
                && !vuMeterUnitList.isEmpty()) {
            for (View view : vuMeterUnitList) {
                setUnitBackground(view, emptyBarColor);
            }
        }

        previousVolume = 0;
    }

    private void setUnitBackground(View view,
                                   int color) {
        // The unit layout's background has to be a GradientDrawable, or this cast throws.
        GradientDrawable gradientDrawable = ((GradientDrawable) view
                .getBackground());

        gradientDrawable.setColor(color);
    }

    private int combineColors(int color1,
                              int color2,
                              int alphaValue) {
        // Linear blend, where alphaValue 255 gives color1 and 0 gives color2.
        float ratio1 = alphaValue / 255f;
        float ratio2 = 1 - ratio1;
        int r = (int) ((Color.red(color1) * ratio1) + (Color.red(color2) * ratio2));
        int g = (int) ((Color.green(color1) * ratio1) + (Color
                .green(color2) * ratio2));
        int b = (int) ((Color.blue(color1) * ratio1) + (Color.blue(color2) * ratio2));

        return Color.rgb(r, g, b);
    }

    private int getColor(int position) {
        switch (colorList.get(position)) {
            case GREEN:
                return greenBarColor;
            case YELLOW:
                return yellowBarColor;
            case RED:
                return redBarColor;
            default:
                // Default is Green
                return greenBarColor;
        }
    }

    /**
     * x parameterPosition desired parameterValue ---------------------------
     * predefinedMaximumValue maximumResult Refer to rule of three for more
     * detailed explanation
     *
     * @param unNormalizedNumber
     * @param outerStart
     * @param outerEnd
     * @param innerStart
     * @param innerEnd
     * @return
     */
    private float normalize(int unNormalizedNumber,
                            int outerStart,
                            int outerEnd,
                            int innerStart,
                            int innerEnd) {

        // Maps the value linearly from outerStart..outerEnd onto innerStart..innerEnd with two
        // significant digits (HALF_UP), so values of 10 or more lose their fraction.
        BigDecimal parameterPosition = new BigDecimal(
                (unNormalizedNumber - outerStart) * (innerEnd - innerStart));
        BigDecimal predefinedMaximumValue = new BigDecimal(outerEnd
                - outerStart);

        MathContext mathContext = new MathContext(2, RoundingMode.HALF_UP);
        BigDecimal maximumResult = parameterPosition.divide(
                predefinedMaximumValue, mathContext);

        return maximumResult.floatValue() + innerStart;
    }

    public int getBarCount() {
        return barCount;
    }

    /**
     * A new bar count rebuilds the bars and the color list.
     */
    public void setBarCount(int barCount) {
        this.barCount = barCount;
        removeAllViews();
        vuMeterUnitList.clear();
        colorList.clear();
        setUI(getContext());
    }

    public int getMinAudioValue() {
        return minAudioValue;
    }

    public void setMinAudioValue(int minAudioValue) {
        this.minAudioValue = minAudioValue;
    }

    public int getMaxAudioValue() {
        return maxAudioValue;
    }

    public void setMaxAudioValue(int maxAudioValue) {
        this.maxAudioValue = maxAudioValue;
    }

    /**
     * <p>
     * To get the value in integer from resources dimension.
     * </p>
     */
    private int getDimensionInInt(int dimenId) {
        return (int) getResources().getDimension(dimenId);
    }

    private int findUnusedId(int localId,
                             Activity activity) {
        boolean isUsed = true;
        // Ids are searched upward from 1001, skipping any id already in the activity and this
        // view's own id.
        int usedId = 1000;
        while (isUsed) {
            usedId += 1;
            isUsed = (activity.findViewById(usedId) != null);
            if (localId == usedId) {
                isUsed = true;
            }
        }
        return usedId;
    }

    @Override
    protected void onVisibilityChanged(View changedView,
                                       int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == View.VISIBLE) {
            // The meter is reset to empty each time it becomes visible.
            clear();
        }
    }

    private enum UnitColor {
        GREEN, YELLOW, RED
    }

}
