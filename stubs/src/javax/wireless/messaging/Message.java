/* Stand-in for the phone's JSR-120 messaging API (the premium-SMS billing's way out): only what the game calls. */
package javax.wireless.messaging;

/** A message; the game checks that this API is there by loading this type. */
public interface Message {
}
