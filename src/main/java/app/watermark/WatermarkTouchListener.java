/*
 * Touch handling for one watermark view, attached by AddWatermarkRunnable. Releasing a tap on an
 * unselected watermark selects it and fits the shared selection frame around it. A one-finger drag
 * on the selected watermark moves it and the frame, and two fingers rotate and scale it. The
 * gesture phase lives in the activity's touchState, so one gesture at a time is handled across all
 * watermarks, while selected and lastX/lastY belong to each listener.
 */
package app.watermark;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.raldator.solartimemark.ui.WaterPhotoActivity;
import com.raldator.solartimemark.ui.WaterPhotoActivity.TouchState;

import com.blankj.utilcode.util.SizeUtils;

import lib.watermark.wechat.bean.WatermarkInfo;

public class WatermarkTouchListener implements View.OnTouchListener {
    public final WaterPhotoActivity activity;
    public final ImageView view;
    public final WatermarkInfo item;
    /**
     * Whether this view was already the selected watermark at ACTION_DOWN; drags and pinches act
     * only then, and it decides what ACTION_UP does.
     */
    public boolean selected;
    /**
     * Raw screen coordinates of the previous event; screen space keeps the delta independent of
     * the view's own moving, rotating and scaling.
     */
    public int lastX;
    public int lastY;

    public WatermarkTouchListener(WaterPhotoActivity activity, ImageView view, WatermarkInfo item) {
        this.activity = activity;
        this.view = view;
        this.item = item;
    }

    /**
     * Applies the inverse of the watermark's scale to frameIconStart and frameIconEnd. For example,
     * a watermark at scale 2 gives 0.5 here.
     */
    public final void setWatermarkScale(float scale) {
        Log.e("saf1as3f1", "wn = " + scale);
        activity.frameIconStart.setScaleX(scale);
        activity.frameIconStart.setScaleY(scale);
        activity.frameIconEnd.setScaleX(scale);
        activity.frameIconEnd.setScaleY(scale);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking drops the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match for
        // any finger.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // While a gesture is in progress, this event is not consumed and the state is left
                // as it is.
                if (activity.touchState != TouchState.NONE) {
                    return false;
                }

                // The tag is this view's list index; with nothing selected, selectedIndex is
                // 10000, so selected is false.
                selected = activity.selectedIndex == (Integer) v.getTag();
                if (selected) {
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    activity.touchState = TouchState.DOWN;
                    // The start position is kept so ACTION_UP can tell a tap without movement from
                    // a drag.
                    activity.downViewX = ViewPosUtil.getViewX(view);
                    activity.downViewY = ViewPosUtil.getViewY(view);
                }
                break;

            case MotionEvent.ACTION_UP:
                // Releasing on an unselected view selects it. The break below skips the touchState
                // reset, which is still NONE because DOWN and POINTER_DOWN change it only for a
                // selected view.
                if (!selected && activity.selectionFrame != null) {
                    activity.selectedIndex = (Integer) v.getTag();
                    activity.selectionFrame.setVisibility(View.VISIBLE);
                    activity.previousIndex = activity.selectedIndex;
                    ConstraintLayout.LayoutParams layoutParams =
                        (ConstraintLayout.LayoutParams) activity.selectionFrame.getLayoutParams();
                    // The frame is SizeUtils.dp2px(26) larger than the view and sits SizeUtils.dp2px(13) above and
                    // left of it. The drag code keeps the same 13 offset.
                    layoutParams.width = view.getWidth() + SizeUtils.dp2px(26.0F);
                    layoutParams.height = view.getHeight() + SizeUtils.dp2px(26.0F);
                    if (activity.selectionFrame != null) {
                        activity.selectionFrame.setLayoutParams(layoutParams);
                    }
                    ViewPosUtil.setViewX(activity.selectionFrame,
                        ViewPosUtil.getViewX(view) - SizeUtils.dp2px(13.0F));
                    ViewPosUtil.setViewY(activity.selectionFrame,
                        ViewPosUtil.getViewY(view) - SizeUtils.dp2px(13.0F));
                    // The frame copies the view's scale and rotation so it outlines the
                    // transformed watermark.
                    activity.selectionFrame.setScaleX(view.getScaleX());
                    activity.selectionFrame.setScaleY(view.getScaleY());
                    setWatermarkScale(1 / view.getScaleX());
                    activity.selectionFrame.setRotation(view.getRotation());
                    // min and max are scale thresholds taken from the view width. With width 300
                    // and scale 1, min is 0.5, so the frame floor is 0.7; max is about 0.833, so
                    // the counter-scale is about 1.033.
                    float scale = (float) SizeUtils.dp2px(200.0F) / item.width;
                    Log.e("as1asf31asf", "asd" + scale);
                    float min = 150f / activity.watermarkViews.get((Integer) v.getTag()).getWidth() / scale;
                    float max = 250f / activity.watermarkViews.get((Integer) v.getTag()).getWidth() / scale;
                    if (activity.selectionFrame.getScaleX() < min + 0.2f) {
                        activity.selectionFrame.setScaleX(min + 0.2f);
                        activity.selectionFrame.setScaleY(min + 0.2f);
                    }
                    if (activity.selectionFrame.getScaleX() < max + 0.2f) {
                        Log.e("saf1as3f1", "z = ");
                        setWatermarkScale(max + 0.2f);
                    }
                    break;
                }

                // offsetX and offsetY are written only on an UP that still finds DOWN, that is, a
                // one-finger drag or tap; the stored value is baseX or baseY plus the view's
                // translation.
                if (activity.touchState == TouchState.DOWN) {
                    if (activity.selectedIndex != 10000) {
                        activity.offsetX.set(activity.selectedIndex,
                            activity.baseX + view.getTranslationX());
                        activity.offsetY.set(activity.selectedIndex,
                            activity.baseY + view.getTranslationY());
                    }
                    // An unchanged position means the selected view was tapped, not dragged, so
                    // the tap deselects it and hides the frame.
                    if (activity.downViewX == ViewPosUtil.getViewX(view)
                        && activity.downViewY == ViewPosUtil.getViewY(view)) {
                        activity.selectedIndex = 10000;
                        activity.selectionFrame.setVisibility(View.INVISIBLE);
                    }
                } else if (activity.touchState == TouchState.MOVE && event.getPointerCount() == 2) {
                    // MoveEvent
                }

                // Clearing the state lets the next ACTION_DOWN on any watermark start a new
                // gesture.
                activity.touchState = TouchState.NONE;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Two fingers closer than 10 px leave the state at DOWN, so the drag goes on;
                // otherwise pinch mode starts, which also keeps the scale ratio from dividing by a
                // distance near zero.
                if (selected) {
                    activity.startDistance = WaterPhotoActivity.spacing(activity, event);
                    if (activity.startDistance > 10f) {
                        activity.touchState = TouchState.MOVE;
                    }
                    activity.startAngle = WaterPhotoActivity.rotation(activity, event);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (selected) {
                    if (activity.touchState == TouchState.DOWN) {
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        // dx and dy are new positions, not deltas: the current position plus the
                        // finger movement since the last event. For example, lastX 100, raw x 130
                        // and view X 50 give dx 80.
                        int dx = (x - lastX) + (int) ViewPosUtil.getViewX(view);
                        int dy = (y - lastY) + (int) ViewPosUtil.getViewY(view);

                        ViewPosUtil.setViewX(view, dx);
                        ViewPosUtil.setViewY(view, dy);

                        // The frame follows 13 dp above and left of the view, the offset used when
                        // it was placed.
                        ViewPosUtil.setViewX(activity.selectionFrame,
                            ViewPosUtil.getViewX(view) - SizeUtils.dp2px(13.0F));
                        ViewPosUtil.setViewY(activity.selectionFrame,
                            ViewPosUtil.getViewY(view) - SizeUtils.dp2px(13.0F));

                        // Updating the last point makes each move add only the new movement.
                        lastX = x;
                        lastY = y;
                    } else if (activity.touchState == TouchState.MOVE && event.getPointerCount() == 2) {
                        // MoveEvent
                        activity.currentAngle = WaterPhotoActivity.rotation(activity, event);
                        float rotation = activity.currentAngle - activity.startAngle;
                        // The modulo keeps the rotation between -360 and 360 degrees.
                        view.setRotation((view.getRotation() + rotation) % 360);
                        activity.selectionFrame.setRotation(view.getRotation());

                        float scale = WaterPhotoActivity.spacing(activity, event) / activity.startDistance;
                        float newScale = view.getScaleX() * scale;
                        view.setScaleX(newScale);
                        view.setScaleY(newScale);
                        // After setScaleX above, getScaleX() equals newScale, so the test is
                        // newScale squared > min. With width 600, min is 0.25 and the frame follows
                        // once newScale > 0.5; max is about 0.417, so counter-scaling starts once
                        // newScale is above about 0.645.
                        float min = 150f / activity.watermarkViews.get((Integer) v.getTag()).getWidth();
                        float max = 250f / activity.watermarkViews.get((Integer) v.getTag()).getWidth();

                        Log.e("safsa1f3asf", "z= " + min);
                        Log.e("haichang", "move= " + (min / view.getScaleX()));
                        if (newScale > min / view.getScaleX()) {
                            Log.e("safsa1f3aswf", "z= " + (min / view.getScaleX()));
                            activity.selectionFrame.setScaleX(newScale);
                            activity.selectionFrame.setScaleY(newScale);
                            if (newScale > max / view.getScaleX()) {
                                setWatermarkScale(1 / newScale);
                            }
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture or a lifted finger ends the gesture. Later MOVE events match
            // neither branch, and the following UP saves no offset.
            case MotionEvent.ACTION_POINTER_UP:
                activity.touchState = TouchState.NONE;
                break;
        }
        // Every event is consumed except the refused ACTION_DOWN above.
        return true;
    }
}
