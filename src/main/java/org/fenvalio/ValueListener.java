/*
 * Is told of a change to a value, such as a persister's store being changed from outside.
 */
package org.fenvalio;

public interface ValueListener<V> {

	void valueChanged (V value);

}
