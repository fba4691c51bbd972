/*
 * Tracks every open WebSocket connection and pushes collaboration events to them as JSON.
 * Connections are added to a shared map when established and removed when closed, keyed by
 * WebSocket session id. A broadcast must run on a thread serving an HTTP request, because it reads
 * that request's HTTP session to skip the caller's own sockets. Text sent by clients is discarded,
 * so messages flow only from server to browsers.
 */
package se.tortevio.pda.websocket;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.TextWebSocketHandler;

@Component
public class FingerprintCollaborationWebSocketHandler extends TextWebSocketHandler {

    private static final Logger log = LogManager.getLogger(FingerprintCollaborationWebSocketHandler.class);

    /**
     * ConcurrentHashMap lets connect and close callbacks run while a broadcast iterates; the
     * iteration may or may not see those concurrent changes.
     */
    private final Map<String, WebSocketSession> sessions = new ConcurrentHashMap<>();

    private final ObjectMapper mapper = new ObjectMapper();


    /**
     * Send event to all other WebSocket that isn't associated with the HTTP session the request is go through
     */
    public void sendFingerprintCollaborationEventToOthers(FingerprintCollaborationEvent fingerprintCollaborationEvent) {
        // currentRequestAttributes throws IllegalStateException when no request is bound to the
        // thread, so calls from outside a request fail here; getSession() creates an HTTP session
        // if none exists.
        ServletRequestAttributes attr = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        HttpSession httpSession = attr.getRequest().getSession();

        try {
            // The event is serialized once and the same TextMessage is reused for every recipient.
            String eventString = mapper.writeValueAsString(fingerprintCollaborationEvent);
            TextMessage textMessage = new TextMessage(eventString);

            sessions.values().stream()
                    .filter(webSocketSession -> !isWebSocketSessionEstablishedByHttpSession(webSocketSession, httpSession))
                    .forEach(webSocketSession -> sendMessage(webSocketSession, textMessage));

        } catch (JsonProcessingException e) {
            // On serialization failure no session receives the event, and the exception itself is
            // not logged.
            log.warn("L46286 : Failed to send fingerprint collaboration event");
        }
    }


    private boolean isWebSocketSessionEstablishedByHttpSession(WebSocketSession webSocketSession, HttpSession httpSession) {
        // StringUtils.equals is null-safe, so a socket without the HTTPSESSIONID attribute never
        // matches and always receives the event.
        return StringUtils.equals(httpSession.getId(), (String) webSocketSession.getAttributes().get("HTTPSESSIONID"));
    }


    private void sendMessage(WebSocketSession session, TextMessage textMessage) {
        // Closed sessions still in the map are skipped, and an IOException on one socket is
        // swallowed so the remaining sockets still get the message.
        if (session != null && session.isOpen()) {
            try {
                session.sendMessage(textMessage);
            } catch (IOException ignored) {
            }
        }
    }


    public void afterConnectionEstablished(WebSocketSession session) {
        sessions.put(session.getId(), session);
    }


    public void afterConnectionClosed(WebSocketSession session, CloseStatus status) {
        sessions.remove(session.getId());
    }


    /**
     * This empty override drops every message a client sends.
     */
    protected void handleTextMessage(WebSocketSession session, TextMessage message) {
    }
}
