/*
 * Caps the measured height by rewriting the height spec before ListView measures. Contents shorter
 * than the cap still wrap, because the spec becomes AT_MOST rather than EXACTLY.
 */
package com.privoto.plugin.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView whose height is capped by setListViewHeight (used in the saved-accounts popup).
 */
public class MyListView extends ListView {

    /**
     * -1 means no cap, and measuring is then left unchanged. A cap of 0 is accepted and allows no
     * height.
     */
    private int listViewHeight = -1;

    public MyListView(Context context) {
        super(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Maximum height in px. */
    public void setListViewHeight(int listViewHeight) {
        this.listViewHeight = listViewHeight;
        // requestLayout makes a new cap take effect on the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (listViewHeight > -1) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            // With a cap of 600: a parent offering 400 (EXACTLY or AT_MOST) gives AT_MOST 400; a
            // parent offering AT_MOST 900 gives AT_MOST 600; UNSPECIFIED, as in a scroll
            // container, gives AT_MOST 600.
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && size < listViewHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
            } else {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(listViewHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
