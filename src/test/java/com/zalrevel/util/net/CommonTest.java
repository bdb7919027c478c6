/*
 * Runs requestApiByPost against a local HttpServer that records the request and answers a fixed
 * UTF-8 JSON body. It then calls it again after the server stops.
 */
package com.zalrevel.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;

public class CommonTest {

	@Test
	public void postSendsTheParamsAsBodyAndGivesNullOnFailure() throws Exception {
		final String[] seen = new String[2];
		// Port 0 lets the system pick a free port, which is read back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				seen[0] = exchange.getRequestMethod();
				seen[1] = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
				byte[] answer = "{\"ok\":\"好\"}".getBytes("UTF-8");
				// The length is the byte count of the UTF-8 body, which differs from its character
				// count because of 好.
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream os = exchange.getResponseBody();
				os.write(answer);
				os.close();
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
		assertEquals("{\"ok\":\"好\"}", Common.requestApiByPost(null, url, "a=1", "b=2"));
		assertEquals("POST", seen[0]);
		assertEquals("a=1&b=2", seen[1]);
		server.stop(0);
		// With the server stopped the connection fails, and the call is expected to return null
		// rather than throw.
		assertNull(Common.requestApiByPost(null, url, (String[]) null));
	}
}
