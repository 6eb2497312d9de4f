/*
 * Runs RiAPIServlet and SimpleDelete in an embedded Jetty server under /app, reachable only
 * through an in-memory LocalConnector, and checks their responses end to end. start must run
 * before any test and stop after all of them; the server and connector are static state shared by
 * every test. Each test builds a raw HTTP/1.1 request with send and strips the response headers
 * with content before asserting on the body.
 */
package com.sytedex.riapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class RiAPITest {

    private static Server server;
    private static LocalConnector connector;

    @BeforeClass
    public static void start() throws Exception {
        server = new Server();
        connector = new LocalConnector(server);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler(server, "/app");
        // Each servlet is mapped at the first URL pattern of its WebServlet annotation, so that
        // annotation must be present with at least one value, or getAnnotation or value()[0]
        // fails.
        for (Class<? extends HttpServlet> servlet : new Class[] { RiAPIServlet.class, SimpleDelete.class }) {
            context.addServlet(servlet, servlet.getAnnotation(WebServlet.class).value()[0]);
        }
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /** Sends a raw HTTP request and answers the raw response, head and body. */
    private static String send(String method, String uri, String body) throws Exception {
        // Content-Length is the body's char count, so it matches the bytes sent only for ASCII
        // bodies; Connection: close lets the server end the exchange after one response.
        return connector.getResponse(method + " " + uri + " HTTP/1.1\r\nHost: localhost\r\n"
                + "Content-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body);
    }

    private static String content(String response) {
        // The body starts after the first blank line; if none is found, indexOf gives -1 and the
        // substring starts at index 3.
        return response.substring(response.indexOf("\r\n\r\n") + 4);
    }

    @Test
    public void servesClientWithWebAppDefaults() throws Exception {
        String response = send("GET", "/app/RiAPI.js", "");
        assertTrue(response, response.startsWith("HTTP/1.1 200 ")
                && response.contains("Content-Type: application/javascript"));
        String js = content(response);
        assertTrue(js, js.contains("appId: \"api\"") && js.contains("version: \"v1\"")
                && js.contains("contextPath: \"/app\""));
    }

    @Test
    public void servesClientFilledFromKeyedConf() throws Exception {
        // Values from the keyed conf replace the defaults asserted in the previous test.
        String js = content(send("GET", "/app/RiAPI.js?key=demo", ""));
        assertTrue(js, js.contains("appId: \"demo\"") && js.contains("version: \"v2\"")
                && js.contains("contextPath: \"http://localhost:8080\""));

        js = content(send("GET", "/app/RiAPI.js?key=spaced", ""));
        assertTrue(js, js.contains("appId: \"spaced\"") && js.contains("contextPath: \"/spaced\""));
    }

    @Test
    public void refusedOrUnknownKeyAnswersEmpty() throws Exception {
        // A path-like key and an unknown key both get status 200 with an empty body, not an error
        // status.
        for (String key : new String[] { "../conf/demo", "nosuch" }) {
            String response = send("GET", "/app/RiAPI.js?key=" + key, "");
            assertTrue(response, response.startsWith("HTTP/1.1 200 "));
            assertEquals(key, "", content(response));
        }
    }

    @Test
    public void deleteEchoesRequestAsJson() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode json = mapper.readTree(content(send("DELETE", "/app/SimpleDelete.do?x=1", "{\"id\":3}")));
        assertEquals("DELETE", json.get("method").asText());
        assertEquals("x=1", json.get("query_string").asText());
        assertEquals(3, json.get("body_data").get("id").asInt());
        assertEquals(200, json.get("status").asInt());

        // With no request body, body_data is a JSON null rather than absent.
        json = mapper.readTree(content(send("DELETE", "/app/SimpleDelete.do", "")));
        assertTrue(json.get("body_data").isNull());
    }
}
