/*
 * Runs the SDK's profile request against an HttpServer on loopback, then feeds canned JSON to its
 * response parsers. The server picks its answer from the Authorization header alone, so each token
 * value selects a full profile, a bare one or a 401. The parser tests check that seconds become
 * milliseconds and that space-separated scopes become a list. They also check that a token type
 * other than exactly Bearer raises IOException.
 */
package com.linecorp.linesdk.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineProfile;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The bundled LINE SDK's profile call, against a server on loopback, and its response parsers. */
@RunWith(RobolectricTestRunner.class)
public class LineSdkTest {

    /**
     * Hands the JSON to the parser as UTF-8 bytes, the same way a response body reaches it.
     */
    private static <T> T parse(com.linecorp.linesdk.a.a.a.c<T> parser, String json) throws IOException {
        return parser.a(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Only the token's value matters to the server, so lifetime, issue clock and refresh token are
     * left as 0, 0 and null.
     */
    private static com.linecorp.linesdk.a.d token(String value) {
        return new com.linecorp.linesdk.a.d(value, 0, 0, null);
    }

    @Test
    public void profileIsFetchedWithTheBearerTokenOrAnErrorResponse() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URI.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v2/profile", exchange -> {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String body = "Bearer full".equals(authorization)
                    ? "{\"userId\":\"U1\",\"displayName\":\"Ann\",\"pictureUrl\":\"https://p/1\",\"statusMessage\":\"hi\"}"
                    : "Bearer bare".equals(authorization) ? "{\"userId\":\"U2\",\"displayName\":\"Bob\"}"
                    : "{\"message\":\"invalid token\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Both profile bodies start with {"user, so they get 200. The error body gets 401,
            // which sends the client down its error-stream path.
            exchange.sendResponseHeaders(body.startsWith("{\"user") ? 200 : 401, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            // The server's only context is /v2/profile, so the assertions need each request to
            // reach that path under this /v2 base.
            d api = new d(RuntimeEnvironment.getApplication(),
                    Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/v2"));

            LineApiResponse<LineProfile> full = api.a(token("full"));
            assertTrue(full.isSuccess());
            assertEquals("U1", full.getResponseData().getUserId());
            assertEquals("Ann", full.getResponseData().getDisplayName());
            assertEquals(Uri.parse("https://p/1"), full.getResponseData().getPictureUrl());
            assertEquals("hi", full.getResponseData().getStatusMessage());

            LineProfile bare = api.a(token("bare")).getResponseData();
            assertEquals("Bob", bare.getDisplayName());
            // A profile without pictureUrl or statusMessage yields null for both, not empty
            // values.
            assertNull(bare.getPictureUrl());
            assertNull(bare.getStatusMessage());

            LineApiResponse<LineProfile> refused = api.a(token("wrong"));
            assertFalse(refused.isSuccess());
            assertEquals(401, refused.getStatusCode());
            // The raw error body becomes the error text, and isSuccess is false because that text
            // is not null.
            assertEquals("{\"message\":\"invalid token\"}", refused.getErrorData());
            assertNull(refused.getResponseData());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the port bound.
            server.stop(0);
        }
    }

    @Test
    public void parsersBuildTheirValues() throws Exception {
        com.linecorp.linesdk.a.f otp = parse(b.a, "{\"otpId\":\"id1\",\"otp\":\"secret\"}");
        assertEquals("id1", otp.a);
        assertEquals("secret", otp.b);

        com.linecorp.linesdk.a.e issued = parse(b.b,
                "{\"token_type\":\"Bearer\",\"access_token\":\"at\",\"expires_in\":3600,\"refresh_token\":\"rt\",\"scope\":\"profile openid\"}");
        assertEquals("at", issued.a.a);
        // expires_in is in seconds: 3600 becomes 3600 * 1000 = 3600000 ms, and the 60 and 10 below
        // become 60000 and 10000.
        assertEquals(3600000L, issued.a.b);
        assertEquals("rt", issued.a.d);
        // "profile openid" splits on the space into two scopes, kept in order.
        assertEquals(List.of("profile", "openid"), issued.b);

        com.linecorp.linesdk.a.b verified = parse(b.c, "{\"client_id\":\"c1\",\"expires_in\":60}");
        assertEquals("c1", verified.a);
        assertEquals(60000L, verified.b);
        // With no scope key the list is empty, not null.
        assertTrue(verified.c.isEmpty());

        com.linecorp.linesdk.a.g refreshed = parse(b.d, "{\"token_type\":\"Bearer\",\"access_token\":\"at2\",\"expires_in\":10}");
        assertEquals("at2", refreshed.a);
        assertEquals(10000L, refreshed.b);
        assertEquals("", refreshed.c);
    }

    @Test
    public void aTokenTypeOtherThanBearerIsRejected() {
        // The type must match Bearer exactly, so lowercase bearer is refused just as MAC is. The
        // failure surfaces as IOException, the only checked exception the parser interface
        // declares.
        assertThrows(IOException.class, () -> parse(b.b,
                "{\"token_type\":\"bearer\",\"access_token\":\"at\",\"expires_in\":1,\"refresh_token\":\"rt\"}"));
        assertThrows(IOException.class, () -> parse(b.d, "{\"token_type\":\"MAC\",\"access_token\":\"at\",\"expires_in\":1}"));
    }
}
