/*
 * Handles touches on one watermark view and shares gesture state with the activity: touchMode,
 * selectedIndex, the selection frame, the start distance and angle, and the stored translations.
 * Touching an unselected watermark selects it on release and fits the frame around it. On the
 * selected watermark, one finger drags the view and the frame together, and two fingers rotate and
 * scale them. A release without movement clears the selection. applyScale gives the frame's end
 * icons their own scale, often the inverse of the watermark's, to offset the frame's scaling.
 */
package app.watermark2;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.raldator.monthtimemark.ui.WaterPhotoActivity;

import app.watermark.ViewPosUtil;
import lib.watermark.wechat.bean.WatermarkInfo;

public class WatermarkTouchListener implements View.OnTouchListener {

    public final ImageView photoView;
    public final WatermarkInfo item;
    public final WaterPhotoActivity activity;
    /**
     * Set on each ACTION_DOWN to whether this view was already the selected watermark; later
     * events in the same gesture branch on it.
     */
    public boolean selected;
    /**
     * Raw screen coordinates of the previous drag event; each move applies only the change since
     * then.
     */
    public int lastTouchX;
    public int lastTouchY;

    public WatermarkTouchListener(WaterPhotoActivity activity, ImageView photoView, WatermarkInfo item) {
        this.activity = activity;
        this.photoView = photoView;
        this.item = item;
    }

    /**
     * Scales both frame icons by the same factor. A call with 1/scale cancels the frame's scaling
     * on them, so a frame at scale 2 gives icons 0.5.
     */
    public final void applyScale(float scale) {
        Log.e("saf1as3f1", "wn = " + scale);
        activity.frameIconStart.setScaleX(scale);
        activity.frameIconStart.setScaleY(scale);
        activity.frameIconEnd.setScaleX(scale);
        activity.frameIconEnd.setScaleY(scale);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking removes the pointer index bits, so second-finger down and up events match the
        // POINTER cases.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // While any gesture is in progress, other views decline a new one, so only one
                // watermark is handled at a time.
                if (activity.touchMode != WaterPhotoActivity.TouchMode.NONE) {
                    return false;
                }

                selected = activity.selectedIndex == (int) v.getTag();

                if (selected) {
                    lastTouchX = (int) event.getRawX();
                    lastTouchY = (int) event.getRawY();
                    activity.touchMode = WaterPhotoActivity.TouchMode.DOWN;
                    // The start position is saved so that ACTION_UP can tell a tap from a drag.
                    activity.downX = ViewPosUtil.getViewX(photoView);
                    activity.downY = ViewPosUtil.getViewY(photoView);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:// 记录两点间距离
                if (selected) {
                    // MOVE starts only when the two fingers are more than 10 px apart, and
                    // startDistance then serves as the divisor for scaling. The angle is recorded
                    // in either case.
                    activity.startDistance = WaterPhotoActivity.getPointerDistance(activity, event);
                    if (activity.startDistance > 10f) {
                        activity.touchMode = WaterPhotoActivity.TouchMode.MOVE;
                    }
                    activity.startAngle = WaterPhotoActivity.getPointerAngle(activity, event);// 角度
                }
                break;

            case MotionEvent.ACTION_UP:
                // touchMode is still NONE on this path, because ACTION_DOWN changes it only for
                // the selected view. So the early return below needs no reset.
                if (!selected && activity.selectionFrame != null) {//未选中状态，如果用户点击其他的添加其他，相当于切换
                    activity.selectedIndex = (int) v.getTag();//当前选中的水印

                    activity.selectionFrame.setVisibility(View.VISIBLE);
                    activity.lastSelectedIndex = activity.selectedIndex;

                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) activity.selectionFrame.getLayoutParams();
                    // Size grows by SizeUtils.dp2px(26) and position moves by SizeUtils.dp2px(13). The same pair is
                    // used in the drag branch and in AddWatermarkRunnable, so change them
                    // together.
                    lp.width = photoView.getWidth() + SizeUtils.dp2px(26);
                    lp.height = photoView.getHeight() + SizeUtils.dp2px(26);
                    if (activity.selectionFrame != null)
                        activity.selectionFrame.setLayoutParams(lp);

                    ViewPosUtil.setViewX(activity.selectionFrame, ViewPosUtil.getViewX(photoView) - SizeUtils.dp2px(13));
                    ViewPosUtil.setViewY(activity.selectionFrame, ViewPosUtil.getViewY(photoView) - SizeUtils.dp2px(13));

                    // The frame copies the watermark's scale and rotation, and its icons get the
                    // inverse of that scale.
                    activity.selectionFrame.setScaleX(photoView.getScaleX());
                    activity.selectionFrame.setScaleY(photoView.getScaleY());
                    applyScale(1 / photoView.getScaleX());
                    activity.selectionFrame.setRotation(photoView.getRotation());

                    //不同水印的当前的scax，放大和缩小的最小和最大
                    float scaleX = (float) SizeUtils.dp2px(200) / item.width;
                    Log.e("as1asf31asf", "asd" + scaleX);
                    float min = 150f / activity.watermarkViews.get((int) v.getTag()).getWidth() / scaleX;
                    float max = 250f / activity.watermarkViews.get((int) v.getTag()).getWidth() / scaleX;

                    //设置真实大小
                    if (activity.selectionFrame.getScaleX() < min + 0.2f) {
                        activity.selectionFrame.setScaleX(min + 0.2f);
                        activity.selectionFrame.setScaleY(min + 0.2f);
                    }

                    // Whenever the frame scale is below max plus 0.2, the icons get that value,
                    // which replaces the inverse set above.
                    if (activity.selectionFrame.getScaleX() < max + 0.2f) {
                        Log.e("saf1as3f1", "z = ");
                        applyScale(max + 0.2f);
                    }
                    return true;

                } else if (activity.touchMode == WaterPhotoActivity.TouchMode.DOWN) {
                    if (activity.selectedIndex != 10000) {
                        // Writes the view translation plus the base translation into the
                        // watermark's slot. This is skipped when nothing is selected.
                        activity.translationXs.set(activity.selectedIndex, activity.baseTranslationX + photoView.getTranslationX());
                        activity.translationYs.set(activity.selectedIndex, activity.baseTranslationY + photoView.getTranslationY());
                    }
                    // 位置未变，视为点击，取消选中
                    if (activity.downX == ViewPosUtil.getViewX(photoView) && activity.downY == ViewPosUtil.getViewY(photoView)) {
                        activity.selectedIndex = 10000;
                        activity.selectionFrame.setVisibility(View.INVISIBLE);
                    }

                } else if (activity.touchMode == WaterPhotoActivity.TouchMode.MOVE) {
                    event.getPointerCount();
                }

                // Every release that has not returned above ends the gesture here.
                activity.touchMode = WaterPhotoActivity.TouchMode.NONE;
                break;

            case MotionEvent.ACTION_MOVE:
                if (selected) {
                    if (activity.touchMode == WaterPhotoActivity.TouchMode.DOWN) {// 实现绑定的拖动
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();

                        // Moves the view by the finger's raw change, cut to whole pixels. For
                        // example, raw x 540 after 530 with view x 100.6 gives 10 + 100 = 110.
                        float dx = x - lastTouchX;
                        float dy = y - lastTouchY;

                        int nowX = (int) dx + (int) ViewPosUtil.getViewX(photoView);
                        int nowY = (int) dy + (int) ViewPosUtil.getViewY(photoView);

                        ViewPosUtil.setViewX(photoView, nowX);
                        ViewPosUtil.setViewY(photoView, nowY);
                        // The frame follows the view with the same 13 dp offset used when it was
                        // first placed.
                        ViewPosUtil.setViewX(activity.selectionFrame, ViewPosUtil.getViewX(photoView) - SizeUtils.dp2px(13));
                        ViewPosUtil.setViewY(activity.selectionFrame, ViewPosUtil.getViewY(photoView) - SizeUtils.dp2px(13));

                        // Storing this point makes the next move relative to it.
                        lastTouchX = x;
                        lastTouchY = y;
                    } else if (activity.touchMode == WaterPhotoActivity.TouchMode.MOVE) {// 处理缩放和旋转
                        // Requires exactly two pointers; with any other count, this move is
                        // skipped.
                        if (event.getPointerCount() != 2) {
                            break;
                        }

                        activity.currentAngle = WaterPhotoActivity.getPointerAngle(activity, event);

                        // startAngle keeps its pointer-down value, so each move adds the whole
                        // angle change since that event.
                        float rotation = activity.currentAngle - activity.startAngle;
                        // The remainder keeps the rotation between -360 and 360 exclusive.
                        photoView.setRotation((photoView.getRotation() + rotation) % 360);
                        activity.selectionFrame.setRotation(photoView.getRotation());
                        float newDistance = WaterPhotoActivity.getPointerDistance(activity, event);
                        // The distance ratio multiplies the current scale on every move. For
                        // example, 300 against a start of 200 at scale 1 gives 1.5.
                        float scale = newDistance / activity.startDistance;
                        float newScale = scale * photoView.getScaleX();
                        photoView.setScaleX(newScale);
                        photoView.setScaleY(newScale);

                        //不同水印的当前的scax，放大和缩小的最小和最大
                        float min = 150f / activity.watermarkViews.get((Integer) v.getTag()).getWidth();
                        float max = 250f / activity.watermarkViews.get((Integer) v.getTag()).getWidth();
                        Log.e("safsa1f3asf", "z= " + min);
                        Log.e("haichang", "move= " + min / photoView.getScaleX());
                        // The frame follows the new scale only above min divided by it. For
                        // example, a width of 300 gives min 0.5, and newScale 1 passes because 1 >
                        // 0.5.
                        if (newScale > min / photoView.getScaleX()) {
                            Log.e("safsa1f3aswf", "z= " + min / photoView.getScaleX());

                            activity.selectionFrame.setScaleX(newScale);
                            activity.selectionFrame.setScaleY(newScale);
                            // Past max divided by the scale, the icons get the inverse scale,
                            // which offsets the frame's growth.
                            if (newScale > max / photoView.getScaleX()) {
                                applyScale(1 / newScale);
                            }
                        }
                    }
                }
                break;

            // Lifting a second finger or cancelling sets touchMode to NONE, so the remaining
            // finger does not drag the view until a new gesture starts.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                activity.touchMode = WaterPhotoActivity.TouchMode.NONE;
                break;

            default:
                break;
        }

        // Returning true keeps this view receiving the rest of the gesture; only the guarded
        // ACTION_DOWN above returns false.
        return true;
    }
}
