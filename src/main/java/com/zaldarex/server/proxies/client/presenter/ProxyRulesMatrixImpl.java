package com.zaldarex.server.proxies.client.presenter;

import com.zaldarex.server.proxies.client.nls.GHMessages;
import com.zaldarex.server.proxies.client.view.IProxiesView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the {@link IProxiesView.ProxyRulesMatrix} interface.
 *
 */
final class ProxyRulesMatrixImpl implements IProxiesView.ProxyRulesMatrix {

	private final GHMessages ghMessages;

	private final List<IProxiesView.ProxyRuleField> fields;

	final Map<IProxiesView.ProxyRule, ProxyRuleImpl> rules;

	private final List<IProxiesView.ProxyRule> rulesOrder;

	/** Proxy. */
	private final IProxiesView.Proxy proxy;

	/** Whether the domain field should be displayed. */
	private boolean showDomanField;

	/** Whether the environment field should be displayed. */
	private boolean showEnvironmentField;

	/** Whether the origin user field should be displayed. */
	private boolean showOriginUserField;

	/** Whether the origin host field should be displayed. */
	private boolean showOriginHostField;

	/**
	 * Constructor.
	 *
	 * @param proxy
	 * @param ghMessages
	 *            Message bundle
	 */
	public ProxyRulesMatrixImpl(final IProxiesView.Proxy proxy, final GHMessages ghMessages) {
		this.proxy = proxy;
		this.ghMessages = ghMessages;
		this.fields = new ArrayList<>();
		this.rules = new HashMap<>();
		this.rulesOrder = new ArrayList<>();
	}

	@Override
	public IProxiesView.Proxy getProxy() {
		return proxy;
	}

	/**
	 * Sets up the matrix fields; a field is only shown when its name is not
	 * null, apart from the condition field which is always added.
	 */
	public void setFieldNames(final String domainFieldName,
			final String environmentFieldName,
			final String originUserFieldName,
			final String originHostFieldName,
			final String conditionFieldName,
			final List<String> activityFieldNames) {
		// Each call appends to the field list, so calling this twice duplicates the columns. The
		// columns are added in the fixed order domain, environment, user, host, condition,
		// activities.
		if (domainFieldName != null) {
			showDomanField = true;
			this.fields.add(new DomainProxyRuleField(this, domainFieldName));
		}
		if (environmentFieldName != null) {
			showEnvironmentField = true;
			this.fields.add(new EnvironmentProxyRuleField(this,
					environmentFieldName));
		}
		if (originUserFieldName != null) {
			showOriginUserField = true;
			this.fields.add(new OriginUserProxyRuleField(this, originUserFieldName));
		}
		if (originHostFieldName != null) {
			showOriginHostField = true;
			this.fields.add(new OriginHostProxyRuleField(this,
					originHostFieldName));
		}
		this.fields.add(new ConditionProxyRuleField(this, conditionFieldName));
		if (activityFieldNames != null) {
			int count = 0;
			for (String name : activityFieldNames) {
				// Activity indices count from 0 whatever columns come before them.
				final int index = count++;
				this.fields
						.add(new ActivityProxyRuleField(this, name, index));
			}
		}

	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public List<IProxiesView.ProxyRuleField> getFields() {
		return fields;
	}

	/**
	 * Called to add a {@link IProxiesView.ProxyRule} to the matrix.
	 *
	 * @param ruleId
	 * @param domain
	 * @param environment
	 * @param originUser
	 * @param originHost
	 * @param condition
	 * @param activityFieldValues
	 * @return The {@link IProxiesView.ProxyRule} added
	 */
	public IProxiesView.ProxyRule addRule(final String ruleId,
			final String domain,
			final String environment,
			final String originUser,
			final String originHost,
			final String condition,
			final List<String> activityFieldValues) {
		ProxyRuleImpl rule =
				new ProxyRuleImpl(proxy, ruleId, domain, environment, originUser, originHost,
						condition, activityFieldValues);

		// This count depends on the show flags, so setFieldNames must run before any rule is
		// added. activityFieldValues must be non-null, because size() is called on it.
		final int ruleParamsCount = countRuleFieldValues(activityFieldValues);

		// The map is keyed by the rule itself. rulesOrder below keeps insertion order, which a
		// HashMap does not.
		this.rules.put(rule, rule);

		// Add and name any new activity fields that are needed
		final int nonActivityFieldCount =
				ruleParamsCount - activityFieldValues.size();
		final int fieldValueCount = ruleParamsCount;
		if (fieldValueCount > fields.size()) {
			for (int i = fields.size(); i < fieldValueCount; ++i) {
				final String name;
				if (i < nonActivityFieldCount) {
					// This branch is reached only when fields holds fewer than the fixed columns,
					// for example when setFieldNames was never called.
					name = "";
				} else {
					name = ghMessages.proxyRulesMatrixImpl_activity();
				}
				fields.add(new ActivityProxyRuleField(this, name,
						i - nonActivityFieldCount));
			}
		}

		this.rulesOrder.add(rule);

		return rule;
	}

	/**
	 * Counts the values a rule supplies for the displayed fields.
	 *
	 * @param activityFieldValues
	 * @return the number of field values of the rule
	 */
	private int countRuleFieldValues(final List<String> activityFieldValues) {
		int ruleParamsCount = 0;
		if (showDomanField) {
			++ruleParamsCount;
		}
		if (showEnvironmentField) {
			++ruleParamsCount;
		}
		if (showOriginUserField) {
			++ruleParamsCount;
		}
		if (showOriginHostField) {
			++ruleParamsCount;
		}
		// The condition column is always counted, because setFieldNames always adds it.
		++ruleParamsCount;
		ruleParamsCount += activityFieldValues.size();
		return ruleParamsCount;
	}

	@Override
	public List<IProxiesView.ProxyRule> getRules() {
		return rulesOrder;
	}


}
