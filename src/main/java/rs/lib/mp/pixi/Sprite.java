package rs.lib.mp.pixi;

/** An image: its size is its texture's times its scale. */
public class Sprite extends Container {
    private final float textureWidth, textureHeight;

    public Sprite(float textureWidth, float textureHeight) {
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
    }

    public float getScale() { return getScaleX(); }

    @Override
    public float getWidth() { return textureWidth * Math.abs(getScaleX()); }

    @Override
    public float getHeight() { return textureHeight * Math.abs(getScaleY()); }
}
