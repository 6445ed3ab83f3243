/*
 * A JSON array: its elements in order, read from a JSONTokener and written as JSON text.
 */
package org.fenvalio.transcoder.json;

import java.io.Writer;
import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> implements Writable {

	public JSONArray () {}

	public JSONArray (JSONTokener tokener) {
		if (!tokener.nextOpening('[', ']')) return;
		do {
			add(tokener.nextValue());
		} while (tokener.nextSeparator(']'));
	}

	public void write (Writer target, int indentFactor) {
		JSONWriter.write(target, this, indentFactor);
	}

	public void write (Writer target) {
		write(target, 0);
	}

}
