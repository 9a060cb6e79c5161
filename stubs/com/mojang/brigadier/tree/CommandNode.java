// Stand-in for brigadier's CommandNode: a node of the command tree whose addChild merges same-named nodes.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class CommandNode<S> {
	private final Map<String, CommandNode<S>> literals = new LinkedHashMap<>();
	private final Map<String, CommandNode<S>> arguments = new LinkedHashMap<>();
	private final Predicate<S> requirement;
	private Command<S> command;

	protected CommandNode(Command<S> command, Predicate<S> requirement) {
		this.command = command;
		this.requirement = requirement == null ? s -> true : requirement;
	}

	public abstract String getName();

	public Command<S> getCommand() {
		return command;
	}

	public boolean canUse(S source) {
		return requirement.test(source);
	}

	/** Literal children first, then argument children, each in the order they were added. */
	public Collection<CommandNode<S>> getChildren() {
		List<CommandNode<S>> all = new ArrayList<>(literals.values());
		all.addAll(arguments.values());
		return Collections.unmodifiableList(all);
	}

	/** The literal child of that name, or else the argument child of that name, or null. */
	public CommandNode<S> getChild(String name) {
		CommandNode<S> literal = literals.get(name);
		return literal != null ? literal : arguments.get(name);
	}

	/**
	 * Adds a child. When a child of the same kind (literal or argument) and name already exists, the new
	 * node's children are merged into it recursively and the new node's command, if any, replaces the old
	 * one; the existing node keeps its requirement (and, for arguments, its type).
	 */
	public void addChild(CommandNode<S> node) {
		if (node instanceof RootCommandNode) {
			throw new IllegalArgumentException("Cannot add a root node as a child");
		}
		Map<String, CommandNode<S>> map = node instanceof LiteralCommandNode ? literals : arguments;
		CommandNode<S> existing = map.get(node.getName());
		if (existing == null) {
			map.put(node.getName(), node);
			return;
		}
		if (node.command != null) {
			existing.command = node.command;
		}
		for (CommandNode<S> child : node.getChildren()) {
			existing.addChild(child);
		}
	}
}
