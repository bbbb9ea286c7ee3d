/*
 * Intercepts STOMP messages on a Spring messaging channel and logs subscribe, unsubscribe, connect
 * and disconnect at debug level, with any other command at trace level. It only logs: every path
 * returns the interface's default preSend result, and the message passes through unchanged.
 */
package com.zaldarex.server.vie.server;

import com.zaldarex.server.container.server.context.ThreadContextService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.simp.stomp.StompCommand;
import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.messaging.support.ChannelInterceptor;

public class SubscriptionLogger implements ChannelInterceptor {
	private final static Logger logger = LoggerFactory.getLogger(SubscriptionLogger.class);
	
	@Override
	public Message<?> preSend(final Message<?> message, final MessageChannel channel) {
		final StompHeaderAccessor accessor = StompHeaderAccessor.wrap(message);
		final StompCommand command = accessor.getCommand();
		// Messages with no STOMP command are passed on without any logging.
		if(command == null)
			return ChannelInterceptor.super.preSend(message, channel);
		
		switch(command){
		case SUBSCRIBE:
			// The user is read from the sending thread's context; null is logged as
			// Unauthenticated user.
			final String user = ThreadContextService.currentUserOrNull();
			logger.debug("Stomp subscription {} added for {} ({})", accessor.getSubscriptionId(), accessor.getDestination(), user != null? user: "Unauthenticated user");
			break;
		case UNSUBSCRIBE:
			logger.debug("Stomp subscription {} removed", accessor.getSubscriptionId());
			break;
		case CONNECT:
			// The accepted versions are joined with " or ", e.g. 1.1 or 1.2.
			logger.debug("Stomp connection requested ({}) accepting versions {}", accessor.getSessionId(), String.join(" or ", accessor.getAcceptVersion()));
			break;
		case DISCONNECT:
			logger.debug("Stomp connection lost ({})", accessor.getSessionId());
			break;
		default:
			// Other commands, such as SEND, log the whole message, and only at trace level.
			logger.trace("Stomp: {}", message);
			break;
		}
		return ChannelInterceptor.super.preSend(message, channel);
	}
}
