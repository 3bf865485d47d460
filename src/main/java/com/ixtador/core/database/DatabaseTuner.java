/*
 * Declares an empty public class with no members or behavior.
 */
package com.ixtador.core.database;

public class DatabaseTuner {
}
