package com.dravonex.fastprint;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.dravonex.fastprint.framework.api.ApiClient;
import com.dravonex.fastprint.framework.ioc.ServiceLocator;
import com.dravonex.fastprint.models.ConvertsUploadResponse;
import com.dravonex.fastprint.models.data.common.SignInResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Account;
import backend.BackendStandIn;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Base of the app's tests: the backend stand-in runs at the port that R.string.baseUrl names.
 * TestFastPrintApplication makes the host behave like a phone before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    static final int PORT = 18080;
    private static final String RUNNING = "fastprint.backend.stop";
    private static BackendStandIn backend;
    private static Runnable stopper;

    /**
     * A test class with another Robolectric configuration runs in a class loader of its own, with
     * its own copy of this class: the stand-in that another loader started gives way to this one.
     */
    protected static synchronized BackendStandIn backend() throws Exception {
        Object running = System.getProperties().get(RUNNING);
        if (backend == null || running != stopper) {
            if (running instanceof Runnable) {
                ((Runnable) running).run();
            }
            backend = BackendStandIn.start(PORT);
            stopper = backend::stop;
            System.getProperties().put(RUNNING, stopper);
        }
        return backend;
    }

    /** Stops the stand-in; the next backend() call starts a new one. */
    protected static synchronized void stopBackend() {
        backend.stop();
        backend = null;
    }

    /**
     * Retrofit picks its Android platform (a main-looper callback executor) only on a VM named
     * Dalvik; its platform is chosen once, when the class first loads.
     */
    protected static void androidPlatformForRetrofit() throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppTestCase.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** The app starts in its default language, Thai; the tests read the stand-in's English text. */
    @Before
    public void startHost() throws Exception {
        backend();
        DoubleA.getInstance().setLocale("en");
    }

    /** The app's API client, as its screens get it. */
    public static ApiClient api() {
        return ServiceLocator.getInstance().getService(ApiClient.class);
    }

    /** A new account signed up on the stand-in and signed in the way LoginActivity does; the stand-in's record of it. */
    public static Account signUp(String email, String name, String password) throws Exception {
        SignInResponse response = api().signUp(email, name, password, "android", null, null,
                "1990-01-01", 2, "email").execute().body();
        DoubleA.getInstance().login(response);
        DoubleA.getInstance().setUser(response.getUser());
        return backend().account(email);
    }

    /** Uploads a file to the stand-in's converter as ProcessFileDialog does; the stored file. */
    public static ConvertsUploadResponse upload(String fileName, byte[] content) throws Exception {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("files", fileName, RequestBody.create(content, null)).build();
        String json = ServiceLocator.getInstance().getService(OkHttpClient.class).newCall(new Request.Builder().post(body)
                .url(RuntimeEnvironment.getApplication().getString(R.string.baseUrl)
                        + RuntimeEnvironment.getApplication().getString(R.string.apiVersion) + "converts/upload")
                .build()).execute().body().string();
        return new Gson().fromJson(json, ConvertsUploadResponse.class);
    }

    /** Puts this service in the app's service locator in place of its own; the next test's start makes a new one. */
    protected static void replaceService(Class<?> type, Object service) {
        ReflectionHelpers.callInstanceMethod(ServiceLocator.getInstance(), "putService",
                ClassParameter.from(Class.class, type), ClassParameter.from(Object.class, service));
    }

    /** An answer to this request made here instead of by the server. */
    protected static Response answer(Request request, int code, String message, String body) {
        return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message(message)
                .body(ResponseBody.create(body, null)).build();
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The rows of a list, laid out as on a tall screen. */
    public static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }
}
