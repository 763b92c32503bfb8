/** A body of the arena's physics: the arena itself (kind 0) or a tank (kind 1). */
public interface Collidable {
    int getKind();

    boolean collide(Collidable other);

    float getDistanceTo(float x, float y);

    float getBoundRadius();
}
