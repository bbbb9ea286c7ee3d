/*
 * A table column that shows one rule field as text, reading each cell's value through that field
 * and supplying a header titled with the field name.
 */
package com.zaldarex.server.proxies.client.widget;

import com.google.gwt.cell.client.TextCell;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.Header;
import com.google.gwt.user.cellview.client.TextHeader;
import com.zaldarex.server.proxies.client.view.IProxiesView;

import java.util.HashMap;
import java.util.Map;

public class ProxyRuleColumn extends Column<IProxiesView.ProxyRule, String> {

  private final IProxiesView.ProxyRuleField field;
  /**
   * This map is static, so every column shares it: headers are cached by field name, and two
   * fields with the same name get the same header object.
   */
  private static final Map<String, Header<String>> headers = new HashMap<String, Header<String>>();

  public ProxyRuleColumn(IProxiesView.ProxyRuleField field) {
    super(new TextCell());
    this.field = field;
  }

  @Override
  public String getValue(IProxiesView.ProxyRule rule) {
    return field.getValue(rule);
  }

  /**
   * Creates the header the first time a name is requested and returns the cached header after
   * that.
   */
  public Header<String> getHeader() {

    if (headers.containsKey(field.getName())) {
      return headers.get(field.getName());
    }

    Header<String> header = new TextHeader(field.getName());
    headers.put(field.getName(), header);
    return header;
  }
}
