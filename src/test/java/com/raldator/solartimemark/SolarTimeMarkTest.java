/*
 * Robolectric tests cover the solar-term stamp editor: the entry call with its permission request,
 * the album picker's reply, five style tabs of twenty-four terms each, adding, replacing,
 * dragging, pinching, turning, selecting and deleting stamps, saving to the public Pictures
 * folder, and the share screen. openEditor stores the editor and its controller in fields that
 * each test and tearDown then use. click advances the looper 600 ms before every tap and drains it
 * after, and tapTerm and addTerm build on it, so later steps see the click's effects. Static state
 * in AppUtil and ImageCache is reset around each test.
 */
package com.raldator.solartimemark;

import static android.os.Looper.getMainLooper;
import static com.vr9.cv62.tvl.TestSupport.event;
import static com.vr9.cv62.tvl.TestSupport.forgetFileProviderRoots;
import static com.vr9.cv62.tvl.TestSupport.pinchAndTurn;
import static com.vr9.cv62.tvl.TestSupport.waitFor;
import static com.vr9.cv62.tvl.TestSupport.writePng;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.raldator.solartimemark.ui.R;
import com.raldator.solartimemark.ui.SaveActivity;
import com.raldator.solartimemark.ui.SolarTimeMarkActivity;
import com.raldator.solartimemark.ui.WaterPhotoActivity;
import com.raldator.wechat_watermark.ui.WechatPhotoActivity;
import com.vr9.cv62.tvl.CopyingBitmapShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import app.watermark.ImageCache;
import app.watermark.WatermarkStyleAdapter;
import app.watermark.common.util.AppUtil;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CopyingBitmapShadow.class)
public class SolarTimeMarkTest {
    /**
     * Style tab ids in tab order, so TABS[s] selects the style the editor reports as styleType s.
     */
    static final int[] TABS = {R.id.tv_style_1, R.id.tv_style_2, R.id.tv_style_3, R.id.tv_style_4, R.id.tv_style_5};
    ActivityController<WaterPhotoActivity> controller;
    WaterPhotoActivity editor;

    @Before
    public void setUp() {
        // Both fields are static, so values from an earlier test would carry over; clearing
        // pngBytes makes the save test compare against bytes written in this test.
        AppUtil.lastClickTime = 0;
        ImageCache.pngBytes = null;
    }

    @After
    public void tearDown() {
        // The share-screen test never sets controller, hence the null check.
        if (controller != null) {
            controller.destroy();
        }
        // AppUtil's loading state is static, so it is dismissed after every test.
        AppUtil.dismissLoading();
        Glide.tearDown();
    }

    /** A tap as a user makes it: well after the last one. */
    static void click(View view) {
        // Advancing 600 ms of looper time puts the tap well after any earlier one; the idle
        // afterwards runs what the click posted before the caller checks it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Starts the editor and answers its album picker with a 300x200 photo. */
    void openEditor(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(WaterPhotoActivity.class, intent).setup();
        editor = controller.get();
        Intent picker = shadowOf(editor).getNextStartedActivity();
        assertEquals(WechatPhotoActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("head", picker.getStringExtra("type"));
        assertEquals("KEY", picker.getStringExtra("security"));
        File photo = writePng(new File(editor.getCacheDir(), "base.png"), 300, 200);
        // The reply is routed to that picker intent with result code 121 and the photo's path.
        shadowOf(editor).receiveResult(picker, 121, new Intent().putExtra("path", photo.getPath()));
        // photoBitmap is set once the photo is loaded, so each test starts with it in place.
        waitFor(() -> editor.photoBitmap != null);
    }

    void openEditor() throws Exception {
        openEditor(new Intent().putExtra("security", "KEY"));
    }

    /** Taps a style tab, then the term at position in the list. */
    void tapTerm(int style, int position) {
        click(editor.findViewById(TABS[style]));
        // findViewByPosition returns only an item the layout has placed, so position must be one
        // that is on screen after the tab click.
        View item = editor.styleRecycler.getLayoutManager().findViewByPosition(position);
        click(item);
    }

    /** Taps a term and waits for its stamp; returns the stamp's view. */
    ImageView addTerm(int style, int position) throws Exception {
        // Counting first lets the wait detect exactly one new view, which is then the one at index
        // count.
        int count = editor.watermarkViews.size();
        tapTerm(style, position);
        waitFor(() -> editor.watermarkViews.size() == count + 1);
        ImageView stamp = editor.watermarkViews.get(count);
        // The stamp is returned only once it has an image and a measured width, so callers can
        // read its size and position.
        waitFor(() -> stamp.getDrawable() != null && stamp.getWidth() > 0);
        return stamp;
    }

    static void touch(View view, int action, float... xy) {
        view.dispatchTouchEvent(event(action, xy));
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 50, 50);
        // A down and up at one point with no move is a tap, not a drag.
        touch(view, MotionEvent.ACTION_UP, 50, 50);
    }

    @Test
    public void entryAsksForStorageThenTheEditorShowsThePickedPhotoWithItsRatio() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array lets the lambda record the requested permissions, since a lambda may
        // not assign a local variable.
        String[][] asked = new String[1][];
        // The requester passed in records what it is asked for and reports success at once, so
        // startActivity goes on to start the editor.
        SolarTimeMarkActivity.startActivity(home, "KEY", (activity, appkey, pageName, permission, callback) -> {
            asked[0] = permission;
            callback.onSuccess();
        });
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, asked[0]);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(WaterPhotoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("KEY", started.getStringExtra("security"));

        openEditor(started);
        assertEquals("300:200", ((ConstraintLayout.LayoutParams) editor.sourceView.getLayoutParams()).dimensionRatio);
        waitFor(() -> editor.photoView.getDrawable() != null);
        // 300:200 is 1.5, and the measured view must match it within 0.02.
        assertEquals(1.5f, (float) editor.sourceView.getWidth() / editor.sourceView.getHeight(), 0.02f);
    }

    @Test
    public void noPhotoPickedClosesTheEditor() {
        controller = Robolectric.buildActivity(WaterPhotoActivity.class, new Intent()).setup();
        editor = controller.get();
        // A canceled result with no data makes the editor finish.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void eachTabListsTheTwentyFourTermsWithItsOwnIcons() throws Exception {
        openEditor();
        String[] styles = {"印章", "古风", "方框", "水墨", "奢华"};
        int[] bases = {R.mipmap.ic_solar_1_10, R.mipmap.ic_solar_2_10, R.mipmap.ic_solar_3_10, R.mipmap.ic_solar_4_10, R.mipmap.ic_solar_5_10};
        for (int s = 0; s < 5; s++) {
            click(editor.findViewById(TABS[s]));
            assertEquals(s, editor.styleType);
            assertEquals(View.VISIBLE, editor.styleRecycler.getVisibility());
            WatermarkStyleAdapter adapter = (WatermarkStyleAdapter) editor.styleRecycler.getAdapter();
            assertEquals(24, adapter.getItemCount());
            // Position 0 is on screen after the tab click, so its laid-out view can be read.
            TextView first = editor.styleRecycler.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_name);
            assertEquals(styles[s] + "-立春", first.getText().toString());
            // Position 23 may be off screen, so a fresh holder is bound to it directly instead.
            RecyclerView.ViewHolder last = adapter.createViewHolder(editor.styleRecycler, 0);
            adapter.bindViewHolder(last, 23);
            assertEquals(styles[s] + "-大寒", ((TextView) last.itemView.findViewById(R.id.tv_name)).getText().toString());
            ImageView icon = last.itemView.findViewById(R.id.iv_watermark);
            // Icon ids run consecutively from each style's base, so the 24th term is base plus 23.
            assertEquals(bases[s] + 23, shadowOf(icon.getDrawable()).getCreatedFromResId());
            // each term's icon id lands on its own image
            for (int id = 0; id < 24; id++) {
                // Worked names: style index 0 with id 5 gives ic_solar_1_15, and style index 4
                // with id 23 gives ic_solar_5_33.
                assertEquals("ic_solar_" + (s + 1) + "_" + (10 + id), editor.getResources().getResourceEntryName(bases[s] + id));
            }
        }
    }

    @Test
    public void termTapAddsItsStampSelectedInTheMiddleOfThePhoto() throws Exception {
        openEditor();
        tapTerm(1, 2);
        assertEquals(View.INVISIBLE, editor.styleRecycler.getVisibility());
        // Second tab, third term: the preview is ic_solar_2_10 plus 2, that is ic_solar_2_12.
        assertEquals(R.mipmap.ic_solar_2_12, shadowOf(editor.previewImage.getDrawable()).getCreatedFromResId());
        waitFor(() -> editor.watermarkViews.size() == 1);

        ImageView stamp = editor.watermarkViews.get(0);
        // The first stamp reuses firstView, carries tag 0, is selected and has its image saved to
        // a file.
        assertSame(editor.firstView, stamp);
        assertEquals(0, stamp.getTag());
        assertEquals(0, editor.selectedIndex);
        assertTrue(new File(editor.watermarkPaths.get(0)).isFile());
        // A term stamp is square, 200 dp a side, and the frame is 26 dp wider, 13 dp on each side.
        int side = SizeUtils.dp2px(200f);
        assertEquals(side, stamp.getLayoutParams().width);
        assertEquals(side, stamp.getLayoutParams().height);
        assertEquals(View.VISIBLE, editor.selectionFrame.getVisibility());
        assertEquals(side + SizeUtils.dp2px(26f), editor.selectionFrame.getLayoutParams().width);
        // Centred across the photo: a 900 px view and a 600 px stamp give a translation of 150.
        assertEquals((editor.sourceView.getWidth() - side) / 2f, stamp.getTranslationX(), 0.5f);
        assertEquals(stamp.getTranslationX() - SizeUtils.dp2px(13f), editor.selectionFrame.getTranslationX(), 0.5f);
        waitFor(() -> stamp.getDrawable() != null);
    }

    @Test
    public void newTermReplacesTheSelectedStampAndIsAddedBesideItWhenNoneIsSelected() throws Exception {
        openEditor();
        addTerm(0, 0);
        ImageView second = addTerm(0, 1);
        // The first stamp stays selected, so the second term replaces it: firstView is detached
        // and its path blanked, and secondView, tagged 1, takes its place.
        assertNull(editor.firstView.getParent());
        assertEquals("", editor.watermarkPaths.get(0));
        assertSame(editor.secondView, second);
        assertEquals(1, second.getTag());
        // from the third on, each stamp gets a new view
        ImageView third = addTerm(0, 2);
        assertNull(second.getParent());
        assertSame(editor.container, third.getParent());
        assertTrue(third != editor.firstView && third != editor.secondView);
        assertEquals(2, third.getTag());
        // The third stamp replaces the second in turn, so only one stamp is counted.
        assertEquals(1, editor.watermarkCount);

        // The end icon clears the selection, putting selectedIndex at 10000 and hiding the frame.
        click(editor.frameIconEnd);
        assertEquals(10000, editor.selectedIndex);
        assertEquals(View.INVISIBLE, editor.selectionFrame.getVisibility());
        // nothing selected: delete leaves the stamp alone, and a new term is added beside it
        click(editor.frameIconStart);
        // With no selection the new term is added beside the third stamp, tagged 3 and selected,
        // giving two stamps.
        ImageView fourth = addTerm(3, 2);
        assertSame(editor.container, third.getParent());
        assertEquals(3, fourth.getTag());
        assertEquals(3, editor.selectedIndex);
        assertEquals(2, editor.watermarkCount);
        assertEquals(View.INVISIBLE, editor.styleRecycler.getVisibility());
    }

    @Test
    public void tapOnTheSelectedStampDeselectsItAndAnotherTapSelectsIt() throws Exception {
        openEditor();
        ImageView stamp = addTerm(4, 0);
        // A tap on the selected stamp deselects it and leaves the touch state at NONE.
        tap(stamp);
        assertEquals(10000, editor.selectedIndex);
        assertEquals(View.INVISIBLE, editor.selectionFrame.getVisibility());
        assertEquals(WaterPhotoActivity.TouchState.NONE, editor.touchState);

        // A second tap reselects it, and the frame takes the stamp's measured width plus 26 dp.
        tap(stamp);
        assertEquals(0, editor.selectedIndex);
        assertEquals(View.VISIBLE, editor.selectionFrame.getVisibility());
        assertEquals(stamp.getWidth() + SizeUtils.dp2px(26f), editor.selectionFrame.getLayoutParams().width);
    }

    @Test
    public void selectedStampIsDraggedPinchedRotatedAndDeleted() throws Exception {
        openEditor();
        ImageView stamp = addTerm(0, 3);
        float x = stamp.getTranslationX();
        float y = stamp.getTranslationY();
        // Dragging from (100, 100) to (130, 150) moves the stamp by 30 and 50, and the frame stays
        // 13 dp above it.
        touch(stamp, MotionEvent.ACTION_DOWN, 100, 100);
        touch(stamp, MotionEvent.ACTION_MOVE, 130, 150);
        touch(stamp, MotionEvent.ACTION_UP, 130, 150);
        assertEquals(x + 30, stamp.getTranslationX(), 0.5f);
        assertEquals(y + 50, stamp.getTranslationY(), 0.5f);
        assertEquals(stamp.getTranslationY() - SizeUtils.dp2px(13f), editor.selectionFrame.getTranslationY(), 0.5f);
        assertEquals(0, editor.selectedIndex);

        // The assertions expect the shared gesture to double the scale and turn the stamp 90
        // degrees, with the frame copying both.
        pinchAndTurn(editor, stamp);
        assertEquals(2f, stamp.getScaleX(), 0.01f);
        assertEquals(90f, stamp.getRotation(), 0.01f);
        assertEquals(2f, editor.selectionFrame.getScaleX(), 0.01f);
        assertEquals(90f, editor.selectionFrame.getRotation(), 0.01f);

        // The start icon deletes the selected stamp: it is detached, its path blanked, and nothing
        // is left selected.
        click(editor.frameIconStart);
        assertNull(stamp.getParent());
        assertEquals("", editor.watermarkPaths.get(0));
        assertEquals(0, editor.watermarkCount);
        assertEquals(10000, editor.selectedIndex);
        assertEquals(View.INVISIBLE, editor.selectionFrame.getVisibility());
    }

    @Test
    public void saveWritesTheStampedPhotoToTheAlbumAndOpensSaveActivityWithItsPath() throws Exception {
        openEditor();
        addTerm(2, 3);
        // Saving clears the selection at once; the save screen starts later, so its launch is
        // awaited.
        click(editor.saveView);
        assertEquals(10000, editor.selectedIndex);
        assertEquals(View.INVISIBLE, editor.selectionFrame.getVisibility());
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);

        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), intent.getComponent().getClassName());
        File saved = new File(intent.getStringExtra("sharePath"));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        // The saved file sits directly in the public Pictures folder, and its length matches the
        // PNG bytes ImageCache holds.
        assertEquals(ImageCache.pngBytes.length, saved.length());
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        // The saved image has the same pixel size as sourceView.
        assertEquals(editor.sourceView.getWidth(), image.getWidth());
        assertEquals(editor.sourceView.getHeight(), image.getHeight());
        assertEquals("成功保存至相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedAlbumWriteShowsTheFailToastAndOpensNothing() throws Exception {
        openEditor();
        // an album no one may write in (procfs), even root
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // delete works only on an empty directory, so this also checks that the album holds no
        // earlier file.
        assertTrue(pictures.delete());
        // The album path becomes a symbolic link to /proc/self.
        Files.createSymbolicLink(pictures.toPath(), Paths.get("/proc/self"));
        click(editor.saveView);
        waitFor(() -> "存入相册失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure nothing is started and the loading dialog is gone.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertNull(AppUtil.loadingDialog);
    }

    @Test
    public void saveActivityShowsTheImageSharesItThroughTheChooserAndGoesBack() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // as on a device, the album lies inside external storage
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        // A 40x30 PNG inside the album is the shared file.
        File image = writePng(new File(pictures, "s.png"), 40, 30);
        ActivityController<SaveActivity> save = Robolectric.buildActivity(SaveActivity.class,
            new Intent().putExtra("sharePath", image.getPath())).setup();
        SaveActivity activity = save.get();
        waitFor(() -> activity.photoView.getDrawable() != null);

        forgetFileProviderRoots();
        click(activity.shareView);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/s.png"));

        click(activity.backView);
        assertTrue(activity.isFinishing());
        // This test keeps its own controller, so it destroys it here rather than in tearDown.
        save.destroy();
    }
}
