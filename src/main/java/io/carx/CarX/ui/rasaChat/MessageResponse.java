/*
 * Holds one reply entry from the chat server; only text is read.
 */
package io.carx.CarX.ui.rasaChat;

public class MessageResponse {
    private String recipient_id;
    private String text;

    public String getText() {
        return text;
    }
}
