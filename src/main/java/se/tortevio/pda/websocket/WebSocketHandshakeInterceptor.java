/*
 * Copies the servlet session id into the WebSocket session's attributes during the handshake, so a
 * handler can later tell which HTTP session owns each socket.
 */
package se.tortevio.pda.websocket;

import java.util.Map;

import javax.servlet.http.HttpSession;

import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.server.HandshakeInterceptor;

/**
 * Records the HTTP session id of the handshake under "HTTPSESSIONID", so that events are not sent
 * back to the session that caused them.
 */
public class WebSocketHandshakeInterceptor implements HandshakeInterceptor {

    @Override
    public boolean beforeHandshake(ServerHttpRequest request, ServerHttpResponse response,
                                   WebSocketHandler wsHandler, Map<String, Object> attributes) {
        // Only servlet-backed requests have an HttpSession, and for any other request the
        // handshake proceeds without the attribute.
        if (request instanceof ServletServerHttpRequest) {
            // getSession() creates a session when none exists, so a servlet request always gets an
            // id.
            HttpSession session = ((ServletServerHttpRequest) request).getServletRequest().getSession();
            attributes.put("HTTPSESSIONID", session.getId());
        }
        // No handshake is ever refused here.
        return true;
    }

    @Override
    public void afterHandshake(ServerHttpRequest request, ServerHttpResponse response,
                               WebSocketHandler wsHandler, Exception exception) {
    }
}
