/*
 * A transcoder whose values encode to an object of named members.
 */
package org.fenvalio.transcoder;

public interface ObjectTranscoder<D> extends Transcoder<D> {
}
