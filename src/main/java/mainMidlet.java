/*
 * Hooks the game canvas into the MIDlet lifecycle. The first startApp creates and shows the
 * canvas, later calls resume it through showNotify, and pauseApp forwards to hideNotify. quit
 * flags the canvas as exiting before notifyDestroyed, and openLink asks the platform to open a
 * fixed address.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class mainMidlet extends MIDlet
{
  GameCanvas canvas;
    
  protected void startApp( ) throws MIDletStateChangeException
  {
    if ( canvas == null )
    {
      canvas = new GameCanvas( this );        
      Display.getDisplay( this ).setCurrent( canvas );
    }
    else
      canvas.showNotify( );
  }

  protected void pauseApp( )
  {  
    // Relies on startApp having created the canvas already.
    canvas.hideNotify( );

  }

  protected void destroyApp( boolean condition ) throws MIDletStateChangeException
  {
  }

  public void openLink(){
    try{
      platformRequest( "http://portal.example/go/link" );
    }catch( ConnectionNotFoundException e  ){
      e.printStackTrace( );
    }
  }  

  protected void quit( )
  {
    canvas.exiting = true;    
    try{ destroyApp( false ); }
    catch ( MIDletStateChangeException mse ){ }
    notifyDestroyed( );
  }
  
}
