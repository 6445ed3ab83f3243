/*
 * The README's example: the parts a caller hands in, a file persister and two transcoders, and a
 * map saved to that file and a value encoded to JSON text and back through them.
 */
package org.fenvalio.example;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.fenvalio.ValueListener;
import org.fenvalio.io.Persister;
import org.fenvalio.transcoder.ObjectTranscoder;
import org.fenvalio.transcoder.Transcoder;
import org.fenvalio.transcoder.TranscodingMap;
import org.fenvalio.transcoder.json.JSONObject;
import org.fenvalio.transcoder.json.JsonTranscoders;

public class Example {

	/**
	 * A plain value with two ints, turned into JSON only by POINT.
	 */
	static class Point {
		final int x, y;

		Point (int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Stores a string unchanged; decode casts, so null gives null and a stored non-string throws
	 * ClassCastException.
	 */
	static final Transcoder<String> TEXT = new Transcoder<String>() {
		public Object encode (String decoded, Object parent) {
			return decoded;
		}

		public String decode (Object encoded, Object parent) {
			return (String)encoded;
		}
	};

	/**
	 * Encodes to a new JSONObject with members x then y, which is their order in the text.
	 */
	static final ObjectTranscoder<Point> POINT = new ObjectTranscoder<Point>() {
		public Object encode (Point decoded, Object parent) {
			JSONObject json = new JSONObject();
			json.putObject("x", decoded.x);
			json.putObject("y", decoded.y);
			return json;
		}

		public Point decode (Object encoded, Object parent) {
			JSONObject json = (JSONObject)encoded;
			// Reading each member as a Number, not a cast to Integer, accepts whichever numeric
			// type the decoded value holds.
			return new Point(((Number)json.getObject("x")).intValue(), ((Number)json.getObject("y")).intValue());
		}
	};

	public static void main (String[] args) throws IOException {
		// The first argument is the file's path; with no arguments this throws
		// ArrayIndexOutOfBoundsException.
		File file = new File(args[0]);
		// Collects what the map registers, so the count can be printed below; nothing here ever
		// calls these listeners.
		List<ValueListener<Void>> listeners = new ArrayList<>();
		Persister<Reader, Writer> persister = new Persister<Reader, Writer>() {
			public boolean sourceExists () {
				return file.exists();
			}

			public Reader newInput () throws IOException {
				return new FileReader(file);
			}

			public Writer newOutput () throws IOException {
				return new FileWriter(file);
			}

			public void addExternalChangeListener (ValueListener<Void> listener) {
				listeners.add(listener);
			}
		};

		TranscodingMap map = JsonTranscoders.newTranscodingMap(persister);
		// Shows whether an earlier run has already saved the key.
		System.out.println("saved before: " + map.containsKey("saved") + ", " + map.get("saved", TEXT));
		map.put("saved", new Date().toString(), TEXT);
		// The nested "points" object is created on first use and reused on later calls.
		map.getChildMap("points").put("origin", new Point(0, 0), POINT);
		map.put("draft", "removed before saving", TEXT);
		// Removing the key before save keeps "draft" out of the written file.
		map.remove("draft");
		// The listener is handed on to the persister's list, which is why the count printed below
		// includes it.
		map.addExternalChangeListener(value -> System.out.println(file + " changed"));
		// Writes through newOutput, a FileWriter, which replaces the file's contents.
		map.save();
		System.out.println("listeners: " + listeners.size() + ", saved to " + file + ":\n" + map);

		String json = JsonTranscoders.encodeJson(new Point(3, 4), POINT);
		// Prints the same point with the default indent and then compact, as {"x":3,"y":4}.
		System.out.println(json + "\n" + JsonTranscoders.encodeJson(new Point(3, 4), POINT, 0));
		// Decodes the indented text, which gives back x 3 and y 4.
		Point point = JsonTranscoders.decodeJson(json, POINT);
		System.out.println("decoded: " + point.x + ", " + point.y);
	}

}
