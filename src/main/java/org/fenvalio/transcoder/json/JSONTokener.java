/*
 * Reads JSON text with org.json's tokenizer, building this package's JSONObject and JSONArray for
 * objects and arrays, and Java null for a JSON null.
 */
package org.fenvalio.transcoder.json;

import java.io.Reader;

class JSONTokener extends org.json.JSONTokener {

	JSONTokener (Reader reader) {
		super(reader);
	}

	@Override
	public Object nextValue () {
		char next = nextClean();
		back();
		if (next == '{') return new JSONObject(this);
		if (next == '[') return new JSONArray(this);
		Object value = super.nextValue();
		return value == org.json.JSONObject.NULL ? null : value;
	}

	// Reads the opening character, and tells whether a member or element follows it.
	boolean nextOpening (char open, char close) {
		if (nextClean() != open) throw syntaxError("Expected a '" + open + "'");
		if (nextClean() == close) return false;
		back();
		return true;
	}

	// Reads a ',' before another member or element, true, or the closing character, false.
	boolean nextSeparator (char close) {
		char next = nextClean();
		if (next == ',') return true;
		if (next == close) return false;
		throw syntaxError("Expected a ',' or '" + close + "'");
	}

}
