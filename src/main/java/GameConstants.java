/**
 * Shared integer codes and flags, all static so any class reads them without an instance. Fighter
 * compares its state, kind and direction fields against these values, and
 * ImageLoader.loadBackground writes backgroundCount. Only the first group, up to stateOneEleven,
 * is final; the rest, including dirLeft, dirRight, dirNone and the state codes, are plain statics
 * that can be reassigned. Several states come in sign pairs, such as stateRising 35 and
 * stateKnockedDown -35, or stateAttackOne 40 and stateHurt -40. The trailing booleans hold key and
 * menu input state.
 */
public class GameConstants{
    static int backgroundCount; // background

    static final int modeSelect = 10;
    static final int modePlay = 8;

    static final int stateSeven = 7; 
    static final int stateSix = 6; 
    static final int kindFive = 5;
    static final int statePlay = 4;
    static final int kindNine = 9;
    static final int kindEleven = 11;
    static final int kindTwelve = 12;
    static final int kindThirteen = 13;
    static final int kindFourteen = 14;         

    static final int negTen = -10;  

    static final int stateOneEleven = 111;

    static int dirThirteen = 13; 
    static int negThirteen = -13;  
    static int fourteen = 14;                
    static int negFourteen = -14;
    static int menuUp = 15;
    static int menuDown = -15;   
    /**
     * These have opposite signs. Fighter.findTarget also returns dirNone and -2, so these codes
     * must stay distinct from both.
     */
    static int dirLeft = 16;
    static int dirRight = -16; 
    static int stateStand = 20; 
    static int stateWalk = 22; 
    static int stateDodge = -22;  
    static int stateRun = 24; 
    static int stateRising = 35;
    static int stateKnockedDown = -35;
    static int stateDying = 21;
    static int stateFalling = 36;
    static int stateAttackOne = 40; 
    static int stateAttackTwo = 41; 
    static int stateAttackThree = 42; 
    static int stateHeavyAttack = 43; 
    static int stateSpecial = 46; 
    static int stateBossStrike = 44;
    static int stateBossKnockdown = 45; 
    static int stateHurt = -40;  
    static int stateHurtAlternate = -41; 
    static int stateOrb = 50;
    static int stateStunAttack = 51;

    static int dirNone = -1; 


    static boolean leftHeld = false;
    static boolean rightHeld = false;
    static boolean upHeld = false;
    static boolean downHeld = false;
    static boolean specialHeld = false;
    static boolean confirmPressed = false;
    static boolean backPressed = false;    
}
