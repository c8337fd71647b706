/*
 * A single-method callback that passes an integer position to whoever implements it.
 */
package com.landario.champ.Util;

public interface Communicator {
    void respond(int position);
}
