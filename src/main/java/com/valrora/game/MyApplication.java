/*
 * Declares an empty class with no members or behavior.
 */
package com.valrora.game;

public class MyApplication {
}
