/*
 * Shows a proxy's routing rules as a table inside a dialog. The constructor builds the UI from its
 * template, adds a Close button and fills the table through setRules, which can be called again
 * later to refresh it. A deck switches between the table and a second card that is used when there
 * are no rules.
 */
package com.zaldarex.server.proxies.client.view.dialog;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Widget;
import com.zaldarex.server.container.client.view.dialog.AbstractDialog;
import com.zaldarex.server.proxies.client.view.IProxiesView.Proxy;
import com.zaldarex.server.proxies.client.view.IProxiesView.ProxyRule;
import com.zaldarex.server.proxies.client.view.IProxiesView.ProxyRuleField;
import com.zaldarex.server.proxies.client.view.IProxiesView.ProxyRulesMatrix;

import java.util.ArrayList;
import java.util.List;

public class ProxyRulesDialog extends AbstractDialog {

  interface Binder extends UiBinder<Widget, ProxyRulesDialog> {
  }

  private static final Binder binder = GWT.create(Binder.class);

  @UiField Grid rulesGrid;
  @UiField DeckPanel deck;

  Button closeButton;

  private final Proxy proxy;

  /**
   * The proxy is kept only so callers can ask which proxy this dialog belongs to; the matrix is
   * rendered here and not stored.
   */
  public ProxyRulesDialog(Proxy proxy, ProxyRulesMatrix proxyRulesMatrix) {

    this.proxy = proxy;

    // Binding has to happen before setRules runs, because setRules fills the grid and deck fields
    // that the template binds.
    setWidget(binder.createAndBindUi(this));

    setText("Proxy routing rules");

    setHeight("400px");

    setWidthToMax();

    closeButton = new Button("Close");
    closeButton.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        hide();
      }
    });

    addButton(closeButton);

    setRules(proxyRulesMatrix);
  }

  public void setRules(ProxyRulesMatrix proxyRulesMatrix) {
    rulesGrid.clear();
    List<ProxyRule> rules = null;
    if (proxyRulesMatrix != null) {
     rules = proxyRulesMatrix.getRules();
    }

    // Rules are shown only when a matrix exists and has at least one rule; a null matrix or an
    // empty rule list shows the second deck card instead.
    if ((proxyRulesMatrix != null) && (!rules.isEmpty())) {
      deck.showWidget(0);
      List<ProxyRuleField> fields = new ArrayList<ProxyRuleField>();
      fields.addAll(proxyRulesMatrix.getFields());

      // The grid gets one header row plus one row per rule, and one column per field, so 3 rules
      // and 4 fields give a 4 by 4 grid.
      rulesGrid.resize(rules.size() + 1, fields.size());

      for (ProxyRuleField field : fields) {
        rulesGrid.setText(0, fields.indexOf(field), field.getName());
      }

      // Data rows start at 1 because row 0 holds the field names written above.
      int row = 1;
      for (ProxyRule rule : rules) {
        for (ProxyRuleField field : fields) {
          rulesGrid.setText(row, fields.indexOf(field), field.getValue(rule));
        }
        row++;
      }
    } else {
      deck.showWidget(1);
    }
  }

  /**
   * Passing null takes the empty branch of setRules, which clears the grid and shows the second
   * deck card.
   */
  public void clearRules() {
    setRules(null);
  }

  public Proxy getProxy() {
    return proxy;
  }
}
