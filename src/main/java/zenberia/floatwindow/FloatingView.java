package zenberia.floatwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.hook.account.BuyAccountPrefs;
import app.util.DensityUtils;

public class FloatingView extends RelativeLayout {
    public static final String TAG = "FloatingView";
    /**
     * Shared by all instances. show() restores the last dragged position, but each constructor
     * resets it to 14dp, 22dp plus the status bar.
     */
    public static int lastX = 0;
    public static int lastY = 0;
    public Context context;
    public boolean dragging;
    public int downRawX;
    public int downRawY;
    public int downViewX;
    public int downViewY;
    public boolean hasBoughtAccount;
    public ImageView iconView;
    public TextView label;
    public WindowManager.LayoutParams layoutParams;
    public int rawX;
    public int rawY;
    public int screenHeight;
    public int screenWidth;
    public boolean showing;
    public int touchSlop;
    public WindowManager windowManager;

    public FloatingView(Context context) {
        this(context, null);
    }

    public FloatingView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FloatingView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.downRawX = 0;
        this.downRawY = 0;
        this.downViewX = 0;
        this.downViewY = 0;
        this.rawX = 0;
        this.rawY = 0;
        this.touchSlop = 2;
        this.context = context;
        // Read once at construction, so the label text does not follow later purchases.
        this.hasBoughtAccount = BuyAccountPrefs.hasBoughtAccountBefore(context);
        lastX = DensityUtils.dpToPx(this.context, 14.0f);
        lastY = DensityUtils.dpToPx(this.context, 22.0f) + getStatusBarHeight(this.context);
        this.label = new TextView(this.context);
        this.label.setText(this.hasBoughtAccount ? "我的账号" : "购买账号");
        this.label.setPadding(DensityUtils.dpToPx(this.context, 8.0f), DensityUtils.dpToPx(this.context, 4.0f), DensityUtils.dpToPx(this.context, 8.0f), DensityUtils.dpToPx(this.context, 4.0f));
        this.label.setGravity(Gravity.CENTER);
        this.label.setWidth(DensityUtils.dpToPx(this.context, 48.0f));
        this.label.setHeight(DensityUtils.dpToPx(this.context, 48.0f));
        this.label.setBackgroundDrawable(new BitmapDrawable(createIconBitmap()));
        this.label.setTextSize(12.0f);
        // This id is the anchor for the close icon's RIGHT_OF rule below, so the two must match.
        this.label.setId(10000000);
        this.label.setTextColor(Color.WHITE);
        addView(this.label);
        this.iconView = new ImageView(context);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(DensityUtils.dpToPx(this.context, 20.0f), DensityUtils.dpToPx(this.context, 20.0f));
        // ALIGN_PARENT_TOP, plus RIGHT_OF the label, puts the close icon at the label's top-right.
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iconParams.addRule(RelativeLayout.RIGHT_OF, 10000000);
        this.iconView.setLayoutParams(iconParams);
        // The view is not laid out yet, so getX and getY are 0. The cross is centred at 10dp, the
        // middle of the 20dp bitmap.
        this.iconView.setImageBitmap(createCloseIcon(this.iconView.getX() + DensityUtils.dpToPx(this.context, 10.0f), this.iconView.getY() + DensityUtils.dpToPx(this.context, 10.0f)));
        this.iconView.setBackgroundColor(Color.TRANSPARENT);
        this.iconView.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                FloatingView.this.hide();
            }
        });
        addView(this.iconView);
        initLayoutParams(this.context);
        this.screenWidth = DensityUtils.getScreenWidth(context);
        this.screenHeight = DensityUtils.getScreenHeight(context);
    }

    private void initLayoutParams(Context context) {
        this.layoutParams = new WindowManager.LayoutParams();
        // OR-ed in so any flags already in the default params are kept.
        this.layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        this.layoutParams.dimAmount = 0.2f;
        this.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Gravity TOP|LEFT makes x and y offsets from the screen's top-left corner. The drag math
        // relies on this because it adds raw screen deltas.
        this.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        this.layoutParams.format = PixelFormat.RGBA_8888;
        this.layoutParams.x = lastX;
        this.layoutParams.y = lastY;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * The translucent fill is drawn through a shader as a circle of radius width/2. This gives a
     * round 48dp badge with transparent corners.
     */
    public Bitmap createIconBitmap() {
        int width = DensityUtils.dpToPx(this.context, 48.0f);
        int height = DensityUtils.dpToPx(this.context, 48.0f);
        Bitmap fill = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        fill.eraseColor(Color.parseColor("#990056FF"));
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        BitmapShader bitmapShader = new BitmapShader(fill, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Bitmap circle = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);
        paint.setShader(bitmapShader);
        float centerX = width / 2.0f;
        float centerY = height / 2.0f;
        float radius = width / 2.0f;
        canvas.drawCircle(centerX, centerY, radius, paint);
        return circle;
    }

    public boolean isShowing() {
        return this.showing;
    }

    public void show() {
        this.showing = true;
        this.layoutParams.x = lastX;
        this.layoutParams.y = lastY;
        this.windowManager.addView(this, this.layoutParams);
    }

    public void hide() {
        // The guard keeps removeViewImmediate from running on a view that is not attached.
        if (this.showing && isAttachedToWindow()) {
            this.showing = false;
            this.windowManager.removeViewImmediate(this);
        }
    }

    /**
     * Saves the new position into lastX/lastY after the window moves, so a later show() reopens
     * there.
     */
    public void updatePosition() {
        this.windowManager.updateViewLayout(this, this.layoutParams);
        lastX = this.layoutParams.x;
        lastY = this.layoutParams.y;
    }

    private Bitmap createCloseIcon(float centerX, float centerY) {
        int width = DensityUtils.dpToPx(this.context, 20.0f);
        int height = DensityUtils.dpToPx(this.context, 20.0f);
        float strokeWidth = DensityUtils.dpToPx(this.context, 2.0f);
        float crossSize = DensityUtils.dpToPx(this.context, 6.0f);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setAlpha(153);
        paint.setShadowLayer(5.0f, 1.0f, 1.0f, Color.parseColor("#99000000"));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // With crossSize 6dp, each stroke spans 3dp either side of the centre, drawn as two
        // diagonals forming an X.
        float half = crossSize / 2.0f;
        float top = centerY - half;
        float bottom = centerY + half;
        float left = centerX - half;
        float right = centerX + half;
        canvas.drawLine(left, top, right, bottom, paint);
        canvas.drawLine(left, bottom, right, top, paint);
        return bitmap;
    }

    /**
     * Tries the visible frame first, then the framework dimen via reflection, then 25dp. The
     * result is never 0.
     */
    public int getStatusBarHeight(Context context) {
        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);
        int top = rect.top;
        if (top == 0) {
            try {
                Class cls = Class.forName("com.android.internal.R$dimen");
                top = context.getResources().getDimensionPixelSize(Integer.parseInt(cls.getField("status_bar_height").get(cls.newInstance()).toString()));
            } catch (Throwable unused) {
            }
        }
        return top == 0 ? DensityUtils.dpToPx(context, 25.0f) : top;
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action != MotionEvent.ACTION_UP) {
                if (action == MotionEvent.ACTION_MOVE) {
                    // New window position is the start position plus finger travel. Down at raw
                    // (100,200) with the window at (14,80), then moving to (160,260), puts the
                    // window at (74,140).
                    this.rawX = (int) motionEvent.getRawX();
                    this.rawY = (int) motionEvent.getRawY();
                    int movedX = this.downViewX + this.rawX;
                    int startX = this.downRawX;
                    int newX = movedX - startX;
                    int movedY = this.downViewY + this.rawY;
                    int startY = this.downRawY;
                    int newY = movedY - startY;
                    // Dragging is disabled when the screen size could not be read.
                    if (this.screenHeight <= 0 || this.screenWidth <= 0) {
                        this.dragging = false;
                    } else if (Math.abs(this.rawX - startX) <= this.touchSlop && Math.abs(this.rawY - startY) <= this.touchSlop) {
                        this.dragging = false;
                    } else {
                        this.dragging = true;
                        this.layoutParams.x = newX;
                        this.layoutParams.y = newY;
                        updatePosition();
                    }
                }
            } else if (this.dragging) {
                setPressed(false);
            }
        } else {
            // ACTION_DOWN: the starting finger and window positions are recorded for the move
            // deltas.
            setPressed(true);
            this.dragging = false;
            this.downRawX = (int) motionEvent.getRawX();
            this.downRawY = (int) motionEvent.getRawY();
            this.downViewX = this.layoutParams.x;
            this.downViewY = this.layoutParams.y;
        }
        // While dragging, the event is consumed so super does not treat the gesture as a click.
        if (this.dragging) {
            return true;
        }
        return super.onTouchEvent(motionEvent);
    }
}
