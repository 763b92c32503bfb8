/* Stand-in for the phone's JSR-184 (M3G) API: a renderer is not rebuilt; only what the game calls. */
package javax.microedition.m3g;

public class VertexArray extends Object3D {
    private final int components;
    private final Object values;

    public VertexArray(int vertexCount, int componentCount, int componentSize) {
        components = componentCount;
        values = componentSize == 1 ? (Object) new byte[vertexCount * componentCount]
                : new short[vertexCount * componentCount];
    }

    public void set(int firstVertex, int numVertices, byte[] src) {
        System.arraycopy(src, 0, values, firstVertex * components, numVertices * components);
    }

    public void set(int firstVertex, int numVertices, short[] src) {
        System.arraycopy(src, 0, values, firstVertex * components, numVertices * components);
    }
}
