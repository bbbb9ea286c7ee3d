/*
 * Lists the supported JDBC drivers. Each has a display name, which toString returns, and a
 * template connection URL whose angle-bracket placeholders are to be filled in. getTemplateUrls
 * gathers the templates for GWT clients, which can receive the enum because it is serialisable.
 */
package com.zaldarex.server.container.shared.datamodel;

import com.google.gwt.user.client.rpc.IsSerializable;
import com.zaldarex.server.container.shared.utils.CollectionUtils;
import com.zaldarex.server.container.shared.utils.Function;

import java.util.Arrays;
import java.util.List;

public enum DatabaseDriver implements IsSerializable {
	MYSQL           ("MySQL",        "jdbc:mysql://<hostname>:3306/<database name>"),
	ORACLE          ("Oracle",       "jdbc:oracle:thin:@<hostname>:1521:<sid>"),
	SQLSERVER       ("MS SQL",       "jdbc:sqlserver://<hostname>:1433;databaseName=<database name>"),
	SQLSERVERJTDS   ("MS SQL (jTDS)", "jdbc:jtds:sqlserver://<hostname>:1433/<database name>"),
	DB2             ("DB2",          "jdbc:db2://<hostname>:50000/<database name>");
	
	private final String displayName;
	private final String templateUrl;
	
	private DatabaseDriver(final String displayName, final String templateUrl) {
		this.displayName = displayName;
		this.templateUrl = templateUrl;
	}
	
	/**
	 * Widgets that render the enum show the display name, so SQLSERVERJTDS appears as "MS SQL
	 * (jTDS)".
	 */
	@Override
	public String toString() {
		return displayName;
	}
	
	public String getTemplateUrl() {
		return templateUrl;
	}
	
	/**
	 * Returns a new list with one template per constant in values() order, so index i matches the
	 * i-th constant; there are five entries.
	 */
	public static List<String> getTemplateUrls() {
		return CollectionUtils.transform(Arrays.asList(DatabaseDriver.values()), new Function<DatabaseDriver, String>() {
			@Override public String apply(final DatabaseDriver input) {
				return input.getTemplateUrl();
			}
		});
	}
}
