/*
 * Declares an empty final class with no fields or methods of its own.
 */
package com.dalridor;

public final class Manifest {
}
