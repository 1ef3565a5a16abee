/*
 * Turns a GridView into a reorderable grid whose items are dragged by a floating, enlarged copy of
 * their icon. A touch down records the down point and snapshots the touched item's icon. A caller
 * then invokes startDragDelayed, whose runnable hides the item, adds the copy as a window through
 * WindowManager and sets dragging. While dragging, onTouchEvent moves the copy; once the finger
 * passes a slop, it swaps adapter items under the finger, animates the shifted cells and
 * auto-scrolls near the top or bottom. Release or detachment removes the copy and notifies the
 * DragListener, and the adapter must implement DragGridAdapter.
 */
package com.talrobex.gallara.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import app.util.DensityUtils;

import app.log.Logger;

import com.talrobex.gallara.application.SuperBoostApplication;

import java.util.LinkedList;
import java.util.List;

/**
 * 功能：可拖拽的GridView
 */
public class DragGridView extends GridView {
    /**
     * Distance in pixels the finger must travel on either axis from the down point before swapping
     * and auto-scrolling begin.
     */
    private static final int TOUCH_SLOP = 20;

    public static final String TAG = DragGridView.class.getSimpleName();
    private Vibrator vibrator;//震动
    private WindowManager windowManager;
    private WindowManager.LayoutParams dragLayoutParams;
    private ImageView dragImageView;//拖动Item的镜像
    private FrameLayout dragContainer;
    private View dragItemView = null;
    /**
     * The icon part of the touched LauncherItemView; its snapshot becomes the floating copy and
     * its screen position places that copy.
     */
    private View dragIconLayout = null;
    /** 列数  */
    private int columns;
    /** 列宽度  */
    private int columnWidth;
    /** 水平间距  */
    private int horizontalSpacing;
    /** 列是否已经设置  */
    private boolean columnsSet;

    //顶部滚动边界
    private int downScrollBorder;
    //底部滚动边界
    private int upScrollBorder;
    /** 拖动Item缩放比例  */
    private float dragScale = 1.2f;
    /** 延时开始拖动  */
    private Handler handler = new Handler();
    /** 初始触摸的X,Y,RawX,RawY,移动X,Y,拖动位置,点安下去的position  */
    private int downX, downY, downRawX, downRawY, moveX, moveY, dragPosition, downPosition;
    /** Y轴拖动偏移,X轴拖动偏移  */
    private int dragOffsetY,dragOffsetX;
    /** 拖动Item镜像  */
    private Bitmap dragBitmap;
    /**
     * Receives drag lifecycle callbacks; handleDragOver calls it without a null check, so it must
     * be set before a drag passes the slop.
     */
    private DragListener dragMoveListener;
    /** 是否开始拖动,拖动状态  */
    private boolean dragging = false, dragStarted = false;
    /** 最后滚动的时间  */
    private long lastScrollTime;
    /**是否可以交换*/
    private boolean canSwap = true;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // System services are fetched only outside the layout editor, so vibrating and adding the
        // drag window need a real run.
        if(!isInEditMode()){
            vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
            windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        }
        // -1 marks the column count as unknown so onMeasure derives it from the column width.
        // columns, columnsSet, columnWidth and horizontalSpacing have no field initializers, so
        // values stored by the overridden setters survive past this point if the superclass
        // constructor calls them.
        if(!this.columnsSet){
            this.columns = -1;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int columnSize;
        // Computed only while columns is still -1: the most columns of columnWidth that fit,
        // counting spacing between them, with at least one; with no column width it falls back to
        // two. Example: 1000 px available, 300 px columns and 60 px spacing give 1000/300 = 3, but
        // 3*300 + 2*60 = 1020 exceeds 1000, so it drops to 2 (660 px).
        if(this.columns == -1){
            if(this.columnWidth>0) {
                int availableWidth = Math.max(MeasureSpec.getSize(widthMeasureSpec)-getPaddingLeft()-getPaddingRight(), 0);
                columnSize = availableWidth / this.columnWidth;
                if(columnSize>0){
                    while (columnSize != 1 && ((this.columnWidth*columnSize) + this.horizontalSpacing*(columnSize - 1)) > availableWidth) {
                        columnSize--;
                    }
                }else{
                    columnSize = 1;
                }
            }else{
                columnSize = 2;
            }
            this.columns = columnSize;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**开始拖动*/
    public void startDragDelayed() {
        // Starts the drag 10 ms later on the main handler. It relies on ACTION_DOWN having already
        // recorded the item, its snapshot and the down point. A later move outside the item, or an
        // up, removes the pending runnable.
        this.handler.postDelayed(this.longPressRunnable, 10);
    }

    /**
     * 触摸事件分发
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            // Records the down point in view and screen coordinates and prepares drag state before
            // children or onTouchEvent see the event; a touch between cells skips all of this.
            case MotionEvent.ACTION_DOWN:
                downX = (int)ev.getX();
                downY = (int)ev.getY();
                downRawX = (int)ev.getRawX();
                downRawY = (int)ev.getRawY();
                //寻找点击的Item
                dragPosition = pointToPosition(downX, downY);
                downPosition = dragPosition;
                if (dragPosition == INVALID_POSITION) {
                    return super.dispatchTouchEvent(ev);
                }
                //获得点安的Item
                dragItemView = getChildAt(dragPosition - getFirstVisiblePosition());
                // A touched child that is not a LauncherItemView aborts the touch with an
                // exception, so every grid cell must be one.
                if(dragItemView == null || !(dragItemView instanceof LauncherItemView)){
                    //抛异常
                    throw new IllegalStateException("ItemView must be LauncherItemView");
                }
                // The icon layout is drawn into its drawing cache and copied into a bitmap scaled
                // by dragScale (1.2, so a 100 px icon becomes 120 px). The cache is then
                // destroyed, and the scaled copy outlives it.
                dragIconLayout = ((LauncherItemView) dragItemView).getAppIconLayout();
                int[] pos = new int[2];
                dragIconLayout.getLocationOnScreen(pos);
                //计算滚动触发的尺寸
                downScrollBorder = getHeight()/6;
                // Auto-scroll triggers when the finger is in the top or bottom sixth of the grid;
                // a 600 px tall grid gives borders at 100 and 500 px.
                upScrollBorder = getHeight() * 5 / 6;
                //打开绘图缓存
                dragIconLayout.setDrawingCacheEnabled(true);
                //获得缓存Bitmap
                Bitmap bitmap = dragIconLayout.getDrawingCache();
                //根据缩放比例创建缩放镜像
                this.dragBitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * dragScale), (int)(bitmap.getHeight() * dragScale), true);
                //销毁缓存Bitmap
                dragIconLayout.destroyDrawingCache();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int)ev.getX();
                int moveY = (int)ev.getY();
                // A move that leaves the touched item's bounds cancels a pending drag start;
                // isPointInView treats a null item as outside.
                if (!isPointInView(dragItemView, moveX, moveY)) {
                    this.handler.removeCallbacks(this.longPressRunnable);
                }
                break;
            // Releasing cancels both the pending drag start and any queued auto-scroll, whether or
            // not a drag ran.
            case MotionEvent.ACTION_UP:
                this.handler.removeCallbacks(this.longPressRunnable);
                removeCallbacks(this.scrollRunnable);
                break;
            default:
                break;
        }
        // Every event still goes through normal dispatch, so onTouchEvent and clicks run.
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 拖动过程
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Events are consumed here only after the long-press runnable has set dragging and added
        // the copy; otherwise ordinary GridView scrolling and clicks apply.
        if(this.dragging && this.dragImageView != null){
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    moveX = (int)ev.getX();
                    moveY = (int)ev.getY();
                    // The slop check runs before onDragMove, because onDragMove swaps and
                    // auto-scrolls only once dragStarted is true.
                    checkDragThreshold();
                    onDragMove(moveX, moveY, (int)ev.getRawY());
                    break;
                case MotionEvent.ACTION_UP:
                    // Release finishes the drag first, then clears both flags and any queued
                    // scroll so the next touch starts fresh.
                    onDragRelease((int)ev.getX(), (int)ev.getY(), (int)ev.getRawY());
                    this.dragging = false;
                    dragStarted = false;
                    removeCallbacks(this.scrollRunnable);
                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching while the copy is shown would leave the added window behind, so it is removed
        // here. The listener hears a cancel even if no drag was active.
        super.onDetachedFromWindow();
        removeDragView();
        if (this.dragMoveListener != null) {
            this.dragMoveListener.onDragCancel();
        }
    }

    /**
     * Sets dragStarted once per drag, when the move point is at least TOUCH_SLOP pixels from the
     * down point on either axis: dx 25, dy 3 starts it, while dx 19, dy 19 does not. onDragBegin
     * fires only on that transition.
     */
    private void checkDragThreshold() {
        if (dragItemView == null) {
            return;
        }
        // 已经开始拖动不再触发
        if (dragStarted) {
            return;
        }

        final int dx = Math.abs(moveX - downX);
        final int dy = Math.abs(moveY - downY);

        // 根据移动距离判断是否触发拖动
        if (dx >= TOUCH_SLOP || dy >= TOUCH_SLOP) {
            dragStarted = true;
            if (this.dragMoveListener != null) {
                dragMoveListener.onDragBegin(dragItemView);
            }
        }
    }

    //开始拖动的Runable
    private Runnable longPressRunnable = new Runnable() {
        // Blocks parent interception so a scrolling parent cannot take the gesture, then vibrates
        // for 30 ms. It hides the real item so only the copy shows, notifies the listener, and
        // adds the copy at the icon's position.
        @Override
        public void run() {
            //不让后续的父类View拦截事件
            requestDisallowInterceptTouchEvent(true);
            dragging = true;
            //震动
            vibrator.vibrate(30);
            dragItemView.setVisibility(View.INVISIBLE);
            if(dragMoveListener != null){
                dragMoveListener.onDragStart(dragItemView, downRawX, downRawY, dragPosition);
            }
            //显示镜像
            createDragView(dragBitmap, downX, downY);
        }
    };

    /**
     * 创建拖动镜像
     */
    private void createDragView(Bitmap dragBitmap, int coordX, int coordY) {
        // The window is translucent, not focusable and not touchable, so touches keep reaching the
        // grid while the copy floats above everything at screen coordinates.
        this.dragLayoutParams = new WindowManager.LayoutParams();
        //透明背景
        this.dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        //以屏幕左上角为原点
        this.dragLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        //获得dragIconLayout在屏幕上的坐标,同步位置
        int[] coord = new int[2];
        dragIconLayout.getLocationOnScreen(coord);
        //镜像放大后保持居中的偏移
        int offsetX = (int)(dragIconLayout.getWidth()/2*(dragScale - 1f));
        int offsetY = (int)(dragIconLayout.getHeight()/2*(dragScale - 1f));
        // The offsets turn a later touch point in grid coordinates into the copy's screen
        // position, so onDragMove keeps the grabbed spot under the finger with x = dragOffsetX +
        // moveX.
        this.dragOffsetX = (coord[0] - offsetX) - coordX;
        this.dragOffsetY = (coord[1] - offsetY) - coordY;
        this.dragLayoutParams.x = coord[0] - offsetX;
        this.dragLayoutParams.y = coord[1] - offsetY;
        this.dragLayoutParams.alpha = 1.0f;
        this.dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        this.dragImageView = new ImageView(this.getContext());
        this.dragImageView.setImageBitmap(dragBitmap);
        dragContainer = new FrameLayout(this.getContext());
        dragContainer.addView(this.dragImageView);
        windowManager.addView(dragContainer, this.dragLayoutParams);
    }

    /**
     * 处理拖动交换
     * @param moveX
     * @param moveY
     */
    private void handleDragOver(int moveX, int moveY){
        // A swap happens only over a different, valid cell, when the listener's canMoveTo returns
        // false for it and no swap animation is running.
        final int position = pointToPosition(moveX, moveY);
        if (position != dragPosition && position != INVALID_POSITION && !this.dragMoveListener.canMoveTo(position) && canSwap) {
            // Listener and adapter learn of the swap, and the target is highlighted, before the
            // grid redraws.
            this.dragMoveListener.onItemSwapped(dragPosition, position);
            this.dragAdapter.onItemSwap(dragPosition, position);
            dragAdapter.setHighlightPosition(position);
            final ViewTreeObserver observer = getViewTreeObserver();
            // The animation waits for the next pre-draw so the cells are already laid out with the
            // swapped data. dragPosition moves to the target only then, and the listener removes
            // itself so it runs once.
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    observer.removeOnPreDrawListener(this);
                    animateItems(dragPosition, position);
                    dragPosition = position;
                    return true;
                }
            });
        }
    }

    //删除拖动view
    private void removeDragView() {
        // Guarded by the image view, so a second call, such as release followed by detach, does
        // not remove the window twice.
        if (this.dragImageView != null) {
            this.windowManager.removeView(dragContainer);
            dragContainer = null;
            this.dragImageView = null;
        }
    }

    //拖动过程中
    private void onDragMove(int moveX, int moveY, int rawY) {
        Logger.log(TAG, "onDragItem moveX " + moveX + " moveY " + moveY + " mDownScrollBorder " + downScrollBorder + " mUpScrollBorder " + upScrollBorder);
        // The copy follows the finger on every move, but swapping and auto-scroll start only after
        // the slop. Posting scrollRunnable on each move keeps scrolling going while the finger
        // stays in a border zone.
        this.dragLayoutParams.x = dragOffsetX + moveX;
        this.dragLayoutParams.y = dragOffsetY + moveY;
        this.windowManager.updateViewLayout(dragContainer, this.dragLayoutParams);
        if(dragStarted) {
            handleDragOver(moveX, moveY);
            post(this.scrollRunnable);
        }
    }

    //拖动放开
    private void onDragRelease(int moveX, int moveY, int rawY) {
        //恢复成可见
        View dragItemLayout = getChildAt(dragPosition - getFirstVisiblePosition());
        // The cell at dragPosition holds the dragged item after any swaps, so it is the one made
        // visible again; it is null if scrolled out of view.
        if (dragItemLayout != null) {
            dragItemLayout.setVisibility(View.VISIBLE);
        }
        // -1 clears the adapter highlight.
        dragAdapter.setHighlightPosition(-1);
        removeDragView();
        if (this.dragMoveListener != null) {
            dragMoveListener.onDragEnd(dragItemView);
        }
    }


    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // With no children there is nothing to measure, so nothing scrolls.
            if (getChildCount() <= 0) {
                return;
            }
            // In the top zone while the first row is shown, it stops once the first child's top
            // reaches the top padding, else jumps to position 0. In the bottom zone while the last
            // row is shown, it stops once the last child's bottom is inside the bottom padding,
            // else jumps to the last item.
            Logger.log(TAG, "mScrollRunnable run getMaxRow "+getMaxRow()+" getFirstVisiblePosition "+getFirstVisiblePosition()+" getLastVisiblePosition "+ getLastVisiblePosition());
            //第一行
            if(getFirstVisiblePosition() == 0 && moveY < downScrollBorder){
                //第一个item已完全显示
                if(getChildAt(0).getTop() >= getPaddingTop()){
                    Logger.log(TAG, "mScrollRunnable top getFirstVisiblePosition " + getFirstVisiblePosition());
                    removeCallbacks(scrollRunnable);
                    return;
                }
                setSelection(0);
                smoothScrollToPosition(0);
            }  //最后一行
            else if(positionToRow(getLastVisiblePosition()) == getMaxRow() && moveY > upScrollBorder){
                Logger.log(TAG, "mScrollRunnable lastPosition " + getChildAt(getChildCount() - 1).getBottom() + " getHeight " + getHeight());
                //最后一个在底部,说明没超出屏幕
                if(getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom()){
                    Logger.log(TAG, "mScrollRunnable bottom getLastVisiblePosition " + getLastVisiblePosition());
                    removeCallbacks(scrollRunnable);
                    return;
                }
                setSelection(  getCount()-1 );
                smoothScrollToPosition(  getCount()-1 );
            }else{
                // In the middle case, a border zone scrolls toward the row after the last visible
                // one or before the first visible one, and a finger outside both zones stops the
                // runnable.
                int offset = 0;
                int itemPosition = 0;
                if(moveY > upScrollBorder){
                    int lastVisiblePosition = getLastVisiblePosition();
                    //最后可见的行
                    int row = positionToRow(lastVisiblePosition);
                    //不是最后一行
                    if(row < getMaxRow()){
                        itemPosition = rowToPosition(row+1);
                        offset = -dragItemView.getHeight();
                    }
                }else if(moveY < downScrollBorder){
                    int firstVisiblePosition = getFirstVisiblePosition();
                    int row = positionToRow(firstVisiblePosition);
                    if(row > 0){
                        itemPosition = rowToPosition(row-1);
                        offset = dragItemView.getHeight();
                    }
                } else {
                    removeCallbacks(scrollRunnable);
                    return;
                }
                Logger.log(TAG, "smoothScrollByOffset " +  itemPosition+ " row "+ positionToRow(itemPosition) + "  offset " + offset);
                //限制滚动频率
                long time = System.currentTimeMillis();
                // Scrolls are throttled to one per 100 ms; a move 50 ms after the last scroll is
                // skipped, but the next move posts the runnable again.
                if(time - lastScrollTime < 100){
                    return;
                }
                lastScrollTime = time;
                // The target row's first item is placed one item height below the grid's top.
                smoothScrollToPositionFromTop(itemPosition, dragItemView.getHeight());
            }
        }
    };

    /**
     * 位置转行
     */
    private int positionToRow(int positions){
        // Integer division by the column count: position 9 in 4 columns is row 2.
        return positions / getNumColumns();
    }

    /**
     * 行转位置
     */
    private int rowToPosition(int row){
        // Row 2 in 4 columns starts at position 8.
        return row * getNumColumns();
    }

    /**
     * 最大行号
     *
     */
    private int getMaxRow(){
        // Zero-based index of the last row: 10 items in 4 columns give (9/4)+1-1 = 2; with no
        // items, (-1/4)+1-1 = 0 because Java division truncates toward zero.
        int row = (getCount()-1) / getNumColumns() + 1;
        row = row -1;
        return row;
    }

    /**
     * 是否在view的区域内
     *
     */
    private boolean isPointInView(View view, int moveX, int moveY) {
        if (view == null) {
            return false;
        }
        final int left = view.getLeft();
        final int top = view.getTop();
        // Uses the view's left and top in grid coordinates, and the edges count as inside.
        return moveX >= left && moveX <= left + view.getWidth() && moveY >= top
                && moveY <= top + view.getHeight();
    }

    /**
     * 动画移动
     *
     */
    private AnimatorSet createTranslateAnimator(View view, float fromX, float toX, float fromY, float toY){
        // Animates translationX and translationY together; animateItems passes 0 as targets so
        // cells glide back to their laid-out place.
        ObjectAnimator moveX = ObjectAnimator.ofFloat(view, "translationX", fromX, toX);
        ObjectAnimator moveY = ObjectAnimator.ofFloat(view, "translationY", fromY, toY);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(moveX, moveY);

        return animSetXY;
    }

    /**
     * 移动item
     *
     */
    private void animateItems(int oldPos, int newPos) {
        // 移动方向
        final boolean deltaPos = newPos > oldPos;

        // After a swap, each cell between the old and new position shows its neighbour's item, so
        // each starts at that neighbour's old spot and slides home. Moving forward from 1 to 5 in
        // 4 columns animates cells 1 to 4. Cells 1 and 2 start one width right, and cell 3, ending
        // its row, starts 3 widths left and one height down, at column 0 of the next row.
        List<Animator> animList = new LinkedList<>();
        if (deltaPos) {
            for (int i = oldPos; i < newPos; i++) {
                View view = getChildAt(i - getFirstVisiblePosition());
                // A cell outside the visible children ends the method, so no cell animates for
                // that swap.
                if (view == null){
                    return;
                }
                if ((i + 1) % columns == 0) {
                    int width = view.getWidth();
                    animList.add(createTranslateAnimator(view, -width * (columns-1), 0, view.getHeight(), 0));
                } else {
                    int width = view.getWidth();
                    animList.add(createTranslateAnimator(view, width, 0, 0, 0));
                }
            }
        } else {
            // Moving backward, cells from old down to new+1 came from the previous position: a
            // column-0 cell starts columns-1 widths right and one height up, and others start one
            // width left.
            for (int i = oldPos; i > newPos; i--) {
                final View view = getChildAt(i - getFirstVisiblePosition());
                if (view == null){
                    return;
                }
                if ((i + columns) % columns == 0) {
                    int width = view.getWidth();
                    animList.add(createTranslateAnimator(view, width * (columns-1), 0, -view.getHeight(), 0));
                } else {
                    int width = view.getWidth();
                    animList.add(createTranslateAnimator(view, -width, 0, 0, 0));
                }
            }
        }
        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animList);
        animSet.setDuration(300);
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // canSwap stays false for the 300 ms run, so handleDragOver ignores new targets until the
        // cells settle.
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                canSwap = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                canSwap = true;
            }
        });
        animSet.start();
    }

    public void setDragMoveListener(DragListener dragMoveListener) {
        this.dragMoveListener = dragMoveListener;
    }

    private DragGridAdapter dragAdapter;

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Outside the layout editor, an adapter that does not implement DragGridAdapter is
        // rejected after the superclass has already taken it.
        super.setAdapter(adapter);
        //编辑模式下不检查
        if(!isInEditMode()){
            if(!(adapter instanceof DragGridAdapter)){
                throw new IllegalStateException("the adapter must be implements DragGridAdapter");
            }
            dragAdapter = (DragGridAdapter)adapter;
        }
    }

    @Override
    public void setColumnWidth(int columnWidth) {
        super.setColumnWidth(columnWidth);
        // Kept so onMeasure can derive the column count.
        this.columnWidth = columnWidth;
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        super.setHorizontalSpacing(horizontalSpacing);
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // An explicit column count marks the count as set, so onMeasure uses it instead of
        // deriving one.
        this.columnsSet = true;
        this.columns = numColumns;
    }

    /**
     * Returns the top of the window's visible frame. When that is 0, it reads the
     * status_bar_height dimension id from the platform's internal resource class by reflection and
     * resolves it to pixels. Any exception is printed and 0 returned. The context must be an
     * Activity or the cast fails.
     */
    public static int getStatusBarHeight(Context context) {
        Rect frame = new Rect();
        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                java.lang.reflect.Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    private int getDeleteViewBottom() {
        return DensityUtils.dpToPx(SuperBoostApplication.getInstance(), 55.0F) + DELETE_MARGIN;
    }

    private static final int DELETE_MARGIN = 30;

    /**
     * onItemSwap must reorder the data so the redrawn cells match, and setHighlightPosition
     * receives -1 to clear the highlight.
     */
    public interface DragGridAdapter {
        /**
         * 拖动开始
         * @param position
         */
        void onDragStarted(int position);

        /**
         * item交换
         * @param position
         * @param toPosition
         */
        void onItemSwap(int position, int toPosition);

        /**
         * 设置高亮
         * @param position
         */
        void setHighlightPosition(int position);
    }

    /**
     * Callbacks come in order: onDragStart when the copy appears, onDragBegin once past the slop,
     * canMoveTo and onItemSwapped for each swap, then onDragEnd on release or onDragCancel on
     * detach.
     */
    public interface DragListener {
        /**
         * 拖动开始
         * @param dragItemView
         * @param mDownRawX
         * @param mDownRawY
         * @param mDragPosition
         */
        void onDragStart(View dragItemView, int mDownRawX, int mDownRawY, int mDragPosition);

        /**
         * 拖动取消
         */
        void onDragCancel();

        /**
         * 拖动开始
         * @param dragItemView
         */
        void onDragBegin(View dragItemView);

        /**
         * 是否移动
         * @param toPos
         * @return
         */
        boolean canMoveTo(int toPos);

        /**
         * 拖动结束
         * @param dragItemView
         */
        void onDragEnd(View dragItemView);

        /**
         * item交换
         * @param fromPos
         * @param toPos
         */
        void onItemSwapped(int fromPos, int toPos);
    }
}
