/**
 * Run in a JVM of its own by ExitTest, since quitting ends the host: walks from the main menu to
 * one of the ways out named by the argument. It exits with 3 if the game is still running after.
 */
public class Quit {
    public static void main(String[] args) throws Exception {
        GameCanvas c = Phone.toMenu();
        if (args[0].equals("more-games-entry")) {
            c.stage.selectedItem = 2;
            Phone.press(Phone.KEY_5);
        } else {
            c.stage.selectedItem = 6;
            Phone.press(Phone.KEY_5);
            Phone.press(Phone.LEFT_SOFT);
            System.out.println("state " + c.state);
            Phone.press(args[0].equals("link") ? Phone.LEFT_SOFT : Phone.RIGHT_SOFT);
        }
        Thread.sleep(3000);
        System.exit(3);
    }
}
