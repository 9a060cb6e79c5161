// Stand-in for brigadier's StringReader: a cursor over command text, written from the mod's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
	private static final int CONTEXT_LENGTH = 10;

	private final String string;
	private int cursor;

	public StringReader(String string) {
		this.string = string;
	}

	public String getString() {
		return string;
	}

	public int getCursor() {
		return cursor;
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
	}

	public boolean canRead() {
		return cursor < string.length();
	}

	public char peek() {
		return string.charAt(cursor);
	}

	public char read() {
		return string.charAt(cursor++);
	}

	public void skip() {
		cursor++;
	}

	public String getRemaining() {
		return string.substring(cursor);
	}

	public void skipWhitespace() {
		while (canRead() && Character.isWhitespace(peek())) {
			skip();
		}
	}

	/** Reads everything up to the next space (or the end of the input). */
	public String readUnquotedString() {
		int start = cursor;
		// Takes any character but a space, where brigadier's unquoted strings stop at the first
		// character that is not a digit, letter, underscore, minus, period or plus.
		while (canRead() && peek() != ' ') {
			skip();
		}
		return string.substring(start, cursor);
	}

	/** Reads a double-quoted string (with \" and \\ escapes), or else an unquoted one. */
	public String readString() throws CommandSyntaxException {
		// Only a double quote opens a quoted string here; brigadier also accepts a single quote.
		if (!canRead() || peek() != '"') {
			return readUnquotedString();
		}
		int start = cursor;
		skip();
		StringBuilder result = new StringBuilder();
		while (canRead()) {
			char c = read();
			if (c == '\\') {
				if (!canRead()) {
					break;
				}
				char escaped = read();
				if (escaped != '"' && escaped != '\\') {
					int at = cursor - 2;
					cursor = start;
					throw error("Invalid escape sequence '\\" + escaped + "' in quoted string", at, at + 2);
				}
				result.append(escaped);
			} else if (c == '"') {
				return result.toString();
			} else {
				result.append(c);
			}
		}
		cursor = start;
		throw error("Unclosed quoted string", start, string.length());
	}

	public int readInt() throws CommandSyntaxException {
		int start = cursor;
		String number = readNumberChars();
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException e) {
			cursor = start;
			throw numberError("integer", number, start);
		}
	}

	public double readDouble() throws CommandSyntaxException {
		int start = cursor;
		String number = readNumberChars();
		try {
			return Double.parseDouble(number);
		} catch (NumberFormatException e) {
			cursor = start;
			throw numberError("double", number, start);
		}
	}

	public boolean readBoolean() throws CommandSyntaxException {
		int start = cursor;
		String word = readUnquotedString();
		if (word.equals("true")) {
			return true;
		}
		if (word.equals("false")) {
			return false;
		}
		cursor = start;
		if (word.isEmpty()) {
			throw error("Expected boolean", start, start);
		}
		throw error("Invalid boolean '" + word + "', expected true or false", start, start + word.length());
	}

	private String readNumberChars() {
		int start = cursor;
		while (canRead() && isNumberChar(peek())) {
			skip();
		}
		return string.substring(start, cursor);
	}

	private static boolean isNumberChar(char c) {
		return (c >= '0' && c <= '9') || c == '-' || c == '.';
	}

	private CommandSyntaxException numberError(String kind, String number, int start) {
		if (number.isEmpty()) {
			return error("Expected " + kind, start, wordEnd(start));
		}
		return error("Invalid " + kind + " '" + number + "'", start, wordEnd(start));
	}

	private int wordEnd(int from) {
		int end = string.indexOf(' ', from);
		return end < 0 ? string.length() : end;
	}

	/** Builds "MESSAGE at position P: ...CONTEXT<--[HERE]" where the context is the input up to {@code end}. */
	private CommandSyntaxException error(String message, int position, int end) {
		String context = string.substring(0, end);
		if (context.length() > CONTEXT_LENGTH) {
			context = "..." + context.substring(context.length() - CONTEXT_LENGTH);
		}
		return new CommandSyntaxException(message + " at position " + position + ": " + context + "<--[HERE]");
	}
}
