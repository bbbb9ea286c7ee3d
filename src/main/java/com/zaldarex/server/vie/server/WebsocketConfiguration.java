/*
 * Sets up STOMP messaging over WebSocket: a SockJS endpoint at /ws, an in-memory broker for /topic
 * destinations, a SubscriptionLogger on inbound client messages, and an outbound thread pool sized
 * from configuration. Settings come from vie.internal.properties through the injected Environment,
 * which the endpoint and outbound-channel callbacks read.
 */
package com.zaldarex.server.vie.server;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;
import org.springframework.messaging.simp.config.ChannelRegistration;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.messaging.support.ChannelInterceptor;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;

@Configuration
@EnableWebSocketMessageBroker
@PropertySource("classpath:vie.internal.properties")
public class WebsocketConfiguration implements WebSocketMessageBrokerConfigurer {

    @Autowired
    private Environment env;

    @SuppressWarnings("checkstyle:DesignForExtension")
    @Override
    public void configureMessageBroker(final MessageBrokerRegistry registry) {
        // Only destinations starting with /topic are handled by the simple broker.
        registry.enableSimpleBroker("/topic");
    }

    @Override
    public void configureClientInboundChannel(ChannelRegistration registration) {
        registration.interceptors(new ChannelInterceptor[]{new SubscriptionLogger()});
    }

    @SuppressWarnings("checkstyle:DesignForExtension")
    @Override
    public void registerStompEndpoints(final StompEndpointRegistry registry) {
    	// Falls back to a built-in script URL when websocket.client.location is unset; SockJS
    	// hands this URL to browsers that use its iframe-based transports.
    	final String sockJSClientLocation = env.getProperty("websocket.client.location",
                "//cdn.jsdelivr.net/sockjs/1.1.4/sockjs.min.js");
        Logger.getLogger(getClass().getName()).log(Level.INFO, "websocket.client.location=" + sockJSClientLocation);
        registry.addEndpoint("/ws").withSockJS().setClientLibraryUrl(sockJSClientLocation);
    }

	@Override
	public void configureClientOutboundChannel(ChannelRegistration registration) {
		// A missing, blank or non-numeric websocket.pool.size keeps 64; surrounding spaces are
		// trimmed, so " 128 " gives 128 and "12x" gives 64.
		int corePoolSize = 64; //default value
		final String poolSizeConfig = env.getProperty("websocket.pool.size");
		if (null != poolSizeConfig && ! poolSizeConfig.trim().isEmpty()) {
			try {
				corePoolSize = Integer.valueOf(poolSizeConfig.trim());
			} catch (NumberFormatException ignored) {
				// keep the default pool size
			}
		}
		Logger.getLogger(getClass().getName()).log(Level.INFO, "websocket.pool.size=" + corePoolSize);
		registration.taskExecutor().corePoolSize(corePoolSize);
	}

}
