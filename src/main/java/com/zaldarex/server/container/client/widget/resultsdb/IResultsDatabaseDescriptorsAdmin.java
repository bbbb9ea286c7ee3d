package com.zaldarex.server.container.client.widget.resultsdb;

/**
 * The results databases tab of the administration screen.
 */
public interface IResultsDatabaseDescriptorsAdmin extends IResultsDatabaseDescriptors {
}
