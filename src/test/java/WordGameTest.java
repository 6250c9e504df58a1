/*
 * Plays the dictionary's word game end to end on a headless phone emulator, driving its screens as
 * a user would and checking what each one shows. Before any test runs, the whole index of
 * dictionary type 0 is read once into a map, which later lets the helpers work out which word a
 * question stands for. Before each test the dictionary menu is shown again and Word Game is
 * chosen, so every test starts on the Select list with registered cleared. Screens change
 * asynchronously, so the helpers poll the current displayable every 50 ms until its title or shape
 * matches, or fail the test on a timeout. Commands are fired through Keypad, which calls the
 * screen's listener directly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Keypad;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The word game, started as the phone starts it and played through its screens.
 */
public class WordGameTest {
    /**
     * The running MIDlet, shared by every test; its display, searchWord and indexStream are read
     * and set directly.
     */
    private static Dictionary d;
    /** The index of dictionary type 0, word to meaning. */
    private static Map<String, String> index=new HashMap<>();

    @BeforeClass
    public static void startPhone() throws IOException{
        Headless.main(new String[]{"--appclassloader", "system", "Dictionary"});
        // The running instance is taken from MIDletBridge so that its public fields can be
        // reached.
        d=(Dictionary)MIDletBridge.getCurrentMIDlet();
        // Every letter from a to z must have an index resource; if openIndex returns false, the
        // assertion stops the whole class.
        for(char letter='a'; letter<='z'; letter++){
            d.searchWord=""+letter;
            assertTrue(d.openIndex(null));
            try{
                // Entries are read until readUTF throws at the end of the stream, so this loop
                // ends only through the catch.
                while(true){
                    String entry=d.indexStream.readUTF();
                    // Each entry has the form word[meaning]; for "cat[animal]", open is 3, which
                    // gives the key "cat" and the value "animal".
                    int open=entry.indexOf('[');
                    index.put(entry.substring(0, open), entry.substring(open+1, entry.length()-1));
                }
            }catch(IOException end){
                // closeIndex also sets indexStream to null before the next letter is opened.
                d.closeIndex();
            }
        }
    }

    @Before
    public void openGameMenu(){
        // Clearing registered keeps activation from one test from unlocking Making Word or Mind
        // Test in the next.
        d.registered=false;
        d.menuScreen();
        Keypad.select((List)screen("Dictionary"), "Word Game");
        screen("Select");
    }

    @Test
    public void wordGameShowsItsThreeModes(){
        List menu=(List)screen("Select");
        assertEquals(Arrays.asList("Fill In Gaps", "Making Word", "Mind Test"),
                Arrays.asList(menu.getString(0), menu.getString(1), menu.getString(2)));
    }

    // Fill In Gaps

    @Test
    public void fillInGapsJudgesAnswersAndScoresTenWords(){
        Keypad.select((List)screen("Select"), "Fill In Gaps");
        Keypad.press(screen("Fill In Gaps"), "Next");
        // Pressing Next with no name written shows this alert instead of the first question.
        Alert alert=(Alert)screen("Name!!!");
        assertEquals("Please enter your name", alert.getString());
        Keypad.press(alert, "OK");
        enterName("Fill In Gaps", "ann");
        String first=gappedWord(question(1));
        // The first answer is written wrongly on purpose; the answer screen then carries the label
        // Wrong Answer and shows the right word as item 2.
        Form answer=answer("nothing");
        assertEquals("Wrong Answer", ((StringItem)answer.get(0)).getLabel());
        assertEquals(first, ((StringItem)answer.get(2)).getText());
        Keypad.press(answer, "Next");
        answer=answer(gappedWord(question(2)));
        assertEquals("Right Answer", ((StringItem)answer.get(0)).getLabel());
        Keypad.press(answer, "Next");
        // Question 2 got its right word and all the rest got "nothing", so at least one answer is
        // right, and right plus wrong must add up to the 10 questions.
        Form score=finishQuestions(3);
        assertEquals("ann", text(score, 1));
        assertEquals("10", text(score, 2));
        int right=Integer.parseInt(text(score, 3));
        assertTrue(right>=1);
        assertEquals(10, right+Integer.parseInt(text(score, 4)));
    }

    @Test
    public void leavingFillInGapsTakesBackTheLentActivation(){
        startFillInGaps("ann");
        // Starting Fill In Gaps sets registered, and pressing Back on the first question clears it
        // again.
        assertTrue(d.registered);
        Keypad.press(question(1), "Back");
        screen("Select");
        assertFalse(d.registered);
    }

    // Making Word

    @Test
    public void makingWordNeedsActivationThenJudgesTheRearrangedWord(){
        Keypad.select((List)screen("Select"), "Making Word");
        Alert alert=(Alert)screen("Activation Code.");
        assertEquals("Need activation code.", alert.getString());
        Keypad.press(alert, "OK");
        // Setting the flag directly unlocks Making Word without passing through any activation
        // screen.
        d.registered=true;
        Keypad.select((List)screen("Select"), "Making Word");
        enterName("Making Word", "ann");
        final String shown=((StringItem)question(1).get(1)).getLabel();
        // The answer is the one index word with the same letters as those shown; both are compared
        // sorted, so "tca" and "cat" both become "act".
        String word=onlyIndexWord(shown, w -> sorted(w).equals(sorted(shown)));
        assertEquals("Right Answer", ((StringItem)answer(word).get(0)).getLabel());
    }

    // Mind Test

    @Test
    public void mindTestScoresTheRecalledWords(){
        d.registered=true;
        Keypad.select((List)screen("Select"), "Mind Test");
        // In Mind Test the name form is titled Making Word as well, so the helper waits for that
        // title.
        enterName("Making Word", "ann");
        // The ten words to remember arrive as a Form of exactly ten items.
        until(() -> d.display.getCurrent() instanceof Form&&((Form)d.display.getCurrent()).size()==10, 20000);
        Form words=(Form)d.display.getCurrent();
        java.util.List<String> shown=new ArrayList<>();
        for(int i=0; i<10; i++){
            String w=((StringItem)words.get(i)).getText();
            assertTrue(w+" is not an index word", index.containsKey(w));
            shown.add(w);
        }
        String first=shown.get(0);
        int times=Collections.frequency(shown, first);
        // The recall TextBox appears only after the words have been shown for a while, hence the
        // 90-second wait.
        until(() -> d.display.getCurrent() instanceof TextBox, 90000);
        TextBox recall=(TextBox)d.display.getCurrent();
        // A word written once more often than it was shown counts as often as it was shown
        recall.setString(String.join("\n", Collections.nCopies(times+1, first))+"\nnothing");
        Keypad.press(recall, "Next");
        Form score=(Form)screen("Your Score");
        // If first was shown twice, writing it three times plus "nothing" scores 2 right and 8
        // wrong.
        assertEquals(""+times, text(score, 3));
        assertEquals(""+(10-times), text(score, 4));
    }

    // Save Result

    @Test
    public void saveResultKeepsTheNameAndResultInTheDiary() throws Exception{
        startFillInGaps("bob");
        // Starting from 1, all ten questions are answered with "nothing".
        Form score=finishQuestions(1);
        Keypad.press(score, "Save Result");
        assertEquals("Result saved.", ((Alert)screen("Diary")).getString());
        RecordStore diary=RecordStore.openRecordStore("Diary", false);
        // Record IDs go up by one with each record added, so getNextRecordID()-1 is the ID of the
        // record that save just added.
        DataInputStream record=new DataInputStream(new ByteArrayInputStream(diary.getRecord(diary.getNextRecordID()-1)));
        diary.closeRecordStore();
        // save writes title and then text with writeUTF; here the title is the player's name.
        assertEquals("bob", record.readUTF());
        String result=record.readUTF();
        assertTrue(result, result.startsWith("Practice: Fill In Gaps\nTotal Questions: 10\nCorrect Answer: "));
    }

    // Go To Dictionary

    @Test
    public void goToDictionaryShowsTheMeaningAndComesBack(){
        startFillInGaps("ann");
        String word=gappedWord(question(1));
        Form answer=answer("nothing");
        Keypad.press(answer, "Go To Dictionary");
        Form entry=(Form)screen(word);
        assertEquals(index.get(word), ((StringItem)entry.get(0)).getText());
        Keypad.press(entry, "Back");
        // Back must return to the very same answer Form, not a newly built one, which assertSame
        // checks.
        assertSame(answer, screen("Answer Is:"));
    }

    // The dictionary's index

    @Test
    public void openIndexSaysWhenALetterHasNoIndex(){
        Form f=new Form("Words");
        // There is no index resource for "1", so openIndex adds one line to the form and returns
        // false.
        d.searchWord="1";
        assertFalse(d.openIndex(f));
        assertEquals(1, f.size());
    }

    @Test
    public void showDictionarySaysWhenAWordIsNotInIt(){
        d.searchWord="aardvark";
        // game is null here; it is used only when Back is pressed, which this test never does.
        d.showDictionary(true, true, null);
        assertEquals("aardvark is not in the dictionary.", ((StringItem)((Form)screen("aardvark")).get(0)).getText());
    }

    /** Starts Fill In Gaps with this name and ten words. */
    private static void startFillInGaps(String name){
        Keypad.select((List)screen("Select"), "Fill In Gaps");
        enterName("Fill In Gaps", name);
    }

    /** Writes the player's name on the screen with this title, then presses Next. */
    private static void enterName(String title, String name){
        Form form=(Form)screen(title);
        ((TextField)form.get(0)).setString(name);
        Keypad.press(form, "Next");
    }

    /** Answers the questions from this one on wrongly, then gives the score screen. */
    private static Form finishQuestions(int from){
        for(int n=from; n<=10; n++){
            question(n);
            Keypad.press(answer("nothing"), "Next");
        }
        return (Form)screen("Your Score");
    }

    /** Waits for question n of 10. */
    private static Form question(final int n){
        // A question is a Form of three items whose item 2 reads like "3 of 10"; matching the
        // number keeps the form of an earlier question from being taken for this one.
        until(() -> {
            Displayable s=d.display.getCurrent();
            return s instanceof Form&&((Form)s).size()==3&&(n+" of 10").equals(text((Form)s, 2));
        }, 20000);
        return (Form)d.display.getCurrent();
    }

    /** Writes this answer to the question shown and gives the answer screen. */
    private static Form answer(String written){
        Form question=(Form)d.display.getCurrent();
        ((TextField)question.get(0)).setString(written);
        Keypad.press(question, "Next");
        return (Form)screen("Answer Is:");
    }

    /** The one index word that the question's word with gaps stands for. */
    private static String gappedWord(Form question){
        String shown=((StringItem)question.get(1)).getLabel();
        assertTrue(shown, shown.contains("_"));
        // Spaces are dropped and each _ becomes a regex dot, so "c _ t" becomes c.t, which matches
        // cat or cut.
        String pattern=shown.replace(" ", "").replace('_', '.');
        return onlyIndexWord(shown, w -> w.matches(pattern));
    }

    /** The one index word that fits what the question shows. */
    private static String onlyIndexWord(String shown, Predicate<String> fits){
        String word=null;
        for(String w : index.keySet()){
            if(fits.test(w)){
                // A second fitting word fails here, since word is no longer null.
                assertEquals("one index word for "+shown, null, word);
                word=w;
            }
        }
        assertTrue("no index word for "+shown, word!=null);
        return word;
    }

    private static String sorted(String word){
        char[] letters=word.toCharArray();
        Arrays.sort(letters);
        return new String(letters);
    }

    private static String text(Form form, int item){
        return ((StringItem)form.get(item)).getText();
    }

    /** Waits until the phone shows a screen with this title. */
    private static Displayable screen(final String title){
        // The null check covers the moment before any screen has been set.
        until(() -> d.display.getCurrent()!=null&&title.equals(d.display.getCurrent().getTitle()), 20000);
        return d.display.getCurrent();
    }

    private static void until(BooleanSupplier condition, long millis){
        long end=System.currentTimeMillis()+millis;
        while(!condition.getAsBoolean()){
            // The condition is checked before each sleep, so one that is already true returns at
            // once.
            assertTrue("timed out", System.currentTimeMillis()<end);
            try{
                Thread.sleep(50);
            }catch(InterruptedException e){
                throw new AssertionError(e);
            }
        }
    }
}
