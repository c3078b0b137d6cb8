/*
 * Turns touches on a view into remote mouse messages. A quick tap becomes a press-release pair, a
 * long hold becomes a press-release pair with another code, and dragging sends the finger position
 * as a fraction of the view size. Each message is wrapped in a protobuf Message, placed in a
 * MessageEvent named Input.EventName and handed to the default EventBus via d. Registration
 * happens in the constructor, so building one replaces any earlier touch listener on that view.
 */
package com.bralevik.rcsdk.input;

import android.view.MotionEvent;
import android.view.View;

import com.bralevik.rcsdk.MessageEvent;
import com.bralevik.rcsdk.message.MessageOuterClass;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

public class TouchEventMonitor  implements View.OnTouchListener
{
    private static final String TAG = "TouchEventMonitor";
    private View mContentView;
    /**
     * Position of the last ACTION_DOWN; only DOWN updates it, so on UP the deltas measure distance
     * from the press point.
     */
    private float lastX,lastY;
    private static final int CODE_LEFT_CLICK = 0;
    private static final int CODE_MID_CLICK = 1;
    private static final int CODE_RIGHT_CLICK = 2;
    private long mPressTime = 0L;
    private static final long LONG_CLICK_DELAY = 1000;
    private static final long CLICK_DELAY = 100;

    private static final float MOVE_OFFSET = 1.0f;

    private int mWidth;
    private int mHeight;

    public TouchEventMonitor(View view)
    {
        mContentView = view;
        mContentView.setOnTouchListener(this);
        // The view may not be measured yet at this point, giving 0; handleMouseMove re-reads the
        // size while either value is not positive.
        mWidth = mContentView.getMeasuredWidth();
        mHeight = mContentView.getMeasuredHeight();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int eventAction = event.getAction();
        float deltaX,deltaY;
        // Absolute distance per axis from the press point: a press at (100, 200) and release at
        // (100.5, 200.2) give 0.5 and 0.2, both under MOVE_OFFSET, so the release counts as a
        // click.
        deltaX = x > lastX ? x - lastX: lastX - x ;
        deltaY = y > lastY ? y - lastY: lastY - y ;
        Log.i(TAG, "event="+ event.getAction()+",x="+x +",y="+y+",deltaY:"+deltaY+",deltaX:"+deltaX);
        switch (eventAction)
        {
            case MotionEvent.ACTION_DOWN:
                mPressTime = System.currentTimeMillis();
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                long deltaTime = System.currentTimeMillis() - mPressTime;
                // A release close to the press point counts as a click; a long hold is a right click
                if( deltaX < MOVE_OFFSET && deltaY < MOVE_OFFSET)
                {
                    // A 300 ms hold sends code 0 (the CODE_LEFT_CLICK value), while a 1200 ms hold
                    // sends code 2 (the CODE_RIGHT_CLICK value).
                    if(deltaTime < LONG_CLICK_DELAY)
                    {
                        // A first argument of 0 builds press=true and 1 builds press=false, so
                        // each branch sends a press followed by a release.
                        handleMouseClick(0,0);
                        handleMouseClick(1,0);
                    }
                    else
                    {
                        handleMouseClick(0,2);
                        handleMouseClick(1,2);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Every MOVE sends the absolute position; no threshold or delta from the last move
                // is applied.
                handleMouseMove(x, y);
                break;
            default:
                break;
        }

        // Returning true consumes the event, which keeps the MOVE and UP events of this gesture
        // coming to this listener.
        return true;
    }

    private void handleMouseClick(int pressed,int id)
    {
        Log.i(TAG, "handleMouseClick" );
        MessageOuterClass.MouseClickData mouseClickData = MessageOuterClass.MouseClickData.newBuilder().setPress(pressed==0).setCode(id).build();
        MessageOuterClass.Message msg = MessageOuterClass.Message.newBuilder().setType(MessageOuterClass.EventType.MouseClick).setMouseclick(mouseClickData).build();
        MessageEvent event = new MessageEvent(Input.EventName,Input.class.getSimpleName(), msg);
        EventBus.getDefault().d(event);
    }
    private void handleMouseMove(float x, float y)
    {
        if( mWidth <= 0|| mHeight<=0 )
        {
            mWidth = mContentView.getMeasuredWidth();
            mHeight = mContentView.getMeasuredHeight();
        }
        Log.i(TAG, "handleMouseMove:x:" + (x/mWidth)+" ; y:"+(y/mHeight));
        // The position is divided by the view size: x 540 on a 1080-wide view sends 0.5.
        MessageOuterClass.MouseMoveData moveData = MessageOuterClass.MouseMoveData.newBuilder().setOffsetX(((x/mWidth))).setOffsetY(((y/mHeight))).build();
        MessageOuterClass.Message msg = MessageOuterClass.Message.newBuilder().setType(MessageOuterClass.EventType.MouseMove).setMousemove(moveData).build();
        MessageEvent event = new MessageEvent(Input.EventName,Input.class.getSimpleName(), msg);
        EventBus.getDefault().d(event);
    }
    private void handleDoubleClick()
    {
        Log.i(TAG, "handleDoubleClick" );
    }
    private void handleMouseWheel()
    {
        Log.i(TAG, "handleMouseWheel" );
    }



}
