import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SparkSystem
{
  int originX, originY;
  int spreadX, spreadY;
  int gravity;
  int color;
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
    timer -= 1;
    // Timer N gives N updates before the system stops.
    if ( timer <= 0 ) { active = false; }
  }

  public void stop( ) { active = false; }

  /**
   * Only the images are dropped; painting an active system afterwards throws NullPointerException.
   */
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
   * Parameters are stored by position: size becomes timer, life becomes gravity, frame becomes
   * color, and xAir and yAir become the per-step velocity increments.
   */
  public void start( int size, int life, int frame, int xAir, int yAir )
  {
    this.timer = size;
    active = true;
    this.speedX = xAir;
    this.speedY = yAir;
    this.gravity = life;
    this.color = frame;
    for ( int i = 0; i < sparks.length; i++ )
    {
      sparks[i].x =  GameUtils.randomRange( originX, originX + spreadX + 1 );
      sparks[i].y =  GameUtils.randomRange( originY, originY + spreadY + 1 );

      sparks[i].vx =  0;

      // A positive color gives vy from randomInt(color); zero or negative gives vy from
      // randomRange(color, color + 5).
      if ( color > 0 )
        sparks[i].vy =  GameUtils.randomInt( color );
      else
        sparks[i].vy =  GameUtils.randomRange(  color, color + 5 );

      sparks[i].kind = 1;
      // life stays 0 and step never lowers it, so sparks don't expire one by one; the system ends
      // when timer runs out.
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

      // A random image is chosen on each paint, so sparkImage must cover randomRange(0, 4). Anchor
      // 17 is Graphics.TOP | Graphics.HCENTER.
      g.drawImage( sparkImage[GameUtils.randomRange( 0, 4 )], x, y, 17 );
    }
  }
}
