/*
 * Lets the user drag a view sideways and, once it is past half its width or flung fast enough
 * horizontally, slides it off and reports a dismissal. onTouch keeps per-gesture state in fields.
 * ACTION_DOWN records the start point and creates a VelocityTracker only when the callbacks allow
 * dismissing the token, and MOVE, UP and CANCEL do nothing while that tracker is null. MOVE
 * translates and fades the view, and UP chooses between dismissing and snapping back. UP and
 * CANCEL then recycle the tracker and clear the state for the next gesture.
 */
package com.galvano.platform.common.permission.snackbar.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

public class SwipeDismissTouchListener implements View.OnTouchListener 
{
	/**
	 * onTouch asks canDismiss once per gesture, on ACTION_DOWN. pauseTimer(true) follows a
	 * dismissible down, and pauseTimer(false) follows its UP or CANCEL. onDismiss runs only after
	 * the slide-out animation ends.
	 */
	public interface DismissCallbacks {
        public void pauseTimer(boolean paused);
        public boolean canDismiss(Object token);
        public void onDismiss(View view, Object token);
    }
	
    private int mSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private long mAnimationTime;
    private View mView;
    private Object mToken;
    private DismissCallbacks mCallbacks;
    private int mViewWidth = 1; // 1 and not 0 to prevent dividing by zero
    
    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    /**
     * Holds +mSlop or -mSlop, matching the drag direction, so the view starts moving from zero
     * instead of jumping by the slop distance.
     */
    private int mSwipingSlop;
    private VelocityTracker mVelocityTracker;
    private float mTranslationX;


    public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) 
    {
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        mSlop = vc.getScaledTouchSlop();
        // The fling threshold is 16 times the platform minimum, so only a deliberate fast flick
        // dismisses without a long drag.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        mView = view;
        mToken = token;
        mCallbacks = callbacks;
    }

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) 
	{
		// Shifts the event's local coordinates by the last recorded drag; the deltas below are
		// computed from raw coordinates.
		motionEvent.offsetLocation(mTranslationX, 0);
        // The width is read lazily because it is 0 before layout; while it stays below 2, the next
        // touch reads it again.
        if (mViewWidth < 2) 
        {
            mViewWidth = mView.getWidth();
        }

        switch (motionEvent.getActionMasked()) 
        {
	        case MotionEvent.ACTION_DOWN: 
	        {
	            mDownX = motionEvent.getRawX();
	            mDownY = motionEvent.getRawY();
	            if (mCallbacks.canDismiss(mToken)) 
	            {
	            	mCallbacks.pauseTimer(true);
	                mVelocityTracker = VelocityTracker.obtain();
	                mVelocityTracker.addMovement(motionEvent);
	            }
	            // Returns false so the view still receives the down event for its own pressed and
	            // click handling.
	            return false;
	        }
	
	        case MotionEvent.ACTION_UP: 
	        {
	            if (mVelocityTracker == null) 
	            {
	                break;
	            }
	            mCallbacks.pauseTimer(false);

	            float deltaX = motionEvent.getRawX() - mDownX;
	            mVelocityTracker.addMovement(motionEvent);
	            mVelocityTracker.computeCurrentVelocity(1000);
	            float velocityX = mVelocityTracker.getXVelocity();
	            float absVelocityX = Math.abs(velocityX);
	            float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());

	            boolean dismiss = false;
	            boolean dismissRight = false;
	            // For example, with a width of 600, a drag of 301 pixels dismisses because it is
	            // more than 300. The division is integer division.
	            if (Math.abs(deltaX) > mViewWidth / 2 && mSwiping) 
	            {
	            	dismiss = true;
	            	dismissRight = deltaX > 0;
	            } 
	            else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity
	                    && absVelocityY < absVelocityX && absVelocityY < absVelocityX && mSwiping)
	            {
	            	// dismiss only if flinging in the same direction as dragging
	                dismiss = (velocityX < 0) == (deltaX < 0);
	                dismissRight = mVelocityTracker.getXVelocity() > 0;
	            }
	            
	            if (dismiss) 
	            {
	                // dismiss
	                mView.animate().translationX(dismissRight ? mViewWidth : -mViewWidth).alpha(0)
	                        .setDuration(mAnimationTime).setListener(new AnimatorListenerAdapter() 
	                        {
	                            @Override
	                            public void onAnimationEnd(Animator animation)
	                            {
	                                performDismiss();
	                            }
	                        });
	            } 
	            else if (mSwiping) 
	            {
	                // cancel
	                mView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
	            }
	            
	            // UP always ends the gesture, so the tracker is released and the fields are reset
	            // whether or not the view was dismissed.
	            if (mVelocityTracker != null) 
	            {
	                mVelocityTracker.recycle();
	                mVelocityTracker = null;
	            }
	            
	            mTranslationX = 0;
	            mDownX = 0;
	            mDownY = 0;
	            mSwiping = false;
	            break;
	        }
	
	        case MotionEvent.ACTION_CANCEL: 
	        {
	            if (mVelocityTracker == null) 
	            {
	                break;
	            }
	            mCallbacks.pauseTimer(false);

	            mView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
	            mVelocityTracker.recycle();
	            mVelocityTracker = null;
	            mTranslationX = 0;
	            mDownX = 0;
	            mDownY = 0;
	            mSwiping = false;
	            break;
	        }

	        case MotionEvent.ACTION_MOVE: 
	        {
	            if (mVelocityTracker == null) 
	            {
	                break;
	            }

	            mVelocityTracker.addMovement(motionEvent);
	            float deltaX = motionEvent.getRawX() - mDownX;
	            float deltaY = motionEvent.getRawY() - mDownY;
	            // Swiping starts when the horizontal drag exceeds the slop and the vertical drag
	            // is under half of it. With a slop of 24, a move of (30, 10) starts it, and (30,
	            // 16) does not, because 16 is not below 15. Once set, mSwiping stays true until UP
	            // or CANCEL.
	            if (Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2)
	            {
	            	mSwiping = true;
	                mSwipingSlop = (deltaX > 0 ? mSlop : -mSlop);
	                // Stops scrolling parents from intercepting the rest of the gesture.
	                if (mView.getParent() != null) 
	                    mView.getParent().requestDisallowInterceptTouchEvent(true);

	                // cancel long press
	                MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
	                cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
	                mView.onTouchEvent(cancelEvent);
	                cancelEvent.recycle();
	            }

	            if (mSwiping) 
	            {
	            	mTranslationX = deltaX;
	                mView.setTranslationX(deltaX - mSwipingSlop);
	                // Alpha drops linearly and reaches 0 at half the width. With a width of 600, a
	                // drag of 150 gives 0.5, and any drag of 300 or more gives 0.
	                mView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / mViewWidth)));
	                // Consumes the move so the view does not handle it as well.
	                return true;
	            }
	            break;
	        }
        }
        return false;
	}

	private void performDismiss() 
	{
		// The listener leaves the view translated and transparent; what happens to the view after
		// that is up to onDismiss.
		mCallbacks.onDismiss(mView, mToken);
	}
	
}
