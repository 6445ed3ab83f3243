/*
 * Converts values to and from JSON text through Transcoder objects, and builds a persister-backed
 * map of JSON values. Every public encodeJson overload ends in one writer-based encode, which asks
 * the transcoder for a Writable result and writes it with an indent factor that defaults to 2.
 * Every decodeJson overload ends in a reader-based decode, which parses an array or an object root
 * and hands it to the transcoder. The nested map loads its JSONObject from the persister once, at
 * construction. It is then edited in memory and reaches the persister again only when save is
 * called.
 */
package org.fenvalio.transcoder.json;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import org.fenvalio.ValueListener;
import org.fenvalio.io.Persister;
import org.fenvalio.transcoder.CollectionTranscoder;
import org.fenvalio.transcoder.ObjectTranscoder;
import org.fenvalio.transcoder.Transcoder;
import org.fenvalio.transcoder.Transcoders;
import org.fenvalio.transcoder.TranscodingMap;

/**
 * Factory for {@link Transcoder transcoders} for JSON content.
 */
public class JsonTranscoders extends Transcoders {

	protected JsonTranscoders () {}
	
	/**
	 * Creates a TranscodingMap backed by the given persister. If the persister's source
	 * exists, its JSON content is loaded; otherwise the map starts empty.
	 */
	public static final TranscodingMap newTranscodingMap (Persister<Reader, Writer> persister) throws IOException {
		// Delegates with an indent of 2, the same default that the encodeJson overloads use.
		return newTranscodingMap(persister, 2);
	}
	
	/**
	 * Creates a TranscodingMap backed by the given persister, written with the given indent.
	 * If the persister's source exists, its JSON content is loaded; otherwise the map starts empty.
	 */
	public static final TranscodingMap newTranscodingMap (Persister<Reader, Writer> persister, int indent) throws IOException {
		return new JsonTranscodingMap(persister, indent);
	}
	
	/**
	 * With no indent factor given, the output uses 2, so encodeJson(x, t) produces the same text
	 * as encodeJson(x, t, 2).
	 */
	public static final <D> String encodeJson (D decoded, CollectionTranscoder<D> transcoder) {
		return encode(decoded, transcoder, 2);
	}
	
	public static final <D> String encodeJson (D decoded, ObjectTranscoder<D> transcoder) {
		return encode(decoded, transcoder, 2);
	}
	
	public static final <D> String encodeJson (D decoded, CollectionTranscoder<D> transcoder, int indentFactor) {
		return encode(decoded, transcoder, indentFactor);
	}
	
	public static final <D> String encodeJson (D decoded, ObjectTranscoder<D> transcoder, int indentFactor) {
		return encode(decoded, transcoder, indentFactor);
	}
	
	public static final <D> void encodeJson (D decoded, Writer target, CollectionTranscoder<D> transcoder) {
		encode(decoded, target, transcoder, 2);
	}
	
	public static final <D> void encodeJson (D decoded, Writer target, ObjectTranscoder<D> transcoder) {
		encode(decoded, target, transcoder, 2);
	}
	
	public static final <D> void encodeJson (D decoded, Writer target, CollectionTranscoder<D> transcoder, int indentFactor) {
		encode(decoded, target, transcoder, indentFactor);
	} 
	
	public static final <D> void encodeJson (D decoded, Writer target, ObjectTranscoder<D> transcoder, int indentFactor) {
		encode(decoded, target, transcoder, indentFactor);
	}
	
	public static final <E> E decodeJson (String json, CollectionTranscoder<E> transcoder) {
		return decode(json, transcoder);
	}
	
	public static final <E> E decodeJson (String json, ObjectTranscoder<E> transcoder) {
		return decode(json, transcoder);
	}
	
	public static final <E> E decodeJson (Reader source, CollectionTranscoder<E> transcoder) {
		return decode(source, transcoder);
	}
	
	public static final <E> E decodeJson (Reader source, ObjectTranscoder<E> transcoder) {
		return decode(source, transcoder);
	}

	/**
	 * Collects the writer-based output in memory, so the string and writer overloads produce the
	 * same text for the same input and indent.
	 */
	private static <D> String encode (D decoded, Transcoder<D> transcoder, int indentFactor) {
		StringWriter stringWriter = new StringWriter();
		encode(decoded, stringWriter, transcoder, indentFactor);
		return stringWriter.toString();
	}
	
	private static <D> void encode (D decoded, Writer target, Transcoder<D> transcoder, int indentFactor) {
		// The transcoder's encode result must implement Writable, or this cast throws a
		// ClassCastException. Each call passes a fresh JSONObject as the second argument.
		Writable value = (Writable)transcoder.encode(decoded, new JSONObject());
		value.write(target, indentFactor);
	}
	
	private static final <E> E decode (String json, Transcoder<E> transcoder) {
		return decode(new StringReader(json), transcoder);
	}
	
	private static final <E> E decode (Reader source, Transcoder<E> transcoder) {
		JSONTokener jsonTokener = new JSONTokener(source);
		// Peek at the first significant character to decide between array and object
		char next = jsonTokener.nextClean();
		// Steps back over the peeked character so the JSONArray or JSONObject constructor starts
		// at the opening bracket or brace. Any first character other than '[' takes the object
		// path.
		jsonTokener.back();
		if (next == '[') {
			// An array root has no enclosing object, so a new empty JSONObject is passed as the
			// second argument. An object root is passed as both arguments.
			return transcoder.decode(new JSONArray(jsonTokener), new JSONObject());
		} else {
			JSONObject jsonObject = new JSONObject(jsonTokener);
			return transcoder.decode(jsonObject, jsonObject);
		}
	}

	/**
	 * TranscodingMap over a single JSONObject node, holding the persister and the indent used for
	 * writing.
	 */
	private static class JsonTranscodingMap implements TranscodingMap {
		
		private final JSONObject jsonObject;
		private final Persister<Reader, Writer> persister;
		private final int indent;
		
		private JsonTranscodingMap (Persister<Reader, Writer> persister, JSONObject jsonObject, int indent) {
			this.persister = persister;
			this.jsonObject = jsonObject;
			this.indent = indent;
		}
		
		private JsonTranscodingMap (Persister<Reader, Writer> persister, int indent) throws IOException {
			// Reads the persister's content before the fields are set. An IOException from reading
			// propagates, and no map is created.
			this(persister, jsonObject(persister), indent);
		}
		
		private static JSONObject jsonObject (Persister<Reader, Writer> persister) throws IOException {
			if (persister.sourceExists()) {
				// try-with-resources closes the reader even when parsing throws.
				try (Reader reader = persister.newInput()) {
					return new JSONObject(new JSONTokener(reader));
				}		
			} else {
				return new JSONObject();
			}
		}

		@Override
		public TranscodingMap getChildMap (String key) {
			Object o = jsonObject.getObject(key);
			JSONObject child;
			// A null lookup result counts as absent, so an empty child object is created and
			// stored under the key in this node.
			if (o == null) {
				child = new JSONObject();
				jsonObject.putObject(key, child);
			} else if (o instanceof JSONObject) {
				child = (JSONObject) o;
			} else {
				// A key that already holds a value which is not a JSONObject cannot become a child
				// map.
				throw new IllegalArgumentException(
						"Can not create a child map for key:'" + key + "', the key is already mapped to: " + o);
			}
			// The child wrapper reuses this map's persister and indent.
			return new JsonTranscodingMap(persister, child, indent);
		}

		public <D> void put (String key, D value, Transcoder<D> transcoder) {
			jsonObject.put(key, value, transcoder);
		}

		public void remove (String key) {
			jsonObject.remove(key);
		}

		public <D> D get (String key, Transcoder<D> transcoder) {
			return jsonObject.get(key, transcoder);
		}
		
		public boolean containsKey (String key) {
			return jsonObject.containsKey(key);
		}

		public void addExternalChangeListener (ValueListener<Void> listener) {
			// Registration is delegated to the persister, and this map keeps no listener list of
			// its own.
			persister.addExternalChangeListener(listener);
		}

		public void write (Writer output) {
			jsonObject.write(output, indent);
		}

		@Override
		public String toString () {
			final StringWriter out = new StringWriter();
			// Uses the stored indent, so this text matches what save writes.
			write(out);
			return out.toString();
		}

		public void save () throws IOException {
			// Opens a new output from the persister on each call and closes it after writing, even
			// if writing fails.
			try (Writer out = persister.newOutput()) {
				write(out);
			}
		}

		@Override
		public boolean equals (Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			JsonTranscodingMap that = (JsonTranscodingMap)o;

			// Equality compares only the JSON node and the persister, so two maps that differ only
			// in indent are equal.
			if (jsonObject != null
					? !jsonObject.equals(that.jsonObject)
					: that.jsonObject != null) return false;
			return persister != null
					? persister.equals(that.persister)
					: that.persister == null;

		}

		@Override
		public int hashCode () {
			// Hashes the same two fields that equals compares, which keeps the hash codes of equal
			// maps equal.
			int result = jsonObject != null ? jsonObject.hashCode() : 0;
			result = 31 * result + (persister != null ? persister.hashCode() : 0);
			return result;
		}
	}
	
}
