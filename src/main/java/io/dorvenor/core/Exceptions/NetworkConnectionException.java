/*
 * Checked exception with no fields; the queue sender stops draining on it.
 */
package io.dorvenor.core.Exceptions;

public class NetworkConnectionException extends Exception {
}
