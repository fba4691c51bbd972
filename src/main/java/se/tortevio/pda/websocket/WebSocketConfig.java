/*
 * Binds the collaboration handler to the "/fingerprint-collaboration-event" endpoint, with Jetty
 * performing the protocol upgrade. Each handshake passes through the interceptor bean, and then
 * the handshake handler upgrades the connection using a Jetty factory built from the servlet
 * context and the policy below.
 */
package se.tortevio.pda.websocket;

import javax.servlet.ServletContext;

import org.eclipse.jetty.websocket.api.WebSocketBehavior;
import org.eclipse.jetty.websocket.api.WebSocketPolicy;
import org.eclipse.jetty.websocket.server.WebSocketServerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;
import org.springframework.web.socket.server.jetty.JettyRequestUpgradeStrategy;
import org.springframework.web.socket.server.support.DefaultHandshakeHandler;

@Configuration
@EnableWebSocket
public class WebSocketConfig implements WebSocketConfigurer {

    @Autowired
    FingerprintCollaborationWebSocketHandler fingerprintCollaborationWebSocketHandler;

    @Autowired
    ServletContext context;


    public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
        // The handler is a singleton bean, so all connections on this path share its one session
        // map.
        registry.addHandler(fingerprintCollaborationWebSocketHandler, "/fingerprint-collaboration-event")
                .addInterceptors(webSocketHandshakeInterceptor())
                .setHandshakeHandler(handshakeHandler());
    }


    @Bean
    public DefaultHandshakeHandler handshakeHandler() {

        WebSocketPolicy policy = new WebSocketPolicy(WebSocketBehavior.SERVER);
        // The input buffer is 8192 bytes; the idle timeout is in milliseconds, so 600000 ms is 10
        // minutes, after which Jetty closes a silent connection and afterConnectionClosed removes
        // it from the map.
        policy.setInputBufferSize(8192);
        policy.setIdleTimeout(600000);

        // Because this class is a @Configuration, calling handshakeHandler() from
        // registerWebSocketHandlers returns the container's single bean rather than a new
        // instance.
        return new DefaultHandshakeHandler(
                new JettyRequestUpgradeStrategy(new WebSocketServerFactory(context, policy)));
    }


    @Bean
    public WebSocketHandshakeInterceptor webSocketHandshakeInterceptor() {
        return new WebSocketHandshakeInterceptor();
    }
}
