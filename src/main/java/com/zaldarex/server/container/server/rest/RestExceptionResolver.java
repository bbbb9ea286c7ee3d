/*
 * Turns exceptions from REST handlers into HTTP responses and logs them. A fixed set of framework
 * and environment exceptions get set statuses. Other exceptions take their status and sub-status
 * from annotations on their class or supertypes, and stay unresolved without a status annotation
 * or a message. ExceptionView writes the status, an optional sub-status header and the message
 * body, while the chosen status decides whether the stack trace is logged.
 */
package com.zaldarex.server.container.server.rest;

import com.zaldarex.server.container.server.domains.BaseEnvironmentDoesNotExistException;
import com.zaldarex.server.container.server.domains.EnvironmentLockedException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.HttpMediaTypeNotAcceptableException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.handler.AbstractHandlerExceptionResolver;

public class RestExceptionResolver extends AbstractHandlerExceptionResolver {

	private final static Logger LOGGER = Logger.getLogger(RestExceptionResolver.class.getName());

	/**
	 * Spring calls this for each handler exception; returning null lets later resolvers in the
	 * chain try.
	 */
	@Override
	protected ModelAndView doResolveException(
			HttpServletRequest request,
			HttpServletResponse response,
			Object handler,
			Exception exception
	) {
		return resolveException(exception);		
	}

	private ModelAndView resolveException(Throwable exception) {
		// Kept for logging, because the HttpMessageNotReadableException branch may replace
		// exception with its root cause.
		Throwable topException = exception;
		Level logLevel = Level.INFO;
		boolean logStackTrace = true;
		HttpStatus status = null;
		if (exception instanceof EnvironmentLockedException) {
			status = HttpStatus.LOCKED;
			// Logged at FINE; since 423 is a 4xx status, only the message is logged at that level.
			logLevel = Level.FINE;
		}
		else if (exception instanceof BaseEnvironmentDoesNotExistException) {
			status = HttpStatus.INTERNAL_SERVER_ERROR;
		}
		else if (exception instanceof HttpMessageNotReadableException) {
			Throwable rootCause = ((HttpMessageNotReadableException)exception).getRootCause();
			if (rootCause != null) {
				// The body then carries the root cause's message instead of the wrapper's, while
				// logging still uses the original exception.
				exception = rootCause;
			}
			status = HttpStatus.BAD_REQUEST;
		}
		
		else if (exception instanceof HttpMediaTypeNotSupportedException) {
			status = HttpStatus.UNSUPPORTED_MEDIA_TYPE;
		}
		
		else if (exception instanceof HttpMediaTypeNotAcceptableException) {
			status = HttpStatus.NOT_ACCEPTABLE;
		}
		
		else if (exception instanceof ServletRequestBindingException) {
			status = HttpStatus.BAD_REQUEST;
			// A null level suppresses all logging for binding failures, including the FINEST
			// trace.
			logLevel = null;
		}

		ModelAndView modelAndView;
		if (status != null) {
			modelAndView = new ModelAndView(new ExceptionView(exception, status));
		}
		else {
		
			// There is no ideal mapping between HTTP status and Exceptions that have an HTTP status associated with them
			// so we need to find out what status to use
	
			// See if the exception class has a ResponseStatus annotation that we can use; if it
			// doesn't, the exception is left unresolved
			// The super types of the exception are searched as well.
			ResponseStatus responseStatusAnnotation = AnnotationUtils.findAnnotation(exception.getClass(), ResponseStatus.class); 
			if (responseStatusAnnotation == null) {
				// If there was no response status annotation then this was a catastrophic error so log it at the top level
				logLevel = Level.WARNING;
			}
	
			ResponseSubStatus responseSubStatusAnnotation = AnnotationUtils.findAnnotation(exception.getClass(), ResponseSubStatus.class); 
			SubStatus subStatus = null;
			if (responseSubStatusAnnotation != null) {
				subStatus = responseSubStatusAnnotation.value();
			}
			// Both a status annotation and a non-null message are needed; otherwise the result and
			// status stay null, so the exception is logged with its full stack trace.
			if (responseStatusAnnotation != null && exception.getMessage() != null) {
				status = responseStatusAnnotation.value();
				modelAndView = new ModelAndView(new ExceptionView(exception, status, subStatus));
			}
			else {
				modelAndView = null;
			}
		}
			
		
		if (status != null) {
			// For example, 400 or 423 is a client error, so only the message is logged; 500 or an
			// unresolved exception keeps the stack trace.
			boolean clientError = HttpStatus.Series.CLIENT_ERROR.equals(status.series());
			logStackTrace = !clientError;
		}
		
		if (logLevel != null) {
			if (logStackTrace) {
				LOGGER.log(logLevel, "Exception occurred in REST API", topException);
			}
			else {
				LOGGER.log(logLevel, "Exception occurred in REST API: " + topException.getMessage());
				LOGGER.log(Level.FINEST, "Exception occurred in REST API", topException);
			}
		}
		return modelAndView;
	}

	/**
	 * Renders one resolved exception; status is never null here, because both places that
	 * construct it pass a status already set.
	 */
	private final class ExceptionView implements View {
		private final Throwable exception;
		private final HttpStatus status;
		private final SubStatus subStatus;
	
		private ExceptionView(Throwable exception, HttpStatus status) {
			this(exception, status, null);
		}

		private ExceptionView(Throwable exception, HttpStatus status, SubStatus subStatus) {
			this.exception = exception;
			this.status = status;
			this.subStatus = subStatus;
		}

		@Override
		public void render(
				Map<String, ?>model, 
				HttpServletRequest request,
				HttpServletResponse response
		) throws Exception {
			response.setStatus(status.value());
			if (subStatus != null) {
				int value = subStatus.getValue();
				// The sub-status is sent as an extra integer header alongside the main status.
				response.addIntHeader("X-GH-SubStatus", value);
			}
			
			String message = exception.getMessage();
			// A null message gives a response with status and headers but an empty body.
			if (message != null) {
				response.setContentType(getContentType());
		        // Encoded as UTF-8 to match the charset declared by getContentType.
		        response.getOutputStream().write(message.getBytes("UTF-8"));
		        response.getOutputStream().flush();
			}
		}

		@Override
		public String getContentType() {
			return "text/plain;charset=utf-8";
		}
	}

}
