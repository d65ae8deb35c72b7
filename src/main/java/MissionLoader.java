/*
 * Builds a StageConfig for one mission from a UTF-16 text file of '@'-terminated chunks and a
 * packed numeric file read through ResourceLoader. setMission must come before startLoad, because
 * run builds both resource paths from data.type. Parsing the text may then overwrite data.type,
 * and run fills the config's tables section by section. The loaded flag tells other threads the
 * config is complete.
 */
import java.util.Vector;

public class MissionLoader implements Runnable
{
    ResourceLoader loader;
    
    /**
     * Holds the position of the last '*' in the latest marker chunk, not a counted number;
     * parseSection switches on it, so each data chunk is read according to the marker before it.
     */
    int sectionMarker = -1;
    StageConfig data;
    
    String text = null;
    /**
     * Volatile, so a thread that sees true also sees every table run stored before the flag.
     */
    volatile boolean loaded;
    
    MissionLoader()
    {
        loader = new ResourceLoader();
    }
    
    /**
     * Creates a new stage configuration for the given mission
     * 
     * @param currentMission
     */
    public void setMission(int currentMission)
    {
        data = new StageConfig();
        data.type = currentMission;
    }

    /**
     * Method that creates a new thread
     */
    public void startLoad()
    {
        (new Thread(this)).start();
    }
    
    /**
     * Loads mission data resources
     */
    public void run()
    {
        int start = 0;
        String missionResourcePath = null, 
        missionDataResourcePath = null,temp1,temp3;
        StringBuffer temp2;
        
        // The mission number from setMission picks the files; a type later read from the text does
        // not change them.
        missionResourcePath ="/mission/mission"+ data.type +".txt"; 
        missionDataResourcePath = "/mission/gamedata" + data.type +".c";
                
       text = GameUtils.readUtf16Resource(missionResourcePath);
       start = text.indexOf("@", 0);
           
       while(start != -1) 
       {
           // temp3 keeps the unstripped chunk, since offsets into text must be measured on it;
           // temp1 has carriage returns and line feeds removed before the marker test and parsing.
           temp1 = temp3 = text.substring(0, start);
           temp2 = new StringBuffer(temp1);
           int index = temp1.indexOf((char)0x0d);
           
           while (index != -1) 
           {
               temp2 = temp2.deleteCharAt(index);
               temp1 = new String(temp2);
               index = temp1.indexOf((char) 0x0d);
           }    
           
           index = temp1.indexOf((char)0x0a);
           
          while (index != -1) 
          {
               temp2 = temp2.deleteCharAt(index);
               temp1 = new String(temp2);
               index = temp1.indexOf((char) 0x0a);
           }

           index = temp1.lastIndexOf('*');
           
           // A chunk containing '*' is a marker: a stripped chunk "x*" sets sectionMarker to 1,
           // and text is cut past the '*', the '@' and one further character, so marker chunks
           // never reach parseSection.
           if (index >= 0) 
           {
               sectionMarker = index;
               temp1 = text.substring(temp3.lastIndexOf('*') + 3, text.length());
               text = temp1;
               start = text.indexOf("@", 0);
               continue;
           } else 
           {
               parseSection(temp1);
           }
           text = text.substring(start + 3, text.length());
           start = text.indexOf("@", 0);
       }
       data.objects = new Vector();
       // Section numbers follow from the header's columns and width: with columns 3 and width 2,
       // objects are sections 1 to 3, spawns 4, layout 5, map 6, exits 7, items 8, entries 9 and
       // 10.
       for (int i = 0; i < data.columns; i++) 
       {
           int[][] object = loader.getValues2D( i + 1, missionDataResourcePath);
           data.objects.addElement(object);
       }
       
       // Type 4 builds its spawns in, but section columns + 1 stays reserved, so layout is still
       // read from columns + 2.
       if(data.type !=4)
           data.spawns = loader.getValues2D(data.columns + 1, missionDataResourcePath);
       else
           data.spawns = new int[][]{
               {5, 6, 6, 5, 6, 5, 6, 5, 5, 5,6,6,5,6,5,6,6,5,6,5},
               {34,88,359,492,617,662,717,965,1175,1218,
               1307,1362,1566,1641,1718,1889,2139,2193,2341,2396},
               {126,124,130,126,124,126,124,126,124,128,
               130,126,126,124,126,130,130,126,130,126}};
       data.layout = loader.getValues2D(data.columns + 2, missionDataResourcePath);

       // Types 1 and 4 use built-in map tables; only other types read section columns + 3.
       if(data.type==1)
           data.tileMap = new int[][]{
               {14, 15, 16, 19, 20,14,15,16,19,20,14, 15, 16, 19, 20,14,15,16,19,20,14, 15, 16, 19, 20,
               14,15, 16, 19, 20,14,15,16,19,20,14, 15, 16, 19, 20,14,15,16,19,20},
               {11,92,159,167,207,251,332,399,
                407,447,491,572,639,647,687,731,
                812,879,887,927,971,1052,1119,1127,
                1167,1211,1292,1359,1367,1407,1451,
                1532,1599,1607,1647,1691,1772,1839,
                1847,1887,1931,2012,2079,2087,2127},
               {53, 114, 92, 1, 57,53, 114, 92, 1, 57,53, 114, 92, 1, 57,
               53, 114, 92, 1, 57,53, 114, 92, 1, 57,53, 114, 92, 1, 57,
               53, 114, 92, 1, 57,53, 114, 92, 1, 57,53, 114, 92, 1, 57}
               
           };
       else if(data.type==4)
       {
           data.tileMap = new int[][]{
               {12,12,12,12,12,12,12},
               {-3,237, 477, 717, 957, 1197, 1437},
               {-74,-74,-74,-74,-74,-74,-74}
               
           };
           dumpTable(data.tileMap, "mis.mapfar");
       }
       else
       {
           data.tileMap = loader.getValues2D(data.columns + 3, missionDataResourcePath);
           dumpTable(data.tileMap, "mis.mapfar");
       }
       
       data.exits = loader.getValues2D(data.columns + 4, missionDataResourcePath);
       data.items = loader.getValues2D(data.columns + 5, missionDataResourcePath);
       
       data.entries = new Vector();
       for (int i = 0; i < data.width; i++) 
       {
           int[][] object = loader.getValues2D( data.columns + 6 + i, missionDataResourcePath);
           data.entries.addElement(object);
       }
       // Set after every table is stored, so polling loaded never exposes a half-filled config.
       loaded =true;
    }

    // debug output hooks; they print nothing in this build
    public static void dumpTable(int[][] table, String label)
    {
        dumpTable(table);
    }

    public static void dumpTable(int[] table, String label)
    {
        dumpTable(table);
    }

    public static void dumpTable(int[] table)
    {
        int[][] wrapped = new int[1][];
        wrapped[0] = table;
        dumpTable(wrapped);
    }

    public static void dumpTable(int[][] table)
    {
    }
   
    private void parseSection(String s) 
    {
    
        Vector items = new Vector();
        int index;

        // Only markers at positions 1 and 2 carry data; chunks after any other marker are ignored.
        switch (sectionMarker) {
            case 1:
                // Fields in order: type, height, rows, speed, time limit, columns, width; columns
                // and width decide how many data sections run reads.
                items = splitFields(s);

                // type
                data.type = Integer.parseInt(items.elementAt(0).toString());

                // height
                data.height = Integer.parseInt(items.elementAt(1).toString());

                // rows
                data.rows = Integer.parseInt(items.elementAt(2).toString());

                // speed
                data.speed = Integer.parseInt(items.elementAt(3).toString());

                // time limit
                data.timeLimit = Integer.parseInt(items.elementAt(4).toString());

                // columns
                data.columns = Integer.parseInt(items.elementAt(5).toString());

                // width
                data.width = Integer.parseInt(items.elementAt(6).toString());

                break;

            case 2:
                // The first field is the entry count, then one flag, name, count triple per entry:
                // "2;1;a;5;0;b;3;" gives flags {1,0}, names {"a","b"} and counts {5,3}, so the
                // chunk needs 3·size+1 fields.
                items = splitFields(s);

                // size
                data.size = Integer.parseInt(items.elementAt(0).toString());
                data.flags = new int[data.size];
                data.names = new String[data.size];
                data.counts = new int[data.size];  

                for (index = 0; index < data.size; index++) 
                {
                    data.flags[index] = Integer.parseInt(items.elementAt((index * 3) + 1).toString());
                    data.names[index] = items.elementAt((index * 3) + 2).toString();
                    data.counts[index] = Integer.parseInt(items.elementAt((index * 3) + 3).toString());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Splits the semicolon-terminated fields of s; fields starting
     * with a digit are stored as Integers, the rest as Strings
     * 
     * @param s
     * @return the parsed fields
     */
    private Vector splitFields(String s) 
    {
        Vector data = new Vector();
        String temp = null;
        int index = 0;

        // Each pass removes one field and its ';': "3;7;abc;" yields Integer 3, Integer 7 and
        // String "abc", ending when nothing follows the last ';'.
        while (s.length() > 0) 
        {
            index = s.indexOf(";", 0);
            temp = s.substring(0, index);

            // Only the first character is tested, so "-5" stays a String; callers use toString and
            // parseInt, which accept either form.
            if ((temp.charAt(0) >= '0') && (temp.charAt(0) <= '9')) 
            {
                data.addElement(new Integer(Integer.parseInt(temp)));
            } else 
            {
                data.addElement(temp);
            }
            s = s.substring(index + 1, s.length());
        }
        return data;
    }
}
