package com.ibm.greenhat.metric.server.kairosdb;

import java.io.IOException;
import java.io.Reader;

/**
 * Implementations of this interface allow us to connect to the KairosDB API
 * for operations such as writing out metrics or getting lists
 * of tags for a given time-range etc.
 */

public interface KairosDBClient {

  /**
   * Checked exception for any HTTP status the client does not treat as success. The message
   * carries the status, the request URL and the response body, so callers can log it without going
   * back to the connection.
   */
  public static class UnexpectedKairosDBResponseCodeException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnexpectedKairosDBResponseCodeException(int responseCode, String url, String responseMessage) {
      // A null responseMessage, used when the body was not read, is formatted as the text "null".
      // The body is appended after a newline, unchanged.
      super(String.format("Metric server returned code %s from %s\nResponse data:\n%s", responseCode, url, responseMessage));
    }

  }

  /**
   * Adds datapoints in bulk to the kairosDb.
   *
   * @param json
   *                     the data to post, formatted as a json array.  Not null.
   * @return false if the server replies with an error, otherwise true.
   * @throws IOException
   *                     if thrown by the implementation's use of Java IO
   */
  boolean addDataPoints(String json) throws IOException;

  /**
   * Posts a request to the KairosDB server to run the given query.  Returns a
   * reader to return the JSON response from the server.
   *
   * @param query the query string to send to the server.  Not null
   * @throws IOException if thrown by the implementation's use of Java IO
   * @throws UnexpectedKairosDBResponseCodeException if the server replies with an error.
   * @return A reader for reading the server's JSON response
   */
  Reader queryMetrics(String query) throws IOException, UnexpectedKairosDBResponseCodeException;

  /**
   * Posts a request to the KairosDB server to run the given query tags query.  Returns a
   * reader to return the JSON response from the server.
   * Tag queries are like the metrics queries except these return tags rather than datapoints.
   *
   * @param query
   *                     the query string to send to the server. Not null
   * @throws IOException
   *                     if thrown by the implementation's use of Java IO
   * @throws UnexpectedKairosDBResponseCodeException
   *                     if the server replies with an error.
   * @return A reader for reading the server's JSON response
   */

  Reader queryMetricTags(String query) throws IOException, UnexpectedKairosDBResponseCodeException;

}
