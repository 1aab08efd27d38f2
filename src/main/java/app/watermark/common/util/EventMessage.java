package app.watermark.common.util;

/**
 * Message posted on the EventBus between the watermark screens; type 4 closes them.
 */
public class EventMessage {
    public final int type;
    public final Object content;

    public EventMessage(int type, Object content) {
        this.type = type;
        this.content = content;
    }

    public int getType() {
        return type;
    }
}
