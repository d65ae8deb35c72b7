/*
 * Runs a pool of particles that a caller places with setOrigin, arms with start and then drives
 * once per frame with update and paint. The constructor prebuilds up to three four-image sets from
 * the given images. Each particle draws from the set its kind selects, picking the entry by life
 * divided by frameDivisor. Only mode 4 moves and respawns particles. Every mode but 1 counts timer
 * down and switches itself off below zero, while mode 1 runs until stop.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// fx
class BurstSystem
{
  /**
   * Added to every particle position at paint time only; shift accumulates it and start resets it
   * to zero.
   */
  int offsetX, offsetY;
  /**
   * Spawn point for mode 4, read by start and on each respawn; drift moves it, so a moving origin
   * only affects particles spawned afterwards.
   */
  int originX, originY;
  int spread;
  int gravity;
  int accelX;
  int accelY;
  // image
  Image[] images;  
  Image[] imagesAlt;
  Image[] imagesAlt2;  
  Particle[] particles;
  boolean active;
  int mode;
  public int timer;
  /**
   * frameDivisor is set by start and divides life in Particle.paint, so it must be nonzero before
   * the first paint, and life / frameDivisor must stay below 4: frameDivisor 2 allows life up to
   * 7.
   */
  int frameDivisor, frameStep;
  int anchor;


  class Particle
  {
    int x, y;
    int life;
    int vx, vy;  // velocity
    int kind;

    public Particle( ) { }

    /**
     * Life counts down before the move, so life 1 makes one last move and life 0 returns false
     * without moving. accelX and accelY are added to the x and y velocity on every step.
     */
    public boolean step( )
    {
      life -= 1;
      if ( life < 0 ) { return false; }
      vx += accelX;
      vy += accelY;
      x += vx;
      y += vy;
      return true;
    }

    public void paint( Graphics g )
    {
      if ( life < 0 ) { return; }
      // Kinds other than 1, 2 and 3 draw nothing, and the set a kind selects must have been built
      // by the constructor, or its array is null.
      if ( kind == 3 )
        g.drawImage( imagesAlt2[  life / frameDivisor ],
          x + offsetX, y + offsetY, anchor );
      else if ( kind == 2 )
        g.drawImage( imagesAlt[ life / frameDivisor ],
          x + offsetX, y + offsetY, anchor );
      else if ( kind == 1 )
        g.drawImage( images[life / frameDivisor],
          x + offsetX, y + offsetY, anchor );
    }
  }

 

  public BurstSystem( int mode, 
                         int count,
                         int spread, 
                         int gravity,
                         Image f, 
                         Image g,
                         Image h,                                                   
                         int c,
                         int accelX,
                         int accelY,
                         int a )
  {

 
    this.mode = mode;


    // Mode 1 builds its set with tintImage and any other mode with adjustAlpha, leaving images
    // null when f is null. In each set the first entry uses the largest level value, so particles
    // with more life left use earlier entries.
    if ( mode == 1 ){
      images = new Image[] { GameUtils.tintImage( f, c, 90, 0 ),
                             GameUtils.tintImage( f, c, 60, 0 ),
                             GameUtils.tintImage( f, c, 30, 0 ),
                             GameUtils.tintImage( f, c, 0, 0 ) };
    }
    else if ( f != null ){
      images = new Image[] { GameUtils.adjustAlpha( f, c, 160, 0 ),
                             GameUtils.adjustAlpha( f, c, 60, 0 ),
                             GameUtils.adjustAlpha( f, c, 30, 0 ),
                             GameUtils.adjustAlpha( f, c, 0, 0 ) }; 
    }

    if ( g != null ){
    imagesAlt = new Image[] { GameUtils.adjustAlpha( g, c, 160, 0 ),
                             GameUtils.adjustAlpha( g, c, 60, 0 ),
                             GameUtils.adjustAlpha( g, c, 30, 0 ),
                             GameUtils.adjustAlpha( g, c, 0, 0 ) }; 
    }

    if ( h != null ){
    imagesAlt2 = new Image[] { GameUtils.adjustAlpha( h, c, 160, 0 ),
                             GameUtils.adjustAlpha( h, c, 60, 0 ),
                             GameUtils.adjustAlpha( h, c, 30, 0 ),
                             GameUtils.adjustAlpha( h, c, 0, 0 ) };  
    }
                                                                   
    anchor = a;       

    
    // Particles are allocated once here and reused; start and update only rewrite their fields.
    particles = new Particle[count];
    active = false;
        
    this.spread = spread;
    this.gravity = gravity;
    this.accelX = accelX;
    this.accelY = accelY;
    for ( int i = 0; i < particles.length; i++ )
    {
      particles[i] = new Particle( );
    }
  }

  public void update( )
  {
    if ( active == false ) { return; }    

    // Each particle whose step reports its life spent is respawned in place, so the pool size
    // stays fixed and the burst keeps emitting until timer runs out.
    if ( mode == 4 )
    {
      
            for ( int i = 0; i < particles.length; i++ )
            {
              if ( particles[i].step( ) == false )
              {
                // respawn a dead particle at the origin
                particles[i].x = originX;
                particles[i].y = originY;

                // Respawn life shrinks with the remaining timer: with timer 2, life comes from
                // randomRange(1, 4) instead of randomRange(1, 8), so the last particles fade
                // sooner.
                if ( timer >= 4 )
                  particles[i].life = GameUtils.randomRange( 1, 8 );
                else
                  particles[i].life = GameUtils.randomRange( 1, timer + 2 );                


                       

                particles[i].kind = GameUtils.randomRange( 1, 4 );
                    
                // The sign of the old vx decides the side, so each particle keeps heading the same
                // way across respawns.
                if ( particles[i].vx > 0 )
                    particles[i].vx = GameUtils.randomRange( 1, spread );
                else
                    particles[i].vx = GameUtils.randomRange( spread, 0 );                    
                    
                particles[i].vy = GameUtils.randomRange( -24, -20 );
                // Respawn life is at least 1, so this step returns true, spends one unit of life
                // and applies the fresh velocity in the same update.
                particles[i].step( );               
            }
          }  
    }

    if ( mode != 1 )
    {
      // Example: timer 3 goes 2, 1, 0, -1 over four updates, and the fourth switches the system
      // off.
      timer--;
      if ( timer < 0 ) { active = false; }
    }
  }

  public void stop( ) { active = false; }

  public void release( )
  {
    // After release the system must not be started or painted again, since paint walks the
    // particles array.
    images = null;
    imagesAlt = null;
    imagesAlt2 = null;
    particles = null;
  }

  public void paint( Graphics g )
  {
    if ( active == false ) { return; }

    for ( int i = 0; i < particles.length; i++ )
    {
      particles[i].paint( g );
    }
  }

  public void shift( int x, int y )
  {
    offsetX += x;
    offsetY += y;
  }

  public void start( int life, int spread, int frameLength )
  {
    // For modes other than 4, start only sets frameDivisor, activates and clears the offset; timer
    // keeps whatever value it last had.
    frameDivisor = frameLength;
    active = true;
    if ( mode == 4 )
    {
      this.timer = life;
      this.spread = spread;

      for ( int i = 0; i < particles.length; i++ )
      {
        particles[i].x =  originX;
        particles[i].y =  originY;

        // Long bursts draw initial life from randomRange(0, 6). Timer 4 gives randomRange(1, 5)
        // instead. A particle starting with life 0 fails its first step and is respawned on the
        // first update.
        if ( this.timer >  4 )
          particles[i].life = GameUtils.randomRange( 0, 6 );
        else
          particles[i].life = GameUtils.randomRange( this.timer/4, this.timer + 1 );         
      
        particles[i].kind = GameUtils.randomRange( 1, 4 );
        particles[i].vy = GameUtils.randomRange( -14, -8 );

        // This tests the spread parameter, which was just copied to this.spread, so both name the
        // same value.
        if (  spread > 0 )
          particles[i].vx = GameUtils.randomRange( 0, this.spread );
        else
          particles[i].vx = GameUtils.randomRange( this.spread, 0 );              
      }
    }
    offsetX = 0;
    offsetY = 0;

  }

  public void setOrigin( int x, int y )
  {
    this.originX = x;
    this.originY = y;
  }

  public void drift( int x, int y )
  {
    originX += x;
    originY += y;
  }
}
