/*
 * Tests the fingerprint page, the scan endpoint and edge updates against the test data, with a
 * fresh context for each method because scans and edges change stored positions. merged() reduces
 * the page's mergedFingerprint to sorted strings so a whole list can be compared at once. scan()
 * builds the scan POST, and socket() creates WebSocket sessions that go through the real handshake
 * interceptor and record what they are sent, so the collaboration handler can be checked for which
 * sessions it notifies.
 */
package se.tortevio.pda.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.annotation.DirtiesContext.ClassMode;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;

import se.tortevio.basesupport.pojo.geo.GeoStore;
import se.tortevio.pda.WebTestBase;
import se.tortevio.pda.model.FingerprintLocation;
import se.tortevio.pda.websocket.FingerprintCollaborationWebSocketHandler;
import se.tortevio.pda.websocket.WebSocketHandshakeInterceptor;

/**
 * Replaces the base class's per-class reset with a per-method one, so every test starts from the
 * three cloud positions below.
 */
@DirtiesContext(classMode = ClassMode.AFTER_EACH_TEST_METHOD)
class FingerprintControllerTest extends WebTestBase {

    /**
     * The test data's cloud positions in merged() format. As strings they sort as 10.0, then 5.0,
     * then 8.0, because '1' comes before '5' and '8'.
     */
    private static final String CLOUD_5_4 = "5.0,4.0,0 OK [A1000000000000002, A1000000000000003]";
    private static final String CLOUD_8_2 = "8.0,2.0,0 GHOST [B2000000000000004]";
    private static final String CLOUD_10_6 = "10.0,6.0,0 NEW [A1000000000000005]";

    /**
     * Without geo=true the page only redirects, as the first test shows.
     */
    private Map<String, Object> page() throws Exception {
        return mvc.perform(get("/fingerprint").param("geo", "true")).andExpect(view().name("Fingerprint"))
                .andReturn().getModelAndView().getModel();
    }

    /** The page's merged fingerprint, one "x,y,floor STATE [barcodes]" per position, sorted. */
    @SuppressWarnings("unchecked")
    private List<String> merged() throws Exception {
        // Sorting is lexical on the whole string, so the order is stable no matter how the page's
        // collection orders its entries.
        return ((Collection<FingerprintLocation>) page().get("mergedFingerprint")).stream()
                .map(l -> l.getPosition().getX() + "," + l.getPosition().getY() + "," + l.getPosition().getFloor()
                        + " " + l.getState() + " " + l.getBarcodes())
                .sorted().collect(Collectors.toList());
    }

    /** A scan with the position "x,y,floor", or none. */
    private static MockHttpServletRequestBuilder scan(String barcode, String mode, String position) {
        // The mode is passed as a FingerprintMode name such as FINGERPRINT_ADD.
        var request = post("/fingerprint/scan").param("eslBarcode", barcode).param("fingerprintMode", mode);
        if (position != null) {
            // "8,2,0" splits into x "8", y "2" and floor "0", which come back from the page as
            // 8.0, 2.0 and 0. With a null position no manual coordinates are sent at all.
            String[] p = position.split(",");
            request.param("manualPositionX", p[0]).param("manualPositionY", p[1]).param("manualPositionFloor", p[2]);
        }
        return request;
    }

    /** A WebSocket session opened through the module's handshake interceptor; records what it is sent. */
    private WebSocketSession socket(String id, MockHttpSession httpSession, List<String> received) {
        Map<String, Object> attributes = new HashMap<>();
        MockHttpServletRequest handshake = new MockHttpServletRequest();
        handshake.setSession(httpSession);
        // Runs the module's interceptor so the attributes hold HTTPSESSIONID of httpSession, the
        // key the handler compares against. It does not touch the response or the handler, so
        // nulls are enough here.
        new WebSocketHandshakeInterceptor().beforeHandshake(new ServletServerHttpRequest(handshake), null, null, attributes);
        // A proxy stands in for WebSocketSession and answers only the four methods the handler
        // needs, returning null for every other method.
        return (WebSocketSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebSocketSession.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getId" -> id;
                    case "getAttributes" -> attributes;
                    case "isOpen" -> true;
                    // Each sent text message's payload is appended to this session's list.
                    case "sendMessage" -> received.add(((TextMessage) args[0]).getPayload());
                    default -> null;
                });
    }

    @Test
    void pageRedirectsToGeoAndShowsFloorsAndOneEntryPerPositionWithTheHighestState() throws Exception {
        // Requesting the page without the geo flag sends the client to the geo view.
        mvc.perform(get("/fingerprint")).andExpect(redirectedUrl("/fingerprint?geo=true"));
        assertEquals("Ground floor", ((GeoStore) page().get("geoStore")).getFloors().get(0).getName());
        // 5,4 holds an OK and an ERROR measurement: OK wins
        assertEquals(List.of(CLOUD_10_6, CLOUD_5_4, CLOUD_8_2), merged());
    }

    @Test
    void addByItemBarcodeStoresThePositionAddsItAsNewAndTellsOnlyTheOtherSessions() throws Exception {
        var handler = context.getBean(FingerprintCollaborationWebSocketHandler.class);
        MockHttpSession httpSession = new MockHttpSession();
        List<String> own = new ArrayList<>();
        List<String> other = new ArrayList<>();
        handler.afterConnectionEstablished(socket("ws1", httpSession, own));
        handler.afterConnectionEstablished(socket("ws2", new MockHttpSession(), other));

        // the SIC code of item 1001, linked to A1000000000000001 only
        var result = mvc.perform(scan("7310865000019", "FINGERPRINT_ADD", "8,2,0").session(httpSession))
                .andExpect(view().name("common/SmartTable")).andReturn();
        // The item code resolves to the single label linked to that item.
        assertEquals("Fingerprint added | ESL barcode | A1000000000000001", table(result));
        // The scanning session's own socket gets nothing, while the other socket gets the mode and
        // position as JSON.
        assertEquals(List.of(), own);
        assertEquals(List.of("{\"fingerprintMode\":\"FINGERPRINT_ADD\",\"position\":{\"x\":8.0,\"y\":2.0,\"floor\":0}}"), other);

        // The added position is stored on the label itself and can be read back through the link
        // page's endpoint.
        mvc.perform(post("/link/getPosition").param("eslBarcode", "A1000000000000001"))
                .andExpect(content().json("{\"x\": 8.0, \"y\": 2.0, \"floor\": 0}"));
        // NEW outranks the cloud's GHOST at the shared position
        assertEquals(List.of(CLOUD_10_6, CLOUD_5_4, "8.0,2.0,0 NEW [B2000000000000004, A1000000000000001]"), merged());
    }

    @Test
    void measureStoresThePositionOnlyAndRemoveDropsEveryLabelAtThePosition() throws Exception {
        // A measurement stores the label's position only. The later merged() check shows no entry
        // at 1,1,0.
        var measured = mvc.perform(scan("A1000000000000005", "FINGERPRINT_MEASURE", "1,1,0")).andReturn();
        assertEquals("Manual measurement added | ESL barcode | A1000000000000005", table(measured));
        mvc.perform(post("/link/getPosition").param("eslBarcode", "A1000000000000005"))
                .andExpect(content().json("{\"x\": 1.0, \"y\": 1.0, \"floor\": 0}"));

        // With an empty barcode the removal is chosen by position alone, and both labels at 5,4
        // go.
        var removed = mvc.perform(scan("", "FINGERPRINT_REMOVE", "5,4,0")).andReturn();
        assertEquals("Fingerprint removed | ESL barcode | A1000000000000002, A1000000000000003", table(removed));
        assertEquals(List.of(CLOUD_10_6, CLOUD_8_2), merged());
    }

    @Test
    void scanOfAnUnknownOrRoamingLabelOrWithoutPositionFails() throws Exception {
        for (String[] scanAndReason : new String[][]{{"A1000000000000077", "1,1,0", "ESL not found"},
                {"B2000000000000004", "1,1,0", "The ESL is roaming"}, {"A1000000000000001", null, "No position was given"}}) {
            var result = mvc.perform(scan(scanAndReason[0], "FINGERPRINT_UPDATE", scanAndReason[1]))
                    .andExpect(view().name("Error")).andReturn();
            assertTrue(table(result).contains(scanAndReason[2]), table(result));
        }
        // The failed scans leave the merged fingerprint exactly as the cloud had it.
        assertEquals(List.of(CLOUD_10_6, CLOUD_5_4, CLOUD_8_2), merged());
    }

    @Test
    void updateEdgeStoresTheEdgeAndAnswersTheFloors() throws Exception {
        // The answer is the list of floors. Floor 0 then holds two edges, one of them e1 with toX
        // 6.
        mvc.perform(put("/fingerprint/updateEdge").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"id\": \"e1\", \"floor\": 0, \"fromX\": 0, \"fromY\": 0, \"toX\": 6, \"toY\": 0}"))
                .andExpect(jsonPath("$[0].edges.length()").value(2))
                .andExpect(jsonPath("$[0].edges[?(@.id == 'e1')].toX").value(6.0));
        // The stored edge also shows up in the page's GeoStore, as the second edge on the first
        // floor.
        assertEquals(6f, ((GeoStore) page().get("geoStore")).getFloors().get(0).getEdges().get(1).getToX());
    }
}
