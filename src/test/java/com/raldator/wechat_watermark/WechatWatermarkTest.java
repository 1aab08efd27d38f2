/*
 * Drives the watermark feature's screens under Robolectric. The picker reads a fake media store.
 * The editor layers up to five watermarks on a background. The template card and text editors feed
 * the editor through activity results, and the save screen writes and shares the finished image.
 * Helpers build each activity through a controller kept in controllers, so tearDown can pause,
 * stop and destroy it. click and gesture idle the main looper after each input so posted work has
 * run before the assertions. Media.paths is static and shared by every picker a test opens, so it
 * must be filled before picker is called; it is cleared after each test.
 */
package com.raldator.wechat_watermark;

import static android.os.Looper.getMainLooper;
import static com.vr9.cv62.tvl.TestSupport.event;
import static com.vr9.cv62.tvl.TestSupport.forgetFileProviderRoots;
import static com.vr9.cv62.tvl.TestSupport.pinchAndTurn;
import static com.vr9.cv62.tvl.TestSupport.waitFor;
import static com.vr9.cv62.tvl.TestSupport.writePng;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.raldator.wechat_watermark.ui.NameEditActivity;
import com.raldator.wechat_watermark.ui.SaveActivity;
import com.raldator.wechat_watermark.ui.WaterPhotoActivity;
import com.raldator.wechat_watermark.ui.WechatPhotoActivity;
import com.raldator.wechat_watermark.ui.WechatWatermarkActivity;
import com.raldator.wechat_watermark.ui.WechatWatermarkEditActivity;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.watermark.ImageCache;
import app.watermark.common.util.AppUtil;

@RunWith(RobolectricTestRunner.class)
public class WechatWatermarkTest {

    /** The device's media store, as far as the picker asks it: one row per photo. */
    public static class Media extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates sees what the test added; rows come
         * back in insertion order, and tearDown clears the list.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Built on the caller's projection, and addRow needs one value per column, so this
            // answers only a two-column projection. The path goes in the first column and the type
            // in the second; uri, selection, args and order are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[]{path, "image/png"});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Every activity opened through start, so tearDown can wind each one down; a test that
     * destroys them itself must clear this list.
     */
    final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            // Pause, stop, destroy in lifecycle order, since setup leaves each activity resumed.
            c.pause().stop().destroy();
        }
        // Clears the shared photo list and Glide's singleton, so the next test starts from an
        // empty album and a fresh image loader.
        Media.paths.clear();
        Glide.tearDown();
    }

    /** A photo at path in the app's files folder. */
    static String png(String path, int w, int h) throws Exception {
        // Resolved under getFilesDir, so the same relative name used twice in one test writes the
        // same file; returns the absolute path that the screens are given.
        return writePng(new File(RuntimeEnvironment.getApplication().getFilesDir(), path), w, h).getAbsolutePath();
    }

    <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the returned activity is
        // laid out and takes input.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    static void click(View view) {
        // Zeroing the shared last-click time keeps the fast-click guard from dropping back-to-back
        // clicks. The assert fails if the view has no click listener, and idling runs whatever the
        // click posted.
        AppUtil.lastClickTime = 0;
        assertTrue(view.performClick());
        shadowOf(getMainLooper()).idle();
    }

    static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    static int fill(TextView view) {
        // Reads the default colour of the view's GradientDrawable background; a background of any
        // other type throws ClassCastException.
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    WechatPhotoActivity picker(String type) throws Exception {
        // Registers Media under the media store authority, so the picker's queries land on it; a
        // null type leaves the extra unset.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        WechatPhotoActivity picker = start(WechatPhotoActivity.class, intent(WechatPhotoActivity.class).putExtra("type", type));
        // what the UI thread shows once the loader is through: the tip hidden, or its no-photos text
        waitFor(() -> !picker.isLoading && (picker.loadingTips.getVisibility() == View.INVISIBLE
                || picker.loadingTips.getText().toString().startsWith("当前")));
        return picker;
    }

    WaterPhotoActivity editor(String background) throws Exception {
        // The background path goes into the same preference that the picker's confirm button
        // writes (see the folder test), before the editor starts. The wait ends once the
        // background ImageView holds a drawable.
        PreferenceUtil.put("customBg", background);
        WaterPhotoActivity editor = start(WaterPhotoActivity.class, intent(WaterPhotoActivity.class));
        waitFor(() -> editor.bgView.getDrawable() != null);
        return editor;
    }

    /** The editor's local button, the picker's answer (121) for path, and the watermark it adds. */
    static void addLocal(WaterPhotoActivity editor, String path) throws Exception {
        // Counted first, so the wait can check that exactly one view was appended at index before
        // and has been laid out with a non-zero width.
        int before = editor.watermarkViews.size();
        click(editor.localLayout);
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("local", request.intent.getStringExtra("type"));
        // The local button asks the picker with type local and request code 1001; the reply below
        // uses result code 121, the one the editor acts on.
        assertEquals(1001, request.requestCode);
        shadowOf(editor).receiveResult(request.intent, 121, new Intent().putExtra("path", path));
        waitFor(() -> editor.watermarkViews.size() == before + 1 && editor.watermarkViews.get(before).getWidth() > 0);
    }

    @Test
    public void entryAsksStoragePermissionThenOpensPickerWithSecurity() {
        WechatWatermarkActivity host = start(WechatWatermarkActivity.class, intent(WechatWatermarkActivity.class));
        List<String[]> asked = new ArrayList<>();
        // The permission helper is a lambda that records the requested names and grants at once by
        // calling onSuccess, so the picker launch that follows happens synchronously.
        WechatWatermarkActivity.startActivity(host, "YOUR_APP_KEY", (activity, appkey, pageName, permission, callback) -> {
            asked.add(permission);
            callback.onSuccess();
        });
        // Write is asked before read, both in a single request.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, asked.get(0));
        // The launch is read from the application's shadow, not the host's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WechatPhotoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("YOUR_APP_KEY", next.getStringExtra("security"));
        WechatPhotoActivity picker = start(WechatPhotoActivity.class, next);
        // With the security extra set the picker shows securityText, and with no type extra its
        // sourceType is 0.
        assertEquals(View.VISIBLE, picker.securityText.getVisibility());
        assertEquals(0, picker.sourceType);
    }

    @Test
    public void pickerListsFoldersSwitchesFolderAndOpensEditorWithChosenPhoto() throws Exception {
        // Two photos in DCIM/Camera and one in Pictures/Shots give two directory folders besides
        // the all-photos one.
        String a1 = png("DCIM/Camera/a1.png", 40, 30), a2 = png("DCIM/Camera/a2.png", 40, 30), b1 = png("Pictures/Shots/b1.png", 30, 40);
        Media.paths.add(a1);
        Media.paths.add(a2);
        Media.paths.add(b1);
        WechatPhotoActivity picker = picker(null);
        // folder 0 is all photos (after its camera slot), then one folder per directory
        assertEquals(3, picker.folders.size());
        assertEquals(3, picker.photoAdapter.getItemCount());
        assertEquals(View.INVISIBLE, picker.loadingTips.getVisibility());

        // With nothing chosen, confirm only toasts and keeps the grey 0xFF5A5A5A fill.
        click(picker.sureText);
        assertEquals("请选择一张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(0xFF5A5A5A, fill(picker.sureText));

        click(picker.titleText);
        assertTrue(picker.folderPopup.getPopupWindow().isShowing());
        ListView list = picker.folderPopup.getPopupWindow().getContentView().findViewById(R.id.lv_folder);
        assertEquals("Shots", list.getAdapter().getItem(2));
        // performItemClick needs the row view, so one is built from the adapter; idling lets the
        // popup dismiss and the grid reload.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        shadowOf(getMainLooper()).idle();
        assertFalse(picker.folderPopup.getPopupWindow().isShowing());
        assertEquals("Shots", picker.titleText.getText().toString());
        assertEquals(1, picker.photoItems.size());

        // In the Shots folder the only child is b1; choosing it sets selectedPath and turns
        // confirm green (0xFF07C160).
        click(picker.photoList.getChildAt(0));
        assertEquals(b1, picker.selectedPath);
        assertEquals(0xFF07C160, fill(picker.sureText));
        click(picker.sureText);
        // Without a type, confirm stores the path under customBg and opens the editor instead of
        // returning a result.
        assertEquals(b1, PreferenceUtil.getString("customBg", ""));
        assertEquals(WaterPhotoActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickerReturnsPathWith121ForLocalAndSaysWhenAlbumIsEmpty() throws Exception {
        // With Media empty, the loader ends on the no-photos text; the folder popup still opens
        // and the picker stays open.
        WechatPhotoActivity empty = picker("head");
        assertEquals("当前相册没有照片，先去拍摄~", empty.loadingTips.getText().toString());
        click(empty.titleText);
        assertTrue(empty.folderPopup.getPopupWindow().isShowing());
        assertFalse(empty.isFinishing());

        // Added after the first picker was built, so only the second picker lists it.
        Media.paths.add(png("DCIM/c.png", 20, 20));
        WechatPhotoActivity picker = picker("local");
        assertEquals(1, picker.photoItems.size());
        // photoItems fills before the RecyclerView lays out its children, so the click waits for
        // the single child.
        waitFor(() -> picker.photoList.getChildCount() == 1);
        click(picker.photoList.getChildAt(0));
        click(picker.sureText);
        assertTrue(picker.isFinishing());
        // With type local, confirm finishes with result code 121 and the chosen path instead of
        // writing customBg.
        assertEquals(121, shadowOf(picker).getResultCode());
        assertEquals(Media.paths.get(0), shadowOf(picker).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void editorShowsPhotoInItsRatioAndOpensTemplateEditor() throws Exception {
        WaterPhotoActivity editor = editor(png("bg.png", 300, 200));
        // The ratio is the raw width and height, 300:200, not reduced to 3:2.
        assertEquals("300:200", ((ConstraintLayout.LayoutParams) editor.rootLayout.getLayoutParams()).dimensionRatio);
        assertEquals(6, editor.recyclerView.getAdapter().getItemCount());
        click(editor.recyclerView.getChildAt(2));
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(WechatWatermarkEditActivity.class.getName(), request.intent.getComponent().getClassName());
        // Clicking the template at position 2 starts the template editor with id 2 under request
        // code 1003.
        assertEquals(2, request.intent.getIntExtra("wechat_watermark_id", -1));
        assertEquals(1003, request.requestCode);
    }

    @Test
    public void templateEditorFillsRowsAndItsCardBecomesSelectedWatermark() throws Exception {
        // Pins that the template images' resource ids run one apart, so id 3 pairs with the fourth
        // image asserted next.
        assertEquals(R.mipmap.ic_wechat_watermark_4, R.mipmap.ic_wechat_watermark_1 + 3);
        WechatWatermarkEditActivity card = start(WechatWatermarkEditActivity.class,
                intent(WechatWatermarkEditActivity.class).putExtra("wechat_watermark_id", 3));
        assertEquals(R.mipmap.ic_wechat_watermark_4, shadowOf(card.customWaterLayout.getBackground()).getCreatedFromResId());
        assertEquals(0xFF000000, card.wechatText.getCurrentTextColor());

        click(card.twoLayout);
        ShadowActivity.IntentForResult request = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(NameEditActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals("微信号", request.intent.getStringExtra("title"));
        assertEquals(15, request.intent.getIntExtra("textSize", 0));
        // other result codes and empty text are ignored
        shadowOf(card).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent().putExtra("text", "x"));
        shadowOf(card).receiveResult(request.intent, 174, new Intent().putExtra("text", ""));
        assertEquals("微信号", card.wechatText.getText().toString());
        // Only result 174 with non-empty text is applied, and it reaches both wechatText and
        // titleTextB2.
        shadowOf(card).receiveResult(request.intent, 174, new Intent().putExtra("text", "wx_2024"));
        assertEquals("wx_2024", card.wechatText.getText().toString());
        assertEquals("wx_2024", card.titleTextB2.getText().toString());

        // Confirm finishes asynchronously, hence the wait. The result 111 carries a PNG whose
        // width equals the card layout's width, so the card itself was rendered.
        click(card.sureButton);
        waitFor(card::isFinishing);
        assertEquals(111, shadowOf(card).getResultCode());
        String path = shadowOf(card).getResultIntent().getStringExtra("path");
        assertEquals(card.customWaterLayout.getWidth(), BitmapFactory.decodeFile(path).getWidth());

        // A fresh editor on a new background. Clicking template 1 yields a request, and the reply
        // to it is the card's result 111 with its path.
        WaterPhotoActivity editor = editor(png("bg.png", 300, 200));
        click(editor.recyclerView.getChildAt(1));
        request = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(request.intent, 111, new Intent().putExtra("path", path));
        waitFor(() -> editor.watermarkViews.size() == 1 && editor.watermarkViews.get(0).getWidth() > 0);
        // The new mark is selected at index 0, and the edit frame wraps it with 13 dp on each
        // side: its width is the mark's plus 26 dp, and its left edge sits 13 dp left of the mark.
        assertEquals(0, editor.selectedIndex);
        assertEquals(View.VISIBLE, editor.editLayout.getVisibility());
        View mark = editor.watermarkViews.get(0);
        assertEquals(mark.getWidth() + SizeUtils.dp2px(26f), editor.editLayout.getWidth());
        assertEquals(mark.getTranslationX() - SizeUtils.dp2px(13f), editor.editLayout.getTranslationX(), 0.5f);
    }

    @Test
    public void nameEditCountsLimitsAndRefusesEmptyText() {
        NameEditActivity edit = start(NameEditActivity.class, intent(NameEditActivity.class)
                .putExtra("title", "微信号").putExtra("text", "abc").putExtra("textSize", 15));
        assertEquals("微信号", edit.titleView.getText().toString());
        // The counter shows length over limit, with the limit taken from the textSize extra: abc
        // gives 3/15.
        assertEquals("3/15", edit.countView.getText().toString());
        EditText input = edit.nameInput;
        // A 20-character text is held to 15 characters, and the counter reads 15/15.
        input.setText("12345678901234567890");
        assertEquals(15, input.getText().length());
        assertEquals("15/15", edit.countView.getText().toString());

        // An empty save toasts and keeps the screen open; a non-empty save finishes with result
        // 174 and the text.
        input.setText("");
        click(edit.saveView);
        assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        input.setText("小王");
        click(edit.saveView);
        assertEquals(174, shadowOf(edit).getResultCode());
        assertEquals("小王", shadowOf(edit).getResultIntent().getStringExtra("text"));

        // Without extras the counter reads against 10, and a 12-character text stays whole, giving
        // 12/10.
        NameEditActivity plain = start(NameEditActivity.class, intent(NameEditActivity.class));
        plain.nameInput.setText("abcdefghijkl");
        assertEquals("12/10", plain.countView.getText().toString());
    }

    @Test
    public void localPhotosBecomeWatermarksUpToFive() throws Exception {
        WaterPhotoActivity editor = editor(png("bg.png", 300, 200));
        String local = png("local.png", 100, 50);
        // result codes other than the picker's 121 add nothing
        click(editor.localLayout);
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        // RESULT_OK is not 121, so after idling no view has been added.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("path", local));
        shadowOf(getMainLooper()).idle();
        assertEquals(0, editor.watermarkViews.size());

        // Each pass waits for its own view, so after five passes the count and the list both hold
        // five.
        for (int i = 0; i < 5; i++) {
            addLocal(editor, local);
        }
        assertEquals(5, editor.watermarkCount);
        // A 100×50 photo comes out 200 dp wide.
        assertEquals(SizeUtils.dp2px(200f), editor.watermarkViews.get(4).getWidth());
        // A sixth local click shows the limit message in the editor's own toastView. Neither that
        // click nor the template click queues a request, so the next-started check finds none.
        click(editor.localLayout);
        assertEquals("最多只能选择五个水印", editor.toastView.getText().toString());
        assertEquals(View.VISIBLE, editor.toastView.getVisibility());
        click(editor.recyclerView.getChildAt(0));
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
    }

    /**
     * Sends each event straight to the view in order, then idles so the selection and frame
     * updates posted by the listeners are done.
     */
    static void gesture(View view, MotionEvent... events) {
        for (MotionEvent event : events) {
            view.dispatchTouchEvent(event);
        }
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void gesturesSelectMoveTurnFlipAndDeleteWatermarks() throws Exception {
        WaterPhotoActivity editor = editor(png("bg.png", 300, 200));
        String local = png("local.png", 100, 50);
        addLocal(editor, local);
        addLocal(editor, local);
        View first = editor.watermarkViews.get(0), second = editor.watermarkViews.get(1);
        // The mark added last is the selected one.
        assertEquals(1, editor.selectedIndex);

        // The right control clears the selection: selectedIndex reads 10000 and the edit frame
        // hides. A tap on the first mark then selects index 0.
        click(editor.rightView);
        assertEquals(10000, editor.selectedIndex);
        assertEquals(View.INVISIBLE, editor.editLayout.getVisibility());
        gesture(first, event(MotionEvent.ACTION_DOWN, 5, 5), event(MotionEvent.ACTION_UP, 5, 5));
        assertEquals(0, editor.selectedIndex);
        assertEquals(View.VISIBLE, editor.editLayout.getVisibility());

        // dragged out from under the second one, so that the window hands the pinch to this one
        float x = first.getTranslationX(), y = first.getTranslationY();
        gesture(first, event(MotionEvent.ACTION_DOWN, 5, 5), event(MotionEvent.ACTION_MOVE, 65, 65), event(MotionEvent.ACTION_UP, 65, 65));
        // A drag from (5,5) to (65,65) moves the mark 60 px each way, and the frame keeps its 13
        // dp offset.
        assertEquals(x + 60, first.getTranslationX(), 0.5f);
        assertEquals(y + 60, first.getTranslationY(), 0.5f);
        assertEquals(first.getTranslationX() - SizeUtils.dp2px(13f), editor.editLayout.getTranslationX(), 0.5f);

        pinchAndTurn(editor, first);
        assertEquals(2f, first.getScaleX(), 0.01f);
        assertEquals(2f, editor.editLayout.getScaleX(), 0.01f);
        // Adding 360 before the modulo maps a rotation of -270 as well as 90 to 90; the frame
        // copies both scale and rotation.
        assertEquals(90f, (first.getRotation() + 360) % 360, 0.01f);
        assertEquals(first.getRotation(), editor.editLayout.getRotation(), 0.01f);

        float rotation = first.getRotation();
        // The handle is dragged from (500,500) to (300,700) with no ACTION_UP; this one-finger
        // drag changes both rotation and scale.
        gesture(editor.bottomRightView, event(MotionEvent.ACTION_DOWN, 500, 500), event(MotionEvent.ACTION_MOVE, 300, 700));
        assertNotEquals(rotation, first.getRotation(), 0.01f);
        assertNotEquals(2f, first.getScaleX(), 0.01f);

        Object before = ((android.widget.ImageView) first).getDrawable();
        // The bottom-left control gives the mark a different drawable object.
        click(editor.bottomLeftView);
        assertNotEquals(before, ((android.widget.ImageView) first).getDrawable());

        // a tap on the selected one deselects it; cancel deselects too
        gesture(first, event(MotionEvent.ACTION_DOWN, 5, 5), event(MotionEvent.ACTION_UP, 5, 5));
        // Tapping the already selected first mark clears the selection; the second mark is then
        // selected, and cancel hides the frame.
        assertEquals(10000, editor.selectedIndex);
        gesture(second, event(MotionEvent.ACTION_DOWN, 5, 5), event(MotionEvent.ACTION_UP, 5, 5));
        click(editor.cancelLayout);
        assertEquals(View.INVISIBLE, editor.editLayout.getVisibility());

        gesture(second, event(MotionEvent.ACTION_DOWN, 5, 5), event(MotionEvent.ACTION_UP, 5, 5));
        // The left control removes the selected second mark from its parent and drops the count to
        // 1. Its path slot at index 1 is left as an empty string, not removed.
        click(editor.leftView);
        assertNull(second.getParent());
        assertEquals(1, editor.watermarkCount);
        assertEquals("", editor.watermarkPaths.get(1));
    }

    @Test
    public void saveWritesAlbumAndShareImageThenSharesAndHomeClosesScreens() throws Exception {
        forgetFileProviderRoots();
        Media.paths.add(png("DCIM/d.png", 20, 20));
        // A picker is opened first, so the home button's closing of screens can be checked on it
        // too.
        WechatPhotoActivity picker = picker(null);
        WaterPhotoActivity editor = editor(png("bg.png", 300, 200));
        // Saving renders rootLayout into ImageCache.pngBytes and starts SaveActivity after an
        // asynchronous step, hence the wait.
        click(editor.saveView);
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        Bitmap rendered = BitmapFactory.decodeByteArray(ImageCache.pngBytes, 0, ImageCache.pngBytes.length);
        assertEquals(editor.rootLayout.getWidth(), rendered.getWidth());

        SaveActivity save = start(SaveActivity.class, next);
        // SaveActivity takes the bytes and sets the static to null, so they are handed over once.
        assertNull(ImageCache.pngBytes);
        waitFor(() -> save.photoView.getDrawable() != null);
        assertEquals(rendered.getWidth() + ":" + rendered.getHeight(),
                ((ConstraintLayout.LayoutParams) save.photoView.getLayoutParams()).dimensionRatio);

        // an album no one may write in (procfs): the loading ends with the failure toast
        File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // File.delete removes only an empty folder; the symbolic link to /proc/self then takes its
        // path.
        album.delete();
        Files.createSymbolicLink(album.toPath(), Paths.get("/proc/self"));
        click(save.saveButtonLayout);
        waitFor(() -> "存入相册失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the loading dialog is gone, and the save area stays visible so saving
        // can be tried again.
        assertNull(AppUtil.loadingDialog);
        assertEquals(View.VISIBLE, save.saveLayout.getVisibility());
        // Removing the link lets the second save create a real folder.
        Files.delete(album.toPath());

        click(save.saveButtonLayout);
        waitFor(() -> save.shareLayout.getVisibility() == View.VISIBLE);
        assertEquals("已保存至相册", save.titleView.getText().toString());
        assertEquals(View.INVISIBLE, save.saveLayout.getVisibility());
        // A successful save writes both the share copy share3.png under the save dir and the album
        // file named by tempName, then switches to the share layout.
        assertTrue(new File(AppUtil.getSaveDir() + "/waterCamera/share3.png").exists());
        assertTrue(new File(album, save.tempName).exists());

        click(save.moreShareView);
        Intent chooser = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose stream is a content URI of the file provider;
        // reading one byte shows that the URI opens.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.vr9.cv62.tvl.fileprovider", stream.getAuthority());
        try (InputStream in = save.getContentResolver().openInputStream(stream)) {
            assertTrue(in.read() >= 0);
        }

        // With the package absent, its button toasts and starts nothing. After both packages are
        // installed, each button targets a fixed component, and the timeline share carries the
        // same URI as the chooser.
        click(save.weixinShareView);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(save).getNextStartedActivity());
        shadowOf(save.getPackageManager()).installPackage(info("com.tencent.mm"));
        shadowOf(save.getPackageManager()).installPackage(info("com.tencent.mobileqq"));
        click(save.weixinShareView);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", shadowOf(save).getNextStartedActivity().getComponent().getClassName());
        click(save.weixinFriendShareView);
        Intent moments = shadowOf(save).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", moments.getComponent().getClassName());
        assertEquals(stream, moments.getParcelableExtra(Intent.EXTRA_STREAM));
        click(save.qqShareView);
        assertEquals("com.tencent.mobileqq", shadowOf(save).getNextStartedActivity().getComponent().getPackageName());

        // Home finishes the save screen, the editor and the picker opened earlier.
        click(save.homeView);
        assertTrue(save.isFinishing());
        assertTrue(editor.isFinishing());
        assertTrue(picker.isFinishing());
        // closed screens leave the event bus
        for (ActivityController<?> c : controllers) {
            // Destroyed here and the list cleared, so tearDown does not destroy them a second
            // time, and registration is checked after onDestroy has run.
            c.pause().stop().destroy();
        }
        controllers.clear();
        assertFalse(EventBus.getDefault().isRegistered(picker));
        assertFalse(EventBus.getDefault().isRegistered(editor));
    }

    static android.content.pm.PackageInfo info(String name) {
        // A bare PackageInfo with an ApplicationInfo of the same package name, as passed to
        // installPackage above.
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }
}
