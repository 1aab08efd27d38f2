/*
 * Robolectric tests drive the month-stamp photo editor through its whole flow: the home tile
 * starting it, the album picker's reply, five style tabs of twelve months each, adding, replacing,
 * moving and deleting stamps, saving to the public Pictures folder, and the share screen. The
 * helpers share the controller and editor fields. open builds the activity and records it so
 * tearDown can destroy it, and openWithPhoto answers the picker with a 300x200 PNG. bind, tapMonth
 * and addMonth act on the month list. Much of the editor's work finishes later, so each step waits
 * on visible editor state before it asserts.
 */
package com.raldator.monthtimemark;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static com.vr9.cv62.tvl.TestSupport.event;
import static com.vr9.cv62.tvl.TestSupport.forgetFileProviderRoots;
import static com.vr9.cv62.tvl.TestSupport.pinchAndTurn;
import static com.vr9.cv62.tvl.TestSupport.waitFor;
import static com.vr9.cv62.tvl.TestSupport.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import com.raldator.monthtimemark.ui.R;
import com.raldator.monthtimemark.ui.SaveActivity;
import com.raldator.monthtimemark.ui.WaterPhotoActivity;
import com.raldator.wechat_watermark.ui.WechatPhotoActivity;
import com.vr9.cv62.tvl.CopyingBitmapShadow;
import com.vr9.cv62.tvl.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import app.watermark.common.util.AppUtil;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CopyingBitmapShadow.class)
public class MonthTimeMarkTest {
    /**
     * Holds whichever activity the test opened last, so tearDown can destroy it; the save-screen
     * test stores a SaveActivity controller here, hence the wildcard type.
     */
    ActivityController<? extends Activity> controller;
    WaterPhotoActivity editor;

    @Before
    public void setUp() {
        // lastClickTime is static, so a value left by an earlier test in the same process would
        // carry into this one; zeroing it gives every test the same start for its first tap.
        AppUtil.lastClickTime = 0;
    }

    @After
    public void tearDown() {
        // Every test here stores a controller, so destroy always has one to act on; Glide.tearDown
        // drops the Glide singleton so the next test builds a fresh one.
        controller.destroy();
        Glide.tearDown();
    }

    WaterPhotoActivity open(Intent intent) {
        ActivityController<WaterPhotoActivity> c = Robolectric.buildActivity(WaterPhotoActivity.class, intent).setup();
        controller = c;
        return editor = c.get();
    }

    /** The editor as the entry opens it, with the album picker's answer: a 300x200 photo. */
    void openWithPhoto() throws Exception {
        open(new Intent(RuntimeEnvironment.getApplication(), WaterPhotoActivity.class).putExtra("security", "YOUR_APP_KEY"));
        // The editor opens the picker for a result when it is created; the shadow hands back that
        // request so the reply can be routed to it.
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        // Clearing the queue means later getNextStartedActivity or peekNextStartedActivity calls
        // see only activities started after the photo arrives, such as the save screen.
        shadowOf(editor).clearNextStartedActivities();
        String path = writePng(new File(editor.getCacheDir(), "photo.png"), 300, 200).getPath();
        shadowOf(editor).receiveResult(picker.intent, 121, new Intent().putExtra("path", path));
        // Waiting on both fields lets each test start with the photo decoded into sourcePhoto and
        // shown in photoImage.
        waitFor(() -> editor.sourcePhoto != null && editor.photoImage.getDrawable() != null);
    }

    /**
     * Creates a fresh holder and binds it to the position outside any layout pass, so each of the
     * twelve positions can be read or clicked whether or not the RecyclerView has laid it out.
     */
    RecyclerView.ViewHolder bind(int month) {
        RecyclerView.Adapter adapter = editor.monthRecycler.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(editor.monthRecycler, 0);
        adapter.bindViewHolder(holder, month);
        return holder;
    }

    String label(int month) {
        return ((TextView) bind(month).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    void tab(int id) {
        editor.findViewById(id).performClick();
        // Draining the main looper lets the work posted by the click, such as showing the list,
        // finish before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    void tapMonth(int month) {
        // Advancing 600 ms of looper time first puts the tap well after any earlier one, as a
        // user's tap would be.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        bind(month).itemView.performClick();
    }

    void addMonth(int month) throws Exception {
        // The count is taken before tapping so the wait can tell when exactly one stamp view has
        // been added, and the frame check covers its selection.
        int views = editor.watermarkViews.size();
        tapMonth(month);
        waitFor(() -> editor.watermarkViews.size() == views + 1 && editor.selectionFrame.getVisibility() == View.VISIBLE);
    }

    @Test
    public void homeTileAsksForStorageThenTheEditorPicksItsPhoto() throws Exception {
        // Both storage permissions are granted beforehand, so the tile's storage request is
        // already satisfied and the editor can be started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(com.vr9.cv62.tvl.R.id.iv_bottom_two).performClick();
        shadowOf(getMainLooper()).idle();
        Intent entry = shadowOf(home.get()).getNextStartedActivity();
        // The home screen is destroyed here because controller tracks only the editor opened next.
        home.destroy();
        assertEquals(WaterPhotoActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("YOUR_APP_KEY", entry.getStringExtra("security"));

        open(entry);
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        // The editor's first act is to open the album picker for a result, in head mode and with
        // the same security value.
        assertEquals(WechatPhotoActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals("head", picker.intent.getStringExtra("type"));
        assertEquals("YOUR_APP_KEY", picker.intent.getStringExtra("security"));
        String path = writePng(new File(editor.getCacheDir(), "photo.png"), 300, 200).getPath();
        shadowOf(editor).receiveResult(picker.intent, 121, new Intent().putExtra("path", path));
        waitFor(() -> editor.photoImage.getDrawable() != null);
        assertEquals("300:200", ((ConstraintLayout.LayoutParams) editor.photoLayout.getLayoutParams()).dimensionRatio);
        // Checks width:height against 300:200 by cross-multiplying: a 600x400 layout gives 300*400
        // = 200*600 = 120000, and the delta of 300 lets the height be one pixel off, since 300*401
        // - 120000 = 300.
        assertEquals(300 * editor.photoLayout.getHeight(), 200 * editor.photoLayout.getWidth(), 300);
        // Destroyed before reopening so the second run gets its own controller, which tearDown
        // then destroys.
        controller.destroy();

        open(entry);
        // A canceled pick with no data makes the editor finish itself.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void tabsListTheTwelveMonthsOfEachStyle() {
        open(new Intent());
        int[] tabs = {R.id.tv_style_1, R.id.tv_style_2, R.id.tv_style_3, R.id.tv_style_4, R.id.tv_style_5};
        int[] firstImages = {R.mipmap.ic_month_1_1, R.mipmap.ic_month_2_1, R.mipmap.ic_month_3_1, R.mipmap.ic_month_4_1};
        String[] names = {"可爱", "古风", "白云飞鸟", "国潮", "英文"};
        for (int style = 0; style < 5; style++) {
            // Hiding the list first proves that the tab click is what makes it visible again.
            editor.monthRecycler.setVisibility(View.INVISIBLE);
            tab(tabs[style]);
            assertEquals(style, editor.monthStyle);
            assertTrue(editor.findViewById(tabs[style]).isSelected());
            assertEquals(View.VISIBLE, editor.monthRecycler.getVisibility());
            assertEquals(12, editor.monthRecycler.getAdapter().getItemCount());
            assertEquals(names[style] + "-一月", label(0));
            assertEquals(names[style] + "-四月", label(3));
            // The style < 4 check skips the fifth, English style, for which firstImages has no
            // entry.
            for (int month = 0; style < 4 && month < 12; month++) {
                ImageView image = bind(month).itemView.findViewById(R.id.iv_watermark);
                int id = shadowOf(image.getDrawable()).getCreatedFromResId();
                // Image ids within a style are consecutive, so month m is the first month's id
                // plus m.
                assertEquals(firstImages[style] + month, id);
                // Worked names: style 0 with month 0 gives ic_month_1_1, style 0 with month 3
                // gives ic_month_1_1_04, and style 3 with month 11 gives ic_month_4_1_12.
                String name = "ic_month_" + (style + 1) + "_1" + (month == 0 ? "" : String.format("_%02d", month + 1));
                assertEquals(name, editor.getResources().getResourceEntryName(id));
            }
        }
        // The loop ends with the fifth, English style still selected, so position 10 shows its
        // month as text.
        TextView english = bind(10).itemView.findViewById(R.id.tv_month);
        assertEquals(View.VISIBLE, english.getVisibility());
        assertEquals("November", english.getText().toString());

        tab(R.id.tv_style_3);
        assertEquals("白云飞鸟-十月", label(9));
        // In the third style the last two months carry a shorter prefix than its first ten.
        assertEquals("白云-十一月", label(10));
        assertEquals("白云-十二月", label(11));
        tab(R.id.tv_style_1);
        assertEquals("可爱-十二月", label(11));
        assertEquals(View.GONE, bind(11).itemView.findViewById(R.id.tv_month).getVisibility());
    }

    @Test
    public void aTappedMonthBecomesASelectedStampOnThePhoto() throws Exception {
        openWithPhoto();
        tapMonth(2);
        // After a tap the list hides and the preview shows the month as an image rather than text.
        assertEquals(View.INVISIBLE, editor.monthRecycler.getVisibility());
        assertEquals(View.VISIBLE, editor.monthImage.getVisibility());
        assertEquals(View.GONE, editor.monthText.getVisibility());
        // With no tab clicked the first style's images apply, so month 2 is ic_month_1_1 plus 2.
        assertEquals(R.mipmap.ic_month_1_1 + 2, shadowOf(editor.monthImage.getDrawable()).getCreatedFromResId());
        waitFor(() -> editor.watermarkCount == 1 && editor.selectionFrame.getVisibility() == View.VISIBLE);

        // The first stamp reuses firstWatermarkView, is tagged with its index 0 and is selected,
        // and its image is written to a non-empty file.
        ImageView stamp = editor.firstWatermarkView;
        assertSame(stamp, editor.watermarkViews.get(0));
        assertEquals(0, stamp.getTag());
        assertEquals(0, editor.selectedIndex);
        assertTrue(new File(editor.watermarkPaths.get(0)).length() > 0);
        waitFor(() -> stamp.getDrawable() != null);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) stamp.getLayoutParams();
        assertEquals(SizeUtils.dp2px(200), Math.max(lp.width, lp.height));
        // The frame is 26 dp wider than the stamp and sits 13 dp above it, a 13 dp margin on each
        // side.
        assertEquals(lp.width + SizeUtils.dp2px(26), editor.selectionFrame.getLayoutParams().width);
        // The stamp starts centred across the photo: a 1000 px layout and a 600 px stamp give a
        // translation of 200.
        assertEquals((editor.photoLayout.getWidth() - lp.width) / 2f, stamp.getTranslationX(), 0.5f);
        assertEquals(stamp.getTranslationY() - SizeUtils.dp2px(13), editor.selectionFrame.getTranslationY(), 0.5f);
    }

    @Test
    public void theEnglishStyleStampsTheMonthAsText() throws Exception {
        openWithPhoto();
        tab(R.id.tv_style_5);
        addMonth(10);
        assertEquals(View.GONE, editor.monthImage.getVisibility());
        assertEquals(View.VISIBLE, editor.monthText.getVisibility());
        assertEquals("November", editor.monthText.getText().toString());
        assertEquals(1, editor.watermarkCount);
    }

    @Test
    public void aNewMonthReplacesTheSelectedStampAndIsAddedBesideItWithNoneSelected() throws Exception {
        openWithPhoto();
        addMonth(0);
        tab(R.id.tv_style_2);
        // With the first stamp still selected, the new month replaces it instead of adding a
        // second one.
        addMonth(5);
        // Replacement detaches the first view, blanks its path and puts secondWatermarkView in the
        // container; the count stays 1 while the selected index moves to 1.
        assertNull(editor.firstWatermarkView.getParent());
        assertEquals("", editor.watermarkPaths.get(0));
        assertSame(editor.watermarkContainer, editor.secondWatermarkView.getParent());
        assertEquals(1, editor.watermarkCount);
        assertEquals(1, editor.selectedIndex);
        assertEquals(R.mipmap.ic_month_2_1 + 5, shadowOf(editor.monthImage.getDrawable()).getCreatedFromResId());

        // The end icon drops the selection: selectedIndex becomes 10000 and the frame hides.
        editor.frameIconEnd.performClick();
        assertEquals(10000, editor.selectedIndex);
        assertEquals(View.INVISIBLE, editor.selectionFrame.getVisibility());
        tab(R.id.tv_style_3);
        // With nothing selected the next month is added beside the existing stamp, giving two
        // stamps with index 2 selected.
        addMonth(7);
        assertEquals(7, editor.selectedMonth);
        assertEquals(View.INVISIBLE, editor.monthRecycler.getVisibility());
        assertSame(editor.watermarkContainer, editor.secondWatermarkView.getParent());
        assertEquals(2, editor.selectedIndex);
        assertEquals(2, editor.watermarkCount);
    }

    @Test
    public void gesturesDragTurnSelectAndDeleteTheStamp() throws Exception {
        openWithPhoto();
        addMonth(0);
        ImageView stamp = editor.firstWatermarkView;
        float x = stamp.getTranslationX();
        float y = stamp.getTranslationY();
        // Dragging from (100, 100) to (130, 150) moves the stamp by 30 on x and 50 on y, within a
        // pixel, and the frame follows 13 dp to its left.
        stamp.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        stamp.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 130, 150));
        stamp.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 130, 150));
        assertEquals(x + 30, stamp.getTranslationX(), 1f);
        assertEquals(y + 50, stamp.getTranslationY(), 1f);
        assertEquals(stamp.getTranslationX() - SizeUtils.dp2px(13), editor.selectionFrame.getTranslationX(), 1f);
        assertEquals(0, editor.selectedIndex);

        // The assertions expect the shared pinch-and-turn gesture to double the stamp's scale and
        // turn it 90 degrees, with the frame copying both.
        pinchAndTurn(editor, stamp);
        assertEquals(2f, stamp.getScaleX(), 0.01f);
        assertEquals(90f, stamp.getRotation(), 0.01f);
        assertEquals(2f, editor.selectionFrame.getScaleX(), 0.01f);
        assertEquals(90f, editor.selectionFrame.getRotation(), 0.01f);

        // A down and up at one point with no move toggles selection: the first tap on the selected
        // stamp deselects it, the second selects it again.
        stamp.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 50));
        stamp.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 50, 50));
        assertEquals(10000, editor.selectedIndex);
        assertEquals(View.INVISIBLE, editor.selectionFrame.getVisibility());
        stamp.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 50));
        stamp.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 50, 50));
        assertEquals(0, editor.selectedIndex);
        assertEquals(View.VISIBLE, editor.selectionFrame.getVisibility());

        // The start icon deletes the selected stamp, leaving no stamps and no selection.
        editor.frameIconStart.performClick();
        assertNull(stamp.getParent());
        assertEquals(0, editor.watermarkCount);
        assertEquals(10000, editor.selectedIndex);
        assertEquals(View.INVISIBLE, editor.selectionFrame.getVisibility());
    }

    @Test
    public void saveWritesTheAlbumFileAndOpensTheSaveScreen() throws Exception {
        openWithPhoto();
        addMonth(4);
        // The extra 600 ms keeps the save tap well after the month tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        editor.saveView.performClick();
        assertEquals(10000, editor.selectedIndex);
        assertEquals(View.INVISIBLE, editor.selectionFrame.getVisibility());
        // The save screen starts later than the tap, so its launch is awaited before it is read.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        // The save screen gets the written file's path in its sharePath extra, and that file lies
        // directly in the public Pictures folder.
        File saved = new File(next.getStringExtra("sharePath"));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
        // Its length must match the PNG bytes cached in app.watermark2.BitmapCache.
        assertEquals(app.watermark2.BitmapCache.pngBytes.length, saved.length());
        assertEquals("成功保存至相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedAlbumWriteShowsTheFailureToast() throws Exception {
        // The album is a folder no one may write in (procfs), so the write fails even for root.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // delete succeeds only on an empty directory, so this also checks that no earlier file is
        // left in the album.
        assertTrue(pictures.delete());
        Files.createSymbolicLink(pictures.toPath(), Paths.get("/proc/self"));
        openWithPhoto();
        editor.saveView.performClick();
        waitFor(() -> "存入相册失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure no save screen is started and the loading dialog is gone.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertNull(AppUtil.loadingDialog);
        // Deletes the link itself, not its target, freeing the album path.
        Files.delete(pictures.toPath());
    }

    @Test
    public void saveScreenShowsTheImageSharesItAndGoesBack() throws Exception {
        // The file is written straight into the cache, so the save screen is tested without the
        // editor.
        File file = writePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), "month_1.png"), 300, 200);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class).putExtra("sharePath", file.getPath());
        ActivityController<SaveActivity> c = Robolectric.buildActivity(SaveActivity.class, intent).setup();
        controller = c;
        SaveActivity save = c.get();
        waitFor(() -> save.photoView.getDrawable() != null);
        forgetFileProviderRoots();

        save.shareView.performClick();
        // Sharing starts a chooser wrapping an ACTION_SEND intent that carries the file's Uri,
        // whose authority and file name are checked below.
        Intent chooser = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.vr9.cv62.tvl.fileprovider", uri.getAuthority());
        assertNotEquals(-1, uri.getPath().indexOf("month_1.png"));

        save.backView.performClick();
        assertTrue(save.isFinishing());
    }
}
