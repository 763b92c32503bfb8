/*
 * Simulates one vehicle as a rectangular rigid body on a flat plane, tests it against other
 * bodies, draws it with distance-based level of detail, and packs its state for transfer. Its
 * motion lives in the 15-entry state array. updateControl stores the controller's action bits,
 * step passes them to applyActions to move the steering, throttle and brake slots, then stepRK4 or
 * stepEuler integrates heading, tilt, position and velocities from computeDerivatives, and step
 * finally clamps pitch and roll. Collision helpers write 5-float contact records (depth, point,
 * normal) into caller arrays and share the scratch buffer. Many getters branch on playerId: -1,
 * set by the second constructor, selects the box model, while any other value selects
 * circle-shaped behaviour whose mass, inertia, position and energy read as zero.
 */
import java.util.Random;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * Tank entity with physics, collision, rendering and serialization.
 */
public final class Tank implements Collidable {
	/**
	 * Static, so every tank shares these two switches; setDrawOverlay and setDrawParticles set
	 * them and only renderArena reads them.
	 */
	private static boolean showOverlay = false;
	private static boolean showParticles = false;
	/**
	 * Radius of the circle used by containsPoint, edgeDistance and rayHitDistance, centred on the
	 * world origin. The second constructor fixes it at 1, which also scales the damage zones.
	 */
	public final float radius;
	public float wheelRadius;
	public int color;
	public Appearance appearance = null;
	public Texture2D texture = null;
	public Random random;
	private VertexArray vertices;
	private VertexArray colors;
	public VertexBuffer vertexBuffer;
	/**
	 * Built once by the first constructor and shared by all tanks: 120 strips of 4 vertices,
	 * matching the 480-vertex particle arrays.
	 */
	private static TriangleStripArray particleStrip = null;
	private static Appearance particleAppearance = null;
	public Mesh mesh;
	public Transform transform;
	private Mesh shadowMesh;
	public Transform shadowTransform;
	public int playerId;
	public Mesh[] lodMeshes;
	public Mesh[] trackMeshes;
	public Transform flatShadowTransform;
	public Transform effectTransform;
	public static boolean flatShadows = false;
	public Texture2D damageTexture;
	public Transform wheelOffset;
	public Transform wheelTransform;
	public IndexBuffer indexBuffer;
	public Appearance shadowAppearance;
	public Controller2 controller;
	public int actions;
	public int frameCount;
	/**
	 * Five damage slots. applyDamage fills 0 to 3 from single-sector hits and 4 from hits spanning
	 * two sectors, renderLod reads 0 to 3 to pick damaged track frames, and getDamage sums all
	 * five.
	 */
	public float[] damage;
	/**
	 * Radii that weight damage in applyDamage. With radius 1 the second constructor gives zone1
	 * 0.1, zone2 0.5, zone3 0.08 and zone4 0.4.
	 */
	public float zone1;
	public float zone2;
	public float zone3;
	public float zone4;
	/**
	 * Bitwise OR of every sector mask hit since the last clearStatus, using the same bits as
	 * getSectorMask.
	 */
	public int statusBits;
	/**
	 * Charge gained per second in updateCharge, always capped by the current damage ratio.
	 */
	public float fillRate;
	public float charge;
	public float elapsed;
	public boolean destroyed;
	/**
	 * Stays at -1 until kill or killAt records a time; kill only writes it while it is still
	 * negative.
	 */
	public float deathTime;
	public static float fieldOfView = Game.toRadians(60.0F);
	/**
	 * This is tan of half the 60 degrees, about 0.577. canSee therefore accepts points up to 30
	 * degrees off the forward axis.
	 */
	public static float tanHalfFov = (float)(Math.sin(fieldOfView / 2) / Math.cos(fieldOfView / 2));
	/**
	 * Compared in isInCone against a side-to-forward distance ratio, so it holds a tangent, not an
	 * angle. The second constructor sets it to tanHalfFov.
	 */
	public float sightRange;
	/**
	 * Set together by setControlGains. The grip gains are negative so side forces oppose slip,
	 * maxForce caps the scaled slip, and frictionGain gives the low-speed linear side friction.
	 */
	public float rearGripGain;
	public float frontGripGain;
	public float maxForce;
	public float frictionGain;
	public boolean steerLimited;
	public float halfWidth;
	public float halfLength;
	public float depth;
	public float boundRadius;
	public float frontAxleOffset;
	public float rearAxleOffset;
	public float frontHalfTrack;
	public float rearHalfTrack;
	public float mass;
	public float enginePower;
	public float yawInertia;
	public float pitchInertia;
	public float rollInertia;
	/**
	 * Half of mass times 9.8, set by initPhysics. computeDerivatives scales grip forces and
	 * handbrake force by it.
	 */
	public float weight;
	/**
	 * step clamps state[1] to maxPitch and state[2] to maxRoll and zeroes their rates once a limit
	 * is passed.
	 */
	public static float maxPitch = Game.toRadians(2.0F);
	public static float maxRoll = Game.toRadians(1.5F);
	/**
	 * Three floats of scratch space shared by collectContacts and collectEdgeContacts, so each
	 * call overwrites what the previous one left.
	 */
	public float[] scratch;
	public float forwardSpeed;
	public float forceX;
	public float forceY;
	public float torque;
	/**
	 * Layout: 0 heading, 1 pitch, 2 roll, 3 x, 4 z, 5 yaw rate, 6 pitch rate, 7 roll rate, 8 x
	 * velocity, 9 z velocity, 10 front wheel spin, 11 rear wheel spin, 12 steering angle, 13
	 * throttle, 14 brake level (negative means handbrake). Entries 0 to 9 are integrated; 10 to 14
	 * are changed only by the action and wheel methods or by deserialize.
	 */
	public float[] state;
	/**
	 * Input state for the second to fourth RK4 stages, filled by addScaled in
	 * computeSubDerivative.
	 */
	public float[] tmpState;
	public float[] savedState;
	/**
	 * Output of computeDerivatives: yaw, pitch and roll accelerations, then x and z accelerations.
	 */
	public float[] derivs;
	/**
	 * Each RK4 stage holds rates at the stage state in 0 to 4 (copied from state 5 to 9) and
	 * accelerations in 5 to 9, so adding it to state indices 0 to 9 advances both positions and
	 * velocities.
	 */
	public float[] k1;
	public float[] k2;
	public float[] k3;
	public float[] k4;
	public float[] kAvg;
	public String name;
	public String tag;
	public boolean selected;
	/**
	 * Values strictly inside plus or minus epsilon are snapped to zero in computeDerivatives.
	 */
	public static float epsilon = 1.0E-10F;

	/**
	 * playerId keeps the int default 0 here, so a tank built this way takes the arena branch in
	 * every method that tests playerId. The state, damage and RK4 arrays are not allocated by this
	 * constructor.
	 */
	public Tank(Mesh mesh, Mesh shadowMesh, float radius) {
		random = new Random();
		vertexBuffer = new VertexBuffer();
		shadowTransform = new Transform();
		transform = new Transform();
		this.radius = radius;
		this.mesh = mesh;
		mesh.getCompositeTransform(transform);
		this.shadowMesh = shadowMesh;
		shadowMesh.getCompositeTransform(shadowTransform);
		// 480 vertices make 120 quads of 4 vertices each; positions are 16-bit shorts and colours
		// are bytes, 3 components per vertex.
		vertices = new VertexArray(480, 3, 2);
		colors = new VertexArray(480, 3, 1);
		if (particleStrip == null) {
			int[] lengths = new int[120];

			for (int i = 0; i < lengths.length; ++i) {
				lengths[i] = 4;
			}

			particleStrip = new TriangleStripArray(0, lengths);
		}

		if (particleAppearance == null) {
			particleAppearance = new Appearance();
			particleAppearance.setCompositingMode(new CompositingMode());
		}

	}

	/**
	 * Fills the particle buffers with 120 random flat quads lying in the y = 0 plane inside a
	 * disc. Each quad gets one colour, a slightly darkened version of color.
	 */
	private void buildSparks() {
		short[] coords = new short[1440];
		byte[] rgb = new byte[1440];
		int v = 0;
		int r = this.color >>> 16 & 255;
		int g = this.color >>> 8 & 255;
		int b = this.color & 255;

		for (int p = 120; p > 0; --p) {
			short x;
			short z;
			// Rejection sampling: random shorts are drawn until x squared plus z squared is at
			// most 1073676289, which is 32767 squared, so each quad starts inside the disc of
			// radius 32767 units.
			do {
				x = (short)this.random.nextInt();
				z = (short)this.random.nextInt();
			} while (x * x + z * z > 1073676289);

			// The side length is 100 to 299 units. The far corner is capped at 32767 so it still
			// fits in a short.
			int length = 100 + this.random.nextInt(200);
			short xEnd = (short)Math.min(x + length, 32767);
			short zEnd = (short)Math.min(z + length, 32767);
			// shade is 1 to 3, so each channel drops by 16, 32 or 48 and stops at 0. Example: red
			// 200 with shade 2 gives 168.
			int shade = this.random.nextInt(3) + 1;
			byte rc = (byte)Math.max(r - shade * 16, 0);
			byte gc = (byte)Math.max(g - shade * 16, 0);
			byte bc = (byte)Math.max(b - shade * 16, 0);
			// The four vertices are written in strip order (x,z), (x,zEnd), (xEnd,z), (xEnd,zEnd),
			// giving two triangles per quad. The colour array repeats rc, gc and bc at the same
			// indices.
			coords[v] = x;
			rgb[v++] = rc;
			coords[v] = 0;
			rgb[v++] = gc;
			coords[v] = z;
			rgb[v++] = bc;
			coords[v] = x;
			rgb[v++] = rc;
			coords[v] = 0;
			rgb[v++] = gc;
			coords[v] = zEnd;
			rgb[v++] = bc;
			coords[v] = xEnd;
			rgb[v++] = rc;
			coords[v] = 0;
			rgb[v++] = gc;
			coords[v] = z;
			rgb[v++] = bc;
			coords[v] = xEnd;
			rgb[v++] = rc;
			coords[v] = 0;
			rgb[v++] = gc;
			coords[v] = zEnd;
			rgb[v++] = bc;
		}

		this.vertices.set(0, 480, coords);
		this.colors.set(0, 480, rgb);
		// A scale of radius/32767 maps the short range onto plus or minus radius in world units,
		// so the disc matches the circle used by containsPoint.
		this.vertexBuffer.setPositions(this.vertices, this.radius / 32767.0F, null);
		this.vertexBuffer.setColors(this.colors);
	}

	/**
	 * Changing the colour regenerates every spark quad with new random positions, not only new
	 * colours.
	 */
	public final void setColor(int color) {
		this.color = color;
		this.buildSparks();
	}

	public final void setImage(Image2D image) {
		// The texture and appearance are created on the first call, and again once updateTexture
		// dropped the texture. Later calls just swap the image.
		if (this.appearance == null || this.texture == null) {
			this.texture = new Texture2D(image);
			this.texture.setBlending(Texture2D.FUNC_REPLACE);
			this.appearance = Game.createAppearance(68);
			this.appearance.setTexture(0, this.texture);
		}

		this.texture.setImage(image);
	}

	public static void setDrawOverlay(boolean enabled) {
		showOverlay = enabled;
	}

	public static void setDrawParticles(boolean enabled) {
		showParticles = enabled;
	}

	/**
	 * distance is accepted to match the render signature. The overlay pass first puts this tank's
	 * appearance on shadowMesh.
	 */
	public void renderArena(Graphics3D g3D, float distance) {
		if (showParticles) {
			g3D.render(this.vertexBuffer, particleStrip, particleAppearance, null);
		}

		if (showOverlay) {
			this.shadowMesh.setAppearance(0, this.appearance);
			g3D.render(this.shadowMesh, this.shadowTransform);
		}

		g3D.render(this.mesh, this.transform);
	}


	public int getArenaKind() {
		return 0;
	}

	/**
	 * The point is measured from the world origin. The test is strict, so a point exactly on the
	 * rim counts as outside: with radius 1, (0.6, 0.8) gives 1.0, which is not below 1.
	 */
	public final boolean containsPoint(float[] point) {
		return (point[0]) * (point[0]) + (point[1]) * (point[1]) < this.radius * this.radius;
	}

	public final boolean containsPointXY(float x, float y) {
		return x * x + y * y < this.radius * this.radius;
	}

	/**
	 * Positive inside the circle, zero on the rim and negative outside; writeContact negates it to
	 * get the depth past the rim.
	 */
	private float edgeDistance(float x, float y) {
		return this.radius - (float)Math.sqrt(x * x + y * y);
	}

	public final float edgeDistanceOf(float[] point) {
		return this.edgeDistance(point[0], point[1]);
	}

	/**
	 * The direction is (sin, cos) of rad. distance is the signed offset to the foot of the
	 * perpendicular from the centre, and offset is half the chord, so the far root is preferred
	 * and the near root is used if the far one lies behind the start. Example: radius 1, start
	 * (0,0), rad 0 gives 1. If the line misses the circle, the square root argument is negative
	 * and the result is NaN.
	 */
	public final float rayHitDistance(float startX, float startY, float rad) {
		float sin = (float)Math.sin(rad);
		float cos = (float)Math.cos(rad);
		float distance = -(startX * sin + startY * cos);
		float crossDistance = startX * cos - startY * sin;
		float offset = (float)Math.sqrt(this.radius * this.radius - crossDistance * crossDistance);
		float hit = distance + offset;
		if (hit < 0.0F) {
			hit = distance - offset;
		}

		return hit;
	}

	/**
	 * out may be the same array as v, as writeContact passes it, because each element is read
	 * before it is written.
	 */
	public static void negate(float[] v, float[] out) {
		out[0] = -v[0];
		out[1] = -v[1];
		Game.normalize(out, 0);
	}

	/**
	 * Returns 1 when x cos(heading) - y sin(heading) is positive and -1 otherwise, including when
	 * it is exactly 0.
	 */
	public static int sideOf(float x, float y, float heading) {
		return x * Math.cos(heading) - y * Math.sin(heading) > 0.0 ? 1 : -1;
	}

	/**
	 * The arena-branch methods from here on report zero velocity, mass, inertia, position, energy,
	 * bound radius and half height, and ignore forces and damage. They are what the
	 * playerId-dispatching getters return when playerId is not -1.
	 */
	public void arenaVelocityAt(float x, float z, float[] out) {
		out[0] = 0.0F;
		out[1] = 0.0F;
	}

	/**
	 * Against a kind-0 body this returns false without testing; otherwise the test is handed to
	 * the other body's collide with this tank as argument.
	 */
	public boolean collideWith(Collidable other) {
		return other.getKind() != 0 ? other.collide(this) : false;
	}

	public float getArenaInverseMass() {
		return 0.0F;
	}


	public float getArenaInverseInertia() {
		return 0.0F;
	}


	public float getArenaX() {
		return 0.0F;
	}


	public float getArenaY() {
		return 0.0F;
	}

	public void arenaApplyForce(float px, float pz, float impulseX, float impulseZ, float pushX, float pushZ) {
	}

	public float getKineticEnergy() {
		return 0.0F;
	}

	public void arenaDamageAt(float amount, float x, float z) {
	}

	/**
	 * Uses x and z as given, so it measures against the circle centred at the origin.
	 */
	public float edgeDistanceAt(float x, float z) {
		return this.edgeDistance(x, z);
	}

	public float getArenaBoundRadius() {
		return 0.0F;
	}

	public float getArenaHalfHeight() {
		return 0.0F;
	}

	/**
	 * Builds the flat rectangle drawn under the tank when projected shadows are off. Half extents
	 * are multiplied by 11, truncated to shorts and scaled by 0.1, so the quad is about 1.1 times
	 * the body. Example: halfWidth 1 gives 11, which is 1.1 units. It replaces vertexBuffer, and
	 * the quad takes color as its default colour.
	 */
	public void buildShadowGeometry() {
		short x = (short)(this.halfWidth * 11.0F);
		short z = (short)(this.halfLength * 11.0F);
		short nx = (short)(-x);
		short nz = (short)(-z);
		short v = 0;
		short[] coords = new short[]{nx, v, nz, nx, v, z, x, v, nz, x, v, z};
		VertexArray positions = new VertexArray(4, 3, 2);
		positions.set(0, 4, coords);
		this.vertexBuffer = new VertexBuffer();
		this.vertexBuffer.setPositions(positions, 0.1F, null);
		this.vertexBuffer.setDefaultColor(this.color);
		int[] strip = new int[]{4};
		this.indexBuffer = new TriangleStripArray(0, strip);
		this.shadowAppearance = new Appearance();
		this.shadowAppearance.setCompositingMode(new CompositingMode());
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTag() {
		return this.tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * boundRadius is the half-diagonal, the circle around the box. Example: halfWidth 0.8 and
	 * halfLength 1.5 give 1.7. Inertias use 0.32 times mass times the sum of the squared half
	 * extents about each axis. Forces are then reset and the shadow quad rebuilt to fit the new
	 * size.
	 */
	public void initPhysics(float mass, float enginePower, float halfWidth, float halfLength, float depth, float frontAxleOffset, float rearAxleOffset, float frontHalfTrack, float rearHalfTrack) {
		this.mass = mass;
		this.enginePower = enginePower;
		this.weight = mass * 9.8F * 0.5F;
		this.halfWidth = halfWidth;
		this.halfLength = halfLength;
		this.depth = depth;
		this.boundRadius = (float)Math.sqrt(halfWidth * halfWidth + halfLength * halfLength);
		this.yawInertia = 0.32F * (halfWidth * halfWidth + halfLength * halfLength) * mass;
		this.pitchInertia = 0.32F * (halfWidth * halfWidth + depth * depth) * mass;
		this.rollInertia = 0.32F * (halfLength * halfLength + depth * depth) * mass;
		this.frontAxleOffset = frontAxleOffset;
		this.rearAxleOffset = rearAxleOffset;
		this.frontHalfTrack = frontHalfTrack;
		this.rearHalfTrack = rearHalfTrack;
		this.resetForces();
		this.buildShadowGeometry();
	}

	public static void setFlatShadows(boolean enabled) {
		flatShadows = enabled;
	}

	public float getFullDepth() {
		return this.depth * 2.0F;
	}

	public int getMassInt() {
		return (int)this.mass;
	}

	public int getEnginePowerInt() {
		return (int)this.enginePower;
	}

	/**
	 * Example with agility 1: rear grip -1.2, front grip -1.0, maxForce 3 and frictionGain 0.1.
	 * Larger agility scales all four in proportion.
	 */
	public void setControlGains(float agility) {
		this.rearGripGain = -1.2F * agility;
		this.frontGripGain = -1.0F * agility;
		this.maxForce = 3.0F * agility;
		this.frictionGain = 0.1F * agility;
	}

	/**
	 * Each channel is divided by 3 and the top byte is dropped. Example: 0x906030 becomes
	 * 0x302010. vertexBuffer may still be null when the second constructor calls this, before
	 * initPhysics has built the shadow quad.
	 */
	public void setDarkColor(int color) {
		this.color = ((color >>> 16 & 255) / 3 << 16 | (color >>> 8 & 255) / 3 << 8 | (color & 255) / 3);
		if (this.vertexBuffer != null) {
			this.vertexBuffer.setDefaultColor(this.color);
		}

	}

	/**
	 * A null image clears texture, which makes renderMesh draw untextured and renderParts drop the
	 * damage texture. The appearance is kept, so a later non-null image creates a fresh texture.
	 */
	public void updateTexture(Image2D image) {
		if (this.appearance == null) {
			this.appearance = Game.createAppearance(68);
		}

		if (image != null) {
			if (this.texture == null) {
				this.texture = new Texture2D(image);
				this.texture.setBlending(Texture2D.FUNC_REPLACE);
			} else {
				this.texture.setImage(image);
			}
		} else {
			this.texture = null;
		}

	}

	/**
	 * wheelOffset receives the wheel mesh's composite transform and renderParts appends it after
	 * placing each wheel. It must already exist, which the second constructor ensures.
	 */
	public void setMesh(Mesh mesh, Texture2D damageTexture, float wheelRadius) {
		this.mesh = mesh;
		this.wheelRadius = wheelRadius;
		this.damageTexture = damageTexture;
		mesh.getCompositeTransform(this.wheelOffset);
	}

	/**
	 * Sets playerId to -1, so this tank uses the box physics, drawing and collision branches. Call
	 * order matters: setDarkColor runs before initPhysics creates vertexBuffer, so the shadow quad
	 * picks up the colour later in buildShadowGeometry.
	 */
	public Tank(Mesh[] lodMeshes, Mesh[] trackMeshes, int frameCount, float mass, float enginePower, float halfWidth, float halfLength, float depth, float frontAxleOffset, float rearAxleOffset, float frontHalfTrack, float rearHalfTrack) {
		this.playerId = -1;
		this.texture = null;
		this.appearance = null;
		this.shadowTransform = new Transform();
		this.transform = new Transform();
		this.flatShadowTransform = new Transform();
		this.effectTransform = new Transform();
		this.damageTexture = null;
		this.wheelOffset = new Transform();
		this.wheelTransform = new Transform();
		this.controller = null;
		this.damage = new float[5];
		this.radius = 1.0F;
		this.zone1 = 0.1F * this.radius;
		this.zone2 = 0.5F * this.radius;
		this.zone3 = 0.8F * this.zone1;
		this.zone4 = 0.8F * this.zone2;
		this.statusBits = 0;
		this.fillRate = 0.1F;
		this.deathTime = -1.0F;
		this.steerLimited = true;
		this.scratch = new float[3];
		this.state = new float[15];
		this.tmpState = new float[15];
		this.savedState = new float[15];
		this.derivs = new float[5];
		this.k1 = new float[10];
		this.k2 = new float[10];
		this.k3 = new float[10];
		this.k4 = new float[10];
		this.kAvg = new float[10];
		this.name = null;
		this.tag = null;
		this.selected = false;
		this.elapsed = 0.0F;
		this.lodMeshes = lodMeshes;
		this.trackMeshes = trackMeshes;
		this.frameCount = frameCount;
		this.color = 0;
		this.destroyed = false;

		for (int q = 0; q < 5; ++q) {
			this.damage[q] = 0.0F;
		}

		this.charge = 0.0F;
		// The first LOD mesh's composite transform becomes shadowTransform, which renderBody
		// appends as the base model transform for body and shadow.
		lodMeshes[0].getCompositeTransform(this.shadowTransform);
		this.setControlGains(1.0F);
		this.setDarkColor(0);
		this.setSightRange(tanHalfFov);
		this.initPhysics(mass, enginePower, halfWidth, halfLength, depth, frontAxleOffset, rearAxleOffset, frontHalfTrack, rearHalfTrack);
		this.random = new Random();
	}

	/**
	 * The copy starts with fresh state and damage. Only meshes, the damage texture, wheel radius, name
	 * and the physics parameters carry over.
	 */
	public Tank copy() {
		Tank newTank = new Tank(this.lodMeshes, this.trackMeshes, this.frameCount, this.mass, this.enginePower, this.halfWidth, this.halfLength, this.depth, this.frontAxleOffset, this.rearAxleOffset, this.frontHalfTrack, this.rearHalfTrack);
		newTank.setMesh(this.mesh, this.damageTexture, this.wheelRadius);
		newTank.setName(this.name);
		return newTank;
	}

	public void setController(Controller2 controller) {
		this.controller = controller;
	}

	/** A tank whose player left gets no more input. */
	public void setOffline(boolean offline) {
		if (offline) {
			this.controller = null;
		}
	}

	/**
	 * A mask of 0 asks whether no flags are set at all; otherwise any shared bit counts. Examples:
	 * hasFlag(0, 0) is true and hasFlag(4, 5) is true.
	 */
	public static boolean hasFlag(int mask, int flags) {
		if (mask == 0) {
			return flags == 0;
		} else {
			return (flags & mask) != 0;
		}
	}

	/**
	 * A destroyed tank or one with no controller gets zero actions, which applyActions turns into
	 * released controls.
	 */
	public void updateControl(float dt) {
		if (!this.destroyed && this.controller != null) {
			this.actions = this.controller.update(this, dt);
		} else {
			this.actions = 0;
		}

	}

	/**
	 * Action bits: 1 steer right, 2 steer left, 4 accelerate, 8 brake, 16 handbrake. Right beats
	 * left, and handbrake beats brake, which beats accelerate. A destroyed tank always releases
	 * controls and holds the handbrake.
	 */
	public void applyActions(float dt) {
		if (this.destroyed) {
			this.releaseControls(dt);
			this.pullHandbrake();
		} else {
			if (hasFlag(0, this.actions)) {
				this.releaseControls(dt);
				return;
			}

			if (hasFlag(1, this.actions)) {
				this.steerRight(dt);
			} else if (hasFlag(2, this.actions)) {
				this.steerLeft(dt);
			} else {
				this.centerSteering(dt);
			}

			if (hasFlag(16, this.actions)) {
				this.pullHandbrake();
			} else if (hasFlag(8, this.actions)) {
				this.brake(dt);
			} else if (hasFlag(4, this.actions)) {
				this.accelerate(dt);
			} else {
				this.releaseThrottle(dt);
			}

		}
	}

	/**
	 * Steering speed drops with forward speed. Example: at speed 10 the rate is 1.2566371 times
	 * 0.5, about 0.628. The floor of 0.41887903 is a third of the base rate and is reached from
	 * speed 13.33 upward. Reversing gives a rate above the base.
	 */
	public float getSteerRate() {
		if (this.steerLimited) {
			float rate = 1.2566371F * (1.0F - this.getForwardSpeed() / 20.0F);
			if (rate < 0.41887903F) {
				rate = 0.41887903F;
			}

			return rate;
		} else {
			return 1.2566371F;
		}
	}

	public void steerLeft(float dt) {
		float angle = this.state[12];
		// The steering angle is kept within +-0.62831855, clamped after each move.
		if (angle > -0.62831855F) {
			angle -= this.getSteerRate() * dt;
			angle = Math.max(angle, -0.62831855F);
			this.state[12] = angle;
		}

	}

	public void steerRight(float dt) {
		float angle = this.state[12];
		if (angle < 0.62831855F) {
			angle += this.getSteerRate() * dt;
			angle = Math.min(angle, 0.62831855F);
			this.state[12] = angle;
		}

	}

	/**
	 * The 100 limit is tested before adding, so one step can carry the throttle above it. Example:
	 * 99 plus 50 times 0.1 gives 104.
	 */
	public void accelerate(float dt) {
		if (this.state[13] < 100.0F) {
			this.state[13] += 50.0F * dt;
		}

		this.state[14] = 0.0F;
	}

	/**
	 * Below forward speed 0.5 braking drives the throttle negative, down to -35, which reverses.
	 * Otherwise it ramps the throttle to 0 at 150 per second and sets brake level 70.
	 */
	public void brake(float dt) {
		if (this.forwardSpeed < 0.5F) {
			this.state[13] -= 50.0F * dt;
			if (this.state[13] < -35.0F) {
				this.state[13] = -35.0F;
			}

			this.state[14] = 0.0F;
		} else {
			this.state[13] -= 150.0F * dt;
			if (this.state[13] < 0.0F) {
				this.state[13] = 0.0F;
			}

			this.state[14] = 70.0F;
		}
	}

	public void releaseControls(float dt) {
		this.releaseThrottle(dt);
		this.centerSteering(dt);
	}

	/**
	 * Ramps the throttle toward zero at 150 per second from either sign and clamps at 0 so it
	 * never crosses over.
	 */
	public void releaseThrottle(float dt) {
		this.state[14] = 0.0F;
		if (this.state[13] > 0.0F) {
			this.state[13] -= 150.0F * dt;
			if (this.state[13] < 0.0F) {
				this.state[13] = 0.0F;
			}
		} else {
			this.state[13] += 150.0F * dt;
			if (this.state[13] > 0.0F) {
				this.state[13] = 0.0F;
			}
		}

	}

	/**
	 * Returns the wheels toward straight at the base steer rate and snaps to 0 once the angle is
	 * within one step's travel.
	 */
	public void centerSteering(float dt) {
		float angle = this.state[12];
		if (Math.abs(angle) > 1.2566371F * dt) {
			angle -= 1.2566371F * dt * Game.sign(angle);
		} else {
			angle = 0.0F;
		}

		this.state[12] = angle;
	}

	/**
	 * The negative value selects the handbrake branch in computeDerivatives and stops
	 * spinRearWheels.
	 */
	public void pullHandbrake() {
		this.state[14] = -1.0F;
	}

	public void clearStatus() {
		this.statusBits = 0;
	}

	public void addStatus(int mark) {
		this.statusBits |= mark;
	}

	public int getStatus() {
		return this.statusBits;
	}

	/**
	 * The bounding-circle test runs first, using the other body's getDistanceTo and both bound
	 * radii. Kind 0 means a circular boundary that this box must stay inside, and kind 1 means
	 * another tank box. Both casts expect the other body to be a Tank.
	 */
	public final boolean checkCollision(Collidable other) {
		if (other.getDistanceTo(this.state[3], this.state[4]) > other.getBoundRadius() + this.getBoundRadius()) {
			return false;
		} else {
			switch (other.getKind()) {
				case 0:
					return this.hasCornerOutside((Tank)other);
				case 1:
					return this.overlapsTank((Tank)other);
				default:
					return false;
			}
		}
	}

	/**
	 * A tank with playerId other than -1 hands the test to collideWith instead.
	 */
	public boolean collide(Collidable other) {
		return this.playerId != -1 ? this.collideWith(other) : this.checkCollision(other);
	}

	/**
	 * True when at least one of the four corners lies outside the other tank's circle. Corners are
	 * position plus or minus halfWidth along (c, -s) and plus or minus halfLength along (s, c).
	 */
	public boolean hasCornerOutside(Tank other) {
		float s = (float)Math.sin(this.state[0]);
		float c = (float)Math.cos(this.state[0]);
		float cx = c * this.halfWidth;
		float sx = s * this.halfWidth;
		float cz = c * this.halfLength;
		float sz = s * this.halfLength;
		return other.containsPointXY(this.state[3] + cx + sz, this.state[4] - sx + cz) && other.containsPointXY(this.state[3] - cx - sz, this.state[4] + sx - cz) && other.containsPointXY(this.state[3] - cx + sz, this.state[4] + sx + cz) && other.containsPointXY(this.state[3] + cx - sz, this.state[4] - sx - cz) ? false : true;
	}

	/**
	 * Two rectangles overlap only if neither box's local axes separate them, which gives four axes
	 * in all.
	 */
	public boolean overlapsTank(Tank other) {
		return !this.isSeparated(other) && !other.isSeparated(this);
	}

	// Separating-axis test of the other box against this box's local axes.
	public boolean isSeparated(Tank other) {
		float s1 = (float)Math.sin(this.state[0]);
		float c1 = (float)Math.cos(this.state[0]);
		float s2 = (float)Math.sin(other.state[0]);
		float c2 = (float)Math.cos(other.state[0]);
		// c and s are the cosine and sine of the heading difference. tx and tz are the other
		// centre expressed along this box's width and length axes.
		float c = c2 * c1 + s2 * s1;
		float s = s1 * c2 - c1 * s2;
		float dx = other.state[3] - this.state[3];
		float dz = other.state[4] - this.state[4];
		float tx = dx * c1 - dz * s1;
		float tz = dx * s1 + dz * c1;
		float cx = other.halfWidth * c;
		float sz = -other.halfLength * s;
		// a1, a2 and b1, b2 are the other box's corners, taken as two diagonals, projected on this
		// box's width axis. The axis separates only when both diagonals have both ends beyond a
		// side.
		float a1 = tx + cx + sz;
		float a2 = tx - cx - sz;
		if (a1 < -this.halfWidth && a2 < -this.halfWidth || a1 > this.halfWidth && a2 > this.halfWidth) {
			float b1 = tx + cx - sz;
			float b2 = tx - cx + sz;
			if (b1 < -this.halfWidth && b2 < -this.halfWidth || b1 > this.halfWidth && b2 > this.halfWidth) {
				return true;
			}
		}

		float sx = other.halfWidth * s;
		float cz = other.halfLength * c;
		// The same diagonal test as above, repeated on this box's length axis against halfLength.
		a1 = tz + sx + cz;
		a2 = tz - sx - cz;
		if (a1 < -this.halfLength && a2 < -this.halfLength || a1 > this.halfLength && a2 > this.halfLength) {
			float b1 = tz + sx - cz;
			float b2 = tz - sx + cz;
			if (b1 < -this.halfLength && b2 < -this.halfLength || b1 > this.halfLength && b2 > this.halfLength) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Writes one 5-float record for each corner outside the other tank's circle and returns the
	 * count, 0 to 4, so out needs room for 20 floats. Corners are tried in the same order as
	 * hasCornerOutside.
	 */
	public int collectContacts(Tank other, float[] out) {
		int count = 0;
		int n = 0;
		float s = (float)Math.sin(this.state[0]);
		float c = (float)Math.cos(this.state[0]);
		float cx = c * this.halfWidth;
		float sx = s * this.halfWidth;
		float cz = c * this.halfLength;
		float sz = s * this.halfLength;
		this.scratch[0] = this.state[3] + cx + sz;
		this.scratch[1] = this.state[4] - sx + cz;
		if (!other.containsPoint(this.scratch)) {
			n = writeContact(other, this.scratch, out, n);
			++count;
		}

		this.scratch[0] = this.state[3] - cx - sz;
		this.scratch[1] = this.state[4] + sx - cz;
		if (!other.containsPoint(this.scratch)) {
			n = writeContact(other, this.scratch, out, n);
			++count;
		}

		this.scratch[0] = this.state[3] - cx + sz;
		this.scratch[1] = this.state[4] + sx + cz;
		if (!other.containsPoint(this.scratch)) {
			n = writeContact(other, this.scratch, out, n);
			++count;
		}

		this.scratch[0] = this.state[3] + cx - sz;
		this.scratch[1] = this.state[4] - sx - cz;
		if (!other.containsPoint(this.scratch)) {
			writeContact(other, this.scratch, out, n);
			++count;
		}

		return count;
	}

	/**
	 * Record layout: depth past the rim (positive outside), point x, point z, then normal x and z.
	 * The normal is the negated point passed through Game.normalize. point is overwritten, which
	 * is why the callers pass scratch.
	 */
	public static int writeContact(Tank other, float[] point, float[] out, int idx) {
		int n = idx;
		out[n++] = -other.edgeDistanceOf(point);
		out[n++] = point[0];
		out[n++] = point[1];
		negate(point, point);
		out[n++] = point[0];
		out[n++] = point[1];
		return n;
	}

	/**
	 * Tests each of the other box's two diagonals in this box's local frame and writes at most one
	 * contact per diagonal, starting at idx. It returns the number of records added. flipNormal is
	 * passed through to writeContactPoint.
	 */
	public int collectEdgeContacts(Tank other, boolean flipNormal, float[] out, int idx) {
		int n = idx;
		float s1 = (float)Math.sin(this.state[0]);
		float c1 = (float)Math.cos(this.state[0]);
		float s2 = (float)Math.sin(other.state[0]);
		float c2 = (float)Math.cos(other.state[0]);
		float c = c2 * c1 + s2 * s1;
		float s = s1 * c2 - c1 * s2;
		float tx = other.state[3] - this.state[3];
		float tz = other.state[4] - this.state[4];
		float x = tx * c1 - tz * s1;
		float tzp = tx * s1 + tz * c1;
		float cx = other.halfWidth * c;
		float sz = -other.halfLength * s;
		float sx = other.halfWidth * s;
		float cz = other.halfLength * c;
		float x1 = x + cx + sz;
		float z1 = tzp + sx + cz;
		float x2 = x - cx - sz;
		float z2 = tzp - sx - cz;
		// The first endpoint is tried as the inside end; if it is outside, the reversed edge tries
		// the second endpoint.
		if (clipEdge(x1, z1, x2, z2, this.scratch)) {
			n += writeContactPoint(out, n, s1, c1, x1, z1, flipNormal, this.scratch);
		} else if (clipEdge(x2, z2, x1, z1, this.scratch)) {
			n += writeContactPoint(out, n, s1, c1, x2, z2, flipNormal, this.scratch);
		}

		x1 = x + cx - sz;
		z1 = tzp + sx - cz;
		x2 = x - cx + sz;
		z2 = tzp - sx + cz;
		if (clipEdge(x1, z1, x2, z2, this.scratch)) {
			n += writeContactPoint(out, n, s1, c1, x1, z1, flipNormal, this.scratch);
		} else if (clipEdge(x2, z2, x1, z1, this.scratch)) {
			n += writeContactPoint(out, n, s1, c1, x2, z2, flipNormal, this.scratch);
		}

		return (n - idx) / 5;
	}

	/**
	 * Returns true when (x1,z1) lies inside this box, edges included. out gets depth and a local
	 * normal chosen from where (x2,z2) leaves the box, and is written only when that far end lies
	 * outside. Example: halfWidth 1, x1 0.8, x2 1.5 with both z inside gives depth 0.2 and normal
	 * (1,0).
	 */
	public boolean clipEdge(float x1, float z1, float x2, float z2, float[] out) {
		boolean inside = x1 >= -this.halfWidth && x1 <= this.halfWidth && z1 >= -this.halfLength && z1 <= this.halfLength;
		if (inside) {
			float depth1;
			float depth2;
			if (x2 < -this.halfWidth) {
				depth1 = x1 + this.halfWidth;
				if (z2 < -this.halfLength) {
					depth2 = z1 + this.halfLength;
					// When the far end leaves past a corner and the two depths differ by less than
					// 0.1, the depths are summed and a diagonal normal from Game.diagonal is used.
					// Otherwise the smaller depth and its axis are used.
					if (Math.abs(depth1 - depth2) < 0.1F) {
						out[0] = depth1 + depth2;
						out[1] = -Game.diagonal;
						out[2] = -Game.diagonal;
					} else if (depth1 < depth2) {
						out[0] = depth1;
						out[1] = -1.0F;
						out[2] = 0.0F;
					} else {
						out[0] = depth2;
						out[1] = 0.0F;
						out[2] = -1.0F;
					}
				} else if (z2 > this.halfLength) {
					depth2 = this.halfLength - z1;
					if (Math.abs(depth1 - depth2) < 0.1F) {
						out[0] = depth1 + depth2;
						out[1] = -Game.diagonal;
						out[2] = Game.diagonal;
					} else if (depth1 < depth2) {
						out[0] = depth1;
						out[1] = -1.0F;
						out[2] = 0.0F;
					} else {
						out[0] = depth2;
						out[1] = 0.0F;
						out[2] = 1.0F;
					}
				} else {
					out[0] = depth1;
					out[1] = -1.0F;
					out[2] = 0.0F;
				}
			} else if (x2 > this.halfWidth) {
				depth1 = this.halfWidth - x1;
				if (z2 < -this.halfLength) {
					depth2 = z1 + this.halfLength;
					if (Math.abs(depth1 - depth2) < 0.1F) {
						out[0] = depth1 + depth2;
						out[1] = Game.diagonal;
						out[2] = -Game.diagonal;
					} else if (depth1 < depth2) {
						out[0] = depth1;
						out[1] = 1.0F;
						out[2] = 0.0F;
					} else {
						out[0] = depth2;
						out[1] = 0.0F;
						out[2] = -1.0F;
					}
				} else if (z2 > this.halfLength) {
					depth2 = this.halfLength - z1;
					if (Math.abs(depth1 - depth2) < 0.1F) {
						out[0] = depth1 + depth2;
						out[1] = Game.diagonal;
						out[2] = Game.diagonal;
					} else if (depth1 < depth2) {
						out[0] = depth1;
						out[1] = 1.0F;
						out[2] = 0.0F;
					} else {
						out[0] = depth2;
						out[1] = 0.0F;
						out[2] = 1.0F;
					}
				} else {
					out[0] = depth1;
					out[1] = 1.0F;
					out[2] = 0.0F;
				}
			} else if (z2 < -this.halfLength) {
				out[0] = z1 + this.halfLength;
				out[1] = 0.0F;
				out[2] = -1.0F;
			} else if (z2 > this.halfLength) {
				out[0] = this.halfLength - z1;
				out[1] = 0.0F;
				out[2] = 1.0F;
			}
		}

		return inside;
	}

	/**
	 * Converts a local point and normal to world axes. flipNormal reverses the normal so it can face
	 * either box. Always uses 5 slots.
	 */
	public int writeContactPoint(float[] out, int idx, float s, float c, float x, float z, boolean flipNormal, float[] normal) {
		int n = idx;
		out[n++] = normal[0];
		// Local to world: position plus x along (c, -s) plus z along (s, c), matching the corner
		// formula in hasCornerOutside.
		out[n++] = this.state[3] + c * x + s * z;
		out[n++] = this.state[4] - s * x + c * z;
		if (flipNormal) {
			out[n++] = -c * normal[1] - s * normal[2];
			out[n] = s * normal[1] - c * normal[2];
		} else {
			out[n++] = c * normal[1] + s * normal[2];
			out[n] = -s * normal[1] + c * normal[2];
		}

		return 5;
	}

	/**
	 * Snapshots all 15 state entries, controls included, for restoreState. Damage, forces and
	 * charge are not saved.
	 */
	public void saveState() {
		System.arraycopy(this.state, 0, this.savedState, 0, 15);
	}

	public void restoreState() {
		System.arraycopy(this.savedState, 0, this.state, 0, 15);
	}

	/**
	 * Under 0.25 one step covers dt. Otherwise whole 0.25 steps run until the remainder is at most
	 * 0.01, so the simulated time can exceed dt. Example: 0.6 runs three steps, 0.75 in all.
	 */
	public void integrate(float dt, boolean substep) {
		if (dt < 0.25F) {
			this.step(dt, substep);
		} else {
			while (dt > 0.01F) {
				this.step(0.25F, substep);
				dt -= 0.25F;
			}
		}

	}

	/**
	 * elapsed keeps advancing after death, which renderBody uses for effect age. Charge grows at
	 * fillRate but never above the current damage ratio, and a ratio above 0.8 kills the tank.
	 * Example: charge 0.25, dt 1, damage 0.3 gives 0.3.
	 */
	public void updateCharge(float dt) {
		this.elapsed += dt;
		if (!this.destroyed) {
			float damageLimit = this.getDamage(true);
			if (damageLimit > 0.8F) {
				this.kill();
				this.charge = damageLimit;
			} else {
				this.charge += dt * this.fillRate;
				if (this.charge > damageLimit) {
					this.charge = damageLimit;
				}
			}
		}

	}

	/**
	 * Pushes from applyImpulse add up in these fields and act on every derivative evaluation until
	 * this is called.
	 */
	public void resetForces() {
		this.forceX = this.forceY = this.torque = 0.0F;
	}

	public void step(float dt, boolean substep) {
		// The substep path skips actions and wheel spin and uses a single Euler step.
		if (substep) {
			this.stepEuler(dt);
		} else {
			this.applyActions(dt);
			this.stepRK4(dt);
			this.spinFrontWheels(dt);
			this.spinRearWheels(dt);
		}

		// Uses Game.clamp with the limit and zeroes the matching rate, so the body does not keep
		// pressing against the limit.
		if (this.state[1] > maxPitch || this.state[1] < -maxPitch) {
			this.state[1] = Game.clamp(this.state[1], maxPitch);
			this.state[6] = 0.0F;
		}

		if (this.state[2] > maxRoll || this.state[2] < -maxRoll) {
			this.state[2] = Game.clamp(this.state[2], maxRoll);
			this.state[7] = 0.0F;
		}

	}

	/**
	 * Moves positions first using the old velocities plus half acceleration times dt squared, then
	 * updates the velocities. Reversing this order would change the result. Only entries 0 to 9
	 * change.
	 */
	public void stepEuler(float dt) {
		this.computeDerivatives(this.state, this.derivs);
		float halfDtSq = 0.5F * dt * dt;
		this.state[3] += dt * this.state[8] + halfDtSq * this.derivs[3];
		this.state[4] += dt * this.state[9] + halfDtSq * this.derivs[4];
		this.state[8] += dt * this.derivs[3];
		this.state[9] += dt * this.derivs[4];
		this.state[0] += dt * this.state[5] + halfDtSq * this.derivs[0];
		this.state[1] += dt * this.state[6] + halfDtSq * this.derivs[1];
		this.state[2] += dt * this.state[7] + halfDtSq * this.derivs[2];
		this.state[5] += dt * this.derivs[0];
		this.state[6] += dt * this.derivs[1];
		this.state[7] += dt * this.derivs[2];
	}

	/**
	 * Classic fourth-order Runge-Kutta: each stage evaluates at state plus the previous stage
	 * times h, and the four stages are averaged with weights 1, 2, 2, 1 over 6.
	 */
	public void stepRK4(float dt) {
		this.computeSubDerivative(this.state, this.k1, null, dt);
		this.computeSubDerivative(this.state, this.k2, this.k1, dt * 0.5F);
		this.computeSubDerivative(this.state, this.k3, this.k2, dt * 0.5F);
		this.computeSubDerivative(this.state, this.k4, this.k3, dt);

		for (int i = 0; i < 10; ++i) {
			this.kAvg[i] = (this.k1[i] + 2.0F * (this.k2[i] + this.k3[i]) + this.k4[i]) / 6.0F;
		}

		addScaled(this.state, this.state, this.kAvg, dt);
	}

	public static void addScaled(float[] out, float[] a, float[] b, float scale) {
		int i;
		for (i = 0; i < b.length; ++i) {
			out[i] = a[i] + b[i] * scale;
		}

		// Only the first b.length entries are advanced; the rest of a is copied unchanged. With
		// 10-entry k arrays and 15-entry state, indices 10 to 14 pass through every RK4 stage
		// untouched. This lets computeDerivatives read state[12] to state[14] from tmpState, while
		// only the action and wheel methods ever change them.
		System.arraycopy(a, i, out, i, out.length - b.length);
	}

	/**
	 * A null k means the first stage, which evaluates at the current state directly; otherwise the
	 * stage state is built in tmpState.
	 */
	public void computeSubDerivative(float[] s, float[] out, float[] k, float h) {
		if (k == null) {
			this.computeDerivatives(s, this.derivs);
			out[0] = s[5];
			out[1] = s[6];
			out[2] = s[7];
			out[3] = s[8];
			out[4] = s[9];
		} else {
			addScaled(this.tmpState, s, k, h);
			this.computeDerivatives(this.tmpState, this.derivs);
			out[0] = this.tmpState[5];
			out[1] = this.tmpState[6];
			out[2] = this.tmpState[7];
			out[3] = this.tmpState[8];
			out[4] = this.tmpState[9];
		}

		System.arraycopy(this.derivs, 0, out, 5, 5);
	}



	/**
	 * Forward is along (sin, cos) of the heading and side is along (cos, -sin). Velocities are
	 * resolved on those axes, tyre forces are computed, and the summed body-frame forces are
	 * rotated back to world accelerations. Body forces also tilt the body through spring-damper
	 * terms for pitch and roll.
	 */
	public void computeDerivatives(float[] s, float[] out) {
		float sin = (float)Math.sin(s[0]);
		float cos = (float)Math.cos(s[0]);
		// Writes the field as a side effect, so after stepRK4 forwardSpeed holds the value from
		// the k4 stage. brake reads this field rather than recomputing it.
		this.forwardSpeed = cos * s[9] + sin * s[8];
		float sideSpeed = -sin * s[9] + cos * s[8];
		if (this.forwardSpeed > -epsilon && this.forwardSpeed < epsilon) {
			this.forwardSpeed = 0.0F;
		}

		if (sideSpeed > -epsilon && sideSpeed < epsilon) {
			sideSpeed = 0.0F;
		}

		// Yaw rate times an axle offset adds rotational sliding speed at the front and rear
		// contacts.
		float frontSpeed = this.frontAxleOffset * s[5];
		float rearSpeed = this.rearAxleOffset * s[5];
		float speedAbs = Math.abs(this.forwardSpeed);
		float steerAngle = s[12];
		float steerSin = (float)Math.sin(steerAngle);
		float steerCos = (float)Math.cos(steerAngle);
		// The front lateral speed includes yaw sweep, and is rotated into the steered wheel's
		// frame by the steering angle.
		float lateral = sideSpeed + frontSpeed;
		float wheelForwardSpeed = steerCos * this.forwardSpeed + steerSin * lateral;
		float wheelSideSpeed = -steerSin * this.forwardSpeed + steerCos * lateral;
		float steerSpeed = Math.abs(wheelForwardSpeed);
		float frontSideForce;
		// Below speed 0.5 a linear friction term replaces the atan2 slip angle, since the angle
		// approaches a right angle as the forward component nears zero.
		if (steerSpeed < 0.5F) {
			frontSideForce = this.frictionGain * wheelSideSpeed;
		} else {
			frontSideForce = Game.atan2(wheelSideSpeed, steerSpeed);
		}

		float rearSideForce;
		if (speedAbs < 0.5F) {
			rearSideForce = this.frictionGain * (sideSpeed - rearSpeed);
		} else {
			rearSideForce = Game.atan2(sideSpeed - rearSpeed, speedAbs);
		}

		// Grip times slip is clamped with maxForce, then multiplied by weight and doubled. Example
		// with agility 1: a 0.1 slip at the front gives -0.2 times weight.
		frontSideForce = 2.0F * Game.clamp(this.frontGripGain * frontSideForce, this.maxForce) * this.weight;
		rearSideForce = 2.0F * Game.clamp(this.rearGripGain * rearSideForce, this.maxForce) * this.weight;
		float tractionForce;
		// The handbrake opposes motion with half of maxForce times weight above speed 0.5 and
		// scales down linearly below it. Example: speed 0.25 gives half that force, and zero speed
		// gives none.
		if (s[14] < 0.0F) {
			if (speedAbs > 0.5F) {
				tractionForce = -0.5F * this.maxForce * this.weight * Game.sign(this.forwardSpeed);
			} else {
				tractionForce = -0.5F * this.maxForce * this.weight * this.forwardSpeed / 0.5F;
			}
		} else {
			// Drive force is 0.1 times maxForce times enginePower times throttle. Brake level then
			// subtracts 30 times maxForce times brake against the direction of motion. Example:
			// maxForce 3 and throttle 100 give 30 times enginePower.
			tractionForce = 0.1F * this.maxForce * this.enginePower * s[13];
			tractionForce -= 30.0F * this.maxForce * s[14] * Game.sign(this.forwardSpeed);
		}

		// Linear plus quadratic drag. Example: forward speed 2 gives -(60 + 20) = -80.
		float dragForward = -(30.0F * this.forwardSpeed + 5.0F * this.forwardSpeed * speedAbs);
		float dragSide = -(5.0F * sideSpeed * Math.abs(sideSpeed));
		float totalForward = -steerSin * frontSideForce + tractionForce + dragForward;
		float totalSide = steerCos * frontSideForce + rearSideForce + dragSide;
		// Accumulated external world forces are rotated onto the body axes before the
		// accelerations are formed.
		totalForward += cos * this.forceY + sin * this.forceX;
		totalSide += -sin * this.forceY + cos * this.forceX;
		// The front side force acts at frontAxleOffset and the rear force at rearAxleOffset with
		// opposite sign, and the accumulated external torque is added.
		float totalTorque = this.torque + this.frontAxleOffset * steerCos * frontSideForce - this.rearAxleOffset * rearSideForce;
		float ax = totalForward / this.mass;
		float az = totalSide / this.mass;
		out[0] = totalTorque / this.yawInertia;
		out[3] = cos * az + sin * ax;
		out[4] = -sin * az + cos * ax;
		// Each tilt is driven by body force times depth against a spring of 15500 times the lever
		// and a damper of 3000, divided by the matching inertia.
		out[2] = (totalSide * this.depth - s[2] * 15500.0F * this.halfWidth - s[7] * 3000.0F) / this.rollInertia;
		out[1] = (totalForward * this.depth - s[1] * 15500.0F * this.frontAxleOffset - s[6] * 3000.0F) / this.pitchInertia;

		for (int i = 0; i < out.length; ++i) {
			if (out[i] > -epsilon && out[i] < epsilon) {
				out[i] = 0.0F;
			}
		}

	}

	public void spinFrontWheels(float dt) {
		float headingRel = this.state[12] + this.state[0];
		// The travelled distance divided by the wheel radius gives radians of spin. Example: speed
		// 2, dt 0.5, wheel radius 0.5 gives 2. Only the increment is wrapped, not the sum.
		float forwardSpeedRel = (this.state[8] * (float)Math.sin(headingRel) + this.state[9] * (float)Math.cos(headingRel)) * dt;
		this.state[10] += Game.wrapAngle(forwardSpeedRel / this.wheelRadius);
	}

	public void spinRearWheels(float dt) {
		// A negative state[14] leaves the rear wheels' angle fixed while braking.
		if (this.state[14] >= 0.0F) {
			float heading = this.state[0];
			float forwardSpeedRel = (this.state[8] * (float)Math.sin(heading) + this.state[9] * (float)Math.cos(heading)) * dt;
			this.state[11] += Game.wrapAngle(forwardSpeedRel / this.wheelRadius);
		}
	}

	/**
	 * Rigid-body point velocity: centre velocity plus yaw rate crossed with the offset from the
	 * centre. Example: yaw rate 1 at a point 1 unit ahead in z adds 1 to x velocity.
	 */
	public final void velocityAtLocal(float x, float z, float[] out) {
		out[0] = this.state[8] + this.state[5] * (z - this.state[4]);
		out[1] = this.state[9] - this.state[5] * (x - this.state[3]);
	}

	public void getVelocityAt(float x, float z, float[] out) {
		if (this.playerId != -1) {
			this.arenaVelocityAt(x, z, out);
		} else {
			this.velocityAtLocal(x, z, out);
		}

	}

	/**
	 * Recomputed from state rather than read from the forwardSpeed field, so it reflects the state
	 * after integration.
	 */
	public float getForwardSpeed() {
		return (float)Math.cos(this.state[0]) * this.state[9] + (float)Math.sin(this.state[0]) * this.state[8];
	}

	public float getThrottle() {
		return this.state[13];
	}

	/**
	 * The target offset is split into its side component and its forward component along the
	 * heading, and both go to Game.atan2.
	 */
	public float angleTo(float x, float z) {
		float sin = (float)Math.sin(this.state[0]);
		float cos = (float)Math.cos(this.state[0]);
		float tx = x - this.state[3];
		float tz = z - this.state[4];
		return Game.atan2(tx * cos - tz * sin, tx * sin + tz * cos);
	}

	public void setSightRange(float sight) {
		this.sightRange = sight;
	}

	public boolean canSee(float x, float z) {
		return this.isInCone(this.sightRange, x, z);
	}

	/**
	 * Points at or behind the tank's lateral line never count. Example with 0.577: a point 10
	 * ahead and 5 to the side gives 0.5 and is inside the cone.
	 */
	public boolean isInCone(float halfAngle, float x, float z) {
		float sin = (float)Math.sin(this.state[0]);
		float cos = (float)Math.cos(this.state[0]);
		float tx = x - this.state[3];
		float tz = z - this.state[4];
		float proj = tx * sin + tz * cos;
		return proj > 0.0F && Math.abs((tx * cos - tz * sin) / proj) < halfAngle;
	}

	/**
	 * impulseX and impulseZ change velocity and spin at once. pushX and pushZ are added to the force
	 * accumulators, which keep acting until resetForces.
	 */
	public final void applyImpulse(float px, float pz, float impulseX, float impulseZ, float pushX, float pushZ) {
		float rx = px - this.state[3];
		float rz = pz - this.state[4];
		this.state[8] += impulseX / this.mass;
		this.state[9] += impulseZ / this.mass;
		this.state[5] += (rz * impulseX - rx * impulseZ) / this.yawInertia;
		this.forceX += pushX;
		this.forceY += pushZ;
		this.torque += rz * pushX - rx * pushZ;
	}

	public void applyForce(float px, float pz, float impulseX, float impulseZ, float pushX, float pushZ) {
		if (this.playerId != -1) {
			this.arenaApplyForce(px, pz, impulseX, impulseZ, pushX, pushZ);
		} else {
			this.applyImpulse(px, pz, impulseX, impulseZ, pushX, pushZ);
		}

	}

	/**
	 * x and z are rotated without subtracting position, so they are offsets from the tank centre.
	 * A single forward or rear sector uses zone1 or zone2 and slot 0 or 1, a two-sector hit uses
	 * zone3 or zone4 and slot 4, and a side-only hit uses the full radius and slot 2 or 3. The
	 * added damage is amount times zone radius over 450. Example: 100 on a forward-only hit adds
	 * about 0.111.
	 */
	public final void applyDamage(float amount, float x, float z) {
		int mask = this.getSectorMask(x, z);
		float zoneRadius;
		int zone;
		if ((mask & 1) != 0) {
			if ((mask & -2) != 0) {
				zoneRadius = this.zone3;
				zone = 4;
			} else {
				zoneRadius = this.zone1;
				zone = 0;
			}
		} else if ((mask & 2) != 0) {
			if ((mask & -3) != 0) {
				zoneRadius = this.zone4;
				zone = 4;
			} else {
				zoneRadius = this.zone2;
				zone = 1;
			}
		} else {
			zoneRadius = this.radius;
			zone = (mask & 4) != 0 ? 2 : 3;
		}

		this.damage[zone] += 0.0022222223F * zoneRadius * amount;
		this.addStatus(mask);
	}

	public void damageAt(float amount, float x, float z) {
		if (this.playerId != -1) {
			this.arenaDamageAt(amount, x, z);
		} else {
			this.applyDamage(amount, x, z);
		}

	}

	/**
	 * Example: a slot total of 400 gives 0.8, which updateCharge does not yet treat as lethal
	 * because it needs more than 0.8.
	 */
	public float getDamage(boolean capped) {
		float total = 0.0F;

		for (int i = 0; i < 5; ++i) {
			total += this.damage[i];
		}

		float ratio = total / 500.0F;
		return capped ? Math.min(ratio, 1.0F) : ratio;
	}

	public float getCharge() {
		return this.charge;
	}

	/**
	 * Synchronized with isDead. killAt writes its time first, so the check here keeps that time.
	 */
	public synchronized void kill() {
		this.destroyed = true;
		if (this.deathTime < 0.0F) {
			this.deathTime = this.elapsed;
		}

	}

	public void killAt(float t) {
		this.deathTime = t;
		this.kill();
	}

	public float getDeathTime() {
		return this.deathTime;
	}

	public synchronized boolean isDead() {
		return this.destroyed;
	}

	/**
	 * Bit 1 marks behind, 2 ahead, 4 negative side and 8 positive side. The dominant axis always
	 * sets a bit, and the other axis also sets one when its offset exceeds 0.3 of the dominant
	 * one. Example: tx 1 and tz 0.5 give 8 | 2 = 10, while tz 0.2 gives only 8.
	 */
	public int getSectorMask(float x, float z) {
		float sin = (float)Math.sin(this.state[0]);
		float cos = (float)Math.cos(this.state[0]);
		float tx = x * cos - z * sin;
		float tz = x * sin + z * cos;
		float ax = Math.abs(tx);
		float az = Math.abs(tz);
		boolean useX = false;
		boolean useZ = false;
		int mask = 0;
		float adjustedAx;
		if (ax >= az) {
			useX = true;
			adjustedAx = ax * 0.3F;
			if (adjustedAx < az) {
				useZ = true;
			}
		} else {
			useZ = true;
			adjustedAx = az * 0.3F;
			if (ax > adjustedAx) {
				useX = true;
			}
		}

		if (useX) {
			if (tx < 0.0F) {
				mask = 4;
			} else {
				mask = 8;
			}
		}

		if (useZ) {
			if (tz > 0.0F) {
				mask |= 2;
			} else {
				mask |= 1;
			}
		}

		return mask;
	}

	/**
	 * Draws the four wheels with the mesh from setMesh. appearance must already exist through
	 * setImage or updateTexture. The damage texture is used only while texture is set. Wheel spin
	 * shows only when closer than 10.
	 */
	public void renderParts(Graphics3D g3D, Transform transform, float distance) {
		float wheelAngle = 0.0F;
		boolean detailNear = distance < 10.0F;
		boolean steerNear = distance < 15.0F;
		this.appearance.setTexture(0, this.texture == null ? null : this.damageTexture);
		this.mesh.setAppearance(0, this.appearance);
		this.mesh.getVertexBuffer().setDefaultColor(this.color);
		this.wheelTransform.set(transform);
		// The two meshes at +-rearHalfTrack spin with state[11]. The mirrored one turns 180 degrees
		// and spins the opposite way.
		this.wheelTransform.postTranslate(this.rearHalfTrack, this.wheelRadius, -this.rearAxleOffset);
		if (detailNear) {
			wheelAngle = Game.toDegrees(this.state[11]);
			this.wheelTransform.postRotate(wheelAngle, 1.0F, 0.0F, 0.0F);
		}

		this.wheelTransform.postMultiply(this.wheelOffset);
		g3D.render(this.mesh, this.wheelTransform);
		this.wheelTransform.set(transform);
		this.wheelTransform.postTranslate(-this.rearHalfTrack, this.wheelRadius, -this.rearAxleOffset);
		this.wheelTransform.postRotate(180.0F, 0.0F, 1.0F, 0.0F);
		if (detailNear) {
			this.wheelTransform.postRotate(-wheelAngle, 1.0F, 0.0F, 0.0F);
		}

		this.wheelTransform.postMultiply(this.wheelOffset);
		g3D.render(this.mesh, this.wheelTransform);
		float steerAngle = Game.toDegrees(this.state[12]);
		this.wheelTransform.set(transform);
		// The pair at +-frontHalfTrack also yaws by state[12] when closer than 15.
		this.wheelTransform.postTranslate(this.frontHalfTrack, this.wheelRadius, this.frontAxleOffset);
		if (steerNear) {
			this.wheelTransform.postRotate(steerAngle, 0.0F, 1.0F, 0.0F);
		}

		if (detailNear) {
			wheelAngle = Game.toDegrees(this.state[10]);
			this.wheelTransform.postRotate(wheelAngle, 1.0F, 0.0F, 0.0F);
		}

		this.wheelTransform.postMultiply(this.wheelOffset);
		g3D.render(this.mesh, this.wheelTransform);
		this.wheelTransform.set(transform);
		this.wheelTransform.postTranslate(-this.frontHalfTrack, this.wheelRadius, this.frontAxleOffset);
		if (steerNear) {
			this.wheelTransform.postRotate(180.0F + steerAngle, 0.0F, 1.0F, 0.0F);
		} else {
			this.wheelTransform.postRotate(180.0F, 0.0F, 1.0F, 0.0F);
		}

		if (detailNear) {
			this.wheelTransform.postRotate(-wheelAngle, 1.0F, 0.0F, 0.0F);
		}

		this.wheelTransform.postMultiply(this.wheelOffset);
		g3D.render(this.mesh, this.wheelTransform);
	}

	/**
	 * Near tanks draw four track meshes chosen by damage. Entry i * frameCount + frame, where
	 * frame is frameCount times damage over 100, is capped at the last frame. Example: frameCount
	 * 4 and damage 30 give frame 1. Mid and far distances use single meshes 1 and 2.
	 */
	public void renderLod(Graphics3D g3D, Transform transform, float distance, boolean shadowPass) {
		if (distance < 15.0F) {
			for (int i = 0; i < 4; ++i) {
				int frame = (int)(this.frameCount * this.damage[i] / 100.0F);
				int frameIndex = Math.min(frame, this.frameCount - 1);
				this.renderMesh(g3D, this.trackMeshes[i * this.frameCount + frameIndex], transform, shadowPass);
			}

			this.renderMesh(g3D, this.lodMeshes[0], transform, shadowPass);
			// The shadow pass renders untextured and skips lodMeshes[3].
			if (!shadowPass) {
				this.renderMesh(g3D, this.lodMeshes[3], transform, false);
			}
		} else if (distance < 30.0F) {
			this.renderMesh(g3D, this.lodMeshes[1], transform, shadowPass);
		} else {
			this.renderMesh(g3D, this.lodMeshes[2], transform, shadowPass);
		}

	}

	/**
	 * The shared appearance is reset for every mesh, so the shadow pass removes the texture and
	 * the next normal pass restores it.
	 */
	public void renderMesh(Graphics3D g3D, Mesh mesh, Transform transform, boolean shadowPass) {
		this.appearance.setTexture(0, shadowPass ? null : this.texture);
		mesh.setAppearance(0, this.appearance);
		mesh.getVertexBuffer().setDefaultColor(this.color);
		g3D.render(mesh, transform);
	}

	/**
	 * The transform is translate then yaw. effectTransform copies it before roll and pitch so
	 * effects stay upright. Under 30 the shadow is drawn, projected flat by scaling y to 0 and
	 * lifting 0.03 when flatShadows is on and the tank is closer than 15, and otherwise the quad
	 * from buildShadowGeometry. Tilts under 0.1 degree are skipped.
	 */
	public final void renderBody(Graphics3D graphics, float distance) {
		this.transform.setIdentity();
		this.transform.postTranslate(this.state[3], 0.0F, this.state[4]);
		this.transform.postRotate(Game.toDegrees(this.state[0]), 0.0F, 1.0F, 0.0F);

		if (distance < 15.0F) {
			this.renderParts(graphics, this.transform, distance);
		}

		this.effectTransform.set(this.transform);
		if (distance < 30.0F) {
			this.flatShadowTransform.set(this.transform);
			if (flatShadows && distance < 15.0F) {
				this.flatShadowTransform.postTranslate(0.0F, 0.03F, 0.0F);
				this.flatShadowTransform.postScale(1.0F, 0.0F, 1.0F);
				this.flatShadowTransform.postMultiply(this.shadowTransform);
				this.renderLod(graphics, this.flatShadowTransform, distance, true);
			} else {
				graphics.render(this.vertexBuffer, this.indexBuffer, this.shadowAppearance, this.flatShadowTransform);
			}
		}

		float roll = Game.toDegrees(this.state[2]);
		if (roll > 0.1F || roll < -0.1F) {
			this.transform.postRotate(roll, 0.0F, 0.0F, 1.0F);
		}

		float pitch = Game.toDegrees(-this.state[1]);
		if (pitch > 0.1F || pitch < -0.1F) {
			this.transform.postRotate(pitch, 1.0F, 0.0F, 0.0F);
		}

		this.transform.postMultiply(this.shadowTransform);
		this.renderLod(graphics, this.transform, distance, false);

		// The first effect plays until its frameAt reports a positive frame, then the second is
		// used with a small jitter. The jitter is seeded by age in milliseconds, so the same age
		// gives the same offset. Rotating by minus the heading cancels the yaw in effectTransform.
		if (this.isDead()) {
			this.effectTransform.postTranslate(0.0F, this.depth, this.halfLength - 1.0F);
			float age = this.elapsed - this.deathTime;

			Game effect = Effects.get(0);
			if (effect.frameAt(age) > 0) {
				effect = Effects.get(1);
				this.random.setSeed((long)(age * 1000.0F));
				this.effectTransform.postTranslate((this.random.nextFloat() - 0.5F) * 0.3F, 0.0F, (this.random.nextFloat() - 0.5F) * 0.3F);
			}

			this.effectTransform.postRotate(Game.toDegrees(-this.state[0]), 0.0F, 1.0F, 0.0F);
			effect.render(graphics, this.effectTransform, age);
		}

	}

	public void render(Graphics3D g3D, float distance) {
		if (this.playerId != -1) {
			this.renderArena(g3D, distance);
		} else {
			this.renderBody(g3D, distance);
		}

	}

	public final int getDefaultKind() {
		return 1;
	}

	/**
	 * Returns 0 for arena and 1 for box, the same values that checkCollision switches on.
	 */
	public int getKind() {
		return this.playerId != -1 ? this.getArenaKind() : this.getDefaultKind();
	}

	public final float computeInverseMass() {
		return 1.0F / this.mass;
	}

	public float getInverseMass() {
		return this.playerId != -1 ? this.getArenaInverseMass() : this.computeInverseMass();
	}

	public final float computeInverseInertia() {
		return 1.0F / this.yawInertia;
	}

	public float getInverseInertia() {
		return this.playerId != -1 ? this.getArenaInverseInertia() : this.computeInverseInertia();
	}

	public final float computeX() {
		return this.state[3];
	}

	public float getX() {
		return this.playerId != -1 ? this.getArenaX() : this.computeX();
	}

	public final float computeY() {
		return this.state[4];
	}

	public float getY() {
		return this.playerId != -1 ? this.getArenaY() : this.computeY();
	}

	public float getHeading() {
		return this.state[0];
	}

	/**
	 * Translational energy from mass and velocity plus rotational energy from yawInertia and yaw
	 * rate. Pitch and roll motion are not counted.
	 */
	public final float computeKineticEnergy() {
		return 0.5F * (this.mass * (this.state[8] * this.state[8] + this.state[9] * this.state[9]) + this.yawInertia * this.state[5] * this.state[5]);
	}

	public float getEnergy() {
		return this.playerId != -1 ? this.getKineticEnergy() : this.computeKineticEnergy();
	}

	public final float distanceTo(float x, float z) {
		float dx = this.state[3] - x;
		float dz = this.state[4] - z;
		return (float)Math.sqrt(dx * dx + dz * dz);
	}

	/**
	 * The arena branch returns distance from the rim, while the box branch returns centre
	 * distance. checkCollision compares either one against the sum of bound radii.
	 */
	public float getDistanceTo(float x, float z) {
		return this.playerId != -1 ? this.edgeDistanceAt(x, z) : this.distanceTo(x, z);
	}

	public float getBoundRadius() {
		return this.playerId != -1 ? this.getArenaBoundRadius() : this.boundRadius;
	}

	public final float defaultHalfHeight() {
		return 0.5F;
	}

	public float getHalfHeight() {
		return this.playerId != -1 ? this.getArenaHalfHeight() : this.defaultHalfHeight();
	}

	/**
	 * Writes 11 state values (heading, pitch, roll, position, velocity, both wheel spins,
	 * steering, throttle), then the five damage slots, then a death stamp. The tilt and yaw rates
	 * and the brake level are not sent. deserialize must read in exactly this order.
	 */
	public void serialize(int[] position, byte[] writeBuffer) {
		Game.writeValue(writeBuffer, position, Game.encodeAngle(this.state[0]));
		Game.writeValue(writeBuffer, position, Game.encodeAngle(this.state[1]));
		Game.writeValue(writeBuffer, position, Game.encodeAngle(this.state[2]));
		Game.writeValue(writeBuffer, position, Game.encodeFixed(this.state[3]));
		Game.writeValue(writeBuffer, position, Game.encodeFixed(this.state[4]));
		Game.writeValue(writeBuffer, position, Game.encodeFixed(this.state[8]));
		Game.writeValue(writeBuffer, position, Game.encodeFixed(this.state[9]));
		Game.writeValue(writeBuffer, position, Game.encodeAngle(this.state[10]));
		Game.writeValue(writeBuffer, position, Game.encodeAngle(this.state[11]));
		Game.writeValue(writeBuffer, position, Game.encodeAngle(this.state[12]));
		Game.writeValue(writeBuffer, position, Game.encodeFixed(this.state[13]));

		for (int i = 0; i < 5; ++i) {
			Game.writeValue(writeBuffer, position, Game.encodeFixed(this.damage[i]));
		}

		// The death time goes as whole milliseconds, for example 12.3456 becomes 12345, and -1
		// while alive.
		Game.writeInt(writeBuffer, position, this.destroyed ? (int)(this.deathTime * 1000.0F) : -1);
	}

	/**
	 * Reads fields in the order serialize wrote them and advances position. The destroyed flag is
	 * not set here. A stamp of 0 or less is ignored, and a positive stamp only updates deathTime
	 * on a tank not yet destroyed.
	 */
	public void deserialize(int[] position, byte[] readBuffer) {
		this.state[0] = Game.decodeAngle(Game.readValue(readBuffer, position));
		this.state[1] = Game.decodeAngle(Game.readValue(readBuffer, position));
		this.state[2] = Game.decodeAngle(Game.readValue(readBuffer, position));
		this.state[3] = Game.decodeFixed(Game.readValue(readBuffer, position));
		this.state[4] = Game.decodeFixed(Game.readValue(readBuffer, position));
		this.state[8] = Game.decodeFixed(Game.readValue(readBuffer, position));
		this.state[9] = Game.decodeFixed(Game.readValue(readBuffer, position));
		this.state[10] = Game.decodeAngle(Game.readValue(readBuffer, position));
		this.state[11] = Game.decodeAngle(Game.readValue(readBuffer, position));
		this.state[12] = Game.decodeAngle(Game.readValue(readBuffer, position));
		this.state[13] = Game.decodeFixed(Game.readValue(readBuffer, position));

		for (int i = 0; i < 5; ++i) {
			this.damage[i] = Game.decodeFixed(Game.readValue(readBuffer, position));
		}

		int deathStamp = Game.readInt(readBuffer, position);
		if (!this.destroyed && deathStamp > 0) {
			this.deathTime = deathStamp / 1000.0F;
		}

	}
}
