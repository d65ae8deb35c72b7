/*
 * Draws a ring of orbs around a movable center, each orb at a fixed offset that only cycles its
 * animation frame. A caller sets offsets with setRadius and the center with setCenter. reset then
 * activates the ring and gives each orb a random frame and cycling direction. update and paint do
 * nothing until then.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class OrbitRing
{
  int centerX, centerY;
  Image[] frames;
  Orb[] orbs;
  boolean active;

  public OrbitRing( int size, Image[] images )
  {
    this.frames = images;
    orbs = new Orb[size];
    active = false;
    for ( int i = 0; i < orbs.length; i++ ) { orbs[i] = new Orb( ); }
  }

  public void update( )
  {

    if ( active == false ) { return; }
    for ( int i = 0; i < orbs.length; i++ ) { orbs[i].advance( ); }

  }

  public void stop( ) { active = false; }

  public void release( ) { frames = null; }

  public void paint( Graphics g )
  {
    if ( active == false ) { return; }

    for ( int i = 0; i < orbs.length; i++ ) { orbs[i].paint( g ); }

  }

  /**
   * Needs at least two orbs. From index 2 on, y comes from isqrt of radius squared minus x squared
   * with a random sign: radius 5 and x 3 give isqrt(16), so y is 4 or -4.
   */
  public void setRadius( int radius )
  {
    orbs[0].x = radius;
    orbs[0].y = 0;
    orbs[1].x = -radius;
    orbs[1].y = 0;
    // remaining orbs are placed on the circle at random positions
    for ( int i = 2; i < orbs.length; i++ )
    {
      orbs[i].x = GameUtils.randomInt( radius );
      if ( GameUtils.randomRange( 0, 2 ) == 0 )
        orbs[i].y = GameUtils.isqrt( ( radius * radius ) - ( orbs[i].x * orbs[i].x ) );
      else
        orbs[i].y = -GameUtils.isqrt( ( radius * radius ) - ( orbs[i].x * orbs[i].x ) );
    }
  }

  public void setCenter( int x, int y )
  {
    this.centerX = x;
    this.centerY = y;
  }

  public void reset( )
  {
    active = true;
    for ( int i = 0; i < orbs.length; i++ )
    {
      orbs[i].unused = 0;
      orbs[i].offset = 0;
      if ( GameUtils.randomRange( 0, 2 ) == 0 )
      {
        orbs[i].direction = 1;
      }
      else { orbs[i].direction = 2; }
      orbs[i].frame = GameUtils.randomRange( 0, 15 );
    }
  }

  class Orb
  {
    int x, y;
    int frame, unused, offset, direction;

    public Orb( ) { }
    
    public boolean advance( )
    {
      // Direction 1 counts up and any other value counts down, both wrapping within 0 to 14, so
      // frames needs at least 15 images.
      if ( direction == 1 )
      {
        frame += 1;
        if ( frame > 14 ) { frame = 0; }
      }
      else
      {
        frame -= 1;
        if ( frame < 0 ) { frame = 14; }
      }

      return true;
    }

    public void paint( Graphics g )
    {
      if ( frame < 0 )  { return; }
      g.drawImage( frames[frame], x + centerX, y + centerY, 3 );
    }
  }
}
