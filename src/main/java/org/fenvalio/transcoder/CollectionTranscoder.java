/*
 * A transcoder whose values encode to an ordered collection of elements.
 */
package org.fenvalio.transcoder;

public interface CollectionTranscoder<D> extends Transcoder<D> {
}
