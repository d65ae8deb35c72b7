/*
 * Reads integer tables from a packed binary resource of consecutive sections, each a header
 * followed by run-length encoded data, and loads a batch of images from a resource holding a size
 * table and the image bytes. readArray skips to the wanted section, leaving width, height and size
 * from its header in fields that loadValues2D and loadValues3D then use to shape the flat result.
 * Each call reopens the resource.
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceLoader 
{
    /**
     * Reset to 1 for each header read, so dimensions a format omits stay 1; after readArray they
     * describe the wanted section.
     */
    int size,width,height;
    byte formatType;
    int values1D[];
    int values2D[][];
    int values3D[][][];
    /**
     * Static, so shared by every ResourceLoader instance.
     */
    private static byte[] imageBytes;
    private static InputStream imageStream;
    public int[] imageSizes;
    
    public void loadValues1D(int section, String resourcePath)
    {
        values1D = readArray(resourcePath, section);
    }

    public void loadValues2D(int section, String resourcePath)
    {
        int[] v;
        v = readArray(resourcePath, section);
        values2D = new int[width][height];
        
        // Fills width rows of height values in order: with height 3, flat index 4 goes to [1][1].
        for(int i = 0, w = 0, h = 0; i <  v.length; ++i) {
            w = i / height;
            h = i % height;
            values2D[w][h] = v[i];
        }
    }
    
    public void loadValues3D(int section, String resourcePath)
    {
        int v[] = readArray(resourcePath, section);
        int i = 0;
        values3D = new int[width][height][size];
        
        // The last index runs fastest: flat index i maps to
        // [i/(height·size)][(i/size)%height][i%size].
        for(int k = 0; k < width; k++)
            for(int j = 0; j < height; j++)
                for(int c = 0; c < size; c++)
                {
                    values3D[k][j][c] = v[i];
                    i++;
                }
    }
    
    public int[] getValues1D(int section, String resourcePath)
    {
        loadValues1D(section, resourcePath);
        return values1D;
    }
    
    public int[][] getValues2D(int section, String resourcePath)
    {
        // Returns the shared field, but loadValues2D allocates a new array on each call, so tables
        // returned earlier are not overwritten.
        loadValues2D(section, resourcePath);
        return values2D;
    }
    
    public int[][][] getValues3D(int section, String resourcePath)
    {
        loadValues3D(section, resourcePath);
        return values3D;
    }
    
    /**
     * Reads the given section of a packed data resource.
     * Returns null if the data ends early or cannot be read.
     */
    public int[] readArray(String resourcePath, int section)
    {
        DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream(resourcePath));
        int u[] = null;
        int shortVal;
        int dataSize = 0;
        int i = 0;
        int j;

        try
        {
            formatType = 0;

            // walk the section headers, skipping the data of every section before the wanted one
            do
            {
                width = 1;
                height = 1;
                size = 1;
                
                formatType = dis.readByte();
                
                switch(formatType)
                {
                case 1:
                    // Header values are two bytes, low first; the low byte is masked to 0..255 and
                    // the high byte sign-extended, so bytes 0x10, 0x02 give 528.
                    shortVal = dis.readByte() & 0xFF;
                    width = (dis.readByte() << 8) | shortVal;
                    shortVal = dis.readByte() & 0xFF;
                    dataSize = (dis.readByte() << 8) | shortVal;
                    break;
                
                case 2:
                    shortVal = dis.readByte() & 0xFF;
                    width = (dis.readByte() << 8) | shortVal;
                    shortVal = dis.readByte() & 0xFF;
                    height = (dis.readByte() << 8) | shortVal;
                    shortVal = dis.readByte() & 0xFF;
                    dataSize = (dis.readByte() << 8) | shortVal;
                    break;
                    
                case 3:
                    shortVal = dis.readByte() & 0xFF;
                    width = (dis.readByte() << 8) | shortVal;
                    shortVal = dis.readByte() & 0xFF;
                    height = (dis.readByte() << 8) | shortVal;
                    shortVal = dis.readByte() & 0xFF;
                    size = (dis.readByte() << 8) | shortVal;
                    shortVal = dis.readByte() & 0xFF;
                    dataSize = (dis.readByte() << 8) | shortVal;
                    break;
                    
                default:
                    break;
                } 
                
                // dataSize counts encoded bytes, so skipping it lands on the next header; for
                // section 3, two sections are skipped and the third header is kept.
                if(section != 1) dis.skipBytes(dataSize);
                
            }while(section-- != 1);
        
            i = 0;
            
            // Counts decoded values, not encoded bytes; a plain byte is one value from -127 to
            // 127.
            u = new int[width * height * size];
            
            for(i = 0; i < width * height * size; i++) {
                j = dis.readByte();
                
                // -128 introduces a packed run
                if(j == -128)
                {
                    switch(dis.readByte())
                    {
                        // Mode 2: a count byte, then that many 16-bit low-first values; i-- undoes
                        // the outer loop's increment so the next byte fills the following slot.
                        case 2:
                            // get number of 16-bit values
                            j = dis.readByte();
                            
                            for(int idx = 1; idx <= j; idx++)
                            {
                                shortVal = dis.readByte() & 0xFF;
                                u[i] = (dis.readByte() << 8) | shortVal;
                                i++;
                            }
                            i--;
                            break;
                     
                        // Mode 3: a count byte and one signed value byte, repeated count times, so
                        // -128, 3, 4, 7 stores four 7s.
                        case 3:
                            // get 8-bit repetitions    
                            j = dis.readByte();
                                                    
                            // get actual value
                            shortVal = dis.readByte();
                            
                            for(int idx = 1; idx <= j; idx++){
                                u[i] = shortVal;
                                i++;
                            }
                            i--;
                            break;
                            
                        // Any other mode stores nothing, leaving that slot 0.
                        default:
                            break;
                    }
                }
                else
                {
                    u[i] = j;
                }
            }
        }
        catch(EOFException eof) {
            // Running out of bytes before the table is full returns null, never a partial table.
            u = null;
        }
        catch(IOException io) {
            io.printStackTrace();
            u = null;
        }
        finally {
            try {
                dis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return u;
    }    
    
    public void loadImages(Image [] target, String resourcePath, int start, int quantity)
    {
        int shortVal = 0;
        int offset = 1;
        DataInputStream dis = null;
        
        try
        {
            imageStream = this.getClass().getResourceAsStream(resourcePath);
            dis = new DataInputStream(imageStream);
            
            // Layout: an unsigned count byte, a 16-bit low-first size per image, then each image's
            // bytes followed by one padding byte.
            int numImages = dis.readUnsignedByte();
            imageSizes = new int[numImages];
            
            for(int x = 0; x < numImages; x++)
            {
                shortVal = dis.readByte() & 0xFF;
                imageSizes[x] = (dis.readByte() << 8) | shortVal;
                
                if(x <= quantity) offset += 2;
            }
            
            // skip data we don't need
            for(int x = 0; x < start; x++)
            {
                // Each skipped image takes its size plus its padding byte.
                dis.skipBytes(imageSizes[x] + 1);
            }
            
            for(int x = 0; x < quantity; x++)
            {
                // create image
                imageBytes = null;
                imageBytes = new byte[imageSizes[start + x]];
                dis.readFully(imageBytes);		
                // Images fill target from index 0, so it needs quantity slots; an exception stops
                // the loop and keeps the images already made.
                target[x] = Image.createImage(imageBytes, 0, imageBytes.length);
                dis.readByte(); // skip the padding character
                offset += imageSizes[start + x] + 1; // 1 comes from padding
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try { dis.close(); }
            catch(Exception e) { }
        }
    }
}
