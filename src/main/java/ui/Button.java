package ui;

import i18n.I18n;
import platform.PlatformUtil;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.pixi.Container;
import scheduling.Timer;

/** A button or label: a text on a background, sized to fit, that dispatches onAction when tapped. */
public class Button extends Container {
    private static final long FADE_MS = 300;

    public final Signal<Event> onAction = new Signal<>();
    private final TextField textField = new TextField(new TextStyle(16));
    private final Timer fadeTimer = new Timer(16);
    private AlphaSkin skin;
    private String tintMode;
    private int background;
    private boolean interactive = true, valid;
    private float minWidth, minHeight, fadeFromAlpha, targetAlpha = 1;
    private long fadeDelay, fadeStart;

    public Button() {
        fadeTimer.getOnTick().add(event -> fade());
    }

    public TextField getTextField() { return textField; }
    public String getText() { return textField.getText(); }

    public void setText(String text) {
        textField.setText(text);
        invalidate();
    }

    public void setTextStyle(TextStyle style) {
        textField.setStyle(style);
        invalidate();
    }

    public float getMinWidth() { return minWidth; }

    public void setMinWidth(float value) {
        minWidth = value;
        invalidate();
    }

    public float getMinHeight() { return minHeight; }

    public void setMinHeight(float value) {
        minHeight = value;
        invalidate();
    }

    public void invalidate() { valid = false; }

    /** Measures the text and sizes the button to it, with half a text size of padding around it. */
    public void validate() {
        if (valid) return;
        textField.measure();
        float padding = textField.getStyle().getSize();
        boolean empty = textField.getText().isEmpty();
        setSize(Math.max(minWidth, empty ? 0 : textField.getWidth() + padding),
                Math.max(minHeight, empty ? 0 : textField.getHeight() + padding));
        valid = true;
    }

    /** "alpha" gives the button an AlphaSkin. */
    public void setPressedFeedback(String kind) {
        skin = "alpha".equals(kind) ? new AlphaSkin(this) : null;
    }

    public AlphaSkin getSkin() { return skin; }
    public void setTintMode(String mode) { tintMode = mode; }
    public void setBackground(int color) { background = color; }
    public void setInteractive(boolean value) { interactive = value; }

    /** The close icon's art is missing, so the button shows the word. */
    public void initCloseIcon() {
        setText(I18n.INSTANCE.translate("Close"));
    }

    public void tap() {
        if (isVisible() && interactive) onAction.dispatch(new Event());
    }

    /** Moves alpha from where it is to the target, over FADE_MS after the fade delay. */
    public void setTargetAlpha(float alpha) {
        fadeFromAlpha = getAlpha();
        targetAlpha = alpha;
        fadeStart = PlatformUtil.currentTimeMillis();
        fadeTimer.start();
    }

    public void setFadeDelay(long delay) { fadeDelay = delay; }

    private void fade() {
        float progress = (PlatformUtil.currentTimeMillis() - fadeStart - fadeDelay) / (float) FADE_MS;
        if (progress < 0) return;
        setAlpha(fadeFromAlpha + (targetAlpha - fadeFromAlpha) * Math.min(1, progress));
        if (progress >= 1) fadeTimer.stop();
    }
}
