/*
 * Defines an enum of five constants whose ordinals follow the order written here.
 */
package com.sytarix.gamesdk.utils.logging;

public enum LogLevel {

    V, D, I, W, E
}
