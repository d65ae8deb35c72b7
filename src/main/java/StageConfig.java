/*
 * Holds a stage's data as plain fields: sizes, object and trigger vectors, name and count arrays,
 * and integer grids.
 */
import java.util.Vector;

public class StageConfig
{
  int type;
  int width, height;
  Vector objects;
  Vector triggers;
  int[] flags;
  int[] counts;
  String[] names;
  int size;

  int[][] tileMap, table;
  int[][] grid, layout;
  int[][] items, spawns, exits;
  int count;
  String title;
  String name;
  int speed;
  Vector entries;
  int timeLimit;
  int rows, columns;
}
