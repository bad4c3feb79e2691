package rs.lib.mp.pixi;

import java.util.ArrayList;
import java.util.List;

/** A display object: a position, scale and pivot within its parent, and children of its own. */
public class Container {
    private float x, y, scaleX = 1, scaleY = 1, pivotX, pivotY, rotation, alpha = 1, width, height;
    private boolean visible = true;
    private String name;
    private Container parent;
    private final List<Container> children = new ArrayList<>();

    public float getX() { return x; }
    public void setX(float value) { x = value; }
    public float getY() { return y; }
    public void setY(float value) { y = value; }
    public float getScaleX() { return scaleX; }
    public void setScaleX(float value) { scaleX = value; }
    public float getScaleY() { return scaleY; }
    public void setScaleY(float value) { scaleY = value; }
    public float getPivotX() { return pivotX; }
    public void setPivotX(float value) { pivotX = value; }
    public float getPivotY() { return pivotY; }
    public void setPivotY(float value) { pivotY = value; }
    public float getRotation() { return rotation; }
    public void setRotation(float radians) { rotation = radians; }
    public float getAlpha() { return alpha; }
    public void setAlpha(float value) { alpha = value; }
    public boolean isVisible() { return visible; }
    public void setVisible(boolean value) { visible = value; }
    public String getName() { return name; }
    public void setName(String value) { name = value; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public Container getParent() { return parent; }
    public List<Container> getChildren() { return children; }

    public Container requireParent() {
        if (parent == null) throw new IllegalStateException("No parent: " + this);
        return parent;
    }

    public void addChild(Container child) {
        if (child.parent != null) child.parent.removeChild(child);
        children.add(child);
        child.parent = this;
    }

    public void removeChild(Container child) {
        if (children.remove(child)) child.parent = null;
    }

    /** Maps p from this container's own space to the screen's, through every parent. */
    public void localToGlobal(Point p, Point out) {
        out.x = x + (p.x - pivotX) * scaleX;
        out.y = y + (p.y - pivotY) * scaleY;
        if (parent != null) parent.localToGlobal(out, out);
    }

    /** Maps p from the screen's space to this container's own space. */
    public void globalToLocal(Point p, Point out) {
        if (parent != null) {
            parent.globalToLocal(p, out);
        } else {
            out.x = p.x;
            out.y = p.y;
        }
        out.x = (out.x - x) / scaleX + pivotX;
        out.y = (out.y - y) / scaleY + pivotY;
    }

    public Point globalToLocal(Point p) {
        Point out = new Point();
        globalToLocal(p, out);
        return out;
    }
}
