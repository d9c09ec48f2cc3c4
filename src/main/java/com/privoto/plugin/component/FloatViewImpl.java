/*
 * Shows a draggable floating button in its own WindowManager window, with a side menu, edge
 * docking, idle icon changes and a drag-to-hide target that leads to a full-screen dialog. Touch
 * events drive everything: ACTION_DOWN records where the press began, ACTION_MOVE moves the window
 * and shows the drop target, and ACTION_UP snaps the button to the nearer side and either treats
 * the gesture as a tap or, when dropped on the target, removes the button and opens the dialog.
 * The window views, the WindowManager and the context are static and shared by the singleton and
 * the static helpers. Two chained CountDownTimers change the icon after the button sits untouched,
 * and a shake listener rebuilds the singleton after it has been cleared.
 */
package com.privoto.plugin.component;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privoto.plugin.GBSDKManager;
import com.privoto.plugin.R;
import com.privoto.plugin.bean.Cache;
import com.privoto.plugin.library.internal.DLPluginManager;
import com.privoto.plugin.utils.AnimUtils;
import com.privoto.plugin.utils.AppHelper;
import com.privoto.plugin.utils.SensorManagerHelper;

import java.util.List;

public class FloatViewImpl implements View.OnTouchListener {

    /**
     * Set in init and shared by the static helpers, so every add and remove goes through the
     * window manager of the context that built the current instance.
     */
    private static WindowManager mWindowManager;

    /**
     * Layout of the button window; x and y follow the finger while dragging and x snaps to an edge
     * on release.
     */
    private WindowManager.LayoutParams wmParams;
    /**
     * Layout of the menu window; showMenu sets it beside the button each time the menu opens.
     */
    private WindowManager.LayoutParams wmParamsMenu;
    private static LinearLayout mFloatLayout;
    private static LinearLayout menuFloatlayout;
    private ImageView floatBtn;
    private static FloatViewImpl instance;
    /**
     * Drives the idle timers: FLOAT_SINGLE is the resting state, FLOAT_TICK_FIX follows 3 s
     * untouched, FLOAT_TICK follows 2 s more, and FLOAT_MENU marks an opened menu; any timer whose
     * expected state is gone cancels itself.
     */
    private FloatStatus windowState = FloatStatus.FLOAT_SINGLE;
    private TextView word;
    private static final int FLOAT_MENU_DISTANCE = 10;
    private static final int FLOAT_MENU_REMOVE = 20;


    /**
     * Raw screen position at ACTION_DOWN, compared with later positions to tell a tap from a drag.
     */
    private int startX;
    private int startY;
    private int clickX;
    private int clickY;
    /**
     * Display size in pixels, captured in resetParams; used for edge snapping, menu placement and
     * placing the drop target.
     */
    private static int Max_X;
    private static int Max_Y;
    /**
     * Finger offset inside the button at ACTION_DOWN, so the grabbed point stays under the finger
     * while dragging.
     */
    private int mTouchX;
    private int mTouchY;
    /**
     * True from ACTION_DOWN until ACTION_UP; the idle timers stop while it is set.
     */
    private boolean isPressed = false;

    /**
     * Tap toggles: leftFlag is the one used while docked on the right, rightFlag while docked on
     * the left; each records that the last tap on that side set FLOAT_MENU.
     */
    private boolean leftFlag;
    private boolean rightFlag;

    /**
     * Outer idle timer; kept so a new windowChangeView call can cancel the running one.
     */
    private CountDownTimer countDownTimer = null;
    private CountDownTimer menuTimer = null;

    /**
     * True only while the menu window is attached; set in showMenu, cleared in removeMenu.
     */
    private boolean menuFlag = false;
    /**
     * View ids set with setId and matched in the click listeners.
     */
    private static final int FLOAT_MENU_CLICK_GIFT = 1000;
    private static final int FLOAT_MENU_CLICK_CLOSE = 1001;
    private static final int FLOAT_POP_CANCEL = 1004;
    private static final int FLOAT_POP_CONFIRM = 1005;
    private static final int FLOAT_POP_CLOSE = 1006;
    private static Context mContext;
    /**
     * Below this level the windows use TYPE_PHONE and the constructor keeps the application
     * context; from this level up they use TYPE_APPLICATION with the context as given.
     */
    private static final int SDK_VERSION = Build.VERSION_CODES.KITKAT;//android 4.4
    /**
     * Pixel threshold: a gesture moving less than this on both axes counts as a tap; also the
     * tolerance used to decide the button sits on the right edge.
     */
    private static final int FLOAT_MOVE_SIZE = 20;
    /**
     * Button side length in dp, also the initial y offset of the button window.
     */
    private static final int FLOAT_WIDTH_HEIGHT = 35;
    private static final int FLOAT_HIDE_MOVE = 1002;
    private static final int FLOAT_POP_MSG = 1003;
    private static LinearLayout floatHidePlace;

    private static WindowManager.LayoutParams placeParams;

    /**
     * Latest raw finger position during a move; isReady tests it against the drop target.
     */
    private int endX;
    private int endY;

    private static LinearLayout popWindow;
    private static WindowManager.LayoutParams popParams;
    /**
     * True while the hide dialog window is attached.
     */
    public static boolean isShow;

    private RelativeLayout menuLayout;
    /**
     * Which edge the button is docked on after the last release; picks menu side, icons and
     * animation.
     */
    private boolean isRight;

    /**
     * Milliseconds the menu stays open before windowChangeMenuView closes it; CountDownTimer
     * finishes at once when this is 0, so it must be set before the menu is shown.
     */
    private long time = 0L;

    /**
     * When true, message-style icons are used instead of the normal ones in every icon swap.
     */
    private boolean floatStyle = false;

    /**
     * Static so the static stop can reach it; replaced by each new instance in init.
     */
    public static SensorManagerHelper sensor;


    /**
     * Both menu entries restore the normal icon, close the menu and clear the message style; the
     * gift entry then calls the listener, which must have been set before the menu is tapped.
     */
    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == FLOAT_MENU_CLICK_CLOSE) {
                floatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ixrevan_float_icon));
                removeMenuView();
                floatStyle = false;
            } else if (id == FLOAT_MENU_CLICK_GIFT) {
                floatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ixrevan_float_icon));
                removeMenuView();
                floatStyle = false;
                onWatchCardListener.onWatch();
            }

        }
    };

    /**
     * Below KitKat the application context is kept; otherwise the context is kept as passed, and
     * it is reused by every static helper until a new instance replaces it.
     */
    private FloatViewImpl(Context context) {
        if (Build.VERSION.SDK_INT < SDK_VERSION) {
            mContext = context.getApplicationContext();
        } else {
            mContext = context;
        }
        init();
    }

    private OnWatchCardListener onWatchCardListener;

    public void setOnWatchCardListener(OnWatchCardListener onWatchCardListener) {
        this.onWatchCardListener = onWatchCardListener;
    }

    /**
     * Double-checked creation; the context of the first call is kept, and later calls ignore their
     * context until closeFloatView clears instance and the next call builds a fresh object.
     */
    public static FloatViewImpl getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatViewImpl.class) {
                if (instance == null) {
                    instance = new FloatViewImpl(context);
                }
            }
        }
        return instance;
    }

    /**
     * The window manager must be fetched first, since resetParams reads the display through it and
     * createFloatView adds the button window.
     */
    private void init() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        // Runs before the new sensor is assigned, so its call to stop reaches the sensor of any
        // earlier instance.
        resetParams();
        createFloatView();

        sensor = new SensorManagerHelper(mContext);
        // On a shake with a logged-in user, no dialog open and this app in front, getInstance
        // rebuilds the button only if instance was cleared, as happens when the button is hidden.
        sensor.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {
            @Override
            public void onShake() {
                if (Cache.getInstance().checkUserLogin()) {
                    if (popWindow == null) {
                        if (isShowFloatView()) {
                            getInstance(mContext);
                        }
                    }
                }
            }
        });
    }


    /**
     * Compares this app's package with the package of the top activity of the most recent task;
     * any exception, such as an empty task list, gives false.
     */
    public boolean isShowFloatView() {
        try {
            ActivityManager actManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> rti = actManager.getRunningTasks(1);
            if (AppHelper.getPackageName(mContext).equals(rti.get(0).topActivity.getPackageName())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Reads the screen size, clears both tap toggles and removes any windows left from an earlier
     * instance before new ones are built.
     */
    private void resetParams() {
        Display display = mWindowManager.getDefaultDisplay();
        Point mPoint = new Point();
        display.getSize(mPoint);
        Max_X = mPoint.x;
        Max_Y = mPoint.y;
        rightFlag = false;
        leftFlag = false;
        // Also sets instance to null, but getInstance assigns the new object after the constructor
        // returns.
        removeFloatView();
        removeFloatHidePlace();
        closePopWindow();
    }

    /**
     * The touch listener sits on the wrapper, so every gesture on the button reaches onTouch.
     */
    private void initFloatView() {
        mFloatLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mFloatLayout.setLayoutParams(params);
        floatBtn = new ImageView(mContext);
        ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(AppHelper.dip2px(mContext, FLOAT_WIDTH_HEIGHT), AppHelper.dip2px(mContext, FLOAT_WIDTH_HEIGHT));
        floatBtn.setLayoutParams(params1);
        floatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ixrevan_float_icon));
        mFloatLayout.addView(floatBtn);
        mFloatLayout.setOnTouchListener(this);
    }

    /**
     * Builds the menu strip: a 184×40 dp panel with a gift icon and text on the left and a close
     * control on the right; both areas carry ids so the shared click listener can tell them apart.
     */
    private void initMenuView() {
        menuFloatlayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        menuFloatlayout.setLayoutParams(params);
        menuFloatlayout.setOrientation(LinearLayout.HORIZONTAL);
        menuLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppHelper.dip2px(mContext, 184), AppHelper.dip2px(mContext, 40));
        menuLayout.setLayoutParams(layoutParams);
        menuLayout.setBackground(getResources().getDrawable(R.drawable.ixrevan_float_menu_left_layout));
        menuLayout.setPadding(AppHelper.dip2px(mContext, 14), 0, 0, 0);
        menuFloatlayout.addView(menuLayout);
        LinearLayout giftLayout = new LinearLayout(mContext);
        giftLayout.setId(FLOAT_MENU_CLICK_GIFT);
        RelativeLayout.LayoutParams wordParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        giftLayout.setLayoutParams(wordParams);
        giftLayout.setOrientation(LinearLayout.HORIZONTAL);
        wordParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        wordParams.addRule(RelativeLayout.CENTER_VERTICAL);
        menuLayout.addView(giftLayout, wordParams);
        ImageView gift = new ImageView(mContext);
        ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(AppHelper.dip2px(mContext, 24), AppHelper.dip2px(mContext, 18));
        gift.setLayoutParams(layoutParam);
        gift.setImageDrawable(getResources().getDrawable(R.drawable.ixrevan_gift_icon));
        giftLayout.addView(gift);
        word = new TextView(mContext);
        word.setTextSize(13);
        word.setTextColor(Color.parseColor("#343233"));
        // A TextView applies its filters in setText, so text passed to setText is cut to 8
        // characters.
        word.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        LinearLayout.LayoutParams wordLayoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        wordLayoutParams.leftMargin = AppHelper.dip2px(mContext, 10);
        word.setLayoutParams(wordLayoutParams);
        giftLayout.addView(word);
        LinearLayout closeLayout = new LinearLayout(mContext);
        closeLayout.setId(FLOAT_MENU_CLICK_CLOSE);
        closeLayout.setOrientation(LinearLayout.VERTICAL);
        closeLayout.setGravity(Gravity.CENTER);
        closeLayout.setPadding(AppHelper.dip2px(mContext, 10), AppHelper.dip2px(mContext, 10), AppHelper.dip2px(mContext, 10), AppHelper.dip2px(mContext, 10));
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeLayout.setLayoutParams(closeParams);
        ImageView close = new ImageView(mContext);
        close.setImageDrawable(getResources().getDrawable(R.drawable.ixrevan_float_menu_close_icon));
        ViewGroup.LayoutParams closeLayoutParams = new ViewGroup.LayoutParams(AppHelper.dip2px(mContext, 14), AppHelper.dip2px(mContext, 14));
        close.setLayoutParams(closeLayoutParams);
        closeLayout.addView(close);
        RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        menuParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        menuParams.addRule(RelativeLayout.CENTER_VERTICAL);
        menuLayout.addView(closeLayout, menuParams);

        giftLayout.setOnClickListener(click);
        closeLayout.setOnClickListener(click);
    }


    /**
     * Builds both views but adds only the button window here; the menu window is added later by
     * showMenu.
     */
    private void createFloatView() {
        initFloatView();
        initMenuView();

        wmParams = new WindowManager.LayoutParams();

        wmParamsMenu = new WindowManager.LayoutParams();

        if (Build.VERSION.SDK_INT < SDK_VERSION) {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            wmParamsMenu.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            wmParamsMenu.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        }

        wmParamsMenu.format = PixelFormat.RGBA_8888;
        wmParams.format = PixelFormat.RGBA_8888;
        // WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE to onTouch for menuOutSide, while
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL let touches outside the button reach the windows
        // behind it.
        wmParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        wmParamsMenu.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParamsMenu.gravity = Gravity.LEFT | Gravity.TOP;

        wmParamsMenu.x = wmParams.x = 0;

        // The button starts at the left edge, 35 dp down from the top.
        wmParamsMenu.y = wmParams.y = AppHelper.dip2px(mContext, FLOAT_WIDTH_HEIGHT);

        wmParamsMenu.height = wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        wmParamsMenu.width = wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

        mWindowManager.addView(mFloatLayout, wmParams);

        // Measured with UNSPECIFIED specs so showMenu can read the menu's measured width and
        // height before its window is attached.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        menuFloatlayout.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // isRight is still false here, so the first idle timer runs with left-edge images.
        windowChangeView(isRight);
    }

    /**
     * Removes the menu window only when it is attached and clears menuFlag.
     */
    private void removeMenu() {
        if (menuFloatlayout.getParent() != null && menuFloatlayout != null) {
            mWindowManager.removeView(menuFloatlayout);
            menuFlag = false;
        }
    }


    /**
     * During a drag, x = raw finger x − offset inside the view: grabbed 10 px in with the finger
     * at 300 gives x = 290. On release it snaps: with Max_X 1080 and a 105 px button, x 600 is
     * past 540, so x becomes 1080 − 105 = 975 and isRight becomes true.
     */
    private void updateFloatPosition(boolean isMove) {
        if (isMove) {
            wmParams.x = endX - mTouchX;
            if (Build.VERSION.SDK_INT < SDK_VERSION) {
                wmParams.y = endY - mTouchY;
            } else {
                wmParams.y = endY - mTouchY;
            }
        } else {
            if (wmParams.x <= Max_X / 2) {
                wmParams.x = 0;
                isRight = false;
            } else {
                wmParams.x = Max_X - AppHelper.dip2px(mContext, FLOAT_WIDTH_HEIGHT);
                isRight = true;
            }
        }
        mWindowManager.updateViewLayout(mFloatLayout, wmParams);
    }


    /**
     * Places the menu next to the button and centres it vertically on it: with Max_X 1080, button
     * 105 px, menu 552 px and a 30 px gap, the right-side x is 1080 − 105 − 552 − 30 = 393. The
     * mirrored background and padding are chosen for the side, then the auto-close timer starts.
     */
    private void showMenu(boolean isRight) {
        if (isRight) {
            wmParamsMenu.x = Max_X - AppHelper.dip2px(mContext, FLOAT_WIDTH_HEIGHT) - menuFloatlayout.getMeasuredWidth() - AppHelper.dip2px(mContext, 10);
            wmParamsMenu.y = wmParams.y + AppHelper.dip2px(mContext, FLOAT_WIDTH_HEIGHT) / 2 - menuFloatlayout.getMeasuredHeight() / 2;
            menuFloatlayout.getChildAt(0).setBackground(getResources().getDrawable(R.drawable.ixrevan_float_menu_right_layout));
            menuLayout.setPadding(AppHelper.dip2px(mContext, 12), 0, AppHelper.dip2px(mContext, 2), 0);
            if (floatStyle) {
                floatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ixrevan_float_msg_icon));
            } else {
                floatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ixrevan_float_icon));
            }
        } else {
            wmParamsMenu.x = AppHelper.dip2px(mContext, FLOAT_WIDTH_HEIGHT) + AppHelper.dip2px(mContext, 10);
            wmParamsMenu.y = wmParams.y + AppHelper.dip2px(mContext, FLOAT_WIDTH_HEIGHT) / 2 - menuFloatlayout.getMeasuredHeight() / 2;
            menuFloatlayout.getChildAt(0).setBackground(getResources().getDrawable(R.drawable.ixrevan_float_menu_left_layout));
            menuLayout.setPadding(AppHelper.dip2px(mContext, 14), 0, 0, 0);
            if (floatStyle) {
                floatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ixrevan_float_msg_icon));
            } else {
                floatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ixrevan_float_icon));
            }
        }
        // The menu window is removed first, because adding a view already attached to a window
        // manager throws.
        removeMenu();
        mWindowManager.addView(menuFloatlayout, wmParamsMenu);
        menuFlag = true;
        windowChangeMenuView();
    }


    /**
     * Closes the menu and returns to the resting state, restarting the idle timer for the current
     * edge.
     */
    private void removeMenuView() {
        removeMenu();
        windowState = FloatStatus.FLOAT_SINGLE;
        windowChangeView(isRight);
    }


    /**
     * Only one outer timer runs, since the previous one is cancelled. After 3 s untouched in
     * FLOAT_SINGLE the icon turns to its pressed image (FLOAT_TICK_FIX); after 2 s more it shows
     * the edge image and animation for the captured side (FLOAT_TICK).
     */
    private void windowChangeView(final boolean isRight) {
        if (isPressed && windowState != FloatStatus.FLOAT_SINGLE) {
            return;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(3 * 1000, 1 * 1000) {
            public void onTick(long millisUntilFinished) {

                // Cancelling here stops onFinish, so a press or state change during the 3 s aborts
                // the chain.
                if (isPressed || windowState != FloatStatus.FLOAT_SINGLE) {
                    this.cancel();
                }
            }

            public void onFinish() {
                if (!isPressed && windowState == FloatStatus.FLOAT_SINGLE) {
                    if (floatStyle) {
                        floatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ixrevan_msg_float_icon_press));
                    } else {
                        floatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ixrevan_float_icon_press));
                    }
                    windowState = FloatStatus.FLOAT_TICK_FIX;
                    // The inner timer is local, so a later windowChangeView cannot cancel it; only
                    // its own tick and finish state checks stop it.
                    CountDownTimer countDownTimer = new CountDownTimer(2 * 1000, 1 * 1000) {
                        public void onTick(long millisUntilFinished) {
                            if (isPressed || windowState != FloatStatus.FLOAT_TICK_FIX) {
                                this.cancel();
                            }
                        }

                        public void onFinish() {
                            if (!isPressed && windowState == FloatStatus.FLOAT_TICK_FIX) {
                                // A right-docked button uses the left-facing images and the
                                // right-edge animation, and the reverse on the left.
                                if (isRight) {
                                    if (floatStyle) {
                                        floatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ixrevan_msg_float_icon_left));
                                    } else {
                                        floatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ixrevan_float_icon_left));
                                    }
                                    AnimUtils.rightEdgeFloatViewAnim(floatBtn);
                                } else {
                                    if (floatStyle) {
                                        floatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ixrevan_msg_float_icon_right));
                                    } else {
                                        floatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ixrevan_float_icon_right));
                                    }
                                    AnimUtils.leftEdgeFloatViewAnim(floatBtn);
                                }
                                windowState = FloatStatus.FLOAT_TICK;
                            }
                        }
                    };
                    countDownTimer.start();
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Closes the menu after time milliseconds, unless removeMenu has already cleared menuFlag.
     */
    private void windowChangeMenuView() {
        if (menuTimer != null) {
            menuTimer.cancel();
        }
        menuTimer = new CountDownTimer(time, 1 * 1000) {
            public void onTick(long millisUntilFinished) {
                if (!menuFlag) {
                    this.cancel();
                }
            }

            public void onFinish() {
                if (menuFlag) {
                    removeMenuView();
                }
            }
        };
        menuTimer.start();
    }

    /**
     * Skipped while the button shows its edge state. Coordinates are relative to the button
     * window: docked right, the menu lies left of the button, so x between −menu width and 0
     * inside the menu's top and bottom counts as inside; docked left, the menu starts at the
     * button's right edge. Anything else closes the menu.
     */
    private void menuOutSide(int x, int y) {
        if (windowState != FloatStatus.FLOAT_TICK) {
            int top = menuFloatlayout.getTop();
            int bottom = menuFloatlayout.getBottom();
            if (isRight) {
                if (x <= -menuFloatlayout.getRight() || x >= 0 || y <= top || y >= bottom) {
                    menuListen();
                }
            } else {
                int right = floatBtn.getRight();
                int width = menuFloatlayout.getRight();
                if (x <= right || x >= (right + width) || y <= top || y >= bottom) {
                    menuListen();
                }
            }
        }
    }

    /**
     * Closes the menu, clears both tap toggles, re-applies the button layout and restarts the idle
     * timer.
     */
    private void menuListen() {
        removeMenu();
        rightFlag = false;
        leftFlag = false;
        windowState = FloatStatus.FLOAT_SINGLE;
        mWindowManager.updateViewLayout(mFloatLayout, wmParams);
        windowChangeView(isRight);
    }


    /**
     * Complete teardown: dialog, drop target, shake sensor and both button windows, then clears
     * instance.
     */
    public void removeFloatView() {
        closePopWindow();
        removeFloatHidePlace();
        stop();
        closeFloatView();
    }


    /**
     * Removes each window only if attached; clearing instance makes the next getInstance build a
     * new button, which the hide dialog and the shake listener rely on.
     */
    public void closeFloatView() {
        if (mFloatLayout != null && mFloatLayout.getParent() != null) {
            mWindowManager.removeView(mFloatLayout);
        }
        if (menuFloatlayout != null && menuFloatlayout.getParent() != null) {
            mWindowManager.removeView(menuFloatlayout);
        }
        instance = null;
    }


    /**
     * Returns true for every event so ACTION_MOVE and ACTION_UP keep arriving after ACTION_DOWN.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isPressed = true;
                startX = (int) event.getRawX();
                startY = (int) event.getRawY();
                mTouchX = (int) event.getX();
                mTouchY = (int) event.getY();
                if (floatStyle) {
                    floatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ixrevan_float_msg_icon));
                } else {
                    floatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ixrevan_float_icon));
                }
                // Back to FLOAT_SINGLE with the normal icon, so a running idle timer cancels on
                // its next tick.
                windowState = FloatStatus.FLOAT_SINGLE;
                break;
            case MotionEvent.ACTION_MOVE:
                isPressed = true;
                endX = (int) event.getRawX();
                endY = (int) event.getRawY();
                updateFloatPosition(true);
                updateViewStatus();
                // Once the finger is 20 px or more from the start on either axis, the gesture is a
                // drag: tap toggles reset and any open menu closes.
                if (Math.abs(endX - startX) >= FLOAT_MOVE_SIZE || Math.abs(endY - startY) >= FLOAT_MOVE_SIZE) {
                    if (rightFlag) {
                        windowState = FloatStatus.FLOAT_SINGLE;
                        rightFlag = false;
                    }
                    if (leftFlag) {
                        windowState = FloatStatus.FLOAT_SINGLE;
                        leftFlag = false;
                    }
                    if (menuFlag) {
                        removeMenuView();
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                isPressed = false;

                clickX = (int) event.getRawX();
                clickY = (int) event.getRawY();
                updateFloatPosition(false);
                updateViewStatus();
                // After snapping, x is either 0 or the right-edge position, so this sets isRight
                // only when the button landed on the right.
                if (Math.abs(wmParams.x - (Max_X - AppHelper.dip2px(mContext, FLOAT_WIDTH_HEIGHT))) <= FLOAT_MOVE_SIZE) {
                    isRight = true;
                } else {
                    isRight = false;
                }
                // Restarts the idle timer for the edge just chosen on every release.
                windowChangeView(isRight);
                // A tap moves less than 20 px on both axes. The side's toggle flips between
                // FLOAT_MENU and FLOAT_SINGLE, any open menu is removed, the SDK manager's
                // showFloatSelfCenter is called, and the icon returns to the normal style.
                if (Math.abs(clickX - startX) < FLOAT_MOVE_SIZE && Math.abs(clickY - startY) < FLOAT_MOVE_SIZE) {
                    if (isRight) {
                        if (!leftFlag) {
                            leftFlag = true;
                            windowState = FloatStatus.FLOAT_MENU;
                            showMenu(true);
                        } else {
                            leftFlag = false;
                            windowState = FloatStatus.FLOAT_SINGLE;
                        }
                        if (menuFlag) {
                            removeMenuView();
                        }
                        GBSDKManager.getInstance().showFloatSelfCenter();
                        floatStyle = false;
                        floatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ixrevan_float_icon));
                    } else {
                        if (!rightFlag) {
                            rightFlag = true;
                            windowState = FloatStatus.FLOAT_MENU;
                            showMenu(false);
                        } else {
                            rightFlag = false;
                            windowState = FloatStatus.FLOAT_SINGLE;
                        }
                        if (menuFlag) {
                            removeMenuView();
                        }
                        GBSDKManager.getInstance().showFloatSelfCenter();
                        floatStyle = false;
                        floatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ixrevan_float_icon));
                    }

                }
                break;
            // A touch outside the button window, delivered because of FLAG_WATCH_OUTSIDE_TOUCH.
            case MotionEvent.ACTION_OUTSIDE:
                menuOutSide((int) event.getX(), (int) event.getY());
                break;
            default:
                break;

        }
        return true;
    }

    /**
     * Drawables come from the plugin package's resources loaded by DLPluginManager, so R.drawable
     * ids resolve against the plugin rather than the host context.
     */
    private static Resources getResources() {
        return DLPluginManager.getInstance(mContext).getPackage("com.privoto.plugin").resources;
    }

    /**
     * Receives the gift entry tap from the menu.
     */
    public interface OnWatchCardListener {
        void onWatch();
    }

    /**
     * Sets the menu auto-close time in milliseconds; returns this so calls can be chained.
     */
    public FloatViewImpl setTime(long time) {
        this.time = time;
        return this;
    }

    /**
     * Ignores empty text and the literal "null" in any case. Opens the menu at the current edge,
     * so setTime should come first because showMenu starts the close timer with the current value.
     */
    public FloatViewImpl setText(String text) {
        if (!TextUtils.isEmpty(text) && !"null".equalsIgnoreCase(text)) {
            word.setText(text);
            showMenu(isRight);
            // As after a tap that opened the menu, so the next tap closes it instead of adding it again.
            if (isRight) {
                leftFlag = true;
            } else {
                rightFlag = true;
            }
            this.windowState = FloatStatus.FLOAT_MENU;
        }
        return this;
    }

    /**
     * Switches between message and normal icons immediately; later icon swaps read floatStyle too.
     */
    public FloatViewImpl setFloatView(boolean style) {
        this.floatStyle = style;
        if (floatStyle) {
            floatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ixrevan_float_msg_icon));
        } else {
            floatStyle = false;
            floatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ixrevan_float_icon));
        }
        return this;
    }

    /**
     * Static, so teardown can stop shake detection without an instance.
     */
    public static void stop() {
        if (sensor != null) {
            sensor.stop();
        }
    }


    /**
     * Nulling the field lets createFloatHidePlace build the target again on the next drag.
     */
    private static void removeFloatHidePlace() {
        if (floatHidePlace != null && floatHidePlace.getParent() != null) {
            mWindowManager.removeView(floatHidePlace);
            floatHidePlace = null;
        }
    }

    /**
     * Clearing popWindow re-enables the shake listener, which only acts while no dialog exists.
     */
    private static void closePopWindow() {
        if (popWindow != null && popWindow.getParent() != null) {
            isShow = false;
            mWindowManager.removeView(popWindow);
            popWindow = null;
        }
    }

    /**
     * Called from ACTION_MOVE and ACTION_UP. While pressed, logged-in users see the drop target,
     * highlighted when over it. On release over it, the button windows are removed and the dialog
     * opens; the target is removed on every release.
     */
    private void updateViewStatus() {
        if (floatBtn.getVisibility() == View.VISIBLE) {
            if (isPressed) {
                if (!Cache.getInstance().checkUserLogin()) {
                    return;
                }
                FloatViewImpl.createFloatHidePlace();
                showFloatHideBg();
            } else {
                if (isReady()) {
                    getInstance(mContext).closeFloatView();
                    createPopWindow();
                }
                removeFloatHidePlace();
            }
        } else {
            removeFloatHidePlace();
        }
    }

    /**
     * Built once while the field is null. The 134×33 dp target sits centred horizontally, 102 dp
     * above the bottom: with Max_X 1080, Max_Y 1920 and density 3, x = (1080 − 402) / 2 = 339 and
     * y = 1920 − 306 = 1614.
     */
    public static void createFloatHidePlace() {
        if (floatHidePlace == null) {
            floatHidePlace = new LinearLayout(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            floatHidePlace.setLayoutParams(params);
            floatHidePlace.setOrientation(LinearLayout.VERTICAL);
            TextView message = new TextView(mContext);
            message.setText("\u62d6\u5165\u6b64\u5904\u9690\u85cf\u6d6e\u70b9");
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(AppHelper.dip2px(mContext, 134), AppHelper.dip2px(mContext, 33));
            message.setLayoutParams(layoutParams);
            message.setId(FLOAT_HIDE_MOVE);
            message.setTextSize(12);
            message.setTextColor(Color.parseColor("#FFFFFF"));
            message.setGravity(Gravity.CENTER);
            message.setBackground(getResources().getDrawable(R.drawable.ixrevan_float_hide_normal));
            floatHidePlace.addView(message);

            placeParams = new WindowManager.LayoutParams();
            placeParams.x = (Max_X - AppHelper.dip2px(mContext, 134)) / 2;
            placeParams.y = Max_Y - AppHelper.dip2px(mContext, 102);
            placeParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            if (Build.VERSION.SDK_INT < SDK_VERSION) {
                placeParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                placeParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            }

            placeParams.format = PixelFormat.RGBA_8888;
            placeParams.gravity = Gravity.LEFT | Gravity.TOP;
            placeParams.width = AppHelper.dip2px(mContext, 134);
            placeParams.height = AppHelper.dip2px(mContext, 33);
            mWindowManager.addView(floatHidePlace, placeParams);
        }
    }

    /**
     * Highlights the target while isReady holds and shows the normal background otherwise; does
     * nothing before the target exists.
     */
    private void showFloatHideBg() {
        if (floatHidePlace == null) {
            return;
        }
        TextView view = (TextView) floatHidePlace.findViewById(FLOAT_HIDE_MOVE);
        if (isReady()) {
            view.setBackground(getResources().getDrawable(R.drawable.ixrevan_float_hide_down));
        } else {
            view.setBackground(getResources().getDrawable(R.drawable.ixrevan_float_hide_normal));
        }
    }

    /**
     * Tests the raw finger point, not the window origin. With the target at x 339–741 and a 105 px
     * button, endX 400 passes (400 > 339, 505 < 741), and endY 1700 > 1614 passes; no lower bound
     * is checked, and false before the target exists.
     */
    private boolean isReady() {

        return (placeParams != null && endX > placeParams.x && endX + AppHelper.dip2px(mContext, FLOAT_WIDTH_HEIGHT) < placeParams.x + placeParams.width && endY > placeParams.y);
    }

    /**
     * Builds and shows the 267×147 dp dialog once, while popWindow is null, with a message, a
     * hint, two buttons and a close control, each found by id for its click handler.
     */
    private static void createPopWindow() {
        if (popWindow == null) {
            popWindow = new LinearLayout(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            popWindow.setLayoutParams(params);
            popWindow.setOrientation(LinearLayout.VERTICAL);
            popWindow.setGravity(Gravity.CENTER);
            RelativeLayout layout = new RelativeLayout(mContext);
            layout.setLayoutParams(new RelativeLayout.LayoutParams(AppHelper.dip2px(mContext, 267), AppHelper.dip2px(mContext, 147)));
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(AppHelper.dip2px(mContext, 5));
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
            layout.setBackground(gradientDrawable);
            popWindow.addView(layout);

            TextView close = new TextView(mContext);
            close.setId(FLOAT_POP_CLOSE);
            close.setBackground(getResources().getDrawable(R.drawable.ixrevan_delete_close));
            RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(AppHelper.dip2px(mContext, 24), AppHelper.dip2px(mContext, 24));
            closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeLayoutParams.setMargins(0, AppHelper.dip2px(mContext, 10), AppHelper.dip2px(mContext, 10), 0);
            close.setLayoutParams(closeLayoutParams);
            layout.addView(close);

            TextView message = new TextView(mContext);
            message.setId(FLOAT_POP_MSG);
            message.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams messageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            message.setLayoutParams(messageLayoutParams);
            messageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            messageLayoutParams.setMargins(0, AppHelper.dip2px(mContext, 33), 0, 0);
            message.setText("\u662f\u5426\u9690\u85cf\u6d6e\u70b9");
            message.setTextColor(Color.parseColor("#000000"));
            message.setTextSize(15);
            layout.addView(message);

            TextView hint = new TextView(mContext);
            hint.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams hintLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            hint.setLayoutParams(hintLayoutParams);
            hintLayoutParams.setMargins(0, AppHelper.dip2px(mContext, 11), 0, 0);
            hint.setText("\u9690\u85cf\u540e\u6643\u52a8\u624b\u673a\u6d6e\u70b9\u5c06\u91cd\u65b0\u51fa\u73b0");
            hint.setTextColor(Color.parseColor("#999999"));
            hint.setTextSize(11);
            hintLayoutParams.addRule(RelativeLayout.BELOW, FLOAT_POP_MSG);
            layout.addView(hint);

            TextView cancel = new TextView(mContext);
            cancel.setId(FLOAT_POP_CANCEL);
            RelativeLayout.LayoutParams cancelLayoutParams = new RelativeLayout.LayoutParams(AppHelper.dip2px(mContext, 100), AppHelper.dip2px(mContext, 30));
            cancel.setLayoutParams(cancelLayoutParams);
            cancelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            cancelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            cancelLayoutParams.setMargins(AppHelper.dip2px(mContext, 28), 0, 0, AppHelper.dip2px(mContext, 27));
            cancel.setText("\u53d6\u6d88\u9690\u85cf");
            cancel.setTextColor(Color.parseColor("#929292"));
            cancel.setTextSize(12);
            cancel.setGravity(Gravity.CENTER);
            GradientDrawable gradientDrawable1 = new GradientDrawable();
            gradientDrawable1.setColor(Color.parseColor("#f5f5f5"));
            gradientDrawable1.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable1.setCornerRadius(AppHelper.dip2px(mContext, 25));
            gradientDrawable1.setStroke(1, Color.parseColor("#dddddd"));
            cancel.setBackground(gradientDrawable1);
            layout.addView(cancel);

            TextView confirm = new TextView(mContext);
            confirm.setId(FLOAT_POP_CONFIRM);
            RelativeLayout.LayoutParams confirmLayoutParams = new RelativeLayout.LayoutParams(AppHelper.dip2px(mContext, 100), AppHelper.dip2px(mContext, 30));
            confirm.setLayoutParams(confirmLayoutParams);
            confirmLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            confirmLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            confirmLayoutParams.setMargins(0, 0, AppHelper.dip2px(mContext, 28), AppHelper.dip2px(mContext, 27));
            confirm.setText("\u786e\u8ba4\u9690\u85cf");
            confirm.setTextColor(Color.parseColor("#FFFFFF"));
            confirm.setTextSize(12);
            confirm.setGravity(Gravity.CENTER);
            GradientDrawable gradientDrawable2 = new GradientDrawable();
            gradientDrawable2.setColor(Color.parseColor("#3ec133"));
            gradientDrawable2.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable2.setCornerRadius(AppHelper.dip2px(mContext, 25));
            confirm.setBackground(gradientDrawable2);
            layout.addView(confirm);

            popParams = new WindowManager.LayoutParams();
            // At full size and without NOT_FOCUSABLE or NOT_TOUCH_MODAL, this window takes focus
            // and receives touches across the whole screen.
            popParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            if (Build.VERSION.SDK_INT < SDK_VERSION) {
                popParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            } else {
                popParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            }
            popParams.format = PixelFormat.RGBA_8888;
            popParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            popParams.height = WindowManager.LayoutParams.MATCH_PARENT;

            mWindowManager.addView(popWindow, popParams);
            isShow = true;

            // getInstance rebuilds the button, since instance was cleared when the dialog opened,
            // and then the dialog closes.
            layout.findViewById(FLOAT_POP_CLOSE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getInstance(mContext);
                    closePopWindow();
                }
            });

            layout.findViewById(FLOAT_POP_CANCEL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getInstance(mContext);
                    closePopWindow();
                }
            });

            // Only closes the dialog, so the button stays removed until a shake rebuilds it.
            layout.findViewById(FLOAT_POP_CONFIRM).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePopWindow();
                }
            });
        }
    }

    /**
     * Button states read by the touch handler and both idle timers.
     */
    private enum FloatStatus {
        FLOAT_SINGLE,
        FLOAT_MENU,
        FLOAT_TICK,
        FLOAT_TICK_FIX
    }
}
