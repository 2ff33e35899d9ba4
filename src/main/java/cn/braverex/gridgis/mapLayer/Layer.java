/*
 * Stores the name, scale range, validity and visibility shared by map layers, and leaves draw to
 * subclasses. Every accessor is final, so subclasses can read this state but cannot change how it
 * is got or set.
 */
package cn.braverex.gridgis.mapLayer;

public abstract class Layer implements ILayer {
    protected String name;
    /**
     * Stored as given; nothing in this class keeps the minimum below the maximum or uses either
     * one.
     */
    protected float maximumScale;
    protected float minimumScale;
    private boolean valid;
    /**
     * Read through getVisible by the subclass draw methods to decide whether to draw.
     */
    private boolean visible;

    public Layer(String name, float maximumScale, float minimumScale, boolean valid, boolean visible) {
        this.name=name;
        this.maximumScale=maximumScale;
        this.minimumScale=minimumScale;
        this.valid=valid;
        this.visible=visible;
    }

    @Override
    public final float getMaximumScale() {
        return maximumScale;
    }

    @Override
    public final float getMinimumScale() {
        return minimumScale;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final boolean getValid() {
        return valid;
    }

    @Override
    public final boolean getVisible() {
        return visible;
    }

    @Override
    public final void setMaximumScale(float scale) {
        maximumScale=scale;
    }

    @Override
    public final void setMinimumScale(float scale) {
        minimumScale=scale;
    }

    @Override
    public final void setName(String name) {
        this.name=name;

    }

    @Override
    public final void setValid(boolean flag) {
        valid=flag;

    }

    @Override
    public final void setVisible(boolean flag) {
        visible=flag;
    }
}
