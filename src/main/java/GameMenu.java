/*
 * Draws and drives a menu whose screen is chosen by state: 0 shows the image-based main menu, 2
 * the level list, 4 the music toggle, 5 the key help and 6 the scrolling credits, while any other
 * state only clears to black. keyPressed moves selectedItem or selectedLevel and toggles music,
 * enterState turns the highlighted item into a state and loads level data, and changeMode returns
 * to the main screen and, for the pause menu, rearranges images. paintStart needs at least nine
 * entries in images, and switching to the pause menu needs eleven.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMenu {
  int menuIndex=0;
  Image[] images;
  /**
   * Current screen; enterState sets it to selectedItem + 1, so item 1 opens state 2 and item 5
   * opens state 6, and changeMode puts it back to 0.
   */
  int state=0;
  int width;
  int height;

  /**
   * Highlighted main-menu entry, kept between 0 and lastItem by keyPressed; it also picks the
   * image drawn over the menu background.
   */
  int selectedItem = 0;
  int itemLimit = 4;
  /**
   * 1 while music is off and 0 while it is on; pressing left or right in state 4 flips it.
   */
  int soundOff=0;
  int lastItem=6;

  /**
   * Holds REGULAR_MENU or PAUSE_MENU; only PAUSE_MENU changes how up and down move through the
   * items.
   */
  int mode=5;  // menu mode
  static String[] credits = {
  	  "代理发行商：",
  	  "蓝鲸数码互动",
  	  "娱乐股份集团",
  	  "版本：1.0 ",
  	  "开发商：晨星社",
  	  "客服电话：","4000000000",
  	  "客服邮箱：","service@","publisher.example",
  	  "晨星社为死亡","之光的软件","著作权人,晨星","社授权蓝鲸     ","数码在中国大陆","从事本游戏的","商业运营,蓝鲸","数码同时负责","处理本游戏运营","的相关客户服务","及技术支持     "
  };

  /**
   * Pixels by which every credit line is shifted up; enterState resets it to 0 when state 6 opens.
   */
  int scrollOffset;
  /**
   * Number of levels listed in state 2, read from records when that state is entered; 0 shows the
   * no-record text instead of a list.
   */
  int levelCount=0;
  int selectedLevel;
  RecordStorage records;

  int difficulty;

  public GameMenu(int width, int height) {
    this.width=width;
    this.height=height;
    records=new RecordStorage();

  }

  protected void paint(Graphics graphics) {
    graphics.setFont(Font.getFont(0, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    // The main screen draws its images straight over the previous frame, while every other state
    // starts from a black screen.
    if(state!=0){
      graphics.setColor(0);
      graphics.fillRect(0, 0, width, height);
    }
    System.out.println("CurItem=====" + selectedItem);
    System.out.println("action=====" + state);

    switch (state) {
      case 0:{  //主菜单
        paintStart(graphics);
      };break;
     
      case 2:  {//选关
        graphics.setColor(0xffff00);
        if(levelCount==0){
          graphics.drawString("无记录",50,height/2,Graphics.TOP|Graphics.LEFT);
        }else{
        for (int i = 0; i < levelCount; i++) {

          if (selectedLevel == i) {
            graphics.setColor(0xffffff);

          } else {
            graphics.setColor(160,160,160);
          }
          // Rows sit 50 pixels apart starting at y 80, so the third level (i = 2) is drawn at y
          // 180; the selected row is white and the rest grey.
          graphics.drawString("第" + (i+1) + "关",
                              width / 2, 30+(i+1) * 50,
                              Graphics.TOP | Graphics.HCENTER);

        }

        // The confirm label is drawn only when there are levels to pick, while the back label
        // below is drawn in both cases.
        graphics.setColor(0xff0000);
        graphics.drawString("确定",width/2,height-2,Graphics.BOTTOM|Graphics.HCENTER);}
        graphics.setColor(0xff0000);
        graphics.drawString("返回", width - 1, height - 2,
                            Graphics.BOTTOM | Graphics.RIGHT);
      }; break; 
       
   
      
      case 4:paintSound(graphics);break;
      case 5:paintHelp( graphics);break;
      case 6: paintCredits(graphics); break;
    }

  }

  public void paintCredits(Graphics graphics) {
    graphics.setColor(0xffffff);

    for(int i=0;i<credits.length;i++){

      // Line i sits 25 pixels below the one before it, starting at y 50, and all lines move up by
      // scrollOffset, so with an offset of 100 the fifth line (i = 4) lands at y 50.
      graphics.drawString(credits[i],width/2,50+25*i-scrollOffset, Graphics.TOP|Graphics.HCENTER);
    }
    graphics.setColor(0xff0000);
    graphics.drawString("返回",width-1,height-2,Graphics.BOTTOM|Graphics.RIGHT);
  }

  public void paintStart(Graphics graphics) {
  graphics.drawImage(images[0],width/2-1,257,Graphics.HCENTER|Graphics.VCENTER);
    // Image selectedItem + 2 is centred on the same point as background image 0, so item 6 uses
    // images[8].
    graphics.drawImage(images[selectedItem+2],width/2-1,257,Graphics.HCENTER|Graphics.VCENTER);


  }

  public void paintDifficulty(Graphics graphics) {
    // All three choices are drawn grey, then the chosen one is redrawn white: difficulty 8 marks
    // the first, 4 the second and any other value the third.
    graphics.setColor(160,160,160);
    graphics.drawString("简单",width/2,height/2-50, Graphics.TOP|Graphics.HCENTER);
    graphics.drawString("正常",width/2,height/2, Graphics.TOP|Graphics.HCENTER);
    graphics.drawString("困难",width/2,height/2+50, Graphics.TOP|Graphics.HCENTER);
    graphics.setColor(0xffffff);
    if(difficulty==8){
      graphics.drawString("简单",width/2,height/2-50, Graphics.TOP|Graphics.HCENTER);

    }else if(difficulty==4)graphics.drawString("正常",width/2,height/2, Graphics.TOP|Graphics.HCENTER);
    else graphics.drawString("困难",width/2,height/2+50, Graphics.TOP|Graphics.HCENTER);
    graphics.setColor(0xff0000);
    graphics.drawString("确定",width-1,height-2,Graphics.BOTTOM|Graphics.RIGHT);

  }
  /**声音选项*/
  public void paintSound(Graphics graphics){
    // Both options are drawn dim, then the active one is redrawn in bright yellow, the left one
    // while soundOff is 0.
    graphics.setColor(160,160,0);
    graphics.drawString("开",40,80,Graphics.TOP|Graphics.LEFT);
    graphics.drawString("关",width-80,80,Graphics.TOP|Graphics.LEFT);
    graphics.setColor(255,255,0);
    graphics.drawString("是否开启游戏音乐:",30,50,Graphics.TOP|Graphics.LEFT);
    if(soundOff==0){
      graphics.drawString("开",40,80,Graphics.TOP|Graphics.LEFT);
    }else graphics.drawString("关",width-80,80,Graphics.TOP|Graphics.LEFT);
    graphics.setColor(0xff0000);
    graphics.drawString("确定", width - 1, height - 2, Graphics.BOTTOM | Graphics.RIGHT);


  }

  /**操作说明*/
  public void paintHelp(Graphics graphics){
    graphics.setColor(255,255,255);
    // Help rows are fixed 20 pixels apart, from y 50 down to y 250.
    graphics.drawString("右软键--回系统菜单",width/2,50,Graphics.TOP|Graphics.HCENTER);

    graphics.drawString("按钮 2----上",width/2,70,Graphics.TOP|Graphics.HCENTER);
    graphics.drawString("按钮 4----左",width/2,90,Graphics.TOP|Graphics.HCENTER);
    graphics.drawString("按钮 6----右",width/2,110,Graphics.TOP|Graphics.HCENTER);
    graphics.drawString("按钮 8----下",width/2,130,Graphics.TOP|Graphics.HCENTER);
    graphics.drawString("按钮 1----左斜跳",width/2,150,Graphics.TOP|Graphics.HCENTER);
    graphics.drawString("按钮 3----右斜跳",width/2,170,Graphics.TOP|Graphics.HCENTER);
    graphics.drawString("按钮 5----攻击",width/2,190,Graphics.TOP|Graphics.HCENTER);
    graphics.drawString("按钮 9----特殊技",width/2,210,Graphics.TOP|Graphics.HCENTER);
    graphics.drawString("双击方向键----跑",width/2,230,Graphics.TOP|Graphics.HCENTER);
    graphics.drawString("每过一关自动存档",width/2,250,Graphics.TOP|Graphics.HCENTER);

    graphics.setColor(0xff0000);
    graphics.drawString("返回",width-1,height-2,Graphics.BOTTOM|Graphics.RIGHT);
   
  }


  public void keyPressed(int key) {
    if (key == GameConstants.menuUp) {
      if(state==0) {
      // Moving up from 0 gives -1, which wraps to lastItem; in pause mode moving up from 3 reaches
      // 2 and jumps to 0.
      selectedItem--;
        // the alternate menu skips items 1 and 2
        if(mode==PAUSE_MENU&&selectedItem==2) selectedItem=0;
      if (selectedItem < 0)selectedItem =lastItem;
      }else if(state==2){
      selectedLevel--;
      // Moving up from the first level wraps to the last.
      if(selectedLevel<0) selectedLevel=levelCount-1;
      }
    }else
      if (key == GameConstants.menuDown) 
      {
        if(state==0){
        // In pause mode moving down from 0 reaches 1 and jumps to 3; moving past lastItem wraps to
        // 0.
        selectedItem++;
          if(mode==PAUSE_MENU&&selectedItem==1) selectedItem=3;
        if (selectedItem > lastItem)selectedItem = 0;
        }else if(state==2){
          selectedLevel++;
          if(selectedLevel>levelCount-1) selectedLevel=0;
        }
    }else if(key==GameConstants.dirRight||key==GameConstants.dirLeft){
      // Either direction flips the setting, and the shared GameUtils.musicOn flag and playback
      // follow the new value.
      if(state==4){
        if(soundOff==1){
          soundOff=0;
          GameUtils.musicOn=true;
          GameUtils.playMusic("1");
        }else{
          soundOff=1;
          GameUtils.musicOn=false;
          GameUtils.stopMusic();
        }

      }

    }
  }


 //进入某一菜单
  public int enterState() {
    // The state number is the item index plus one, so item order and state numbers must stay in
    // step.
    state = selectedItem + 1;
    if(state==2){

      // An empty record store yields no selectable levels.
      if(!records.isEmpty()){
        levelCount=records.loadMisNo();
      }else levelCount=0;
    }

    // Credits open scrolled back to the top each time.
    if(state==6){
      scrollOffset = 0;
    }
    return state;
  }

  /*切换Menu类型*/
  public void changeMode(int newMode){
    // Any mode change returns to the main screen with the first item highlighted; values other
    // than the two constants leave mode as it was.
    this.selectedItem=0;
    state=0;
    if(newMode==REGULAR_MENU){
      mode=REGULAR_MENU;
    }else if(newMode==PAUSE_MENU){
      mode=PAUSE_MENU;

      // swap in the alternate menu images
      Image temp=images[2];
      // Images 2 and 9 trade places, and the index 10 read below means the pause menu needs at
      // least eleven images.
      images[2]=images[9];
      images[9]=temp;

      // Entry 8 is overwritten rather than swapped, so the image it held is no longer in the
      // array.
      images[8]=images[10];
    }


  }
  /**
   * Mode values passed to changeMode and compared with mode.
   */
  static final int REGULAR_MENU=5;
  static final int PAUSE_MENU=6;

  public void init(){

  }
}
