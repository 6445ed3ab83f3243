/*
 * Writes JSONObject and JSONArray values as JSON text, compact with an indent factor of 0, else
 * one member or element a line, indented by the factor for each level.
 */
package org.fenvalio.transcoder.json;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;

/**
 * Only static methods, and the private constructor stops instances.
 */
final class JSONWriter {

	private JSONWriter () {}

	/**
	 * Starts the recursion at indent 0 and wraps any IOException from the writer in an
	 * UncheckedIOException, so the write methods of JSONObject and JSONArray need no throws
	 * clause.
	 */
	static void write (Writer target, Object value, int indentFactor) {
		try {
			write(target, value, indentFactor, 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The indent is the number of spaces before the current level's closing bracket, and each
	 * member goes one indentFactor deeper; with factor 2, an array inside the root object has its
	 * elements at 4 spaces and its ']' at 2.
	 */
	private static void write (Writer target, Object value, int indentFactor, int indent) throws IOException {
		boolean object = value instanceof JSONObject;
		if (object || value instanceof JSONArray) {
			// A JSONObject's entry set and a JSONArray are both collections, so one loop serves
			// both kinds.
			Collection<?> members = object ? ((JSONObject)value).entrySet() : (JSONArray)value;
			target.write(object ? '{' : '[');
			// The separator is empty for the first member and is written before the line break, so
			// each comma ends the previous member's line.
			String separator = "";
			for (Object member : members) {
				target.write(separator);
				newLine(target, indentFactor, indent + indentFactor);
				if (object) {
					org.json.JSONObject.quote(((Map.Entry<?, ?>)member).getKey().toString(), target);
					target.write(indentFactor > 0 ? ": " : ":");
					// Swapping the entry for its value lets the one recursive call below handle
					// members of objects and elements of arrays alike.
					member = ((Map.Entry<?, ?>)member).getValue();
				}
				write(target, member, indentFactor, indent + indentFactor);
				separator = ",";
			}
			// An empty node stays "{}" or "[]" with no line break inside.
			if (!members.isEmpty()) newLine(target, indentFactor, indent);
			target.write(object ? '}' : ']');
		} else if (value == null || value instanceof Number || value instanceof Boolean) {
			// String.valueOf writes null as the JSON literal null.
			target.write(String.valueOf(value));
		} else {
			org.json.JSONObject.quote(value.toString(), target);
		}
	}

	private static void newLine (Writer target, int indentFactor, int indent) throws IOException {
		// A factor of 0 or less writes nothing here, which gives the compact form.
		if (indentFactor <= 0) return;
		target.write('\n');
		for (int i = 0; i < indent; i++) target.write(' ');
	}

}
