/* Stand-in for the phone's JSR-120 messaging API (the premium-SMS billing's way out): only what the game calls. */
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
