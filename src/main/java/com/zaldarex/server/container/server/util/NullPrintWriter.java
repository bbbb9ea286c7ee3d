/*
 * A PrintWriter whose underlying output stream ignores every byte, so anything printed to it is
 * discarded.
 */
package com.zaldarex.server.container.server.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

public class NullPrintWriter extends PrintWriter {
  public NullPrintWriter() {
    super(new NullServletOutputStream());
  }

  static class NullServletOutputStream extends OutputStream {
    @Override
    public void write(final int b) throws IOException {
      // do nothing
    } 
  }
}
