/*
 * Tests of JsonTranscoders as a caller uses it: encoding and decoding JSON text through
 * transcoders, and the map that an in-memory persister loads and saves.
 */
package org.fenvalio.transcoder.json;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.PipedWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.fenvalio.ValueListener;
import org.fenvalio.io.Persister;
import org.fenvalio.transcoder.CollectionTranscoder;
import org.fenvalio.transcoder.ObjectTranscoder;
import org.fenvalio.transcoder.Transcoder;
import org.fenvalio.transcoder.TranscodingMap;
import org.json.JSONException;
import org.junit.Test;

public class JsonTranscodersTest {

	/**
	 * Both constants hold the same content; INDENTED is the form for an indent factor of 2, one
	 * member or element a line and two spaces a level.
	 */
	private static final String COMPACT = "{\"name\":\"Ada\",\"tags\":[\"x\",2,null]}";
	private static final String INDENTED = "{\n  \"name\": \"Ada\",\n  \"tags\": [\n    \"x\",\n    2,\n    null\n  ]\n}";

	// Stores a value as it is, and keeps the parent it was last given.
	static class Same<D> implements Transcoder<D> {
		/**
		 * Records the parent from the last encode or decode call, so tests can check what
		 * JsonTranscoders hands the transcoder.
		 */
		Object parent;

		public Object encode (D decoded, Object parent) {
			this.parent = parent;
			return decoded;
		}

		@SuppressWarnings("unchecked")
		public D decode (Object encoded, Object parent) {
			this.parent = parent;
			return (D)encoded;
		}
	}

	/**
	 * Adds only the ObjectTranscoder type; the tests use it for object roots and SameArray for
	 * array roots.
	 */
	static class SameObject extends Same<JSONObject> implements ObjectTranscoder<JSONObject> {}

	static class SameArray extends Same<JSONArray> implements CollectionTranscoder<JSONArray> {}

	// A persister over a string, absent while null; closing an output stores its text.
	static class Memory implements Persister<Reader, Writer> {
		/**
		 * Null means the source is absent, so sourceExists returns false.
		 */
		String text;
		final List<ValueListener<Void>> listeners = new ArrayList<>();

		Memory (String text) {
			this.text = text;
		}

		public boolean sourceExists () {
			return text != null;
		}

		public Reader newInput () {
			return new StringReader(text);
		}

		public Writer newOutput () {
			return new StringWriter() {
				@Override
				public void close () {
					// The text changes only when the writer is closed, so a save is seen only once
					// its output has been closed.
					text = toString();
				}
			};
		}

		public void addExternalChangeListener (ValueListener<Void> listener) {
			listeners.add(listener);
		}
	}

	@Test
	public void encodeJsonWritesObjectAndCollectionRoots () {
		// Decoding COMPACT and encoding it again with the default indent, or with 2, must give
		// INDENTED.
		JSONObject ada = JsonTranscoders.decodeJson(COMPACT, new SameObject());
		assertEquals(INDENTED, JsonTranscoders.encodeJson(ada, new SameObject()));
		assertEquals(INDENTED, JsonTranscoders.encodeJson(ada, new SameObject(), 2));
		assertEquals(COMPACT, JsonTranscoders.encodeJson(ada, new SameObject(), 0));
		StringWriter writer = new StringWriter();
		// The Writer overload must write the same text as the String result.
		JsonTranscoders.encodeJson(ada, writer, new SameObject());
		assertEquals(INDENTED, writer.toString());
		JSONArray tags = (JSONArray)ada.getObject("tags");
		assertEquals("[\"x\",2,null]", JsonTranscoders.encodeJson(tags, new SameArray(), 0));
	}

	@Test
	public void writesEscapedStringsBooleansAndEmptyNodes () {
		JSONObject json = new JSONObject();
		// A quote in the key and a newline in the value check escaping; the empty array checks
		// "[]" with no line break.
		json.putObject("q\"", "a\nb");
		json.putObject("empty", new JSONArray());
		json.putObject("yes", true);
		assertEquals("{\n  \"q\\\"\": \"a\\nb\",\n  \"empty\": [],\n  \"yes\": true\n}",
				JsonTranscoders.encodeJson(json, new SameObject()));
		try {
			// An unconnected PipedWriter throws IOException on write, which must reach the caller
			// as UncheckedIOException.
			JsonTranscoders.encodeJson(json, new PipedWriter(), new SameObject());
			fail();
		} catch (UncheckedIOException expected) {}
	}

	@Test
	public void decodeJsonHandsTheRootToTheTranscoder () {
		SameObject objects = new SameObject();
		// The Reader overload must skip the leading space and pass the decoded root object to the
		// transcoder as the parent.
		JSONObject ada = JsonTranscoders.decodeJson(new StringReader(" " + INDENTED), objects);
		assertSame(ada, objects.parent);
		assertEquals(Arrays.asList("x", 2, null), (JSONArray)ada.getObject("tags"));
		SameArray arrays = new SameArray();
		JSONArray array = JsonTranscoders.decodeJson("[1, {}]", arrays);
		assertEquals(Arrays.asList(1, new JSONObject()), array);
		// For an array root, the test expects the recorded parent to equal an empty JSONObject,
		// not the array.
		assertEquals(new JSONObject(), arrays.parent);
		assertTrue(JsonTranscoders.decodeJson(new StringReader("[]"), arrays).isEmpty());
	}

	@Test
	public void malformedTextThrowsJSONException () {
		// In order: a missing ':', an unclosed object, an unquoted key, a bare string as the root,
		// a missing value, and a trailing comma.
		for (String json : new String[] {"{\"a\" 1}", "{\"a\": 1", "{a: 1}", "\"a\"", "{\"a\": }", "[1,"}) {
			try {
				JsonTranscoders.decodeJson(json, new SameArray());
				fail(json);
			} catch (JSONException expected) {}
		}
	}

	@Test
	public void newTranscodingMapLoadsOnlyAnExistingSource () throws IOException {
		// An existing source is loaded, so its members can be read at once.
		assertEquals("Ada", JsonTranscoders.newTranscodingMap(new Memory(COMPACT)).get("name", new Same<String>()));
		// An absent source's newInput would throw.
		assertEquals("{}", JsonTranscoders.newTranscodingMap(new Memory(null)).toString());
	}

	@Test
	public void putGetRemoveThroughATranscoder () throws IOException {
		TranscodingMap map = JsonTranscoders.newTranscodingMap(new Memory(null));
		Same<String> text = new Same<>();
		map.put("name", "Ada", text);
		assertTrue(map.containsKey("name"));
		assertEquals("Ada", map.get("name", text));
		assertTrue(text.parent instanceof JSONObject);
		map.remove("name");
		assertFalse(map.containsKey("name"));
		assertNull(map.get("name", text));
	}

	@Test
	public void getChildMapCreatesOrReusesAnObjectNode () throws IOException {
		// An indent of 0 makes toString compact, so it can be compared with a one-line string.
		TranscodingMap map = JsonTranscoders.newTranscodingMap(new Memory(COMPACT), 0);
		map.getChildMap("child").put("a", 1, new Same<Integer>());
		assertEquals(1, (int)map.getChildMap("child").get("a", new Same<Integer>()));
		// The new child follows the loaded members, in the order it was put.
		assertEquals("{\"name\":\"Ada\",\"tags\":[\"x\",2,null],\"child\":{\"a\":1}}", map.toString());
		try {
			// A key already holding a non-object value cannot become a child map.
			map.getChildMap("name");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Can not create a child map for key:'name', the key is already mapped to: Ada", e.getMessage());
		}
	}

	@Test
	public void saveWritesWithTheMapsIndent () throws IOException {
		Memory memory = new Memory(COMPACT);
		TranscodingMap map = JsonTranscoders.newTranscodingMap(memory);
		// Saving unchanged content rewrites the compact source with the map's default indent, and
		// toString uses the same indent.
		map.save();
		assertEquals(INDENTED, memory.text);
		assertEquals(INDENTED, map.toString());
		// A second map on the same persister with indent 0 writes it back compact.
		JsonTranscoders.newTranscodingMap(memory, 0).save();
		assertEquals(COMPACT, memory.text);
	}

	@Test
	public void mapsOfOneNodeAndPersisterAreEqualWhateverTheIndent () throws IOException {
		Memory memory = new Memory(COMPACT);
		TranscodingMap map = JsonTranscoders.newTranscodingMap(memory, 0);
		TranscodingMap other = JsonTranscoders.newTranscodingMap(memory, 4);
		// Two maps on the same persister are expected to be equal whatever their indents.
		assertEquals(map, other);
		assertEquals(map.hashCode(), other.hashCode());
		// A separate persister holding equal text is expected to give an unequal map.
		assertNotEquals(map, JsonTranscoders.newTranscodingMap(new Memory(COMPACT)));
	}

	@Test
	public void addExternalChangeListenerReachesThePersister () throws IOException {
		Memory memory = new Memory(null);
		ValueListener<Void> listener = value -> {};
		// A listener added through a child map must land in the root persister's list.
		JsonTranscoders.newTranscodingMap(memory).getChildMap("child").addExternalChangeListener(listener);
		assertEquals(Arrays.asList(listener), memory.listeners);
	}

}
