/*
 * Animates a short burst of sparks. setOrigin gives the spawn rectangle, and start scatters the
 * sparks inside it with their launch velocities. Each update then accelerates and moves every
 * spark until timer reaches zero. All sparks share the increments speedX and speedY held by the
 * system, and paint draws each one at its own position.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SparkSystem
{
  int originX, originY;
  int spreadX, spreadY;
  int gravity;
  int launchSpeed;
  int speedX, speedY;
  Image[] sparkImage;
  Spark[] sparks;
  boolean active;
  int timer;

  public SparkSystem( int count, Image[] image )
  {
    this.sparkImage = image;
    sparks = new Spark[count];
    active = false;

    for ( int i = 0; i < sparks.length; i++ ) { sparks[i] = new Spark( ); }
  }

  public void update( )
  {
  
    if ( active == false ) { return; }

    for ( int i = 0; i < sparks.length; i++ ) { sparks[i].step( ); }
    // Example: timer 3 becomes 2, 1, 0, so the third update switches the system off.
    timer -= 1;
    if ( timer <= 0 ) { active = false; }
  }

  public void stop( ) { active = false; }

  public void release( ) { sparkImage = null; }

  public void paint( Graphics g )
  {
    if ( active == false ) { return; }

    for ( int i = 0; i < sparks.length; i++ ) { sparks[i].paint( g ); }
  }

  public void setOrigin( int x, int y, int w, int h )
  {
    this.originX = x;
    this.originY = y;
    this.spreadX = w;
    this.spreadY = h;
  }

  /**
   * speedX and speedY are the per-step velocity increments.
   */
  public void start( int timer, int gravity, int launchSpeed, int speedX, int speedY )
  {
    this.timer = timer;
    active = true;
    this.speedX = speedX;
    this.speedY = speedY;
    this.gravity = gravity;
    this.launchSpeed = launchSpeed;
    for ( int i = 0; i < sparks.length; i++ )
    {
      // setOrigin must run before start, since positions are drawn from originX and originY plus
      // the spread.
      sparks[i].x =  GameUtils.randomRange( originX, originX + spreadX + 1 );
      sparks[i].y =  GameUtils.randomRange( originY, originY + spreadY + 1 );

      sparks[i].vx =  0;

      // A positive launchSpeed gives vy from randomInt(launchSpeed); zero or negative gives vy from
      // randomRange(launchSpeed, launchSpeed + 5).
      if ( launchSpeed > 0 )
        sparks[i].vy =  GameUtils.randomInt( launchSpeed );
      else
        sparks[i].vy =  GameUtils.randomRange(  launchSpeed, launchSpeed + 5 );

      sparks[i].kind = 1;
      // Life is set to 0 and neither step nor paint changes it, so each spark keeps moving and
      // drawing while the system is active.
      sparks[i].life = 0;

    }
  }

  class Spark
  {
    int x, y;
    int life;
    int vx, vy;
    int kind;

    public Spark( ) { }

    public boolean step( )
    {
      if ( life < 0 ) { return false; }
      vx += speedX;
      vy += speedY;  
      x += vx;
      y += vy;
      return true;
    }

    public void paint( Graphics g )
    {
      if ( life < 0 )  { return; }      

      // The image is picked anew on every paint from randomRange(0, 4), so sparks change image
      // from frame to frame and sparkImage must cover that range.
      g.drawImage( sparkImage[GameUtils.randomRange( 0, 4 )], x, y, 17 );
    }
  }
}
