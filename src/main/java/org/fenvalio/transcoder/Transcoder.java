/*
 * Turns a caller's value into its encoded form and back. The parent is the object that the
 * encoded value goes into or came from.
 */
package org.fenvalio.transcoder;

public interface Transcoder<D> {

	Object encode (D decoded, Object parent);

	D decode (Object encoded, Object parent);

}
