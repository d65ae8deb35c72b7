import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Fighter extends Actor
{
  int[] velocity = new int[]{ 0, 0 };
  int damage;
  int state, previousState;
  int frame;
  FrameAnimation animation;
  Image[] sparkFrames;
  Image[] sparkFramesMirror;
  Image[] heavySparkFrames;
  Image[] heavySparkFramesMirror;
  Image[] frames;
  int targetX, targetY;
  int speedX, speedY;
  int direction;
  int stateTimer;
  int attack, areaWidth;
  int targetSlot;
  int health;
  boolean alive;
  int armor;
  int lastTarget;  
  int trackX;
  int trackY;
  int range
;
  int reach;
  int kind;  

  int minRange;
  int homeX, homeY; 


  /**
   * frames[0] sets the actor size. sets must hold at least four arrays in the order spark,
   * mirrored spark, heavy spark, mirrored heavy spark.
   */
  Fighter( Image[] frames, Image[][] sets )
  {
    super( frames[0].getWidth( ), frames[0].getHeight( ) );
    this.sparkFrames = sets[0];
    this.sparkFramesMirror = sets[1];
    this.heavySparkFrames = sets[2];
    this.heavySparkFramesMirror = sets[3];
    this.damage = 1;
    this.frames = frames;
    state = GameConstants.stateStand;
    frame = 0;
    stateTimer = 0;
    animation = new FrameAnimation( 17 );
  }

  public void setSpeed( int x, int y ) { speedX = x;  speedY = y; }  

  /**
   * dirLeft steps left by speedX and puts the target half a width left of x, and dirRight mirrors
   * this. Other values only change direction.
   */
  public void turn( int side )
  {
    direction = side;
    if ( side == GameConstants.dirLeft )
    {
      move( -speedX, 0 );
      setTarget( -width / 2, 0 );
    }
    else if ( side == GameConstants.dirRight )
    {
      move( speedX, 0 );
      setTarget( width / 2, 0 );
    }
  }  

  /**
   * Moves n * speedX + offset against the current direction; n 2, speedX 3 and offset 1 move 7
   * pixels. Other directions leave x alone.
   */
  public void advance( int n, int offset )
  {
    if ( direction == GameConstants.dirLeft )
    {
      move( n * speedX + offset, 0 );
    }
    else if ( direction == GameConstants.dirRight )
    {
      move( -n * speedX - offset, 0 );
    }
  }  

  /**
   * rect is {minX, minY, maxX, maxY}. (x, y) is the bottom centre of the actor's box, so a 20x30
   * frame at (50, 100) spans 40..60 and 70..100. Kinds 11 to 14 use fixed boxes, and kind 10 or
   * above 14 a single point.
   */
  public final boolean collidesWith( int[] rect )
  {
    if ( visible == false ) { return false; }

    int aMinX = x, aMinY = y, aMaxX = x, aMaxY = y;
    int bMinX = rect[0], bMinY = rect[1];
    int bMaxX = rect[2], bMaxY = rect[3];
    // bounding box depends on the actor kind
    if ( kind < 10 ){
      aMinX = x - frames[frame].getWidth( )/2;
      aMinY = y - frames[frame].getHeight( );
      aMaxX = x + frames[frame].getWidth( )/2;
      aMaxY = y;
    }
    else if ( kind == GameConstants.kindTwelve ){
      aMinX = x - 26;
      aMinY = y - 50;
      aMaxX = x + 26;
      aMaxY = y;      
    }
    else if ( kind == GameConstants.kindEleven ){
      aMinX = x - 15;
      aMinY = y - 40;
      aMaxX = x + 15;
      aMaxY = y;      
    }
    else if ( kind == GameConstants.kindThirteen ){
      aMinX = x - 20;
      aMinY = y - 60;
      aMaxX = x + 20;
      aMaxY = y;      
    }    
    else if ( kind == GameConstants.kindFourteen ){
      aMinX = x - 25;
      aMinY = y - 60;
      aMaxX = x + 25;
      aMaxY = y;
    }         
    return overlapsRect( aMinX, aMinY, aMaxX, aMaxY, bMinX, bMinY, bMaxX, bMaxY );
  }

  /**
   * The comparisons are strict, so boxes that only share an edge do not overlap.
   */
  private boolean overlapsRect( int aMinX, int aMinY, int aMaxX, int aMaxY,
                                int bMinX, int bMinY, int bMaxX, int bMaxY )
  {
    return ( bMinX < aMaxX ) && ( bMinY < aMaxY ) && ( bMaxX > aMinX ) &&
           ( bMaxY > aMinY );
  }

  /**
   * Setting the current state again is ignored, except for stateFalling and stateHurt, which restart
   * stateTimer.
   */
  public void setState( int state )
  {
    if ( this.state == state )
    {
      if ( ( this.state == GameConstants.stateFalling ) || ( this.state == GameConstants.stateHurt ) ) { stateTimer = 0; }
    }
    else
    {
      if ( state == GameConstants.stateSpecial )
        damage = 2;
      else if (  state == GameConstants.stateAttackOne )
        damage = 1;

      previousState = this.state;
      this.state = state;
      stateTimer = 0;
    }
  }

  /**
   * Returns -2 beyond range, dirNone within minRange, and otherwise the direction towards the
   * target, or dirNone when x is equal. Kind kindNine measures horizontal distance only. Squared
   * distances overflow int beyond about 46340 pixels.
   */
  public int findTarget ( int tx, int ty )
  {
    int dist = 0;        
    trackX = tx;
    trackY = ty;
    int facing = -1;

    if ( this.kind  == GameConstants.kindNine )
      dist = ( x - trackX )*( x - trackX );
    else 
      dist = ( x - trackX )*( x - trackX ) + ( y - trackY )*( y - trackY );

    if ( dist > ( range )*( range ) ) { 
      alive = false; 
      return -2; 
    } 

    facing = GameConstants.dirNone;   

    // turn
    if ( trackX > x )
    {
      lastTarget = GameConstants.dirRight;
      facing = GameConstants.dirRight; // face right
    }
    else if ( trackX < x )
    {
      lastTarget = GameConstants.dirLeft;
      facing = GameConstants.dirLeft; // face left
    }

    // Between minRange and range, alive is true only for kinds kindNine and kindFive.
    if ( dist <= ( range )*( range ) && dist > ( minRange )*( minRange ) ) 
    {
      if ( kind == GameConstants.kindNine || kind == GameConstants.kindFive ){
        alive = true;
      }
      else
        alive = false;

      return facing;
    }
    else if ( dist <= ( minRange )*( minRange ) ) { alive = true; return GameConstants.dirNone; }

    // none
    return -2;
  }

  public final void paintSelf( Graphics g )
  {

  }

  public final boolean inRange( Fighter other, int range )
  {
    int ax = 0, ay = 0, bx = 0, by = 0;
    if ( other.visible == false || visible == false ) { return false; }
    ax = x;
    ay = y;
    bx = other.x;
    by = other.y;
    if ( ( ( bx - ax ) * ( bx - ax ) ) + 
         ( ( by - ay ) * ( by - ay ) ) > range * range ) { return false; }
    return true;
  }

  /**
   * Tests the point from setTarget, and any non-zero tile counts as a hit. Only the left, right
   * and top edges are checked before getTile, which throws for a row past the bottom.
   */
  public final boolean hitTile( TileMap map )
  {
    if ( map.visible == false || visible == false ) { return false; }

    int mx = map.x;   
    int my = map.y;   
    int cw = map.getTileWidth();
    int ch = map.getTileHeight();          
    if ( targetX < mx || targetX >= ( mx + map.getPixelWidth() ) 
        || targetY < my ){
      return false;
    }
    int tx = 0;
    if ( targetX > mx )
        tx = ( targetX - mx ) / cw;    
    int ty = 0;
    if ( targetY > my )
        ty = ( targetY - my ) / ch;   
    int val = map.getTile( tx, ty );
    if ( val != 0 )
        return true;    
    else    
        return false;
  }

  public void setTarget( int dx, int dy ) { targetX = x + dx;  targetY = y + dy; }

    /**
     * Entering stateFalling restarts stateTimer even when the actor is already in that state.
     */
    public void setHome( int x, int y )
    {
        this.homeX = x;  this.homeY = y;
        setState( GameConstants.stateFalling );
    }  


 
}
