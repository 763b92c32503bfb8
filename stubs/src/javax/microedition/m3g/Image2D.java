/* Stand-in for the phone's JSR-184 (M3G) API: a renderer is not rebuilt; only what the game calls. */
package javax.microedition.m3g;

public class Image2D extends Object3D {
    public static final int RGB = 99;

    private final int format;
    private final Object image;

    public Image2D(int format, Object image) {
        this.format = format;
        this.image = image;
    }
}
