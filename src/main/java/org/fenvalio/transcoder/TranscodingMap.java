/*
 * A map of values stored and read through transcoders, saved to the persister that backs it.
 */
package org.fenvalio.transcoder;

import java.io.IOException;
import java.io.Writer;

import org.fenvalio.ValueListener;

public interface TranscodingMap {

	TranscodingMap getChildMap (String key);

	<D> void put (String key, D value, Transcoder<D> transcoder);

	void remove (String key);

	<D> D get (String key, Transcoder<D> transcoder);

	boolean containsKey (String key);

	void addExternalChangeListener (ValueListener<Void> listener);

	void write (Writer output);

	void save () throws IOException;

}
