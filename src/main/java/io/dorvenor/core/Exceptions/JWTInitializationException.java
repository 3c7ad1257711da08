package io.dorvenor.core.Exceptions;

/**
 * This exception is thrown when the JWT secret or the application id is blank
 */
public class JWTInitializationException extends RuntimeException {

}
