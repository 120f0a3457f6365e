/*
 * Extends drag handling to multi-touch by following one active pointer. Before the base class
 * handles each event, it updates that pointer's id on down, up, cancel and pointer-up, then
 * resolves its index. The overridden getTouchX and getTouchY read through that index. When the
 * active finger lifts while another stays down, tracking moves to the remaining finger and lastX
 * and lastY are reset to it, so the next move delta does not jump.
 */
package com.syledor.tools.gallery;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

@TargetApi(5)
class MultiPointerGestureHandler extends DragGestureHandler {

	/**
	 * -1 marks that no pointer is active.
	 */
	private int activePointerId = -1;
	private int activePointerIndex = 0;

	public MultiPointerGestureHandler(Context context) {
		super(context);
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {

        try {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = event.getPointerId(0);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    activePointerId = -1;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // The lifted pointer's index is packed into the action bits.
                    final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

                    final int pointerId = event.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose
                        // a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = (pointerIndex == 0 ? 1 : 0);

                        activePointerId = event.getPointerId(newPointerIndex);
                        lastX = event.getX(newPointerIndex);
                        lastY = event.getY(newPointerIndex);
                    }
                    break;
            }

            // Without an active pointer, id 0 is used. If findPointerIndex then returns -1, the
            // getters' reads throw and fall back to the first pointer.
            int validPointerId = activePointerId != -1 ? activePointerId : 0;
            activePointerIndex = event.findPointerIndex(validPointerId);
        } catch (Exception e){
            e.printStackTrace();
        }

        return super.onTouchEvent(event);
    }

	@Override
	final float getTouchX(MotionEvent event) {
		try {return event.getX(activePointerIndex);}
        catch (Exception e){ return event.getX();}
	}

	@Override
	final float getTouchY(MotionEvent event) {
		try {return event.getY(activePointerIndex);}
        catch (Exception e){ return event.getY();}
	}
}
