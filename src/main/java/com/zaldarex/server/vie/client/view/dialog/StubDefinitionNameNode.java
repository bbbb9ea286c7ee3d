package com.zaldarex.server.vie.client.view.dialog;

/**
 * A stub name in the stub browser; its versions are the stub definitions with that name.
 */
public class StubDefinitionNameNode implements Comparable<StubDefinitionNameNode> {

	private final String name;

	public StubDefinitionNameNode(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public int compareTo(StubDefinitionNameNode other) {
		return name.compareTo(other.name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof StubDefinitionNameNode && name.equals(((StubDefinitionNameNode) obj).name);
	}
}
