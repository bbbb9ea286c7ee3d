/*
 * Sends JSON over HTTP POST to a KairosDB server. Datapoint writes go to the datapoints endpoint,
 * and metric and tag queries go to the query endpoint or its tags subpath. Both endpoint URLs are
 * resolved once from a base URL in the constructor and reused for every call. A write succeeds
 * only on status 204 and reports the outcome as a boolean. A query needs status 200 and returns a
 * UTF-8 reader over the body; any other status becomes an exception carrying the code and, for
 * JSON or plain-text replies, the error body.
 */
package com.ibm.greenhat.metric.server.kairosdb;

import com.ibm.greenhat.metric.server.Jndi;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class KairosDBClientImpl implements KairosDBClient {

  private static final Logger logger = Logger.getLogger(KairosDBClientImpl.class.getName());

  public static final String JSON_CHARSET = "UTF-8";
  private static final String KAIROSDB_API_V1_DATAPOINTS = "/api/v1/datapoints";

  private static final String KAIROSDB_API_V1_DATAPOINTS_QUERY = KAIROSDB_API_V1_DATAPOINTS + "/query";

  private static final String TAGS_QUERY_SUBPATH = "/tags";

  private final URL datapointsUrl;

  private final URL queryUrl;

  /**
   * The base URL comes from the JNDI name "metric/kairosdb/url".
   */
  public KairosDBClientImpl() {
    this(Jndi.lookup("metric/kairosdb/url", URL.class));
  }

  public KairosDBClientImpl(URL url) {
    try {
      URI databaseUri = url.toURI();
      this.datapointsUrl = databaseUri.resolve(KAIROSDB_API_V1_DATAPOINTS).toURL();
      this.queryUrl = databaseUri.resolve(KAIROSDB_API_V1_DATAPOINTS_QUERY).toURL();
    } catch (MalformedURLException e) {
      // Both conversion failures become unchecked, so a bad base URL fails construction rather
      // than a later request.
      throw new IllegalStateException(e);
    } catch (URISyntaxException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public boolean addDataPoints(String json) throws IOException {
    final byte[] data;
    try {
      data = json.getBytes(JSON_CHARSET);
    } catch (UnsupportedEncodingException e) {
      // If the platform doesn't support UTF-8 it's not fit to host the server.
      throw new AssertionError(e);
    }
    // Each call opens its own connection; nothing is shared between requests except the immutable
    // URLs.
    final URLConnection conn = this.datapointsUrl.openConnection();
    try {
      // Output must be enabled before getOutputStream is called, and on an HTTP connection this
      // turns the request into a POST.
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/json");
      conn.setRequestProperty("Content-Length", String.valueOf(data.length));
      try (OutputStream o = conn.getOutputStream()) {
        o.write(data);
      }
      // The cast assumes the base URL uses HTTP or HTTPS.
      final int responseCode = ((HttpURLConnection) conn).getResponseCode();
      // Only 204 counts as success; any other code, including 200, is logged together with the
      // payload and yields false.
      if (responseCode == 204) {
        return true;
      }
      logger.log(Level.SEVERE, String.format("Metric server said %s when we sent to %s this: %s", responseCode,
          this.datapointsUrl.toString(), new String(data, JSON_CHARSET)));
      return false;
    } finally {
      // For error codes the body is only on the error stream, so it is tried first; on success it
      // is null and the normal input stream is closed instead.
      InputStream responseStream = ((HttpURLConnection) conn).getErrorStream();
      if (responseStream == null) {
        responseStream = conn.getInputStream();
      }
      responseStream.close();
    }
  }

  @Override
  public Reader queryMetrics(String query) throws IOException, UnexpectedKairosDBResponseCodeException {
    return queryKairos(this.queryUrl, query);
  }

  @Override
  public Reader queryMetricTags(String query) throws IOException, UnexpectedKairosDBResponseCodeException {
    // The tags URL is built by string concatenation on each call, for example
    // .../api/v1/datapoints/query/tags.
    return queryKairos(new URL(this.queryUrl.toString() + TAGS_QUERY_SUBPATH), query);
  }

  private Reader queryKairos(final URL url, String query)
      throws AssertionError, IOException, UnexpectedKairosDBResponseCodeException, UnsupportedEncodingException {
    final byte[] data;
    try {
      data = query.getBytes(JSON_CHARSET);
    } catch (UnsupportedEncodingException e) {
      // If the platform doesn't support UTF-8 it's not fit to host the server.
      throw new AssertionError(e);
    }
    final URLConnection conn = url.openConnection();
    conn.setDoOutput(true);
    conn.setRequestProperty("Content-Type", "application/json");
    conn.setRequestProperty("Content-Length", String.valueOf(data.length));
    try (OutputStream o = conn.getOutputStream()) {
      o.write(data);
    }
    HttpURLConnection httpURLConnection = (HttpURLConnection) conn;
    int responseCode = httpURLConnection.getResponseCode();
    // Any status other than 200 is an error, so callers only ever receive a reader over a
    // successful body.
    if (responseCode != 200) {
      UnexpectedKairosDBResponseCodeException responseCodeException = constructResponseCodeException(data,
          httpURLConnection);
      throw responseCodeException;
    }
    // The caller owns the returned reader and must close it to release the connection.
    return new InputStreamReader(conn.getInputStream(), JSON_CHARSET);
  }

  /**
   * Logs the request, then captures the error body only when its content type is JSON or plain
   * text. For any other type it disconnects, and the exception message carries null for the body.
   */
  private UnexpectedKairosDBResponseCodeException constructResponseCodeException(final byte[] postData,
      HttpURLConnection httpURLConnection) {
    String postDataString = null;
    try {
      postDataString = new String(postData, JSON_CHARSET);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    // The status is read again here; if that read fails, the code stays null.
    Integer responseCode = null;
    try {
      responseCode = httpURLConnection.getResponseCode();
    } catch (IOException e) {
      logger.log(Level.WARNING, "Could not read response code", e);
    }
    logger.log(Level.SEVERE,
        String.format("Metric server returned code %s from %s\nRequest data:\n%s", responseCode, queryUrl.toString(), postDataString));
    String responseDataString = null;
    String responseContentType = httpURLConnection.getContentType();
    // The content type is compared exactly, so a type that carries parameters, such as a charset,
    // falls into the else branch.
    if ("application/json".equals(responseContentType) || ("text/plain".equals(responseContentType))) {
      try {
        logger.fine("Attempting to read error response of type " + responseContentType + " from " + queryUrl.toString());
        // Error bodies are only available through the error stream.
        InputStream errorStream = httpURLConnection.getErrorStream();
        // If there is no error stream, the normal input stream is read instead.
        responseDataString = getStringFromStream(errorStream != null ? errorStream : httpURLConnection.getInputStream());
        logger.log(Level.INFO, "Error response was:" + responseDataString);
      } catch (IOException e) {
        logger.log(Level.WARNING, "Could not read error response of type " + responseContentType + " from " + queryUrl);
      }
    } else {
      logger.fine("Ignoring error response of unexpected content type " + responseContentType + " from " + queryUrl);
      httpURLConnection.disconnect();
    }
    UnexpectedKairosDBResponseCodeException responseCodeException = new UnexpectedKairosDBResponseCodeException(responseCode,
        String.valueOf(httpURLConnection.getURL()), responseDataString);
    return responseCodeException;
  }

  /**
   * Reads all of an InputStream and returns it as a String.
   * @param inputStream the inputStream to close when we are finished reading.
   * @return the entire stream as a string.
   */
  private String getStringFromStream(InputStream inputStream) {
    // Closing the scanner also closes the stream. An empty stream yields an empty string.
    try (Scanner scanner = new Scanner(inputStream);) {
      // The delimiter "\\A" means beginning of input.
      scanner.useDelimiter("\\A");
      return scanner.hasNext() ? scanner.next() : "";
    }
  }
}
