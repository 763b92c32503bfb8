/* Stand-in for the phone's JSR-184 (M3G) API: a renderer is not rebuilt; only what the game calls. */
package javax.microedition.m3g;

public abstract class Node extends Transformable {
}
