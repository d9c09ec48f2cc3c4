/*
 * ViewGroup that scrolls itself sideways to move the content aside and expose menu children placed
 * just outside its bounds. onMeasure sizes the row from the content alone and sums the visible
 * menu widths into menuWidth. onLayout places the menus past the content edge. Touch handling
 * turns a mostly horizontal drag into scrollTo, clamped to the menu width, and a release animates
 * to fully open or fully closed. The static sOpened links all instances so that touching one row
 * closes another.
 */
package com.privoto.plugin.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.privoto.plugin.R;

/**
 * Swipe-to-reveal row: the first child is the content, the other children are menu buttons laid
 * out beside it (right of it with leftSwipe, left of it otherwise) and revealed by a horizontal
 * swipe. swipeEnable turns swiping off. With ios, while a menu is open a touch on any row only
 * closes that menu.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Shared by every instance: at most one row is recorded as open. smoothClose, quickClose and
     * detach clear it only when it points at this row.
     */
    private static SwipeMenuLayout sOpened;

    private boolean ios = true;
    private boolean leftSwipe = true;
    private boolean swipeEnable = true;

    /**
     * A drag starts only when horizontal movement exceeds this many pixels and also exceeds
     * vertical movement, so diagonal gestures that lean vertical stay with the scrolling list.
     */
    private final int touchSlop;
    /**
     * Recomputed on every measure, margins included. It is 0 when no menu child is visible, which
     * disables dragging.
     */
    private int menuWidth;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    /**
     * Set on a down that should only close a menu. It swallows the following moves, and on release
     * it closes this row if this row is the open one.
     */
    private boolean blocking;
    /**
     * Holds the running open or close animation so a new one can cancel it.
     */
    private ValueAnimator animator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeMenuLayout, defStyleAttr, 0);
            ios = a.getBoolean(R.styleable.SwipeMenuLayout_ios, true);
            leftSwipe = a.getBoolean(R.styleable.SwipeMenuLayout_leftSwipe, true);
            swipeEnable = a.getBoolean(R.styleable.SwipeMenuLayout_swipeEnable, true);
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        if (count == 0) {
            // With no children, the size comes from the parent's specs alone.
            setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
            return;
        }
        View content = getChildAt(0);
        // The content is measured against the parent's own specs, so it sets the row size, and the
        // menus add nothing to the measured width.
        measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
        MarginLayoutParams clp = (MarginLayoutParams) content.getLayoutParams();
        int width = resolveSize(content.getMeasuredWidth() + clp.leftMargin + clp.rightMargin
                + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(content.getMeasuredHeight() + clp.topMargin + clp.bottomMargin
                + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        // Menu children are forced to EXACTLY this height minus their margins, so every button is
        // as tall as the row.
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        menuWidth = 0;
        for (int i = 1; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // MATCH_PARENT becomes WRAP_CONTENT for menus, otherwise one button would be as wide
            // as the whole row. Widths are still capped at the row width.
            int childWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    lp.leftMargin + lp.rightMargin, lp.width == LayoutParams.MATCH_PARENT ? LayoutParams.WRAP_CONTENT : lp.width);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(
                    Math.max(0, innerHeight - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY);
            child.measure(childWidthSpec, childHeightSpec);
            // For example, two buttons of 80 and 100 px with no margins give menuWidth 180.
            menuWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int top = getPaddingTop();
        View content = getChildAt(0);
        MarginLayoutParams clp = (MarginLayoutParams) content.getLayoutParams();
        int contentLeft = getPaddingLeft() + clp.leftMargin;
        int contentRight = contentLeft + content.getMeasuredWidth();
        content.layout(contentLeft, top + clp.topMargin, contentRight, top + clp.topMargin + content.getMeasuredHeight());
        // x starts at the content's outer edge. With content spanning 0 to 1080 and leftSwipe,
        // buttons of 80 and 100 px sit at 1080 to 1160 and 1160 to 1260, and they come into view
        // as scrollX reaches 180.
        int x = leftSwipe ? contentRight + clp.rightMargin : contentLeft - clp.leftMargin;
        for (int i = 1; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int childTop = top + lp.topMargin;
            if (leftSwipe) {
                child.layout(x + lp.leftMargin, childTop, x + lp.leftMargin + w, childTop + child.getMeasuredHeight());
                x += lp.leftMargin + w + lp.rightMargin;
            } else {
                // Mirrored for right swipe: the first menu child sits nearest the content, and
                // later ones extend further left.
                child.layout(x - lp.rightMargin - w, childTop, x - lp.rightMargin, childTop + child.getMeasuredHeight());
                x -= lp.leftMargin + w + lp.rightMargin;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                blocking = false;
                if (sOpened != null && sOpened != this) {
                    // Touching any other row closes the open one. With ios on, this row then takes
                    // the whole gesture and does nothing but that close.
                    sOpened.smoothClose();
                    blocking = ios;
                } else if (sOpened == this && isTouchOnContent(ev.getX())) {
                    // A tap on the content of the open row closes the menu.
                    blocking = true;
                }
                // Returning true on down routes the rest of the gesture to onTouchEvent, so
                // children never see the tap.
                return blocking;
            case MotionEvent.ACTION_MOVE:
                // With swiping off, or with no menu to reveal, moves are never intercepted and
                // children keep the gesture.
                if (swipeEnable && menuWidth > 0) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    // With a touch slop of 24 px: a move of dx 30 and dy 10 starts a drag; dx 30
                    // and dy 40 does not, and the list keeps scrolling.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        dragging = true;
                        lastX = ev.getX();
                        // Stops the parent list from taking the gesture back as a vertical scroll
                        // while the row is dragged.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // onInterceptTouchEvent runs first for every down, so dragging and blocking are
                // left as it set them. Returning true keeps the rest of the gesture coming here.
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (blocking) {
                    return true;
                }
                // Covers a gesture that reached onTouchEvent without being intercepted as a drag,
                // for example a down on the row's own padding that no child consumed.
                if (!dragging && swipeEnable && menuWidth > 0) {
                    float dx = ev.getX() - downX;
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                        dragging = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // A finger moving left gives a negative delta, which raises scrollX and slides
                    // the content left. From scrollX 50, a 30 px move left gives 80; clamp keeps
                    // the result within 0 to menuWidth.
                    scrollTo(clamp(getScrollX() - (int) (ev.getX() - lastX)), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Past half the menu it opens fully, otherwise it closes. With menuWidth 180,
                    // a release at 100 opens and a release at 90 closes, because 90 > 90 is false.
                    // abs covers the negative offsets of right swipe.
                    if (Math.abs(getScrollX()) > menuWidth / 2) {
                        smoothOpen();
                    } else {
                        smoothClose();
                    }
                } else if (blocking && sOpened == this) {
                    smoothClose();
                }
                dragging = false;
                blocking = false;
                return true;
            default:
                return true;
        }
    }

    private boolean isTouchOnContent(float x) {
        // x is in view coordinates; x + scrollX is the point in the content's coordinates.
        float contentX = x + getScrollX();
        // Example with leftSwipe, open at scrollX 180 and width 1080: a tap at x 500 maps to 680
        // and counts as content, while a tap at 950 maps to 1130, which lies on the menu.
        return contentX >= 0 && contentX < getWidth();
    }

    private int clamp(int scrollX) {
        if (leftSwipe) {
            // leftSwipe scrolls within 0 to menuWidth. The other direction uses -menuWidth to 0.
            return Math.max(0, Math.min(menuWidth, scrollX));
        }
        return Math.max(-menuWidth, Math.min(0, scrollX));
    }

    private void smoothOpen() {
        // Recorded as open when the animation starts, not when it ends, so a touch elsewhere
        // mid-animation already closes this row.
        sOpened = this;
        animateTo(leftSwipe ? menuWidth : -menuWidth);
    }

    private void smoothClose() {
        // The record is cleared only when it points at this row; closing a row that was never
        // recorded leaves another row's record alone.
        if (sOpened == this) {
            sOpened = null;
        }
        animateTo(0);
    }

    private void animateTo(int target) {
        cancelAnimator();
        // The new animation starts from the current scrollX, so reversing direction midway
        // continues smoothly from where the row is.
        animator = ValueAnimator.ofInt(getScrollX(), target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /** Closes the menu at once, without animation. */
    public void quickClose() {
        cancelAnimator();
        if (sOpened == this) {
            sOpened = null;
        }
        scrollTo(0, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Resets the scroll and the shared record, so a detached row, such as a recycled list
        // item, neither stays recorded as open nor reattaches half-open.
        quickClose();
        super.onDetachedFromWindow();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Margin params are required because onMeasure and onLayout cast every child's params to
        // MarginLayoutParams. Params of other types are converted by the overloads below.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
