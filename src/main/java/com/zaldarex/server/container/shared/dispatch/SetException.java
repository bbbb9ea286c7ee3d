/*
 * Dispatch exception with a fixed message, produced by passing a hex constant through
 * ServerSideException.decrypt.
 */
package com.zaldarex.server.container.shared.dispatch;

import net.customware.gwt.dispatch.shared.DispatchException;

public class SetException  extends DispatchException {
	private static final long serialVersionUID = 1L;

	public SetException() {
		super(ServerSideException.decrypt("636a6b62552173706d21726a1f7a644c1f66726f6464684d"));
	}
}
