/*
 * Contract for a function that maps one string to another.
 */
package app.attestation;

public interface StringMapper {
    String map(String value);
}
