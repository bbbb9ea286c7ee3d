/*
 * Turns POST start and stop requests for a stub into calls on the stub control service and reports
 * the outcome as a bodiless HTTP status. Success gives 204. A rejected command is mapped by its
 * code: a missing stub gives 404, a jigsaw conflict gives 409 and any other code gives 400. Any
 * other runtime exception or Error is logged and answered with 500. The two handlers have the same
 * shape and differ only in the service call and the log message.
 */
package com.zaldarex.server.vie.server.rest;

import com.zaldarex.server.vie.server.CommandRejectedException;
import com.zaldarex.server.vie.server.stub.StubControlService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping(produces = "application/json", consumes = "application/json")
public class StubWriteAPI {

	private final static Logger logger = LoggerFactory.getLogger(StubWriteAPI.class);

	private final StubControlService stubService;

	private StubWriteAPI(StubControlService stubService) {
		this.stubService = stubService;
	}

	@RequestMapping(value = "/api/{stubId}/start", method = RequestMethod.POST)
	public ResponseEntity<?> startStub(@PathVariable("stubId") String stubId) {
		try {
			stubService.switchOn(stubId);
			return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
		} catch (CommandRejectedException ex) {
			switch (ex.code) {
				case STUB_ID_DOES_NOT_EXIST:
					return ResponseEntity.status(HttpStatus.NOT_FOUND).build();
				case STUB_JIGSAW_CONFLICT:
					return ResponseEntity.status(HttpStatus.CONFLICT).build();
				default:
					return ResponseEntity.status(HttpStatus.BAD_REQUEST).build();
			}
		} catch (RuntimeException ex) {
			logger.error("Failed to start stub", ex);
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
		} catch (Error e) {
			logger.error("Failed to start stub", e);
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
		}
	}

	@RequestMapping(value = "/api/{stubId}/stop", method = RequestMethod.POST)
	public ResponseEntity<?> stopStub(@PathVariable("stubId") String stubId) {
		try {
			stubService.switchOff(stubId);
			return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
		} catch (CommandRejectedException ex) {
			switch (ex.code) {
				case STUB_ID_DOES_NOT_EXIST:
					return ResponseEntity.status(HttpStatus.NOT_FOUND).build();
				case STUB_JIGSAW_CONFLICT:
					return ResponseEntity.status(HttpStatus.CONFLICT).build();
				default:
					return ResponseEntity.status(HttpStatus.BAD_REQUEST).build();
			}
		} catch (RuntimeException ex) {
			logger.error("Failed to stop stub", ex);
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
		} catch (Error e) {
			logger.error("Failed to stop stub", e);
			return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
		}
	}
}
