/**
 * Except for the final ones, these are plain static ints, so any class can reassign them for all
 * readers.
 */
public class GameConstants{
    /**
     * Set by ImageLoader to the number of background images loaded.
     */
    static int backgroundCount; // background

    static final int modeSelect = 10;
    static final int modePlay = 8;

    static final int stateSeven = 7; 
    static final int stateSix = 6; 
    static final int stateFive = 5;
    static final int statePlay = 4;
    static final int stateNine = 9;
    static final int stateEleven = 11;
    static final int stateTwelve = 12;
    static final int stateThirteen = 13;
    static final int stateFourteen = 14;         

    static final int negTen = -10;  

    static final int stateOneEleven = 111;

    static int dirThirteen = 13; 
    static int negThirteen = -13;  
    static int fourteen = 14;                
    static int negFourteen = -14;
    static int fifteen = 15;
    static int negFifteen = -15;   
    /**
     * These have opposite signs. Actor2.findTarget also returns dirNone and -2, so these codes
     * must stay distinct from both.
     */
    static int dirRight = 16;
    static int dirLeft = -16; 
    static int twenty = 20; 
    static int twentyTwo = 22; 
    static int negTwentyTwo = -22;  
    static int dodge = negTwentyTwo;
    static int twentyFour = 24; 
    static int thirtyFive = 35;
    static int negThirtyFive = -35;
    static int twentyOne = 21;
    static int thirtySix = 36;
    static int stateEleven2 = thirtySix;
    static int forty = 40; 
    static int fortyOne = 41; 
    static int fortyTwo = 42; 
    static int fortyThree = 43; 
    static int heavyAttack = fortyThree;
    static int fortySix = 46; 
    static int fortyFour = 44;
    static int fortyFive = 45; 
    static int negFourty = -40;  
    static int negFortyOne = -41; 
    static int fifty = 50;
    static int fiftyOne = 51;

    static int dirNone = -1; 


    static boolean flagE = false;
    static boolean flagF = false;
    static boolean flagV = false;
    static boolean flagG = false;
    static boolean flagB = false;
    static boolean flagJ = false;
    static boolean flagCase = false;    
}
