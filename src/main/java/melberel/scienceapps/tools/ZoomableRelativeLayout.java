/*
 * Lets a relative layout be zoomed by pinching. Touch events passed in through Skalieren go to a
 * ScaleGestureDetector, whose listener multiplies the stored scale factor, clamps it, and hands it
 * to scale() together with the focus point where the pinch began. dispatchDraw then paints the
 * children through a canvas scaled around that pivot. When a pinch ends, restore() lays the
 * children out again at the pivot offset and replaces the detector, while the factor and the last
 * span carry over to the next gesture.
 */
package melberel.scienceapps.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

public class ZoomableRelativeLayout extends RelativeLayout{
	
	/**
	 * Current zoom; starts at 1 (no zoom). Pinches keep it between 0.05 and 5, but scale() stores
	 * any value it is given.
	 */
	float mScaleFactor;
	
	/**
	 * Point the canvas is scaled around in dispatchDraw; restore() also uses it as the top-left
	 * offset for the children.
	 */
	float mPivotX;
	float mPivotY;
	
	float startingSpan;
	/**
	 * Span at the end of the last pinch; while it is 0 no pinch has finished yet.
	 */
	float endSpan;
	
	float startFocusX;
	float startFocusY;
	private Context _mycontext;
	/**
	 * Reference to this layout so the inner listener can call scale() and restore() on it.
	 */
	private ZoomableRelativeLayout mZoomableRelativeLayout;
	 
	private ScaleGestureDetector mScaleDetector;
		
	public ZoomableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _mycontext = context;
        mScaleFactor = 1.f;
        this.mZoomableRelativeLayout = this;
        this.mScaleDetector = new ScaleGestureDetector(context, new OnPinchListener());
    }

    public ZoomableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        _mycontext = context;
        mScaleFactor = 1.f;
        this.mZoomableRelativeLayout = this;
        this.mScaleDetector = new ScaleGestureDetector(context, new OnPinchListener());

    }

    public ZoomableRelativeLayout(Context context) {
        super(context);
        _mycontext = context;
        mScaleFactor = 1.f;
        this.mZoomableRelativeLayout = this;
        this.mScaleDetector = new ScaleGestureDetector(context, new OnPinchListener());
    }
	
    protected void dispatchDraw(Canvas canvas) {
        // Fills the whole canvas with opaque black first, so areas the scaled children no longer
        // cover are not left with stale pixels.
        canvas.drawARGB(255, 0, 0, 0);
        // The save/restore pair keeps the scale confined to the children; drawing after
        // dispatchDraw uses the unscaled matrix.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(mScaleFactor, mScaleFactor,mPivotX,mPivotY);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
    
    /**
     * Returns the factor after the detector has processed this event; it only changes when the
     * event completes a scale step.
     */
    public float Skalieren(MotionEvent ev) {
        this.mScaleDetector.onTouchEvent(ev);
        return mScaleFactor;
    }

    public float Skalieren(PointF point, MotionEvent ev){
    	// The pivot set here holds only until the next onScale, which replaces it with the focus
    	// where the pinch began.
    	this.mPivotX = point.x;
		this.mPivotY = point.y;
		this.mScaleDetector.onTouchEvent(ev);
		return mScaleFactor;
    }
    
    /**
     * Stores the factor and pivot, then invalidates so dispatchDraw redraws with them. Returns
     * false only if an exception is thrown, and stack traces are printed only for exceptions other
     * than NullPointerException.
     */
    public boolean scale(float aktVal, float pivotX, float pivotY){
    	boolean erfolg = false;
    	try{
	    	this.mScaleFactor = aktVal; 
			this.mPivotX = pivotX;
			this.mPivotY = pivotY;
			this.invalidate();
	        this.requestLayout();
	        erfolg = true;
    	}catch(NullPointerException nullp){
    	}catch(Exception allPointer){
			allPointer.printStackTrace();
		}
    	return erfolg;
    }
    
    /**
     * Positions each non-GONE child with its top-left corner at the truncated pivot and the size
     * of this layout. For example, with a pivot of (10.7, 20.2) on a 300x400 layout, the child
     * spans (10,20) to (310,420). A new detector is created so the next gesture starts from fresh
     * detector state.
     */
    public void restore(){
        int numChild = this.getChildCount();
        for (int i = 0; i < numChild; i++) {
            View child = this.getChildAt(i);
            int visibility = child.getVisibility();
            if (visibility != View.GONE) {
                child.layout((int)this.mPivotX, (int)this.mPivotY, (int)(this.mPivotX + this.getWidth()), (int)(this.mPivotY + this.getHeight()));
            }
        }
        this.invalidate();
        mScaleDetector = new ScaleGestureDetector(_mycontext, new OnPinchListener());
    }
    
    private class OnPinchListener
    extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    	 
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
            Log.i("Scaling", "Begin scaling ... startingSpan: " + Double.toString(startingSpan));

            // After the first completed pinch, the span from the previous gesture's end is reused
            // as the starting span instead of the current finger distance.
            if(endSpan!=0){
            	startingSpan = endSpan;
            	Log.i("BeginScaling", "1");
            }else{
            	startingSpan = detector.getCurrentSpan();
            	Log.i("BeginScaling", "2");
            }
            
            
            // The focus recorded here stays the pivot for every scale step of this gesture, even
            // if the fingers move.
            startFocusX = detector.getFocusX();
            startFocusY = detector.getFocusY();

            return true;
    }
 
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
            Log.i("Scaling", "continue scaling... factor: " + Double.toString(detector.getScaleFactor()));
            // Scale steps compound. For example, 4 × 1.5 = 6, which is then clamped down to 5, and
            // 0.1 × 0.4 = 0.04 is raised to 0.05.
            mScaleFactor *= detector.getScaleFactor();
            Log.i("ContinueScaling", Double.toString(mScaleFactor));
            mScaleFactor = Math.max(0.05f, Math.min(mScaleFactor, 5.0f));
            
            mZoomableRelativeLayout.scale(mScaleFactor, startFocusX, startFocusY);
            
            return true;
    }
    
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    	Log.i("Scaling", "End scaling... endSpan: " + Double.toString(detector.getCurrentSpan()));
    	// Saved so the next onScaleBegin starts its span from here.
    	endSpan = detector.getCurrentSpan();
    	mZoomableRelativeLayout.restore();
    	}
    };

}
