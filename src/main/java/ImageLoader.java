/*
 * Loads game images on its own thread while the caller polls finished. Mode 1 loads only the
 * interface, blood and tool images. Any other mode needs startLoading called before the thread
 * starts, because run then triggers the MissionLoader and polls its loaded flag every 50 ms. After
 * that, run loads the male images and the stage's background sets. finished is volatile, so a
 * polling thread sees the true written at the end of run.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class ImageLoader extends Thread
{
  Image[] maleImages;
  Image[] interfaceImages;
  Image[] bloodImages;
  Image[] runwaterImages;
  Image[] toolImages;
  Image[] otherImages;
  int[] frameCounts;
  ResourceLoader resourceLoader;
  Vector animationSets;
  Image[] backImages;
  MissionLoader config;
  int mode;
  volatile boolean finished;
  boolean loadedMain;  

  public ImageLoader( ) { resourceLoader = new ResourceLoader( ); }

  public void setMode( int m ) { mode = m; }     

  public void startLoading( int mission )
  {
    config = new MissionLoader( );
    config.setMission( mission );
  }  

  private void pause( int ms )
  {
    // Interruption is swallowed, so the wait loop in run simply polls again.
    try { Thread.sleep( ms ); }
    catch ( Exception e ) { }
  }  

  public void run( )
  {
    finished = false;
    if ( mode == 1 ){
        loadInterface( );
    }
    else
    {
      config.startLoad( );
      // wait until the mission data is loaded
      while ( config.loaded == false ) { pause( 50 ); }

      // Male images are skipped when loadedMain is true, leaving maleImages as it was.
      if ( loadedMain == false ){
        loadMale( );
      }

      loadBackground( );
    }

    finished = true;    
  }    

  public void loadInterface( )
  {
    interfaceImages = new Image[3];
    resourceLoader.loadImages( interfaceImages, "interface.c", 0, interfaceImages.length );  

    bloodImages = new Image[23];
    resourceLoader.loadImages( bloodImages, "blood.c", 0, bloodImages.length ); 

    toolImages = new Image[6];
    resourceLoader.loadImages( toolImages, "tool.c", 0, 6 );    
  }

  public void loadMale( )
  {
    maleImages = new Image[39];
    resourceLoader.loadImages( maleImages, "male.c", 0, maleImages.length );
    
  }  
  

  public void loadBackground( ){
    animationSets = new Vector( );
    // frameCounts refers to the same array as config.data.flags, so a change through either shows
    // in both.
    int[] resources = config.data.flags;
    frameCounts = resources;
    // One image array per entry goes into animationSets in entry order, sized by counts[i] and
    // filled from names[i], so Vector index i matches index i of those arrays.
    for ( int i = 0; i < config.data.size; i++ )
    {
      Image[] shard = new Image[config.data.counts[i]];
      resourceLoader.loadImages( shard, config.data.names[i], 0, shard.length );
      animationSets.addElement( shard );
      pause( 1 );
    }

    backImages = new Image[config.data.rows];
    // The file name is built from the stage type; type 2, for example, reads back2.c.
    resourceLoader.loadImages( backImages, new StringBuffer( ).append( "back" ).append( config.data.type ).append( ".c" ).toString( ), 0, backImages.length );
    pause( 1 );
    GameConstants.backgroundCount = backImages.length;

    // Only types 1 and 2 load extra sets. For other types otherImages and runwaterImages keep
    // their earlier values, and type 1 leaves runwaterImages untouched.
    if ( config.data.type == 2 )
    {
      otherImages = new Image[10];
      resourceLoader.loadImages( otherImages, new StringBuffer( ).append( "other" ).append( config.data.type ).append( ".c" ).toString( ), 0, otherImages.length );
      runwaterImages = new Image[3];
      resourceLoader.loadImages( runwaterImages, new StringBuffer( ).append( "runwater" ).append( config.data.type ).append( ".c" ).toString( ), 0, runwaterImages.length );             
      pause( 1 );
    }
    else if ( config.data.type == 1 )
    {
      otherImages = new Image[3];
      resourceLoader.loadImages( otherImages, new StringBuffer( ).append( "other" ).append( config.data.type ).append( ".c" ).toString( ), 0, otherImages.length );
    }    
  }
}
