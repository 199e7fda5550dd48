/*
 * Drives the app's Retrofit layer against a local MockWebServer, with an H5Activity as the owning
 * screen. Each case queues a canned reply and shows the progress dialog. It sends the call through
 * getLogic, reroutes the reply to the main looper, and waits until onAfter runs or the dialog
 * closes. The callbacks log into events, and the tests compare that list with the exact expected
 * sequence, along with the sent headers, toasts and stored token.
 */
package cn.zalronor.fl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import cn.zalronor.fl.activity.H5Activity;
import cn.zalronor.fl.common.Config;
import cn.zalronor.fl.network.AppCallback;
import cn.zalronor.fl.network.MsgCallback;
import cn.zalronor.fl.network.SilenceCallback;
import cn.zalronor.fl.network.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /** The caller's part: a service and its reply bean. */
    interface UserService {
        @GET("user")
        Call<User> user();
    }

    /**
     * Reply bean: the expected "success Li true" shows that name is filled from the JSON and that
     * set() has run on the bean before onSuccess.
     */
    static class User extends BaseBean {
        String name;
        boolean prepared;

        @Override
        public void set() {
            prepared = true;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * The callbacks write to this list on the main looper and await's condition reads it; request
     * clears it so each call is judged alone.
     */
    private final List<String> events = new ArrayList<>();
    private ActivityController<H5Activity> controller;
    private H5Activity activity;

    @Before
    public void setUp() throws Exception {
        server.start();
        // Set before the activity is built so the services it creates reach the mock server;
        // Config is static, hence the reset in tearDown.
        Config.setServerUrl(server.url("/").toString());
        controller = Robolectric.buildActivity(H5Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        Config.setServerUrl(Config.DEFAULT_URL);
        server.shutdown();
    }

    private void storeToken(String token) {
        // commit writes synchronously, so the very next request reads the new value; putting null
        // removes the key.
        app.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putString("token", token).commit();
    }

    private MsgCallback<User> toasting() {
        // super.onError is what shows the toast the error test checks; each hook also logs a line
        // such as "error 500 ..." or "after".
        return new MsgCallback<User>(activity) {
            @Override
            public void onSuccess(User user) {
                events.add("success " + user.name + " " + user.prepared);
            }

            @Override
            public void onError(String msg, int code) {
                super.onError(msg, code);
                events.add("error " + code + " " + msg);
            }

            @Override
            public void onAfter() {
                events.add("after");
            }
        };
    }

    /**
     * Polls for up to ten seconds, running queued main-looper tasks every 5 ms so callbacks posted
     * by onMain can fire; on timeout it just returns and the following assertions fail.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Sends one request with the progress dialog showing; waits for the callback or the dialog to close. */
    private void request(MockResponse reply, AppCallback<User> callback) throws InterruptedException {
        if (reply != null) server.enqueue(reply);
        events.clear();
        // The dialog must be up before sending, or the !dialogShowing() half of the wait condition
        // would hold at once.
        activity.showProgressDialog();
        activity.getLogic(UserService.class).user().enqueue(onMain(callback));
        // && binds tighter than ||: the wait ends when the last event is "after", or when the
        // dialog closed without any callback, as for the 702 reply.
        await(() -> !events.isEmpty() && events.get(events.size() - 1).equals("after") || !dialogShowing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Retrofit's Android platform hands replies to the main thread; on the JVM it does not, so the test does. */
    private static <T> Callback<T> onMain(final Callback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                main.post(() -> callback.onResponse(call, response));
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                main.post(() -> callback.onFailure(call, t));
            }
        };
    }

    private static boolean dialogShowing() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private static MockResponse body(String json) {
        return new MockResponse().setBody(json);
    }

    @Test
    public void serviceSendsTheTokenAndDeliversTheReply() throws Exception {
        storeToken("t1");
        request(body("{\"code\":200,\"message\":\"ok\",\"name\":\"Li\"}"), toasting());
        RecordedRequest sent = server.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/user", sent.getPath());
        assertEquals("Bearer t1", sent.getHeader("Authorization"));
        assertEquals(List.of("success Li true", "after"), events);

        storeToken(null);
        request(body("{\"code\":200}"), toasting());
        // With the token removed, no Authorization header is sent at all.
        assertNull(server.takeRequest(1, TimeUnit.SECONDS).getHeader("Authorization"));
    }

    @Test
    public void errorCodesGoToOnErrorAndCloseTheDialog() throws Exception {
        request(body("{\"code\":500,\"message\":\"余额不足\"}"), toasting());
        assertEquals(List.of("error 500 余额不足", "after"), events);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertFalse(dialogShowing());

        // A bare HTTP 703 with no body still reaches onError with its code and a fixed message.
        request(new MockResponse().setResponseCode(703), toasting());
        assertEquals(List.of("error 703 请求失败", "after"), events);

        request(new MockResponse().setResponseCode(702), toasting());
        // A 702 reaches no callback method, not even onAfter, yet the dialog is closed.
        assertEquals(List.of(), events);
        assertFalse(dialogShowing());
    }

    @Test
    public void tokenInvalidDropsTheToken() throws Exception {
        storeToken("t1");
        // An HTTP 401 and a body code 401 both give the same fixed message and clear the stored
        // token, which is read back through MyApp.getToken.
        request(new MockResponse().setResponseCode(401), toasting());
        assertEquals(List.of("error 401 登录信息已失效，请重新登录!", "after"), events);
        assertNull(((MyApp) app).getToken());

        storeToken("t2");
        request(body("{\"code\":401,\"message\":\"expired\"}"), toasting());
        assertEquals(List.of("error 401 登录信息已失效，请重新登录!", "after"), events);
        assertNull(((MyApp) app).getToken());
    }

    @Test
    public void connectionFailureTellsNoNetworkApart() throws Exception {
        // With the server shut down the connection is refused while the shadow still reports a
        // network, which yields code -2.
        server.shutdown();
        request(null, toasting());
        assertEquals(List.of("error -2 请求失败", "after"), events);

        // With no active network the same failure reports -1 instead, so the code depends on
        // connectivity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        request(null, toasting());
        assertEquals(List.of("error -1 当前网络不可用，请检查网络", "after"), events);
    }

    @Test
    public void silenceShowsNothingAndAClosedScreenGetsNothing() throws Exception {
        // SilenceCallback shows no toast for an error reply, yet still runs onAfter.
        request(body("{\"code\":500,\"message\":\"hidden\"}"), new SilenceCallback<User>(activity) {
            @Override
            public void onSuccess(User user) {
            }

            @Override
            public void onAfter() {
                events.add("after");
            }
        });
        assertEquals(List.of("after"), events);
        assertNull(ShadowToast.getTextOfLatestToast());

        server.enqueue(body("{\"code\":200}"));
        // The call is built while the activity is alive, since getLogic belongs to it, and is sent
        // only after destroy.
        Call<User> call = activity.getLogic(UserService.class).user();
        controller.pause().stop().destroy();
        events.clear();
        call.enqueue(onMain(toasting()));
        // Waiting for the request and then 200 ms gives the reply time to be posted, so the idle
        // would run it; an empty events list means the destroyed screen got nothing.
        server.takeRequest(1, TimeUnit.SECONDS);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), events);
    }
}
