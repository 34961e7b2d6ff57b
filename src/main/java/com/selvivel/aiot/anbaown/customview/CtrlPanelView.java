/*
 * Draws a joystick: a background image fills a square whose side is the measured width, and a knob
 * image 0.3 of that size sits on top. Each touch event is copied and handled in an AsyncTask. On a
 * move, the knob goes to the touch point, or is pulled back onto its maximum travel radius when
 * the point lies beyond it. The move is also reported to an optional OnDragListener as a direction
 * and a strength. Lifting the finger returns the knob to the center. touchX and touchY are written
 * in the background task and read by the redraw that postInvalidate requests.
 */
package com.selvivel.aiot.anbaown.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selvivel.aiot.R;
import com.selvivel.aiot.anbaown.utils.FeiyuLog;

//暴露一个拖拽接口
/*考虑两种情况，按在大圆上，按在大圆外
 * 按在大圆外时，小圆圆心沿中心点到触摸点的方向按比例缩回到最大距离处
 * */


/**
 * 这个界面由两个圆构成，一个为大圆，一个为小圆；
 * 大圆为背景，小圆可在大圆中移动。
 * 手指按在哪，小圆就到哪；手指离开，小圆回归中心。
 */
public class CtrlPanelView extends View {
    /**
     * Side of the square in pixels. onMeasure replaces it with the measured width and derives the
     * knob size and the travel limit from it.
     */
    private int uniqueWidth = 500;

    private Bitmap ballback,ball;

    private RectF rectF= new RectF(0,0,0,0);

    public CtrlPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ballback=BitmapFactory.decodeResource(getResources(), R.drawable.ballback);
        ball=BitmapFactory.decodeResource(getResources(), R.drawable.ball);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        uniqueWidth= MeasureSpec.getSize(widthMeasureSpec);
        ballWidth = (int) (uniqueWidth*0.3);//小圆的大小，为外圆的0.3倍
        // Farthest the knob's center may be from the view's center: for a 500-pixel width the knob
        // is 150 and the limit is (500-150)/2 = 175.
        maxTwoCircleCenterPoint = (uniqueWidth - ballWidth) / 2;
        // Every measure pass puts the knob back at the center.
        touchX = uniqueWidth / 2;
        touchY = uniqueWidth / 2;
        setMeasuredDimension(widthMeasureSpec,widthMeasureSpec);
    }

    private int ballWidth;

    private Paint paint = new Paint();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // rectF is reused for both images, so each draw sets all four of its edges first.
        rectF.left=0;
        rectF.top=0;
        rectF.right=uniqueWidth;
        rectF.bottom=uniqueWidth;
        canvas.drawBitmap(ballback,null,rectF,paint);
        canvas.save();

        // The knob rect is centered on touchX, touchY, extending half the knob size on each side.
        int widthRadio=ballWidth/2;

        rectF.left=touchX-widthRadio;
        rectF.top=touchY-widthRadio;
        rectF.right=touchX+widthRadio;
        rectF.bottom=touchY+widthRadio;
        canvas.drawBitmap(ball,null,rectF,paint);
        canvas.save();

    }

    /***********************以下是小圆可移动处理流程***********************/

    /**
     * 小圆点的坐标
     */
    private int touchX;
    private int touchY;

    /**
     * 大小圆心之间最大的距离
     */
    private int maxTwoCircleCenterPoint;

    //触摸中处理的流程
    @Override
    public boolean onTouchEvent(MotionEvent touch) {
        // The framework recycles its event once this returns, so the background task reads a copy.
        final MotionEvent event = MotionEvent.obtain(touch);
        FeiyuLog.d("onTouchEvent---:"+event.getAction());

        new AsyncTask<Object,Object,Object>(){
            @Override
            protected Object doInBackground(Object... objects) {
                // Only moves reposition the knob. ACTION_DOWN and other actions, apart from
                // ACTION_UP, leave it where it is and just trigger a redraw.
                if (event.getAction() == MotionEvent.ACTION_MOVE) { //移动时才绘制

                    int position[] = new int[2];
                    getLocationOnScreen(position);

                    // Raw screen coordinates minus the view's screen position give the touch point
                    // in this view's own coordinates, the frame that the center and the knob use.
                    int e_x = (int) event.getRawX() - position[0];
                    int e_y = (int) event.getRawY() - position[1];

                    FeiyuLog.e("现在触摸点的getX()getY()为:" + event.getX() + "---" + event.getY());
                    FeiyuLog.e("现在触摸点的getRawX()getRawY()为:" + event.getRawX() + "---" + event.getRawY());
                    FeiyuLog.e("现在触摸点的getLeft()为:---" + getLeft());
                    FeiyuLog.e("现在触摸点的getTop()为:---" + getTop());
                    FeiyuLog.e("现在触摸点的getLocationOnScreen(position)为:---" + position[0] + position[1]);

                    // The listener gets the touch point before it is limited to the travel circle,
                    // and it is called from the AsyncTask's background thread, not the UI thread.
                    whenTouch(e_x,e_y);

                    double ratio = ratioOfTwoDistance(e_x, e_y);

                    FeiyuLog.e("ratio为..." + ratio);

                    // A ratio of 1 means the touch lies exactly at the travel limit. With a limit
                    // of 175, a touch 350 pixels from the center gives 2, and the knob is drawn
                    // halfway there.
                    if (ratio <= 1) { //在大圆内
                        touchX = e_x;
                        touchY = e_y;
                    } else { //在大圆外
                        reviseCoordinate(e_x, e_y, ratio); //修正触摸点坐标
                    }


                } else if (event.getAction() == MotionEvent.ACTION_UP) { //手指放开时，复原
                    //恢复小圆位置回到大圆中心
                    touchX = uniqueWidth / 2;
                    touchY = uniqueWidth / 2;
                }
                // Releases the copy obtained in onTouchEvent once nothing reads it any more.
                event.recycle();
                postInvalidate();//因为在线程中，所以调用这个方法更新画面
                return null;
            }
        }.execute();

        // Returning true keeps this view receiving the rest of the gesture, including the moves
        // and the final up.
        return true;
    }

    /**
     * Maps a point to one of four directions by its dominant axis, and to a strength by its
     * distance along that axis in tenths of the half-width. With center 250 a step is 25 pixels,
     * so a point 180 right of center and 40 below gives direction 1 and strength 7. Points past
     * the edge clamp to 10, and points near the center are raised to 1.
     */
    private void whenTouch(int x,int y){
        if(onDragListener==null){
            return;
        }

        int center=uniqueWidth/2;

        int dx=Math.abs(x-center);
        int dy=Math.abs(y-center);

        int strength=0;

        //dx和dy谁大谁赢，率先确保方向。

        //分10级
        int direction=0;
        // A tie goes to the vertical axis, since only a strictly larger dx picks left or right.
        if(dx>dy){
            direction=x>center?1:0;
            strength=dx/(center/10);
        }else{
            direction=y>center?3:2;
            strength=dy/(center/10);
        }

        if(strength<1){
            strength=1;
        }
        if(strength>10){
            strength=10;
        }

        onDragListener.onDrag(direction,strength);
    }

    /**
     * 方向：向左为0，向右为1，向上为2，向下为3；力度为1~10。
     */
    public interface OnDragListener{
        void onDrag(int direction,int strength);
    }

    private OnDragListener onDragListener=null;

    /**
     * Passing null turns reporting off, because whenTouch returns early when there is no listener.
     */
    public void setOnDragListener(OnDragListener onDragListener){
        this.onDragListener=onDragListener;
    }

    /*
     * 修正触摸点坐标
     * 计算小圆移动后的圆心坐标
     * @param x 触摸点的x坐标
     * @param y 触摸点的y坐标
     * @param ratio 触摸点和中心点的距离与半径的比
     */
    private void reviseCoordinate(int x, int y, double ratio) {
        //小圆圆心的横坐标
        int centerX = uniqueWidth / 2;
        // Dividing each axis offset by ratio shrinks the distance to exactly the limit while
        // keeping the direction. With center 250, limit 175 and a touch at x 600 on the center
        // row, the offset is 350 and the ratio is 2, so touchX becomes 425.
        int differX = Math.abs(centerX - x);
        if (x > centerX) {
            touchX = (int) (centerX + differX / ratio);
        } else {
            touchX = (int) (centerX - differX / ratio);
        }

        //小圆圆心的纵坐标
        int centerY = uniqueWidth / 2;
        int differY = Math.abs(centerY - y);
        if (y > centerY) {
            touchY = (int) (centerY + differY / ratio);
        } else {
            touchY = (int) (centerY - differY / ratio);
        }

    }

    /**
     * 获取当前触摸点和中心点的距离与中心点到外圆的距离的比
     *
     * @param x 当前触控点x坐标
     * @param y 当前触控点y坐标
     * @return 比例
     */
    private double ratioOfTwoDistance(int x, int y) {
        //大圆的横纵坐标
        int bigCircle = uniqueWidth / 2;
        FeiyuLog.e("大圆的横纵坐标为" + bigCircle);

        int differX = Math.abs(bigCircle - x);
        FeiyuLog.e("大小圆的横坐标距离为" + differX);

        int differY = Math.abs(bigCircle - y);
        FeiyuLog.e("大小圆的纵坐标距离为" + differY);

        // Straight-line distance from the view's center to the touch point.
        double distance = Math.sqrt(differX * differX + differY * differY);
        FeiyuLog.e("俩圆心之间的距离" + distance);

        FeiyuLog.e("圆心之间的最大距离可为" + this.maxTwoCircleCenterPoint);

        // The divisor is the knob's travel limit, not the outer radius, so 1.0 marks where the
        // knob would start to leave the background.
        return distance / maxTwoCircleCenterPoint;
    }

}
