/** The driver of a tank: each frame it returns the tank's action bits. */
public interface Controller2 {
    int update(Collidable tank, float dt);
}
