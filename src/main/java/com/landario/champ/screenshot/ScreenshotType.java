/*
 * Lists the two screenshot kinds, FULL and CUSTOM, as enum constants.
 */
package com.landario.champ.screenshot;

public enum ScreenshotType {
    FULL,CUSTOM
}
