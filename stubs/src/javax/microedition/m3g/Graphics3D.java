/* Stand-in for the phone's JSR-184 (M3G) API: a renderer is not rebuilt; only what the game calls. */
package javax.microedition.m3g;

/** Binds to an lcdui Graphics and draws nothing of meshes: a renderer is not rebuilt. */
public class Graphics3D {
    private static Graphics3D instance;
    private Object target;

    public static synchronized Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public void bindTarget(Object target) {
        if (this.target != null) {
            throw new IllegalStateException("target already bound");
        }
        this.target = target;
    }

    public void releaseTarget() {
        target = null;
    }

    public void render(Node node, Transform transform) {
        checkBound();
    }

    public void render(VertexBuffer vertices, IndexBuffer triangles, Appearance appearance, Transform transform) {
        checkBound();
    }

    private void checkBound() {
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
    }
}
