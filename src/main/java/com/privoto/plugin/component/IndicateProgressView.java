/*
 * Draws a pill-shaped bar: a flat rounded background, a gradient-filled rounded part for the
 * filled share, and the percentage text centred over both. Colours come from the
 * IndicateProgressView styleable attributes, with the field values as defaults. setMax and
 * setProgress only store a value and invalidate, and onDraw derives everything else from them on
 * each frame. Out-of-range progress is clamped when drawn, not when stored.
 */
package com.privoto.plugin.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.privoto.plugin.R;

/**
 * Rounded progress bar filled with a start-to-end colour gradient, with the progress as a
 * percentage drawn in its middle (remaining gift codes out of the total).
 */
public class IndicateProgressView extends View {

    /**
     * Defaults used when the view is built in code or an attribute is absent from the XML.
     */
    private int backgroundColor = 0xffe5e5e5;
    private int startProgressColor = 0xffffb400;
    private int endProgressColor = 0xffff6300;
    private int indicateTextColor = 0xff333333;

    /**
     * Defaults to 100, so without setMax the progress value reads directly as a percentage.
     */
    private int max = 100;
    private int progress;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public IndicateProgressView(Context context) {
        this(context, null);
    }

    public IndicateProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicateProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // Attributes are read only when attrs is present, so a view created in code keeps the
            // default colours.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IndicateProgressView, defStyleAttr, 0);
            backgroundColor = a.getColor(R.styleable.IndicateProgressView_backgroundColor, backgroundColor);
            startProgressColor = a.getColor(R.styleable.IndicateProgressView_startProgressColor, startProgressColor);
            endProgressColor = a.getColor(R.styleable.IndicateProgressView_endProgressColor, endProgressColor);
            indicateTextColor = a.getColor(R.styleable.IndicateProgressView_indicateTextcolor, indicateTextColor);
            a.recycle();
        }
        // Set after the attributes so a colour from XML applies. The 10sp size is converted to
        // pixels, so it follows the user's font scale.
        textPaint.setColor(indicateTextColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics()));
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A zero or negative content area, for example before layout or with oversized padding,
        // draws nothing.
        if (width <= 0 || height <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        // Half the height as the corner radius makes both ends full semicircles.
        float radius = height / 2;

        // The shader is cleared first because the same paint carried the gradient on the previous
        // frame. Otherwise the background would be painted with the gradient instead of its flat
        // colour.
        paint.setShader(null);
        paint.setColor(backgroundColor);
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // Examples: 30 of 120 gives 0.25; 150 of 100 is clamped to 1; a negative progress gives 0;
        // a max of 0 or below gives 0 instead of dividing by zero.
        float ratio = max > 0 ? Math.max(0f, Math.min(1f, (float) progress / max)) : 0f;
        if (ratio > 0) {
            rect.set(left, top, left + width * ratio, top + height);
            // The gradient spans the whole track, not just the filled part, so a 25% bar shows
            // only the first quarter of the colour range.
            paint.setShader(new LinearGradient(left, 0, left + width, 0,
                    startProgressColor, endProgressColor, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(rect, radius, radius, paint);
        }

        // Truncated, not rounded: a ratio of 0.999 shows 99%, and only a full bar shows 100%.
        String text = (int) (ratio * 100) + "%";
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative, so subtracting half of ascent plus descent puts the text's visual
        // centre on the bar's middle line.
        float baseline = top + height / 2 - (fm.ascent + fm.descent) / 2;
        canvas.drawText(text, left + width / 2, baseline, textPaint);
    }
}
