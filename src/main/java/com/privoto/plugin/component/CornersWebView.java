/*
 * WebView that clips everything it draws to a rounded rectangle the size of the view. The radius
 * is fixed once at construction. Each draw rebuilds the clip from the current scroll offset and
 * size, reusing the path and rect fields as scratch objects to avoid allocating per frame.
 */
package com.privoto.plugin.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView whose content is clipped to rounded corners.
 */
public class CornersWebView extends WebView {

    private final Path path = new Path();
    private final RectF rect = new RectF();
    private float radius;

    public CornersWebView(Context context) {
        super(context);
        init(context);
    }

    public CornersWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CornersWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Converts 8dp to pixels. At density 3 the radius is 8 × 3 = 24 px. It is not recomputed
        // if the density changes later.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas) {
        // The canvas is translated by the scroll offset, so the clip follows it.
        int x = getScrollX();
        int y = getScrollY();
        // The path is reset each frame; without this, every draw would add another rectangle to
        // the clip.
        path.reset();
        rect.set(x, y, x + getWidth(), y + getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // save and restore keep the rounded clip from leaking onto whatever the parent draws next
        // on the same canvas.
        canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restore();
    }
}
