/* Stand-in for the phone's JSR-184 (M3G) API: a renderer is not rebuilt; only what the game calls. */
package javax.microedition.m3g;

public class Mesh extends Node {
    private final VertexBuffer vertices;
    private final Appearance[] appearances;

    public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
        this.vertices = vertices;
        this.appearances = new Appearance[] {appearance};
    }

    public void setAppearance(int index, Appearance appearance) {
        appearances[index] = appearance;
    }

    public VertexBuffer getVertexBuffer() {
        return vertices;
    }
}
