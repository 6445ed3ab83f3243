/*
 * A store that a map is loaded from and saved to, and that tells of changes made from outside.
 */
package org.fenvalio.io;

import java.io.IOException;

import org.fenvalio.ValueListener;

public interface Persister<I, O> {

	boolean sourceExists ();

	I newInput () throws IOException;

	O newOutput () throws IOException;

	void addExternalChangeListener (ValueListener<Void> listener);

}
