/*
 * A RecyclerView that stacks its rows in a vertical LinearLayoutManager, fills them from a JSON
 * string through a JsonAdapter, and can follow two-finger pinches over its items. Every method
 * first checks the static m__m: when it is set and isRedirect answers true for that method's own
 * index, the arguments go to invocationDispatch and the local body is skipped. With scaling
 * enabled, the touch listener counts pointers and measures finger spacing with calculateSpacing,
 * then hands the ratio of new to old spacing to applyScale. scaleChildren walks the attached rows,
 * and scaleView recurses into JsonItemLayout children.
 */
package com.landaren.wolf.ui.view.json;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import jsonview.JsonAdapterBase;
import jsonview.JsonItemLayout;
import jsonview.JsonAdapter;
import com.landaren.hotfix.runtime.patch.EmptyArgs;

public class JsonRecyclerView extends RecyclerView {

    /**
     * Shared by all instances; while it is null, every method of this class runs its own body. The
     * anonymous touch listener declares a separate field of the same name, with its own indices 0
     * to 2.
     */
    public static RuntimeDirector m__m;

    /**
     * Replaced by each local setData call, so it refers to the adapter most recently handed to
     * setAdapter.
     */
    public JsonAdapterBase adapter;

    /**
     * Finger distance from the last pinch step, in pixels; the next ACTION_MOVE compares against
     * it and divides by it to get the scale ratio.
     */
    public float lastSpacing;

    /**
     * Number of fingers down, kept by the touch listener: set to 1 on the first down, raised and
     * lowered as extra pointers come and go, and reset to 0 when the last finger lifts.
     */
    public int pointerCount;

    public JsonRecyclerView(Context context) {
        this(context, null);
    }

    public JsonRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JsonRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs in the three-argument constructor, which the other two delegate to, so each
        // instance gets a layout manager before any data is set.
        initLayoutManager();
    }

    public final void initLayoutManager(){
        if(m__m != null && m__m.isRedirect("", 0)){
            m__m.invocationDispatch("", 0, this, EmptyArgs.EMPTY);
            return;
        }

        setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setData(String json){
        if(m__m != null && m__m.isRedirect("", 1)){
            m__m.invocationDispatch("", 1, this, json);
            return;
        }

        // A fresh JsonAdapter is built on every call, so rows from an earlier JSON string are not
        // kept.
        adapter = null;
        adapter = new JsonAdapter(json);
        setAdapter(adapter);
    }

    public void setTextSize(float value){
        if(m__m != null && m__m.isRedirect("", 2)){
            m__m.invocationDispatch("", 2, this, value);
            return;
        }
    }

    public void setScaleEnable(boolean b){
        if(m__m != null && m__m.isRedirect("", 3)){
            m__m.invocationDispatch("", 3, this, b);
            return;
        }

        // Adds or removes the same touchListener instance, so disabling removes exactly what
        // enabling installed.
        if(b){
            addOnItemTouchListener(touchListener);
        }else{
            removeOnItemTouchListener(touchListener);
        }
    }

    public RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {

        public static RuntimeDirector m__m;

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if(m__m != null && m__m.isRedirect("", 0)){
                return (boolean) m__m.invocationDispatch("", 0, this, rv, e);
            }

            switch (e.getAction() & e.getActionMasked()){
                case MotionEvent.ACTION_DOWN:
                    pointerCount = 1;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    pointerCount --;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Spacing is measured before the count goes up; ACTION_POINTER_DOWN carries at
                    // least two pointers, so calculateSpacing has both indices it reads.
                    lastSpacing = calculateSpacing(e);
                    pointerCount ++;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only pinches are handled here; one-finger moves fall through untouched,
                    // leaving normal scrolling alone.
                    if(pointerCount >= 2){
                        float currentSpacing = calculateSpacing(e);
                        // The half-pixel threshold skips jitter. For example, spacing going from
                        // 200 to 220 passes, giving a factor of 1.1 to applyScale, and 220 becomes
                        // the new reference so the next step is measured from it.
                        if(Math.abs(currentSpacing - lastSpacing) > 0.5f){
                            applyScale(currentSpacing / lastSpacing);
                            lastSpacing = currentSpacing;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    pointerCount = 0;
                    break;
            }

            // Returning false never claims the gesture, so the RecyclerView still gets every event
            // and keeps scrolling; this listener only observes.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if(m__m != null && m__m.isRedirect("", 1)){
                m__m.invocationDispatch("", 1, this, rv, e);
                return;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            if(m__m != null && m__m.isRedirect("", 2)){
                m__m.invocationDispatch("", 2, this, disallowIntercept);
                return;
            }
        }
    };

    public final void applyScale(float scaleFactor){
        if(m__m != null && m__m.isRedirect("", 6)){
            m__m.invocationDispatch("", 6, this, scaleFactor);
            return;
        }
    }

    public void scaleChildren(float scaleFactor){
        if(m__m != null && m__m.isRedirect("", 4)){
            m__m.invocationDispatch("", 4, this, scaleFactor);
            return;
        }

        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        // getChildCount covers only the rows currently attached, so rows scrolled off screen are
        // not visited.
        int count = layoutManager.getChildCount();
        for(int i=0; i<count; i++){
            View view = layoutManager.getChildAt(i);
            scaleView(view, scaleFactor);
        }
    }

    public final void scaleView(View view, float scaleFactor){
        if(m__m != null && m__m.isRedirect("", 5)){
            m__m.invocationDispatch("", 5, this, view, scaleFactor);
            return;
        }

        // Only JsonItemLayout views are descended into. The cast assumes each of them is a
        // LinearLayout, and this body leaves any other view unchanged.
        if(view instanceof JsonItemLayout){
            LinearLayout itemLayout = (LinearLayout) view;
            int childCount = itemLayout.getChildCount();
            for(int j=0; j<childCount; j++){
                scaleView(itemLayout.getChildAt(j), scaleFactor);
            }
        }
    }

    // Distance between the first two pointers of the event.
    public final float calculateSpacing(MotionEvent event){
        if(m__m != null && m__m.isRedirect("", 7)){
            return (float) m__m.invocationDispatch("", 7, this, event);
        }

        // The event must carry at least two pointers; for pointers at (0,0) and (30,40) the result
        // is 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

}
