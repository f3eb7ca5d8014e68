/*
 * Immutable: every field is final and fixed once in the constructor. The arguments are kept as
 * passed, with no checks, so changing a bubble means building a new Message. date is a ready-made
 * label string, not a time value.
 */
package io.carx.CarX.ui.rasaChat;

/**
 * One chat bubble: its text, whether the user sent it, whether its time label shows, and that
 * time label.
 */
public class Message {
    private final int id;
    private final String content;
    private final boolean fromMe;
    private final boolean showTime;
    private final String date;

    public Message(int id, String content, boolean fromMe, boolean showTime, String date) {
        this.id = id;
        this.content = content;
        this.fromMe = fromMe;
        this.showTime = showTime;
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public String getDate() {
        return date;
    }
}
