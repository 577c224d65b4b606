/*
 * Declares an empty interface with no methods, usable only as a type marker.
 */
package elmevik.ico4a.io;

public interface CountingInput {

}
