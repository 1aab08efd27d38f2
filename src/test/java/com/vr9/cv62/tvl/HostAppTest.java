/*
 * Checks the host's MainActivity under Robolectric: its home tiles, tabs, article cards and
 * settings, and how each feature tile gates on runtime permissions. setUp denies all four
 * permissions before the activity is created, so a tap on a feature tile leaves a request pending.
 * Tests then grant or deny on the application shadow and call answer, which replies to the pending
 * request with whatever is granted at that moment. tap advances the clock before clicking so the
 * fast-click guard lets it through, while quickSecondTapIsDropped clicks without that pause.
 */
package com.vr9.cv62.tvl;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldator.antiwatermark.ui.AntiWatermarkActivity;
import com.raldator.field_watermark.ui.FieldWatermarkActivity;
import com.raldator.settings.ui.SettingsView;
import com.raldator.watermark_removal.ui.SimplePhotoActivity;
import com.raldator.wechat_watermark.ui.WechatPhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import app.watermark.common.util.AppUtil;

@RunWith(RobolectricTestRunner.class)
public class HostAppTest {
    /**
     * The four permissions the tiles ask for, denied in setUp and granted or denied per tile.
     */
    static final String[] ALL = {ACCESS_FINE_LOCATION, CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    /**
     * Extras under which the request intent carries the names and the reply carries the grant
     * results.
     */
    static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    static final String STORAGE_TOAST = "请到设置-应用-权限管理中开启存储权限";
    Application app;
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void setUp() {
        // lastClickTime is static and survives the previous test, so it is zeroed before the
        // activity exists.
        AppUtil.lastClickTime = 0;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(ALL);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** A tap as a user makes it: well after the last one. */
    void tap(int id) {
        // Advancing the main looper clock 600 ms before the click lets a guard that compares click
        // times accept it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        main.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The system answers the activity's pending request with what the test has granted. */
    void answer(Activity activity) {
        // Robolectric records the request as a started activity of the permission controller.
        Intent request = shadowOf(activity).getNextStartedActivity();
        String[] names = request.getStringArrayExtra(NAMES);
        // Each result is read when answer runs, so permissions granted after the tap but before
        // this call count as granted.
        int[] results = new int[names.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = activity.checkSelfPermission(names[i]);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(NAMES, names).putExtra(RESULTS, results));
        shadowOf(getMainLooper()).idle();
    }

    Intent nextStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Checks that the started intent names the expected class before building that activity
        // with setup.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    TextView stubText(Activity stub) {
        return stub.findViewById(R.id.tv_stub_feature);
    }

    @Test
    public void launcherStartsAndShowsHomeWithItsTiles() {
        // Day, then month + 1 because Calendar.MONTH counts from 0, followed by the month suffix.
        Calendar today = Calendar.getInstance();
        assertEquals(String.valueOf(today.get(Calendar.DATE)), ((TextView) main.findViewById(R.id.tv_day)).getText().toString());
        assertEquals((today.get(Calendar.MONTH) + 1) + "月", ((TextView) main.findViewById(R.id.tv_month)).getText().toString());
        assertEquals("水印相机", ((TextView) main.findViewById(R.id.tv_app_name)).getText().toString());
        assertTrue(main.findViewById(R.id.tv_tab_home).isSelected());
        for (int id : new int[]{R.id.iv_tab_one, R.id.iv_bottom_one, R.id.iv_bottom_two, R.id.iv_bottom_three, R.id.iv_bottom_four, R.id.iv_bottom_five}) {
            ImageView tile = main.findViewById(id);
            assertTrue(tile.isShown());
            assertTrue(tile.getDrawable() != null);
        }
    }

    @Test
    public void eachTileOpensItsFeatureOnceGranted() {
        // Each row holds the tile id, the expected activity, and the stub text to check, or null.
        Object[][] tiles = {{R.id.iv_tab_one, WechatPhotoActivity.class, null},
                {R.id.iv_bottom_two, com.raldator.monthtimemark.ui.WaterPhotoActivity.class, null},
                {R.id.iv_bottom_three, com.raldator.solartimemark.ui.WaterPhotoActivity.class, null},
                {R.id.iv_bottom_four, AntiWatermarkActivity.class, "反去水印"}};
        for (Object[] tile : tiles) {
            // Denied at tap time so a request is pending; granting before answer makes the reply a
            // grant, and the feature starts.
            shadowOf(app).denyPermissions(ALL);
            tap((int) tile[0]);
            shadowOf(app).grantPermissions(ALL);
            answer(main);
            Intent started = nextStarted();
            assertEquals(((Class<?>) tile[1]).getName(), started.getComponent().getClassName());
            if (tile[2] != null) {
                assertEquals(tile[2], stubText(open(AntiWatermarkActivity.class, started)).getText().toString());
            }
        }
        // The stand-ins that take a BFYBaseActivity ask from their own screen.
        Object[][] stubs = {{R.id.iv_bottom_one, FieldWatermarkActivity.class, "现场水印"},
                {R.id.iv_bottom_five, SimplePhotoActivity.class, "去水印"}};
        // These tiles start their activity at once; its stub text stays invisible until that
        // screen's own request is answered with a grant.
        for (Object[] tile : stubs) {
            shadowOf(app).denyPermissions(ALL);
            tap((int) tile[0]);
            Activity stub = open((Class<Activity>) tile[1], nextStarted());
            assertEquals(View.INVISIBLE, stubText(stub).getVisibility());
            shadowOf(app).grantPermissions(ALL);
            answer(stub);
            assertTrue(stubText(stub).isShown());
            assertEquals(tile[2], stubText(stub).getText().toString());
        }
    }

    @Test
    public void deniedTilesShowTheirToastsAndOpenNothing() {
        Object[] tiles = {R.id.iv_tab_one, R.id.iv_bottom_two, R.id.iv_bottom_three, R.id.iv_bottom_four};
        // Answering with everything denied gives the storage toast and starts nothing for each of
        // the four main-screen tiles.
        for (Object tile : tiles) {
            tap((int) tile);
            answer(main);
            assertEquals(STORAGE_TOAST, ShadowToast.getTextOfLatestToast());
            assertNull(nextStarted());
        }
        // Field watermark names storage only when both storage permissions are denied.
        Object[][] stubs = {{R.id.iv_bottom_one, FieldWatermarkActivity.class, new String[]{READ_EXTERNAL_STORAGE}, "请到设置-应用-权限管理中开启位置相机权限"},
                {R.id.iv_bottom_one, FieldWatermarkActivity.class, new String[0], "请到设置-应用-权限管理中开启位置相机存储权限"},
                {R.id.iv_bottom_five, SimplePhotoActivity.class, new String[0], "请到系统设置开启存储权限！"}};
        for (Object[] tile : stubs) {
            shadowOf(app).denyPermissions(ALL);
            // Only the permissions in the row are granted before the tap.
            shadowOf(app).grantPermissions((String[]) tile[2]);
            tap((int) tile[0]);
            Activity stub = open((Class<Activity>) tile[1], nextStarted());
            answer(stub);
            assertEquals(tile[3], ShadowToast.getTextOfLatestToast());
            assertEquals(View.INVISIBLE, stubText(stub).getVisibility());
        }
    }

    @Test
    public void heldPermissionsOpenAtOnceAndPartGrantsAreDenials() {
        shadowOf(app).grantPermissions(ALL);
        tap(R.id.iv_tab_one);
        // With all permissions held, no request is recorded and the picker starts straight away.
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertEquals(WechatPhotoActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Anti-watermark checks write only: with write held the toast names nothing.
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE);
        tap(R.id.iv_bottom_four);
        answer(main);
        assertEquals("请到设置-应用-权限管理中开启权限", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void articleCardsOpenTheirArticles() {
        // Each card opens the article screen with its image resource, title and body string,
        // matched by index.
        tap(R.id.tv_tab_three);
        int[] cards = {R.id.cl_function_one, R.id.cl_function_two, R.id.cl_function_three, R.id.cl_function_four};
        int[] images = {R.mipmap.adv_three_fragment_detail_item1, R.mipmap.adv_three_fragment_detail_item2, R.mipmap.adv_three_fragment_detail_item3, R.mipmap.adv_three_fragment_detail_item4};
        int[] bodies = {R.string.three_fragment_detail_item1, R.string.three_fragment_detail_item2, R.string.three_fragment_detail_item3, R.string.three_fragment_detail_item4};
        String[] titles = {"那些免费又好用的电子书下载网站", "搞笑方言笑话合集", "百年体育史,百年中华史", "必读好书推荐"};
        for (int i = 0; i < cards.length; i++) {
            tap(cards[i]);
            EveryDayImageContentActivity article = open(EveryDayImageContentActivity.class, nextStarted());
            assertEquals(images[i], shadowOf(((ImageView) article.findViewById(R.id.iv_content_image)).getDrawable()).getCreatedFromResId());
            assertEquals(titles[i], ((TextView) article.findViewById(R.id.tv_content_title)).getText().toString());
            assertEquals(main.getString(bodies[i]), ((TextView) article.findViewById(R.id.tv_content_text)).getText().toString());
        }
    }

    @Test
    public void c8AndC9CardsShowTheirToasts() {
        int[] cards = {R.id.cl_function_one, R.id.cl_function_two, R.id.cl_function_three};
        // Three cards on tab c8 and two on tab c9 give five toasts in all, so switching tabs shows
        // none.
        tap(R.id.tv_tab_c8);
        for (int i = 0; i < 3; i++) {
            tap(cards[i]);
            assertEquals("点击功能" + (i + 1), ShadowToast.getTextOfLatestToast());
        }
        tap(R.id.tv_tab_c9);
        for (int i = 0; i < 2; i++) {
            tap(cards[i]);
            assertEquals("点击功能" + (i + 1), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(5, ShadowToast.shownToastCount());
    }

    @Test
    public void settingsShowsAppIconAndName() {
        tap(R.id.tv_tab_setting);
        SettingsView settings = main.findViewById(R.id.settingView);
        assertTrue(settings.isShown());
        assertEquals("水印相机", settings.nameView.getText().toString());
        assertEquals(R.mipmap.ic_launcher_round, shadowOf(settings.iconView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void quickSecondTapIsDropped() {
        shadowOf(app).grantPermissions(ALL);
        int[][] tabsAndTargets = {{R.id.tv_tab_home, R.id.iv_tab_one}, {R.id.tv_tab_three, R.id.cl_function_one}, {R.id.tv_tab_c8, R.id.cl_function_one}};
        for (int[] target : tabsAndTargets) {
            // The tab and one click on the target go through tap; the direct click that follows
            // falls inside the guard's window.
            tap(target[0]);
            tap(target[1]);
            // ButterKnife's own guard is reset by the idle; isFastClick drops the tap.
            main.findViewById(target[1]).performClick();
            shadowOf(getMainLooper()).idle();
            // The first nextStarted takes whatever the accepted click started, and the second must
            // find nothing.
            nextStarted();
            assertNull(nextStarted());
        }
        // Only the c8 card shows a toast, and its repeat is dropped, so there is one toast in
        // total.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
