package app.share.model;

/**
 * text is sent both as the message body and as its description.
 */
public class TextContent extends ShareContent {

    public String text;
    public TextContent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getType() {
        return TYPE_TEXT;
    }
}
