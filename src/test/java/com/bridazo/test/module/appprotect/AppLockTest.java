package com.bridazo.test.module.appprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bridazo.test.R;
import com.bridazo.test.TestDevice;
import com.bridazo.test.module.appprotect.guide.GuideAppProtectedActivity;
import com.bridazo.test.module.appprotect.guide.GuideEmailActivity;
import com.bridazo.test.module.appprotect.guide.GuidePasswordSetActivity;
import com.bridazo.test.module.appprotect.intruderselfie.IntruderImageActivity;
import com.bridazo.test.module.appprotect.intruderselfie.IntruderSelfieActivity;
import com.bridazo.test.module.appprotect.intruderselfie.IntruderSelfiePopActivity;
import com.bridazo.test.module.appprotect.lockscreen.AppLockFloatWindow;
import com.bridazo.test.module.appprotect.lockscreen.LockScreenDialogFloatWindow;
import com.bridazo.test.module.appprotect.lockscreen.SelfLockActivity;
import com.bridazo.test.module.appprotect.lockscreen.SnapSurfaceView;
import com.bridazo.test.module.appprotect.settings.AppLockSettingActivity;
import com.bridazo.test.module.appprotect.view.LockPatternView;
import com.bridazo.test.module.appprotect.view.PINIndicatorView;
import com.bridazo.test.module.appprotect.view.PINKeyboardView;
import com.bridazo.test.packagemanager.InstalledAppCache;
import com.bridazo.test.permission.UsageAccessPrompt;
import com.tormerio.app.framework.UserStatusManager;
import com.tormerio.device.monitor.topapp.TopAppMonitor;

import server.AccountServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * The app lock: its first-run guide, the lock window over locked apps, the intruder photo, the
 * password recovery by e-mail, the app's own lock and its settings. Two apps are installed for
 * it: WhatsApp (on the settings' list of apps to suggest) and Notes.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private static final String WHATSAPP = "com.whatsapp";
    private static final String NOTES = "com.example.notes";

    private final Application app = RuntimeEnvironment.getApplication();
    /** Screens a test started; closed after it, so the session count starts from none again. */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // the home screen was in front a while ago (the top app search looks back until it finds
        // an app in front, as a phone always has one)
        UsageStatsManager usageStats = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usageStats).addEvent("com.example.launcher", System.currentTimeMillis() - 5000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        install(WHATSAPP, "WhatsApp");
        install(NOTES, "Notes");
        // as OptimizerApplication does at the start of its processes
        UsageAccessPrompt.instance = new UsageAccessPrompt();
        InstalledAppCache.init();
        InstalledAppCache.getInstance().loadInstalledApps();
        waitFor(() -> InstalledAppCache.getInstance().getAppList().size() >= 2);
        AppLockBaseActivity2.setUnlockedSession(0);
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        if (AppLockManager.getInstance() != null) {
            AppLockManager.getInstance().stopMonitoring();
        }
        // lets a poll under way finish
        TestDevice.finishWork("TopAppMonitor");
    }

    private void usageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private void install(String packageName, String label) {
        TestDevice.install(packageName, label);
        TestDevice.addLauncher(packageName);
    }

    /** Lets the main looper and background threads run until done. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        TestDevice.waitFor(done, 20, 50);
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Gives the view a size, as a layout pass would, so touches land on its dots. */
    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** Draws a pattern through the given dots (0 to 8, row by row) with one finger. */
    private static void draw(LockPatternView view, int... dots) {
        if (view.getWidth() == 0) {
            layOut(view, 900, 900);
        }
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, view.centerX(dots[i]), view.centerY(dots[i]), 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        int last = dots[dots.length - 1];
        MotionEvent up = MotionEvent.obtain(down, down + dots.length * 10, MotionEvent.ACTION_UP, view.centerX(last), view.centerY(last), 0);
        view.dispatchTouchEvent(up);
        up.recycle();
    }

    /** Types the digits on the PIN keyboard. */
    private static void type(PINKeyboardView keyboard, String digits) {
        for (char digit : digits.toCharArray()) {
            findText(keyboard, String.valueOf(digit)).performClick();
        }
    }

    /** The view showing exactly this text under root, or null. */
    private static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private <T extends android.app.Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller;
    }

    private Intent intentFor(Class<?> screen) {
        return new Intent(app, screen);
    }

    /** The activity the app asked to start next, which must be of this class. */
    private Intent nextStarted(Class<?> screen) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private Intent nextStarted(android.app.Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Tells the top app monitor that this app came to the front. */
    private void toFront(String packageName) {
        UsageStatsManager usageStats = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usageStats).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    private List<View> windows() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    /** The lock window, once the monitor has reported a locked app in front. */
    private AppLockFloatWindow lockWindowShown() throws Exception {
        waitFor(() -> lockWindow() != null && lockWindow().shown.get());
        return lockWindow();
    }

    private AppLockFloatWindow lockWindow() {
        for (View view : windows()) {
            if (view instanceof AppLockFloatWindow) {
                return (AppLockFloatWindow) view;
            }
        }
        return null;
    }

    private void lockWithPin(String pin, String... packages) {
        AppLockProvider.setUnlockPin(pin);
        AppLockProvider.setLockStyle(102);
        AppLockProvider.addLockedApps(new ArrayList<>(Arrays.asList(packages)));
    }

    @Test
    public void firstRunGuideLocksTheChosenAppsWithThePatternAndTheEmail() throws Exception {
        AppLockManager.initialize();
        // as MainActivity opens it while no password is set
        ActivityController<GuideAppProtectedActivity> choose = start(GuideAppProtectedActivity.class,
                intentFor(GuideAppProtectedActivity.class).putExtra("INTENT_EXTRA_APPLOCK_GUIDE_SOURCE_TYPE", "Resident entry"));
        RecyclerView list = (RecyclerView) choose.get().findViewById(R.id.guide_app_protected_recycler_view);
        Button next = (Button) choose.get().findViewById(R.id.guide_app_protected_next_button);
        // the suggested app comes chosen and first
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Lock (1)", next.getText().toString());
        layOut(list, 1080, 1600);
        TextView firstApp = (TextView) list.getChildAt(1).findViewById(R.id.guide_app_protected_item_app_name);
        assertEquals("WhatsApp", firstApp.getText().toString());

        View notesRow = list.getChildAt(2);
        assertEquals("Notes", ((TextView) notesRow.findViewById(R.id.guide_app_protected_item_app_name)).getText().toString());
        notesRow.performClick();
        assertEquals("Lock (2)", next.getText().toString());
        next.performClick();
        assertTrue(choose.get().isFinishing());
        Intent toPassword = nextStarted(choose.get(), GuidePasswordSetActivity.class);

        ActivityController<GuidePasswordSetActivity> password = start(GuidePasswordSetActivity.class, toPassword);
        LockPatternView pattern = (LockPatternView) password.get().findViewById(R.id.guide_password_set_pattern_view);
        draw(pattern, 0, 1, 2, 5);
        assertEquals(password.get().getString(R.string.guide_password_set_confirm_pattern),
                ((TextView) password.get().findViewById(R.id.guide_password_set_title_text)).getText().toString());
        assertFalse(AppLockProvider.isPasswordAlreadySet());
        draw(pattern, 0, 1, 2, 5);
        assertTrue(AppLockProvider.isPasswordAlreadySet());
        assertEquals("0125", AppLockProvider.getUnlockGesture());
        assertEquals(101, AppLockProvider.getLockStyle());
        Intent toEmail = nextStarted(password.get(), GuideEmailActivity.class);

        ActivityController<GuideEmailActivity> email = start(GuideEmailActivity.class, toEmail);
        EditText address = (EditText) email.get().findViewById(R.id.guide_email_edit_text);
        address.setText("no address");
        email.get().findViewById(R.id.guide_email_start_text).performClick();
        assertEquals(email.get().getString(R.string.guide_email_check_email_form), ShadowToast.getTextOfLatestToast());
        assertTrue(AppLockProvider.getLockedAppList().isEmpty());

        address.setText(" owner@example.com ");
        email.get().findViewById(R.id.guide_email_start_text).performClick();
        assertEquals(new HashSet<>(Arrays.asList(WHATSAPP, NOTES)), new HashSet<>(AppLockProvider.getLockedAppList()));
        assertEquals("owner@example.com", AppLockProvider.getForgetPasswordUserEmail());
        assertEquals(2, AppLockProvider.getForgetPasswordVerifyType());
        Intent toHome = nextStarted(email.get(), AppLockHomeActivity.class);
        assertTrue(toHome.getBooleanExtra("INTENT_EXTRA_IS_FIRST_LAUNCH_AFTER_GUIDE", false));

        // The password was just set: the list opens without asking for it, both apps locked.
        ActivityController<AppLockHomeActivity> home = start(AppLockHomeActivity.class, toHome);
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        RecyclerView homeList = (RecyclerView) home.get().findViewById(R.id.app_lock_home_recycler_view);
        layOut(homeList, 1080, 1600);
        assertEquals(3, homeList.getAdapter().getItemCount());
        for (int row = 1; row <= 2; row++) {
            TextView name = (TextView) homeList.getChildAt(row).findViewById(R.id.app_lock_home_item_app_name);
            assertTrue(name.getText().toString(), Arrays.asList("WhatsApp", "Notes").contains(name.getText().toString()));
        }
    }

    @Test
    public void lockWindowCoversALockedAppAndOnlyTheRightPinOpensIt() throws Exception {
        lockWithPin("1234", NOTES);
        AppLockManager.initialize();

        toFront(NOTES);
        AppLockFloatWindow window = lockWindowShown();
        assertEquals("Notes", window.titleAppName.getText().toString());
        assertEquals(View.VISIBLE, window.pinKeyboardView.getVisibility());

        type(window.pinKeyboardView, "9999");
        idleFor(300);
        assertTrue(window.shown.get());
        assertTrue(windows().contains(window));

        type(window.pinKeyboardView, "1234");
        idleFor(300);
        // In the default lock mode the first unlock explains it first; OK lets the app show.
        LockScreenDialogFloatWindow hint = null;
        for (View view : windows()) {
            if (view instanceof LockScreenDialogFloatWindow) {
                hint = (LockScreenDialogFloatWindow) view;
            }
        }
        assertNotNull(hint);
        assertTrue(window.shown.get());
        hint.findViewById(R.id.float_window_dialog_ok_view).performClick();
        assertFalse(window.shown.get());
        assertFalse(windows().contains(window));
        assertFalse(windows().contains(hint));
    }

    @Test
    public void wrongTriesTakeAnIntruderPhotoThatTheGalleryLists() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        lockWithPin("1234", NOTES);
        AppLockProvider.setRelockType(2);
        AppLockProvider.setIntruderSelfieEnabled(true);
        AppLockProvider.setIntruderSelfieTriggerCount(2);
        AppLockManager.initialize();

        toFront(NOTES);
        AppLockFloatWindow window = lockWindowShown();
        SnapSurfaceView camera = (SnapSurfaceView) window.findViewById(R.id.camera_surface);
        type(window.pinKeyboardView, "1111");
        assertEquals(View.INVISIBLE, camera.getVisibility());
        type(window.pinKeyboardView, "2222");
        assertEquals(View.VISIBLE, camera.getVisibility());
        // the system makes the camera's preview surface once the view shows
        SurfaceHolder holder = camera.getHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(camera).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        assertEquals(View.INVISIBLE, camera.getVisibility());
        File[] photos = new File(app.getFilesDir(), "intruder_selfie").listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName(), photos[0].getName().startsWith(NOTES + "_"));
        assertTrue(AppLockProvider.hasNewIntruderPhoto());

        // the right PIN lets the owner in, and shows the photo taken meanwhile
        type(window.pinKeyboardView, "1234");
        idleFor(300);
        assertFalse(window.shown.get());
        Intent pop = nextStarted(IntruderSelfiePopActivity.class);
        assertEquals(NOTES, pop.getStringExtra("INTENT_EXTRA_KEY_PROTECTED_APP_PACKAGE_NAME"));
        ActivityController<IntruderSelfiePopActivity> popScreen = start(IntruderSelfiePopActivity.class, pop);
        assertEquals("Someone tried to open Notes",
                ((TextView) popScreen.get().findViewById(R.id.intruder_pop_title)).getText().toString());
        assertFalse(AppLockProvider.hasNewIntruderPhoto());

        AppLockBaseActivity2.setUnlockedSession(UserStatusManager.getCurrentSession());
        ActivityController<IntruderSelfieActivity> gallery = start(IntruderSelfieActivity.class, intentFor(IntruderSelfieActivity.class));
        ListView photoList = (ListView) gallery.get().findViewById(R.id.photos_list_view);
        assertEquals(View.VISIBLE, photoList.getVisibility());
        assertEquals(View.GONE, gallery.get().findViewById(R.id.no_photo_text_view).getVisibility());
        assertEquals(1, photoList.getAdapter().getCount());
        View row = photoList.getAdapter().getView(0, null, photoList);
        assertEquals("Notes", ((TextView) row.findViewById(R.id.selfie_app_package_name)).getText().toString());
        row.findViewById(R.id.intruder_photo_round_view).performClick();
        Intent toImage = nextStarted(gallery.get(), IntruderImageActivity.class);
        assertEquals(Arrays.asList(photos[0].getAbsolutePath()), toImage.getStringArrayListExtra("INTENT_EXTRA_IMAGE_LIST"));

        ActivityController<IntruderImageActivity> image = start(IntruderImageActivity.class, toImage);
        assertEquals("Notes", ((TextView) image.get().findViewById(R.id.selfie_app_name)).getText().toString());
    }

    @Test
    public void leavingTheResetBeforeTheMailRequestFailsShowsNoDialog() throws Exception {
        AppLockProvider.setForgetPasswordUserEmail("owner@example.com");
        AppLockProvider.setForgetPasswordVerifyType(2);
        ActivityController<ForgetPasswordActivity> screen = start(ForgetPasswordActivity.class, intentFor(ForgetPasswordActivity.class));
        screen.get().findViewById(R.id.forget_password_send_email_text).performClick();
        screen.get().finish();
        screen.pause().stop().destroy();

        // No server answers: the request fails, at the latest when its connect timeout has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15001));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeMailedToTheOwnerWhoThenSetsANewPin() throws Exception {
        lockWithPin("1234", NOTES, WHATSAPP);
        AppLockManager.initialize();
        AppLockProvider.setRelockType(2);
        AppLockProvider.setForgetPasswordUserEmail("owner@example.com");
        AppLockProvider.setForgetPasswordVerifyType(2);
        try (AccountServer server = new AccountServer(8081)) {
            // App Locker asks for the forgotten PIN; its menu's "Forgot password" opens the reset.
            ActivityController<AppLockHomeActivity> home = start(AppLockHomeActivity.class, intentFor(AppLockHomeActivity.class));
            ActivityController<SelfLockActivity> lock = start(SelfLockActivity.class, nextStarted(home.get(), SelfLockActivity.class));
            // The menu button at the top right has room to show; a tap opens its items.
            shadowOf(Looper.getMainLooper()).idle();
            View menuButton = ((ActionMenuView) lock.get().findViewById(R.id.menu_popup)).getChildAt(0);
            Rect shown = new Rect();
            assertTrue(menuButton.getGlobalVisibleRect(shown));
            assertEquals(menuButton.getHeight(), shown.height());
            menuButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View item = findText(windows().get(windows().size() - 1), lock.get().getString(R.string.lock_activity_forget_password));
            while (!(item.getParent() instanceof ListView)) {
                item = (View) item.getParent();
            }
            ListView items = (ListView) item.getParent();
            items.performItemClick(item, items.getPositionForView(item), 0);
            assertTrue(lock.get().isFinishing());
            ActivityController<ForgetPasswordActivity> screen = start(ForgetPasswordActivity.class, nextStarted(lock.get(), ForgetPasswordActivity.class));
            assertEquals("owner@example.com",
                    ((TextView) screen.get().findViewById(R.id.forget_password_first_edit_text)).getText().toString());

            screen.get().findViewById(R.id.forget_password_send_email_text).performClick();
            waitFor(() -> screen.get().getString(R.string.forget_password_after_send_email_toast_hint).equals(ShadowToast.getTextOfLatestToast()));
            String mailed = server.mailedCode("owner@example.com");

            EditText code = (EditText) screen.get().findViewById(R.id.forget_password_second_edit_text);
            code.setText(mailed.charAt(0) == '1' ? "2" + mailed.substring(1) : "1" + mailed.substring(1));
            screen.get().findViewById(R.id.forget_password_reset_password_text).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            assertFalse(screen.get().isFinishing());
            assertFalse(UserStatusManager.getCurrentSession() == AppLockBaseActivity2.getUnlockedSession());

            code.setText(mailed);
            screen.get().findViewById(R.id.forget_password_reset_password_text).performClick();
            waitFor(() -> screen.get().isFinishing());
            assertEquals(screen.get().getString(R.string.app_lock_reset_success_text), ShadowToast.getTextOfLatestToast());
            assertNull(server.mailedCode("owner@example.com"));
        }

        // The owner is in: App Locker and its settings open without the old PIN; a new one is set.
        ActivityController<AppLockSettingActivity> settings = start(AppLockSettingActivity.class, intentFor(AppLockSettingActivity.class));
        assertNull(shadowOf(settings.get()).getNextStartedActivity());
        settings.get().findViewById(R.id.app_lock_setting_change_password).performClick();
        ActivityController<GuidePasswordSetActivity> password = start(GuidePasswordSetActivity.class,
                nextStarted(settings.get(), GuidePasswordSetActivity.class));
        PINKeyboardView keyboard = (PINKeyboardView) password.get().findViewById(R.id.guide_password_set_pin_keyboard);
        type(keyboard, "5678");
        type(keyboard, "5678");
        assertTrue(password.get().isFinishing());
        assertEquals("5678", AppLockProvider.getUnlockPin());

        toFront(NOTES);
        AppLockFloatWindow window = lockWindowShown();
        type(window.pinKeyboardView, "1234");
        idleFor(300);
        assertTrue(window.shown.get());
        type(window.pinKeyboardView, "5678");
        idleFor(300);
        assertFalse(window.shown.get());
    }

    @Test
    public void appLockScreensAskForTheAppsOwnPasswordOncePerSession() throws Exception {
        AppLockProvider.setUnlockGesture("03678");
        AppLockProvider.setLockStyle(101);
        AppLockProvider.addLockedApp(NOTES);
        AppLockManager.initialize();

        ActivityController<AppLockHomeActivity> home = start(AppLockHomeActivity.class, intentFor(AppLockHomeActivity.class));
        Intent toLock = nextStarted(home.get(), SelfLockActivity.class);

        ActivityController<SelfLockActivity> lock = start(SelfLockActivity.class, toLock);
        LockPatternView pattern = (LockPatternView) lock.get().findViewById(R.id.gesture_unlock_pattern_view);
        assertEquals(View.VISIBLE, pattern.getVisibility());
        draw(pattern, 0, 1, 2, 5);
        assertFalse(lock.get().isFinishing());
        draw(pattern, 0, 3, 6, 7, 8);
        assertTrue(lock.get().isFinishing());
        assertEquals(UserStatusManager.getCurrentSession(), AppLockBaseActivity2.getUnlockedSession());

        // back on the list in the same session: no second ask
        home.pause().resume();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void settingsChangeTheLockModeAndThePasswordToAPin() throws Exception {
        AppLockProvider.setUnlockGesture("0125");
        AppLockProvider.setLockStyle(101);
        AppLockProvider.addLockedApp(NOTES);
        AppLockManager.initialize();

        ActivityController<AppLockSettingActivity> settings = start(AppLockSettingActivity.class, intentFor(AppLockSettingActivity.class));
        // behind the app's own lock; the right password (see above) lets the session in
        nextStarted(settings.get(), SelfLockActivity.class);
        AppLockBaseActivity2.setUnlockedSession(UserStatusManager.getCurrentSession());
        RadioButton afterScreenOff = (RadioButton) settings.get().findViewById(R.id.app_lock_setting_relock_after_screen_off);
        RadioButton everyTime = (RadioButton) settings.get().findViewById(R.id.app_lock_setting_relock_every_time);
        assertTrue(afterScreenOff.isChecked());
        everyTime.performClick();
        assertEquals(2, AppLockProvider.getRelockType());

        settings.get().findViewById(R.id.app_lock_setting_change_password).performClick();
        Intent toPassword = nextStarted(settings.get(), GuidePasswordSetActivity.class);
        ActivityController<GuidePasswordSetActivity> password = start(GuidePasswordSetActivity.class, toPassword);
        password.get().findViewById(R.id.guide_password_set_switch_text).performClick();
        PINKeyboardView keyboard = (PINKeyboardView) password.get().findViewById(R.id.guide_password_set_pin_keyboard);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        type(keyboard, "4321");
        type(keyboard, "4321");
        assertTrue(password.get().isFinishing());
        assertNull(shadowOf(password.get()).getNextStartedActivity());
        assertEquals(102, AppLockProvider.getLockStyle());
        assertEquals("4321", AppLockProvider.getUnlockPin());
        settings.pause().stop().restart().resume();
        assertEquals("PIN", ((TextView) settings.get().findViewById(R.id.app_lock_setting_password_type)).getText().toString());
    }

    @Test
    public void passwordStepRefusesShortPatternsAndEntriesThatDoNotMatch() {
        ActivityController<GuidePasswordSetActivity> password = start(GuidePasswordSetActivity.class, intentFor(GuidePasswordSetActivity.class));
        LockPatternView pattern = (LockPatternView) password.get().findViewById(R.id.guide_password_set_pattern_view);
        TextView title = (TextView) password.get().findViewById(R.id.guide_password_set_title_text);
        draw(pattern, 0, 1, 2);
        assertEquals(password.get().getString(R.string.guide_password_set_pattern_too_short), title.getText().toString());
        // 0 to 2 crosses 1 and 8 to 6 crosses 7: the same as 0 1 2 5 8 7 6
        draw(pattern, 0, 2, 5, 8, 6);
        draw(pattern, 0, 1, 2, 5, 4);
        assertEquals(password.get().getString(R.string.guide_password_set_mismatch), title.getText().toString());
        assertFalse(AppLockProvider.isPasswordAlreadySet());
        draw(pattern, 0, 2, 5, 8, 6);
        draw(pattern, 0, 1, 2, 5, 8, 7, 6);
        assertEquals("0125876", AppLockProvider.getUnlockGesture());
        nextStarted(password.get(), GuideEmailActivity.class);
    }

    @Test
    public void inLockMode1AnUnlockedAppStaysOpenUntilTheScreenGoesOff() throws Exception {
        lockWithPin("1234", NOTES);
        AppLockProvider.resetNeedHintRelockAfterScreenOff();
        AppLockManager.initialize();
        List<String> reported = new CopyOnWriteArrayList<>();
        TopAppMonitor.TopAppListener listener = reported::add;
        TopAppMonitor.TopAppMonitorHolder.getInstance().addListener(listener);
        try {
            toFront(NOTES);
            AppLockFloatWindow window = lockWindowShown();
            type(window.pinKeyboardView, "1234");
            idleFor(300);
            assertFalse(window.shown.get());

            // back to the home screen and into the app again: no lock
            toFront("com.example.launcher");
            waitFor(() -> reported.size() > 0 && reported.get(reported.size() - 1).equals("com.example.launcher"));
            toFront(NOTES);
            waitFor(() -> reported.get(reported.size() - 1).equals(NOTES));
            idleFor(300);
            assertFalse(window.shown.get());

            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            idleFor(100);
            toFront("com.example.launcher");
            waitFor(() -> reported.get(reported.size() - 1).equals("com.example.launcher"));
            toFront(NOTES);
            assertTrue(lockWindowShown().shown.get());
        } finally {
            TopAppMonitor.TopAppMonitorHolder.getInstance().removeListener(listener);
        }
    }
}
