/*
 * JSON values write themselves to a Writer, with or without an indent factor.
 */
package org.fenvalio.transcoder.json;

import java.io.Writer;

interface Writable {

	void write (Writer target, int indentFactor);
	
	void write (Writer target);
	
}
