/*
 * Declares an empty class, so an instance carries no data of its own.
 */
package app.event;

public class DramaViewEvent {
}
