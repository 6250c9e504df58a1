package javax.microedition.lcdui;

/**
 * Test helper: presses a screen's command, or chooses a list entry, as the phone's keys do.
 */
public final class Keypad {
    private Keypad(){
    }

    /** Presses the command with this label. */
    public static void press(Displayable screen, String label){
        // It sits in the lcdui package to reach each screen's commands and listener.
        for(Object o : screen.getCommands()){
            Command c=(Command)o;
            // The first command with the label wins.
            if(c.getLabel().equals(label)){
                // The listener runs on the caller's thread, as the phone would call it.
                screen.getCommandListener().commandAction(c, screen);
                return;
            }
        }
        throw new AssertionError("no command \""+label+"\" on "+screen.getTitle());
    }

    /** Chooses the entry of an implicit list with this text. */
    public static void select(List list, String entry){
        for(int i=0; i<list.size(); i++){
            if(list.getString(i).equals(entry)){
                list.setSelectedIndex(i, true);
                // An implicit list reports a choice through SELECT_COMMAND.
                list.getCommandListener().commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError("no entry \""+entry+"\" in "+list.getTitle());
    }
}
