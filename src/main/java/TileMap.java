/*
 * Stores a grid of tile numbers and draws the part that falls inside a fixed viewport, with 0
 * meaning an empty cell and n drawing tileImages[n - 1]. setTile and getTile reject positions
 * outside the grid with IndexOutOfBoundsException. Fighter.hitTile reads cells through getTile.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap extends Actor
{
  int[][] tiles;
  int columns, rows, clipWidth, clipHeight, tileWidth, tileHeight;
  int tileCount;
  protected Image[] tileImages;

  public TileMap( int columns, int rows, Image[] frames, 
                  int tileWidth, int tileHeight, int viewportWidth, int viewportHeight )
  {
    super( tileWidth, tileHeight );
    this.clipWidth = viewportWidth;
    this.clipHeight = viewportHeight;    
    this.columns = columns;
    this.rows = rows;
    tiles = new int[rows][columns];
    this.tileWidth = tileWidth;
    this.tileHeight = tileHeight;
    tileImages = frames;
    // Valid tile numbers run from 0 to frames.length, so tileCount is one more than the image
    // count.
    tileCount = frames.length + 1;    
  }

  public void setTile( int column, int row, int tile )
  {
    if ( ( column < 0 ) || ( column >= columns ) ||  ( row < 0 ) || ( row >= rows ) )
    { throw new IndexOutOfBoundsException( ); }

    if ( tile > 0 )
    { if ( tile >= tileCount ) { throw new IndexOutOfBoundsException( ); }
    }
    else if ( tile < 0 ) { throw new IndexOutOfBoundsException( ); }
    tiles[row][column] = tile;
  }

  public int getTile( int column, int row )
  {
    if ( ( column < 0 ) || ( column >= columns ) ||  ( row < 0 ) || ( row >= rows ) )
    {
      throw new IndexOutOfBoundsException( );
    }          
    return tiles[row][column];
  }

  public int getTileWidth( ) { return tileWidth; }

  public int getTileHeight( ) { return tileHeight; }
  

  public int getColumns( ) { return columns; }

  public int getRows( ) { return rows; }
  

  public int getPixelWidth( ) { return columns * width; }

  public int getPixelHeight( ) { return rows * height; }
  

  public void paint( Graphics g )
  {
    if ( g == null ) { throw new NullPointerException( ); }
    if ( visible == false ) { return; }

    int w = x + columns * width;
    int h = y + rows * height;

    // width, height
    int clipW = clipWidth;
    int clipH = clipHeight;    
    // range of tiles inside the clip area
    int startCol = ( 0 > x ) ? ( ( 0 - x ) / tileWidth ) : 0;
    int startRow = ( 0 > y ) ? ( ( 0 - y ) / tileHeight ) : 0;
    // When the map's right edge lies inside the clip every column is drawn. Otherwise the last
    // column is the one under pixel clipW - 1: clipW 176, x -50 and 16-pixel tiles give (175 + 50)
    // / 16 = 14.
    int stopCol = clipW >= w ? columns - 1 : ( ( clipW - 1 - x ) / tileWidth );
    int stopRow = clipH >= h ? rows - 1 : ( ( clipH - 1 - y ) / tileHeight );

    for ( int row = startRow; row <= stopRow; row++ )
    {
      for ( int col = startCol; col <= stopCol; col++ )
      {
        if ( tiles[row][col] > 0 )
        { 
          g.drawImage( tileImages[tiles[row][col] - 1], x + col * tileWidth, y + row * tileHeight, Graphics.TOP | Graphics.LEFT );
        }
      }
    }


    g.setClip( 0, 0, this.clipWidth, this.clipHeight );
  }
}
