// Stand-in for brigadier's DynamicCommandExceptionType: makes exceptions whose message depends on one value.
package com.mojang.brigadier.exceptions;

import java.util.function.Function;

public class DynamicCommandExceptionType {
	private final Function<Object, String> function;

	public DynamicCommandExceptionType(Function<Object, String> function) {
		this.function = function;
	}

	public CommandSyntaxException create(Object arg) {
		return new CommandSyntaxException(function.apply(arg));
	}
}
