/*
 * Gathers pages, a label and the alwaysShow flag through chained setters. show then checks its
 * preconditions, posts to the decor view, records the label as shown and displays the pages one by
 * one. The field current is the page index shared between showPage and the click handlers. Each
 * GuideLayout draws the dim fill with holes cut over the highlighted views, and hosts the inflated
 * page layout above that fill.
 */
package guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import guide.model.GuidePage;

/**
 * Builds and shows the guide overlay. Each page is added to the activity's decor view over a dim
 * background (the highlighted views stay clear); a click goes to the next page, and the last click
 * removes the overlay. Unless alwaysShow is set, a label is shown only once (kept in
 * SharedPreferences "NewbieGuide").
 */
public class Builder {

    private static final String SP_NAME = "NewbieGuide";

    private final Activity activity;
    private final List<GuidePage> pages = new ArrayList<>();
    /**
     * The SharedPreferences key, so guides that share a label share one shown flag.
     */
    private String label = "default";
    private boolean alwaysShow;
    /**
     * Index of the page on screen, reset to 0 when the posted task runs.
     */
    private int current;

    public Builder(Activity activity) {
        this.activity = activity;
    }

    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    public Builder alwaysShow(boolean alwaysShow) {
        this.alwaysShow = alwaysShow;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        pages.add(page);
        return this;
    }

    public void show() {
        // A null or finishing activity, or an empty page list, makes show do nothing.
        if (activity == null || activity.isFinishing() || pages.isEmpty()) {
            return;
        }
        final SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // The flag is only read here. With alwaysShow true the guide appears every time, yet still
        // sets the flag when shown.
        if (!alwaysShow && sp.getBoolean(label, false)) {
            return;
        }
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Posted so that the highlighted views are laid out and no view is added during a layout pass.
        decor.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                // The label is marked shown as soon as the first page appears, not after the last
                // click, so leaving the guide halfway still counts as seen.
                sp.edit().putBoolean(label, true).apply();
                current = 0;
                showPage(decor);
            }
        });
    }

    private void showPage(final ViewGroup decor) {
        GuidePage page = pages.get(current);
        final GuideLayout layout = new GuideLayout(activity, page);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click removes the current page before adding the next. After the last page
                // nothing is added, which leaves the decor as it was before show.
                decor.removeView(layout);
                current++;
                if (current < pages.size()) {
                    showPage(decor);
                }
            }
        });
        // Full-size and added last, the layout covers every other decor child and takes their
        // touches.
        decor.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** One page: a dim background with clear holes over the highlighted views, and the page layout. */
    private static class GuideLayout extends FrameLayout {

        private final GuidePage page;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final int[] location = new int[2];
        private final int[] self = new int[2];

        GuideLayout(Context context, GuidePage page) {
            super(context);
            this.page = page;
            // ViewGroups skip onDraw by default, so without this line the dim layer would not be
            // drawn.
            setWillNotDraw(false);
            // Clickable so that taps on the overlay advance the guide instead of reaching the
            // views beneath.
            setClickable(true);
            // ARGB black with alpha 0xb2, which is 178 of 255 or about 70%.
            paint.setColor(0xb2000000);
            // A resource id of 0 means no page layout, so only the dim layer shows.
            if (page.getLayoutResId() != 0) {
                LayoutInflater.from(context).inflate(page.getLayoutResId(), this, true);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            // With EVEN_ODD, each highlight rectangle inside the full-size rectangle becomes a
            // hole. Where two highlights overlap, that area is covered three times and is dimmed
            // again.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            // Both positions are window coordinates, so subtracting this layout's own origin maps
            // a view onto the canvas. With the overlay at (0, 0), a 100x50 view at (40, 200)
            // leaves a hole from 40 to 140 across and 200 to 250 down.
            getLocationInWindow(self);
            for (View view : page.getHighLights()) {
                // Views with zero width or that are not shown get no hole.
                if (view.getWidth() == 0 || !view.isShown()) {
                    continue;
                }
                view.getLocationInWindow(location);
                float left = location[0] - self[0];
                float top = location[1] - self[1];
                path.addRect(left, top, left + view.getWidth(), top + view.getHeight(), Path.Direction.CW);
            }
            canvas.drawPath(path, paint);
        }
    }
}
