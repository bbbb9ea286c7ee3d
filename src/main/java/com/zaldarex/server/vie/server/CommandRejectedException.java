/*
 * Unchecked exception that rejects a command with a Code from the nested enum, plus optional
 * detail values kept as an immutable list.
 */
package com.zaldarex.server.vie.server;

import com.google.common.base.CaseFormat;
import com.google.common.collect.ImmutableList;

import java.util.Arrays;
import java.util.List;

public class CommandRejectedException extends RuntimeException { 

	private static final long serialVersionUID = 1L;

	public static enum Code { 
		AGENT_ID_DOES_NOT_EXIST, 
		DEPLOYMENT_ID_DOES_NOT_EXIST, 
		REVISION_CONFLICT, 
		STUB_ID_DOES_NOT_EXIST,
		NOT_ENOUGH_AGENT_CAPACITY, 
		STUB_JIGSAW_CONFLICT, 
		STUB_NEEDS_ONE_VERSION, 
		STUB_VERSION_INVALID,
		STUB_INPUT_INVALID,
		PROJECT_WITH_MULTIPLE_ENVIRONMENTS,
		PROJECT_OVERWRITE_MISSING_STUBS,
		PROJECT_METADATA_FILE_MISSING,
		PROJECT_METADATA_FILE_CORRUPT,
		PROJECT_ALREADY_EXISTS,
		STUB_INSTANCE_ID_DOES_NOT_EXIST,
		SCENARIO_ID_DOES_NOT_EXIST,
		SCENARIO_NEEDS_ONE_STUB,
		SCENARIO_DOES_NOT_CONTAIN_STUB,
		SCENARIO_STUBS_NEED_SAME_DOMAIN, 
		SCENARIO_STUBS_NEED_SAME_ENVIRONMENT,
		SCENARIO_NAME_INVALID, 
		SCENARIO_NAME_ALREADY_EXISTS,
		DOMAIN_DOES_NOT_EXIST,
		ENVIRONMENT_DOES_NOT_EXIST,
		PERMISSION_CHECK_FAILED,
		AGENT_ID_ALREADY_REGISTERED, 
		SCENARIO_ID_ALREADY_EXISTS, 
      STUB_PART_OF_SCENARIO, 
      COMMAND_VETOED
	}

	public final Code code; 
	public final List<?> params; 

	/**
	 * The message puts the code in lower hyphen case and appends the params in brackets. For
	 * example, STUB_ID_DOES_NOT_EXIST with "s1" gives "Command Rejected: stub-id-does-not-exist
	 * [s1]", and with no params only the code follows the prefix. A null param makes
	 * ImmutableList.copyOf throw NullPointerException.
	 */
	public CommandRejectedException(final Code code, final Object... params) { 
		super("Command Rejected: " + (CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.LOWER_HYPHEN, code.name())) + (params.length > 0 ? " " + Arrays.toString(params): ""));
		this.code = code; 
		this.params = ImmutableList.copyOf(params); 
	} 

}
