import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * The dictionary MIDlet: its menu starts the word game, and it reads the word index.
 */
public class Dictionary extends MIDlet {
    public Display display;
    public boolean registered;
    public int dictionaryType;
    public String searchWord;
    public DataInputStream indexStream;

    protected void startApp(){
        // The display must be set before the menu, which shows itself on it.
        display=Display.getDisplay(this);
        menuScreen();
    }

    protected void pauseApp(){
    }

    protected void destroyApp(boolean unconditional){
    }
    /**
     * Showing the dictionary's menu.
     */
    public void menuScreen(){
        List menu=new List("Dictionary", List.IMPLICIT, new String[]{"Word Game"}, null);
        menu.setCommandListener(new CommandListener(){
            public final void commandAction(Command c, Displayable dis){
                // The list has one entry, so any command on it starts a new word game.
                new WordGameController(Dictionary.this);
            }
        });
        display.setCurrent(menu);
    }
    /**
     * Opening the index of the first letter of the search word.
     * @param f form told when there is no such index, or null
     * @return whether the index is open in indexStream
     */
    public boolean openIndex(Form f){
        // The search word must be non-null and non-empty. Its first letter names the resource; for
        // example, type 0 and "apple" open "/index/0/a".
        char letter=searchWord.charAt(0);
        InputStream in=getClass().getResourceAsStream("/index/"+dictionaryType+"/"+letter);
        if(in==null){
            if(f!=null) f.append("No word index for \""+letter+"\".");
            return false;
        }
        // The previous stream is replaced without being closed, so callers close it first.
        indexStream=new DataInputStream(in);
        return true;
    }
    /**
     * Closing the open index.
     */
    public void closeIndex(){
        // With no index open, this does nothing and can be called repeatedly.
        if(indexStream==null) return;
        try{
            indexStream.close();
        }catch(IOException e){}
        // The stream is dropped even if closing it failed.
        indexStream=null;
    }
    /**
     * Showing the meaning of the search word.
     * @param fromGame the word game asks for it
     * @param exactWord the search word is a whole word
     * @param game the game whose answer screen Back returns to
     */
    public void showDictionary(boolean fromGame, boolean exactWord, final WordGameController game){
        Form entryForm=new Form(searchWord);
        String meaning=null;
        // Any index left open by an earlier search is closed before a new one is opened.
        closeIndex();
        if(openIndex(entryForm)){
            try{
                // Entries read "word[meaning]". End of file or a read error stops the search with
                // no meaning. Matching "cat[" keeps "cats[...]" from answering for "cat".
                while(meaning==null){
                    String entry=indexStream.readUTF();
                    // This keeps the text between the bracket after the word and the last
                    // character. For example, "cat[animal]" gives "animal".
                    if(entry.startsWith(searchWord+"[")) meaning=entry.substring(searchWord.length()+1, entry.length()-1);
                }
            }catch(IOException e){}
            closeIndex();
        }
        if(meaning==null) entryForm.append(searchWord+" is not in the dictionary.");
        else entryForm.append(new StringItem(searchWord+": ", meaning));
        entryForm.addCommand(new Command("Back", Command.BACK, 4));
        entryForm.setCommandListener(new CommandListener(){
            public final void commandAction(Command c, Displayable dis){
                // The game is used only when Back is pressed.
                display.setCurrent(game.answerDisplay);
            }
        });
        display.setCurrent(entryForm);
    }
}
