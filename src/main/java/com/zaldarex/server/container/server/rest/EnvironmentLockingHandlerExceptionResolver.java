/*
 * Turns an EnvironmentLockedException raised by a Spring MVC handler into an HTTP 423 response
 * whose plain-text body is the exception's message, and leaves any other exception to other
 * resolvers.
 */
package com.zaldarex.server.container.server.rest;

import com.zaldarex.server.container.server.domains.EnvironmentLockedException;

import java.util.Map;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.handler.AbstractHandlerExceptionResolver;

/**
 * Exception resolver that maps the EnvironmentLockedException to HTTP code 423 (Locked).
 */
public class EnvironmentLockingHandlerExceptionResolver
		extends AbstractHandlerExceptionResolver {

	@Override
	protected ModelAndView doResolveException(HttpServletRequest request, HttpServletResponse response,
			Object handler, Exception exception) {
		if (exception instanceof EnvironmentLockedException) {
			// The anonymous view does the writing, so the status and body are applied only when
			// Spring renders this ModelAndView.
			return new ModelAndView(new View() {
				@Override
				public void render(Map<String, ?> model, HttpServletRequest request, HttpServletResponse response)
						throws Exception {
					response.setStatus(HttpStatus.LOCKED.value());
					response.setContentType("text/plain");
					response.getOutputStream().print(exception.getMessage());
					response.getOutputStream().flush();
				}

				@Override
				public String getContentType() {
					return "text/plain";
				}
			});
		}
		// Null signals that this resolver did not handle the exception, so the next resolver in
		// the chain gets to try.
		return null;
	}

}
