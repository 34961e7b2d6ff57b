package com.selvivel.aiot;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.apiclient.CloudStore;
import com.lxj.xpopup.core.BasePopupView;
import com.selvivel.aiot.anbaown.other.BoundDeviceListAdapter;
import com.selvivel.aiot.anbaown.ui.AnBaMainActivity;
import com.selvivel.aiot.anbaown.ui.DeviceCtrlActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for every job: a fresh cloud, backend and process state, the permissions the
 * user grants, and ways to wait for answers, follow started screens and read what a screen shows.
 */
@RunWith(AppRunner.class)
public abstract class AppTest {
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    protected Application app;

    @Before
    public void freshWorld() throws Exception {
        app = RuntimeEnvironment.getApplication();
        screens.clear();
        services.clear();
        BackendServer.start();
        BackendServer.reset();
        CloudStore.reset();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        DeviceCtrlActivity.lastIsVipBeanMaps.clear();
        AnBaMainActivity.lastKnownLocation = null;
        BoundDeviceListAdapter.bindDevs = null;
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO);
    }

    /** Lets the main looper and the cloud's worker run until nothing is left. */
    protected static void settle() {
        for (int i = 0; i < 3; i++) {
            CloudStore.awaitIdle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits for answers from other threads (cloud, backend) until the condition holds. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            settle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    protected static void waitForToast(final String text) throws Exception {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void later(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    protected static <A extends Activity> A launch(Class<A> cls, Intent intent) {
        ActivityController<A> screen = Robolectric.buildActivity(cls, intent).setup();
        screens.add(screen);
        settle();
        return screen.get();
    }

    protected static <A extends Activity> A launch(Class<A> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Opens the screen that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <A extends Activity> A next(Activity from, Class<A> expected) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        A running = broughtForward(expected, intent);
        return running != null ? running : launch(expected, intent);
    }

    /**
     * The host's part of the manifest's launch mode singleTask: the screens above the running one
     * close, a service asked to stop with them gone is destroyed, and the running screen, stopped
     * while covered, gets the intent and comes forward. Null when Android would start a new screen.
     */
    private static <A extends Activity> A broughtForward(Class<A> cls, Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (app.getPackageManager().getActivityInfo(new ComponentName(app, cls), 0).launchMode != ActivityInfo.LAUNCH_SINGLE_TASK)
            return null;
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i).get().getClass() != cls) continue;
            List<ActivityController<? extends Activity>> above = screens.subList(i + 1, screens.size());
            for (int j = above.size() - 1; j >= 0; j--) {
                above.get(j).get().finish();
                above.get(j).pause().stop().destroy();
            }
            above.clear();
            for (Intent stopped; (stopped = shadowOf(app).getNextStoppedService()) != null; ) {
                ServiceController<?> service = services.remove(stopped.getComponent().getClassName());
                if (service != null) service.destroy();
            }
            screens.get(i).pause().stop().newIntent(intent).restart().resume();
            settle();
            return cls.cast(screens.get(i).get());
        }
        return null;
    }

    /**
     * The host's part of startService and bindService: builds the app's real service unless it
     * is running, starts it with the extras of the screen's intent, and registers its binder.
     */
    protected <S extends Service> S serve(Class<S> cls, Intent screenIntent) {
        Intent intent = new Intent(app, cls).putExtras(screenIntent);
        ServiceController<? extends Service> running = services.get(cls.getName());
        if (running == null) {
            running = Robolectric.buildService(cls, intent).create();
            services.put(cls.getName(), running);
        }
        S service = cls.cast(running.get());
        service.onStartCommand(intent, 0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), service.onBind(intent));
        return service;
    }

    /** The signed-in user's main screen. */
    protected AnBaMainActivity mainScreen(String phone) {
        CloudStore.signIn(phone);
        return launch(AnBaMainActivity.class);
    }

    /** Opens the Mine tab and returns its list (position 0 is the header). */
    protected static ListView mine(AnBaMainActivity main) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.navigationBar)).getChildAt(1);
        tabs.getChildAt(1).performClick();
        settle();
        return main.findViewById(R.id.listview);
    }

    /** A finger drags over the view from one height to another. */
    protected static void pull(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
        settle();
    }

    protected static void row(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    protected static void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        settle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The popup shown over the screen, or null. */
    protected static BasePopupView popup(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof BasePopupView) return (BasePopupView) content.getChildAt(i);
        }
        return null;
    }

    /** Clicks the view in the shown popup whose text is the given one. */
    protected static void clickText(View root, String label) {
        View view = withText(root, label);
        assertNotNull("no view with text " + label, view);
        view.performClick();
        settle();
    }

    protected static View withText(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
