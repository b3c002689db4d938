/*
 * Checks how LiveDataCallAdapterFactory turns an HTTP failure into an ApiResponse. A JDK
 * HttpServer on a loopback ephemeral port answers every path with status 500 and the body "boom".
 * A Retrofit client built with this adapter calls RailsApiService.getWebNotifications, and the
 * observe helper pumps the main looper until the LiveData gives a value. The response must be
 * unsuccessful, have no body and carry the raw error text.
 */
package com.zaldevik.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.sun.net.httpserver.HttpServer;
import com.zaldevik.android.model.WebNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class LiveDataCallAdapterFactoryTest {

    /**
     * observeForever needs no lifecycle owner, so the observer stays active. The value is set on
     * the main thread, so the loop idles the main looper between 5 ms sleeps. It gives up after
     * ten seconds and then returns null.
     */
    private static <T> T observe(LiveData<T> data) throws InterruptedException {
        final AtomicReference<T> seen = new AtomicReference<>();
        data.observeForever(seen::set);
        long end = System.currentTimeMillis() + 10000;
        while (seen.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return seen.get();
    }

    /** An HTTP error gives its error text and no body. */
    @Test
    public void httpErrorYieldsApiResponseWithItsErrorText() throws Exception {
        // Port 0 lets the OS pick a free port on loopback only. A backlog of 0 means the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "boom".getBytes(StandardCharsets.UTF_8);
            // The body length is sent as the content length, so the client reads exactly the four
            // bytes of "boom".
            exchange.sendResponseHeaders(500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // The base URL ends in "/" because Retrofit requires it. Registering
            // LiveDataCallAdapterFactory lets the interface method return LiveData of ApiResponse.
            RailsApiService service = new Retrofit.Builder()
                    .baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                    .build()
                    .create(RailsApiService.class);

            ApiResponse<List<WebNotification>> failed = observe(service.getWebNotifications("Bearer: dk"));
            assertFalse(failed.isSuccessful());
            assertNull(failed.body);
            assertEquals("boom", failed.errorMessage);
        } finally {
            // stop(0) closes the server at once, without waiting for exchanges in progress.
            server.stop(0);
        }
    }
}
