/* Stand-in for the phone's JSR-184 (M3G) API: a renderer is not rebuilt; only what the game calls. */
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
    private VertexArray positions;
    private VertexArray colors;
    private float scale;
    private int defaultColor = 0xFFFFFFFF;

    public void setPositions(VertexArray positions, float scale, float[] bias) {
        this.positions = positions;
        this.scale = scale;
    }

    public void setColors(VertexArray colors) {
        this.colors = colors;
    }

    public void setDefaultColor(int argb) {
        defaultColor = argb;
    }
}
