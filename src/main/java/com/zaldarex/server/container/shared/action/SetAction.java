/*
 * User action carrying a single key string, answered with a SetResult that may hold a message.
 */
package com.zaldarex.server.container.shared.action;

public class SetAction extends BaseUserAction<SetResult> {

    private String key;

    @SuppressWarnings("unused")
    SetAction() {
    }

    public SetAction(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
