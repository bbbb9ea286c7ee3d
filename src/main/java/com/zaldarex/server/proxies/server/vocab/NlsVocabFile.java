package com.zaldarex.server.proxies.server.vocab;

import java.io.InputStream;
import java.util.Locale;

/**
 * An RDF/XML vocabulary file and the locale its labels are in.
 */
public class NlsVocabFile {

  public final Locale locale;
  public final InputStream input;

  public NlsVocabFile(Locale locale, InputStream input) {
    this.locale = locale;
    this.input = input;
  }
}
