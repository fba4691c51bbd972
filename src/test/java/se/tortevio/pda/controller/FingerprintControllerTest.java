package se.tortevio.pda.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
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
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;

import se.tortevio.basesupport.pojo.geo.GeoStore;
import se.tortevio.pda.WebTestBase;
import se.tortevio.pda.model.FingerprintLocation;
import se.tortevio.pda.websocket.FingerprintCollaborationWebSocketHandler;
import se.tortevio.pda.websocket.WebSocketHandshakeInterceptor;

@DirtiesContext(classMode = ClassMode.AFTER_EACH_TEST_METHOD)
class FingerprintControllerTest extends WebTestBase {

    private static final String CLOUD_5_4 = "5.0,4.0,0 OK [A1000000000000002, A1000000000000003]";
    private static final String CLOUD_8_2 = "8.0,2.0,0 GHOST [B2000000000000004]";
    private static final String CLOUD_10_6 = "10.0,6.0,0 NEW [A1000000000000005]";

    /** The page's merged fingerprint, one "x,y,floor STATE [barcodes]" per position, sorted. */
    @SuppressWarnings("unchecked")
    private List<String> merged() throws Exception {
        var model = mvc.perform(get("/fingerprint").param("geo", "true")).andExpect(view().name("Fingerprint"))
                .andReturn().getModelAndView().getModel();
        return ((Collection<FingerprintLocation>) model.get("mergedFingerprint")).stream()
                .map(l -> l.getPosition().getX() + "," + l.getPosition().getY() + "," + l.getPosition().getFloor()
                        + " " + l.getState() + " " + l.getBarcodes())
                .sorted().collect(Collectors.toList());
    }

    private static MockHttpServletRequestBuilder scan(String barcode, String mode, String... xyFloor) {
        var request = post("/fingerprint/scan").param("ajax", "true").param("fingerprintMode", mode);
        if (barcode != null) {
            request.param("eslBarcode", barcode);
        }
        if (xyFloor.length == 3) {
            request.param("manualPositionX", xyFloor[0]).param("manualPositionY", xyFloor[1])
                    .param("manualPositionFloor", xyFloor[2]);
        }
        return request;
    }

    /** A WebSocket session opened through the module's handshake interceptor, recording what it gets. */
    private WebSocketSession socket(String id, MockHttpSession httpSession, List<String> received) {
        Map<String, Object> attributes = new HashMap<>();
        MockHttpServletRequest handshake = new MockHttpServletRequest();
        handshake.setSession(httpSession);
        new WebSocketHandshakeInterceptor().beforeHandshake(new ServletServerHttpRequest(handshake), null, null, attributes);
        return (WebSocketSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebSocketSession.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getId" -> id;
                    case "getAttributes" -> attributes;
                    case "isOpen" -> true;
                    case "sendMessage" -> received.add(((TextMessage) args[0]).getPayload()) ? null : null;
                    default -> null;
                });
    }

    @Test
    void pageRedirectsToGeoAndShowsFloorsAndOneEntryPerPositionWithTheHighestState() throws Exception {
        mvc.perform(get("/fingerprint")).andExpect(redirectedUrl("/fingerprint?geo=true"));
        var geoStore = (GeoStore) mvc.perform(get("/fingerprint").param("geo", "true"))
                .andReturn().getModelAndView().getModel().get("geoStore");
        assertEquals("Ground floor", geoStore.getFloors().get(0).getName());
        // 5,4 holds an OK and an ERROR measurement: OK wins
        assertEquals(List.of(CLOUD_10_6, CLOUD_5_4, CLOUD_8_2), merged());
    }

    @Test
    void addByItemBarcodeStoresThePositionAddsItAsNewAndTellsOnlyTheOtherSessions() throws Exception {
        var handler = context.getBean(FingerprintCollaborationWebSocketHandler.class);
        MockHttpSession httpSession = new MockHttpSession();
        List<String> ownReceived = new ArrayList<>();
        List<String> otherReceived = new ArrayList<>();
        WebSocketSession own = socket("ws1", httpSession, ownReceived);
        WebSocketSession other = socket("ws2", new MockHttpSession(), otherReceived);
        handler.afterConnectionEstablished(own);
        handler.afterConnectionEstablished(other);

        // the SIC code of item 1001, linked to A1000000000000001 only
        var result = mvc.perform(scan("7310865000019", "FINGERPRINT_ADD", "8", "2", "0").session(httpSession))
                .andExpect(view().name("common/SmartTable")).andReturn();
        assertEquals("Fingerprint added | ESL barcode | A1000000000000001", table(result));
        assertEquals(List.of(), ownReceived);
        assertEquals(List.of("{\"fingerprintMode\":\"FINGERPRINT_ADD\",\"position\":{\"x\":8.0,\"y\":2.0,\"floor\":0}}"),
                otherReceived);
        handler.afterConnectionClosed(own, CloseStatus.NORMAL);
        handler.afterConnectionClosed(other, CloseStatus.NORMAL);

        mvc.perform(post("/link/getPosition").param("eslBarcode", "A1000000000000001"))
                .andExpect(content().json("{\"x\": 8.0, \"y\": 2.0, \"floor\": 0}"));
        // NEW outranks the cloud's GHOST at the shared position
        assertEquals(List.of(CLOUD_10_6, CLOUD_5_4, "8.0,2.0,0 NEW [B2000000000000004, A1000000000000001]"), merged());
    }

    @Test
    void measureStoresThePositionOnlyAndRemoveDropsEveryLabelAtThePosition() throws Exception {
        var measured = mvc.perform(scan("A1000000000000005", "FINGERPRINT_MEASURE", "1", "1", "0")).andReturn();
        assertEquals("Manual measurement added | ESL barcode | A1000000000000005", table(measured));
        mvc.perform(post("/link/getPosition").param("eslBarcode", "A1000000000000005"))
                .andExpect(content().json("{\"x\": 1.0, \"y\": 1.0, \"floor\": 0}"));

        var removed = mvc.perform(scan(null, "FINGERPRINT_REMOVE", "5", "4", "0")).andReturn();
        assertEquals("Fingerprint removed | ESL barcode | A1000000000000002, A1000000000000003", table(removed));
        assertEquals(List.of(CLOUD_10_6, CLOUD_8_2), merged());
    }

    @Test
    void scanOfAnUnknownOrRoamingLabelOrWithoutPositionFails() throws Exception {
        mvc.perform(post("/fingerprint/scan").param("eslBarcode", "A1000000000000077").param("fingerprintMode", "FINGERPRINT_ADD")
                .param("manualPositionX", "1").param("manualPositionY", "1").param("manualPositionFloor", "0"))
                .andExpect(status().isInternalServerError()).andExpect(view().name("Error"));
        var roaming = mvc.perform(scan("B2000000000000004", "FINGERPRINT_UPDATE", "1", "1", "0"))
                .andExpect(view().name("common/SmartTable")).andReturn();
        assertTrue(table(roaming).contains("The ESL is roaming"));
        var noPosition = mvc.perform(scan("A1000000000000001", "FINGERPRINT_ADD")).andReturn();
        assertTrue(table(noPosition).contains("No position was given"));
        assertEquals(List.of(CLOUD_10_6, CLOUD_5_4, CLOUD_8_2), merged());
    }

    @Test
    void updateEdgeStoresTheEdgeAndAnswersTheFloors() throws Exception {
        mvc.perform(put("/fingerprint/updateEdge").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"id\": \"e1\", \"floor\": 0, \"fromX\": 0, \"fromY\": 0, \"toX\": 6, \"toY\": 0}"))
                .andExpect(jsonPath("$[0].number").value(0))
                .andExpect(jsonPath("$[0].edges.length()").value(2))
                .andExpect(jsonPath("$[0].edges[?(@.id == 'e1')].toX").value(6.0));
        var geoStore = (GeoStore) mvc.perform(get("/fingerprint").param("geo", "true"))
                .andReturn().getModelAndView().getModel().get("geoStore");
        assertTrue(geoStore.getFloors().get(0).getEdges().stream().anyMatch(e -> "e1".equals(e.getId()) && e.getToX() == 6f));
    }
}
