/*
 * Error body serialized to JSON as error_code, message and detail. The message falls back to a
 * fixed text when no summary is given, and code and detail are left out when null or empty.
 */
package com.zaldarex.server.vie.server.api;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Optional;

public class ApiErrorResponseBody {

  private final String code;

  private final String summary;

  private final String detail;

  public ApiErrorResponseBody() {
    // Sets every field to null, so message serializes as the fallback text.
    this(null, null);
  }

  /**
   * The single argument is the message, not the code.
   */
  public ApiErrorResponseBody(String message) {
    this(null, message, null);
  }

  public ApiErrorResponseBody(String code, String message) {
    this(code, message, null);
  }

  public ApiErrorResponseBody(String code, String message, String detail) {
    this.code = code;
    this.summary = message;
    this.detail = detail;
  }

  @JsonProperty("error_code")
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  public String getCode() {
    return code;
  }

  @JsonProperty("message")
  public String getMessage() {
    return Optional.fromNullable(summary).or("No error detail provided");
  }

  @JsonProperty("detail")
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  public String getDetail() {
    // The Optional round trip returns detail unchanged, possibly null, and NON_EMPTY then drops it
    // from the JSON.
    return Optional.fromNullable(detail).orNull();
  }

  @Override
  public String toString() {
    // Calls getMessage so the fallback text shows here too; a missing code prints as "null".
    return String.format("ErrorResponse [%s: %s]", code, getMessage());
  }

}
