/*
 * A JSON object: its members in the order they were put, each value stored raw or through a
 * transcoder, read from a JSONTokener and written as JSON text.
 */
package org.fenvalio.transcoder.json;

import java.io.Writer;
import java.util.LinkedHashMap;

import org.fenvalio.transcoder.Transcoder;

public class JSONObject extends LinkedHashMap<String, Object> implements Writable {

	public JSONObject () {}

	public JSONObject (JSONTokener tokener) {
		if (!tokener.nextOpening('{', '}')) return;
		do {
			if (tokener.nextClean() != '"') throw tokener.syntaxError("Expected a quoted key");
			String key = tokener.nextString('"');
			if (tokener.nextClean() != ':') throw tokener.syntaxError("Expected a ':' after a key");
			putObject(key, tokener.nextValue());
		} while (tokener.nextSeparator('}'));
	}

	public Object getObject (String key) {
		return super.get(key);
	}

	public void putObject (String key, Object value) {
		super.put(key, value);
	}

	public <D> void put (String key, D value, Transcoder<D> transcoder) {
		putObject(key, transcoder.encode(value, this));
	}

	public <D> D get (String key, Transcoder<D> transcoder) {
		return transcoder.decode(getObject(key), this);
	}

	public void write (Writer target, int indentFactor) {
		JSONWriter.write(target, this, indentFactor);
	}

	public void write (Writer target) {
		write(target, 0);
	}

}
