/*
 * Starts a real HTTP server on the loopback address before each test and stops it after, so that
 * JSONParser.makeHttpRequest talks to it over a socket. The /echo context answers with a JSON
 * object holding the request's method, raw query and body, which lets a test see where the
 * parameters were put. The /text context answers with plain text that is not JSON. The tests check
 * that GET sends the form-encoded parameters in the query and POST sends them in the body. They
 * also check that a non-JSON reply, or a server that has been stopped, gives null rather than an
 * exception.
 */
package melberel.scienceapps.webconnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JSONParser against a real HTTP server on this machine: it echoes method, query and body as JSON. */
@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {
	/**
	 * Set anew by startServer before every test; failuresGiveNullInsteadOfThrowing stops it
	 * partway through.
	 */
	private HttpServer server;
	private String url;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so parallel runs don't clash; the second 0 asks
		// for the default backlog.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JSONObject reply = new JSONObject();
			try {
				reply.put("method", ex.getRequestMethod());
				// getRawQuery is null when the URL has no query, and String.valueOf turns that
				// into the text "null", which the POST check relies on.
				reply.put("query", String.valueOf(ex.getRequestURI().getRawQuery()));
				reply.put("body", body);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
			// The headers with the exact body length have to be sent before anything is written to
			// the response body.
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(out); }
		});
		server.createContext("/text", ex -> {
			byte[] out = "not json".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(out); }
		});
		server.start();
		// Built only after start, from the port the server actually bound.
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static List<NameValuePair> params() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("what", "get_all_dbs"));
		// The space checks encoding: form encoding turns "a b" into "a+b" in the query or body.
		params.add(new BasicNameValuePair("ID", "a b"));
		return params;
	}

	@Test
	public void getSendsParamsInQueryAndPostInBody() throws Exception {
		JSONObject get = new JSONParser().makeHttpRequest(url + "/echo", "GET", params());
		assertEquals("GET", get.getString("method"));
		assertEquals("what=get_all_dbs&ID=a+b", get.getString("query"));
		assertEquals("", get.getString("body"));

		JSONObject post = new JSONParser().makeHttpRequest(url + "/echo", "POST", params());
		assertEquals("POST", post.getString("method"));
		assertEquals("null", post.getString("query"));
		assertEquals("what=get_all_dbs&ID=a+b", post.getString("body"));
	}

	@Test
	public void failuresGiveNullInsteadOfThrowing() {
		assertNull(new JSONParser().makeHttpRequest(url + "/text", "GET", params()));
		// With the server stopped, the second request cannot connect, so this checks that a
		// connection failure also returns null.
		server.stop(0);
		assertNull(new JSONParser().makeHttpRequest(url + "/echo", "POST", params()));
	}
}
