// Stand-in for brigadier's CommandDispatcher: a plain command tree written from the mod's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
	private final RootCommandNode<S> root = new RootCommandNode<>();

	public CommandDispatcher() {
	}

	/** Builds the command and adds it to the root, merging it into an existing literal of the same name. */
	public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
		LiteralCommandNode<S> built = command.build();
		root.addChild(built);
		// Returns the node that is in the tree, which after a merge is the earlier one; brigadier
		// returns the newly built node even when it was merged away.
		return (LiteralCommandNode<S>) root.getChild(built.getName());
	}

	public RootCommandNode<S> getRoot() {
		return root;
	}

	public int execute(String input, S source) throws CommandSyntaxException {
		StringReader reader = new StringReader(input);
		Map<String, Object> arguments = new LinkedHashMap<>();
		CommandNode<S> node = root;
		while (reader.canRead()) {
			if (node != root) {
				reader.skip(); // the single space after the previous word
			}
			int start = reader.getCursor();
			CommandNode<S> next = matchLiteral(node, reader, source);
			CommandSyntaxException parseError = null;
			// Unlike brigadier, argument children are never tried at the root, and the first
			// argument that parses up to a space wins, where brigadier parses every usable
			// candidate and keeps the best.
			if (next == null && node != root) {
				for (CommandNode<S> child : node.getChildren()) {
					if (!(child instanceof ArgumentCommandNode) || !child.canUse(source)) {
						continue;
					}
					reader.setCursor(start);
					Object value;
					try {
						value = ((ArgumentCommandNode<S, ?>) child).getType().parse(reader);
					} catch (CommandSyntaxException e) {
						if (parseError == null) {
							parseError = e;
						}
						continue;
					}
					if (reader.getCursor() > start && (!reader.canRead() || reader.peek() == ' ')) {
						arguments.put(child.getName(), value);
						next = child;
						break;
					}
				}
			}
			if (next == null) {
				if (node == root) {
					throw new CommandSyntaxException("Unknown command: " + input);
				}
				if (parseError != null) {
					throw parseError;
				}
				throw new CommandSyntaxException("Incorrect argument for command at position " + start + ": "
						+ input.substring(0, start) + "<--[HERE]");
			}
			node = next;
		}
		if (node == root) {
			throw new CommandSyntaxException("Unknown command: " + input);
		}
		Command<S> command = node.getCommand();
		if (command == null) {
			throw new CommandSyntaxException("Unknown or incomplete command: " + input + "<--[HERE]");
		}
		return command.run(new CommandContext<>(source, input, arguments));
	}

	/** Matches the word at the cursor against the usable literal children; on success moves past it. */
	private CommandNode<S> matchLiteral(CommandNode<S> node, StringReader reader, S source) {
		int start = reader.getCursor();
		String word = reader.readUnquotedString();
		for (CommandNode<S> child : node.getChildren()) {
			if (child instanceof LiteralCommandNode && child.getName().equals(word) && child.canUse(source)) {
				return child;
			}
		}
		reader.setCursor(start);
		return null;
	}
}
