/*
 * Marker interface whose type parameter must be the implementing type itself.
 */
package generic;

public interface SelfBounded<T extends SelfBounded<T>> {}
