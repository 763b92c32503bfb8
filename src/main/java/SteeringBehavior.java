/*
 * Produces per-frame control bits for a tank in one of three modes set by the constructor. With
 * mode -1 (no-argument constructor), computeSteering runs a state machine that waits for the game,
 * wanders, backs off when blocked, or chases a nearby tank, and sets turn and speed bits. With
 * mode 1 (two-int constructor), it returns steerDir bits set from outside through setFlag and
 * reset. With the one-int constructor, mode stays 0 and readBuffer returns the slot stored in
 * state from a static array shared by all instances. clearBuffer must allocate that array before
 * setBufferValue or readBuffer, because synchronizing on a null array throws NullPointerException.
 */
import java.util.Random;

final public class SteeringBehavior
implements Controller2
{ private static int[] sharedInputs;
  public int state;
  public int mode;
  public float targetSpeed;
  public int[] targets;
  public float loseTimer;
  public Tank target;
  public static Random random;
  public float retargetTimer;
  public int turnDir;
  public float anchorX;
  public float anchorY;
  public int steerDir;
  static
  { SteeringBehavior.random = new Random();
    SteeringBehavior.sharedInputs = null;
  }

  /**
   * Reallocates only when too small, but always zeroes every entry, including any beyond size.
   */
  public static void clearBuffer( int size )
  { if ( ( SteeringBehavior.sharedInputs == null ) ||
         ( SteeringBehavior.sharedInputs.length < size ) )
    SteeringBehavior.sharedInputs = new int[ size ];
    for ( int i = 0; i < SteeringBehavior.sharedInputs.length; i++ )
    SteeringBehavior.sharedInputs[i] = 0;
  }

  public SteeringBehavior( int slot )
  { this.state = slot;
  }

  public static void setBufferValue( int index,
                                     int value )
  { synchronized ( SteeringBehavior.sharedInputs )
    { if ( ( index >= 0 ) && ( index < SteeringBehavior.sharedInputs.length ) )
      SteeringBehavior.sharedInputs[ index ] = value;
    }
  }

  /**
   * No bounds check here: the slot must be below the buffer length.
   */
  public int readBuffer( Collidable collidable,
                         float deltaTime )
  { synchronized ( SteeringBehavior.sharedInputs )
    { return SteeringBehavior.sharedInputs[ this.state ];
    }
  }

  public SteeringBehavior()
  { this.mode = -1;
    this.targetSpeed = 0.0f;
    this.state = -1;
    this.targets = new int[10];
    this.loseTimer = 2.0f;
    this.retargetTimer = 4.0f;
    this.steerDir = 0;
  }

  public final synchronized int getSteering( Collidable
                                             actor,
                                             float delta )
  { return this.steerDir;
  }

  public final int computeSteering( Collidable actor,
                                    float delta )
  { int steering = 0;
    Tank arena = Game.getArena();
    Tank self = (Tank)actor;
    float ox = self.state[3];
    float oy = self.state[4];
    float angle = self.state[0];
    float edgeDist = arena.rayHitDistance( ox, oy, angle );
    boolean tentativeTurn = false;
    int flags;
    // Status bit 1 sets turnDir 0 and bit 2 sets turnDir 1. Below speed 3, the tank anchors its
    // position and enters state 2, turning toward the side sideOf picks (heading flipped by pi for
    // turnDir 1). At higher speed it drops back to state 0.
    if ( ( flags = self.getStatus() ) != 0 )
    { if ( ( flags & 1 ) != 0 )
      { tentativeTurn = true;
        this.turnDir = 0;
      }
      else if ( ( flags & 2 ) != 0 )
      { tentativeTurn = true;
        this.turnDir = 1;
      }
      if ( tentativeTurn )
      { if ( Math.abs( self.getForwardSpeed() ) <
             3.0f )
        { this.anchorX = ox;
          this.anchorY = oy;
          float offset = this.turnDir != 0 ? 3.1415927f : 0.0f;
          if ( Tank.sideOf( ox, oy,
                            ( angle + offset ) ) > 0 )
          this.steerDir = 2;
          else
          this.steerDir = 1;
          this.state = 2;
        }
        else
        this.state = 0;
      }
    }
    int i;
    switch ( this.state )
    { case -1:
      { if ( Game.isRunning() )
        this.state = 0;
      }
      break;
      case 1:
      { if ( edgeDist > 50.0f )
        this.state = 0;
      }
      break;
      case 2:
      { if ( self.getDistanceTo( this.anchorX,
                                 this.anchorY ) >
             5.0f )
        this.state = 0;
      }
      break;
      case 3:
      { float gx = this.target.state[3];
        float gy = this.target.state[4];
        // Leads the target by adding state[8] and state[9] scaled by delta to its position.
        gx += this.target.state[8] * delta;
        gy += this.target.state[9] * delta;
        if ( !self.canSee( gx, gy ) )
        { this.loseTimer -= delta;
          if ( this.loseTimer <= 0.0f )
          this.state = 0;
        }
        else
        { this.loseTimer = 2.0f;
          // Within 10 degrees no turn is made; otherwise the sign of the normalized difference
          // picks 1 or 2.
          float diff = self.angleTo( gx, gy ) - self.state[12];
          if ( Math.abs( diff ) <
               Game.toRadians( 10.0f ) )
          this.steerDir = 0;
          else if ( Game.normalizeAngle( diff ) > 0.0f )
          this.steerDir = 1;
          else
          this.steerDir = 2;
        }
      }
      break;
      case 0:
      { if ( edgeDist < 25.0f )
        { if ( Tank.sideOf( ox, oy, angle ) > 0 )
          this.steerDir = 2;
          else
          this.steerDir = 1;
          break;
        }
        // Chases the first listed tank that is alive and more than 20 away; the list holds up to
        // 10 entries.
        int n = Game.findNearbyTanks( self, this.targets );
        if ( n > 0 )
        { for ( i = 0; i < n; i++ )
          { this.target = Game.getTank( this.targets[ i ] );
            if ( ( !this.target.isDead() ) &&
                 ( this.target.getDistanceTo( ox, oy )
                                           > 20.0f ) )
            { this.state = 3;
              this.loseTimer = 2.0f;
              break;
            }
          }
        }
        this.retargetTimer -= delta;
        if ( this.retargetTimer <= 0.0f )
        { int random = SteeringBehavior.random.nextInt();
          if ( ( random & 1 ) != 0 )
          this.steerDir = 2;
          else if ( ( random & 2 ) != 0 )
          this.steerDir = 1;
          else
          this.steerDir = 0;
          this.retargetTimer = 4.0f;
        }
      }
      break;
    }
    steering = this.steerDir;
    switch ( this.state )
    { case -1:
      { if ( this.targetSpeed <= 0.0f )
        this.targetSpeed = 20.0f - ( 5.0f * SteeringBehavior.random.nextFloat() );
      }
      break;
      case 0:
      this.targetSpeed = 10.0f;
      break;
      case 1:
      this.targetSpeed = 5.0f;
      break;
      case 2:
      if ( this.turnDir == 0 )
      this.targetSpeed = -5.0f;
      else
      this.targetSpeed = 5.0f;
      break;
      case 3:
      this.targetSpeed = 20.0f;
      break;
    }
    float currentSpeed = self.getForwardSpeed();
    // A band of plus or minus 2 avoids chatter. With target 10, speed 13 sets bit 8, speed 7 sets
    // bit 4, and 9 sets neither.
    if ( currentSpeed > ( this.targetSpeed + 2.0f ) )
    steering |= 8;
    else if ( currentSpeed < ( this.targetSpeed - 2.0f ) )
    steering |= 4;
    return steering;
  }

  public synchronized void setFlag( boolean set,
                                    int flag )
  { if ( set )
    this.steerDir |= flag;
    else
    this.steerDir &= ( flag ^ -1 );
  }

  public int update( Collidable collidable,
                     float deltaTime )
  { if ( this.mode != 1 )
    return compute( collidable, deltaTime );
    else
    return getSteering( collidable, deltaTime );
  }

  public synchronized void reset()
  { this.steerDir = 0;
  }

  public int compute( Collidable collidable,
                      float deltaTime )
  { if ( this.mode != -1 )
    return readBuffer( collidable, deltaTime );
    else
    return computeSteering( collidable, deltaTime );
  }

  public SteeringBehavior( int first, int second )
  { this.mode = 1;
    this.steerDir = 0;
  }
}
