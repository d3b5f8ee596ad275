package com.brilalia.navayeavval.util;

import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tells a tap from a hold. Holding for 500 ms starts doWhileViewIsPressed, which then repeats
 * every 200 ms until the finger moves or lifts.
 */
public abstract class LogPressListener implements View.OnTouchListener{

    boolean keepDoing = false;
    boolean longClicked = false;
    final Handler handler=new Handler();

    Runnable mLongPressed = new Runnable() {
        public void run() {
            if(keepDoing==true) {
                longClicked = true;
                doWhileViewIsPressed();
                Log.i("LogPressListener", "Long press!");
                handler.postDelayed(mLongPressed, 200);
            }
        }
    };



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(event.getAction()== MotionEvent.ACTION_DOWN) {
            Log.i("LogPressListener", "ACTION_DOWN!");
            keepDoing=true;
            handler.postDelayed(mLongPressed, 500);
            return true;
        }
        else {
            // Any non-down event, including a move, cancels the hold. A tap counts only on up, and
            // only when no long press fired; a move after the long press keeps that known for the up.
            Log.i("LogPressListener", "ACTION_MOVE or ACTION_UP");
            keepDoing=false;
            handler.removeCallbacks(mLongPressed);
            if(event.getAction()== MotionEvent.ACTION_UP && longClicked==false){
                doClickPressed();
            }
            if(event.getAction()!= MotionEvent.ACTION_MOVE)
                longClicked=false;
            return true;
        }
    }

    public abstract void doClickPressed();
    public abstract void doWhileViewIsPressed();
}
