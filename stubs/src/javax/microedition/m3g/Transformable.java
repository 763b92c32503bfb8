/* Stand-in for the phone's JSR-184 (M3G) API: a renderer is not rebuilt; only what the game calls. */
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
    private final Transform local = new Transform();

    public void getCompositeTransform(Transform transform) {
        transform.set(local);
    }
}
