/**
 * Base for on-screen objects: holds an integer position, size and a visibility flag that starts
 * true; position is set directly or shifted by deltas, and the size setters reject negative values
 * with IllegalArgumentException.
 */
public abstract class Actor extends GameConstants
{
	int x,y,width, height;
	boolean visible = true;
    Actor(int width, int height)
    {
        setWidth(width);
        setHeight(height);
    }
   public void setPosition(int x, int y)
   {
       this.x = x;
       this.y = y;
   }
   public void move(int dX, int dY)
   {
       x += dX;
       y += dY;
   }
   void setWidth(int newWidth)
   {
       if(newWidth < 0)
           throw new IllegalArgumentException();
       else
           width = newWidth;
   }

   void setHeight(int newHeight)
   {
       if(newHeight < 0)
           throw new IllegalArgumentException();
       else
           height = newHeight;
   }
}
