/*
 * Holds one guide page: the views left undimmed and an optional layout resource id, both set
 * through chained calls.
 */
package guide.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the guide: the layout shown over the dim background and the views left undimmed.
 */
public class GuidePage {

    private final List<View> highLights = new ArrayList<>();
    private int layoutResId;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLight(View view) {
        // Null views are ignored, so callers may pass a view that might not exist.
        if (view != null) {
            highLights.add(view);
        }
        return this;
    }

    public GuidePage setLayoutRes(int resId) {
        this.layoutResId = resId;
        return this;
    }

    /**
     * Returns the live list held in the field, not a copy.
     */
    public List<View> getHighLights() {
        return highLights;
    }

    public int getLayoutResId() {
        return layoutResId;
    }
}
