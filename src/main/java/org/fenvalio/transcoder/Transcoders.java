/*
 * The base class of the factories of transcoders for one kind of content.
 */
package org.fenvalio.transcoder;

public class Transcoders {

	protected Transcoders () {}

}
