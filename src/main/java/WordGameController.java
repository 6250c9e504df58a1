/*
 * Runs three word-practice games on MIDP screens: filling gaps in a word, unscrambling a word, and
 * recalling ten words after viewing them for a minute. Each game draws its words from the shared
 * dictionary object's index stream through fetchRandomWord. The menu leads to a setup form, then
 * to a background thread that shows one question at a time. That thread sleeps until the answer
 * screen's Next sets ready, and the last question leads to a score screen that can be saved as a
 * diary entry. The fields questionCounter, right, wrong, correctWord, ready, status and the
 * current display and inputField are shared between the UI callbacks and the worker threads.
 * showMenu restores the dictionary's registered flag and its type, so every route back to the menu
 * or the dictionary must pass through it or set them itself.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

/**
 * Controller for all three practice modes; the constructor displays the menu immediately, so
 * creating one takes over the screen.
 */
public final class WordGameController {
    /**
     * One read limit per letter, indexed by the letter's position in alphabet, so it must keep
     * exactly 26 entries in the same order; fetchRandomWord reads at most this many index entries
     * for a letter.
     */
    private int []attemptLimits={1250, 1000, 1600, 900, 600, 500, 400, 480, 500, 100, 70, 400, 600, 270, 300, 1000, 100, 600, 1100, 700, 100, 200, 250, 10, 40, 30};
    private String alphabet="abcdefghijklmnopqrstuvwxyz";
    private Command next, back, rules, gotoDictionary;
    private Dictionary d;
    public Form display;
    private List menuList;
    private TextField inputField;
    private String playerName;
    private int numberOfQuestions;
    /**
     * Handshake flag between the UI and the question thread: the thread waits while it is false,
     * and the answer screen's Next or any Back sets it true.
     */
    private boolean ready;
    /**
     * Full word for the current question, compared against the lowercased, trimmed input and sent
     * to the dictionary on "Go To Dictionary".
     */
    private String correctWord;
    private int right, wrong;
    private int questionCounter;
    private ChoiceGroup numberOfWords;
    /**
     * Stays true while a game runs; Back clears it so the worker loop stops and the score screen
     * is not shown.
     */
    private boolean status;
    /**
     * True when the dictionary was already registered before a game started; when false, opening
     * the dictionary from an answer resets d.registered to false.
     */
    private boolean moreSearch;
    /**
     * Self reference used inside anonymous listeners, where this would mean the listener instead.
     */
    public WordGameController g=this;
    public Form answerDisplay;
    /**
     * Registration state captured at construction; showMenu writes it back because fill-in-gaps
     * temporarily forces d.registered to true.
     */
    private boolean activated;
    private int currentSecond;
    private int dictionaryType;
    public String []wordsToMemorize;
    public TextBox wordsByStudent;
    private String []modeText={"Fill In Gaps", "Making Word", "Mind Test"};
    private Image []modeImages;
    private Image []statusImages;
    /**
     * Seed that nextRandom replaces with its latest result, so each value depends on the previous
     * one and on the clock.
     */
    public int randomSeed=2;
    /**
     * Saves the dictionary's registration and type before showMenu overwrites them, so Back from
     * the menu can restore the type.
     */
    public WordGameController(Dictionary d){
        this.d=d;
        activated=this.d.registered;        
        dictionaryType=this.d.dictionaryType;
        next = new Command("Next", Command.SCREEN, 0);
        back=new Command("Back", Command.BACK, 4);
        rules = new Command("Rules", Command.SCREEN, 5);
        gotoDictionary = new Command("Go To Dictionary", Command.SCREEN, 1);
        modeImages=new Image[3];
        // Images load inside one try, so a failure leaves that image and every later one in the
        // group null, and the list or item shows no icon.
        try{
            modeImages[0]=Image.createImage("/res/fill-in-gaps.png");
            modeImages[1]=Image.createImage("/res/make-word.png");
            modeImages[2]=Image.createImage("/res/mind-test.png");
        }catch(Exception e){}
        statusImages=new Image[3];
        try{
            statusImages[0]=Image.createImage("/res/watch.png");
            statusImages[1]=Image.createImage("/res/success.png");
            statusImages[2]=Image.createImage("/res/failure.png");
        }catch(Exception e){}
        // The menu is shown as soon as the controller is built; callers do not need a separate
        // call.
        showMenu();
    }
    /**
     * Showing the menu list to the user.
     *
     */
    public final void showMenu(){
        // Undoes the temporary d.registered=true that fill-in-gaps sets for unregistered users.
        d.registered=activated;
        // Type 0 is in force while the games run; Back restores the type saved in the constructor
        // before returning to the dictionary menu.
        d.dictionaryType=0;
        menuList=new List("Select", List.IMPLICIT, modeText, modeImages);
        menuList.addCommand(back);
        menuList.setCommandListener(new CommandListener(){
            public final void commandAction(Command c, Displayable dis){
                if(c==back){
                    d.dictionaryType=dictionaryType;
                    d.menuScreen();
                    return;
                }
                handleMenuSelection();
            }
        });
        d.display.setCurrent(menuList);
    }

    /**
     * The selected index follows the order of modeText: 0 fill-in-gaps, 1 making word, 2 mind
     * test.
     */
    private void handleMenuSelection(){
        switch(menuList.getSelectedIndex()){
            case 0:
                startFillInGaps();
                break;
            case 1:
                startMakingWord();
                break;
            case 2:
                startWordMemoryTest();
                break;
        }
    }
    /**
     * Showing the rules of the fill-in-gaps practice.
     */
    private void showRules(){
        answerDisplay=new Form("Rules of FILL-IN-GAPS");
        answerDisplay.addCommand(back);
        // Any command returns to a fresh setup form, so the name typed earlier is not kept.
        answerDisplay.setCommandListener(new CommandListener(){
            public final void commandAction(Command c, Displayable dis){
                startFillInGaps();
            }
        });
        answerDisplay.append(new StringItem("Here we will show you word absent of some letters.\nYou have to write the complete word.", null));
        d.display.setCurrent(answerDisplay);
    }
    /**
     * Asking the player name and the number of words for fill-in-gaps.
     *
     */
    private void startFillInGaps(){
        display = new Form("Fill In Gaps");
        inputField=new TextField("Your Name:", "", 15, TextField.ANY);
        numberOfWords=new ChoiceGroup("Number of Words",Choice.EXCLUSIVE );
        numberOfWords.append("10", null);
        numberOfWords.append("15", null);
        numberOfWords.append("30", null);
        numberOfWords.append("50", null);
        display.append(inputField);
        display.append(numberOfWords);
        display.addCommand(back);
        display.addCommand(next);
        display.addCommand(rules);
        display.setCommandListener(new CommandListener(){
            public final void commandAction(Command c, Displayable dis){
                if(c==back){
                    showMenu();
                    return;
                }
                if(c==next){
                    // Fill-in-gaps runs without activation: an unregistered dictionary is marked
                    // registered for the game, and moreSearch=false records that it must be reset.
                    if(d.registered) moreSearch=true;
                    else{
                        moreSearch=false;
                        d.registered=true;
                    }
                    playerName=inputField.getString().trim();
                    // A blank name stops here with an alert that stays until dismissed, and the
                    // form stays as it is.
                    if(playerName.length()==0){
                        Alert al=new Alert("Name!!!", "Please enter your name", null, AlertType.INFO);
                        al.setTimeout(Alert.FOREVER);
                        d.display.setCurrent(al);
                        return;
                    }
                    // The selected label ("10", "15", "30" or "50") is parsed directly into the
                    // question count.
                    numberOfQuestions=Integer.parseInt(numberOfWords.getString(numberOfWords.getSelectedIndex()));
                    startTimedPractice();
                    return;
                }
                if(c==rules){
                    showRules();
                }
            }
        });
        d.display.setCurrent(display);
    }
    /**
     * Beginning timed practice
     */
    private void startTimedPractice(){
        // Resets the counters and flags shared with the question thread before it starts.
        status=true;
        display=new Form("Life is study");
        inputField=new TextField("Complete Word:", "", 50, TextField.ANY);
        questionCounter=0;
        wrong=0;
        right=0;
        ready=false;
        display.addCommand(next);
        display.addCommand(back);
        // Temporary listener that stays in place only until the worker's first
        // showFillInGapsQuestion call installs the question listener on the same form.
        display.setCommandListener(new CommandListener(){
            public final void commandAction(Command c, Displayable dis){
                if(c==back){
                    ready=true;
                    status=false;
                    showMenu();
                    return;
                }
                if(c==next){
                    String writtenString=inputField.getString().toLowerCase().trim();
                    if(writtenString.equals(correctWord)){
                        right++;
                    }
                }
            }
        });
        // Worker thread: it builds each question off the UI thread, then polls ready every three
        // seconds. A Next on the answer screen can therefore take up to three seconds to bring the
        // next question.
        Thread th=new Thread(new Runnable(){
            public final void run(){
                while(questionCounter<numberOfQuestions&&status){
                    showFillInGapsQuestion(display);
                    while(!ready){
                        try {Thread.sleep(3000);} catch (Exception ex) {}
                    }
                    // Re-arms the wait for the next question.
                    ready=false;
                }
                // Status is false only after Back, so leaving early skips the score screen.
                if(status) showScore("Fill In Gaps");
            }
        });
        th.start();
        d.display.setCurrent(display);
    }
    /**
     * Showing the question of the time practice
     * @param f form on which the question is shown
     */
    public final void showFillInGapsQuestion(Form f){
        f.addCommand(back);
        f.addCommand(next);
        f.setCommandListener(new CommandListener(){
            public final void commandAction(Command c, Displayable dis){
                boolean correctness=true;
                if(c==next){
                    String writtenString;
                    writtenString=inputField.getString().toLowerCase().trim();
                    if(writtenString.equals(correctWord)){
                        right++;
                    }
                    else{
                        correctness=false;
                        wrong++;
                    }
                    showAnswer(correctness, correctWord);
                    return;
                }
                if(c==back){
                    // ready is set as well as status cleared, so the sleeping worker wakes up and
                    // leaves its loop.
                    ready=true;
                    status=false;
                    showMenu();
                    return;
                }
            }
        });
        f.deleteAll();
        StringBuffer shownWord=new StringBuffer(fetchRandomWord(f).trim());
        // The unmasked word is kept before shownWord is edited, so grading compares against the
        // whole word.
        correctWord=shownWord.toString();
        // Short words lose one or two letters, longer ones lose three
        if(correctWord.length()>=4&&correctWord.length()<=6){
            // Eight patterns for 4 to 6 letters. With "apple": case 1 gives "a _ ple", case 5
            // gives "a _ p _ e", case 6 gives "_ p _ le", and default gives "_ ppl _".
            switch(nextRandom(8)){
                case 0:
                    shownWord.deleteCharAt(0);
                    shownWord.insert(0, "_ ");
                    break;
                case 1:
                    shownWord.deleteCharAt(1);
                    shownWord.insert(1, " _ ");
                    break;
                case 2:
                    shownWord.deleteCharAt(2);
                    shownWord.insert(2, " _ ");
                    break;
                case 3:
                    // Removes the first two letters: "apple" becomes "ple", then " _ ple", then "_
                    // _ ple".
                    shownWord.delete(0, 2);
                    shownWord.insert(0, " _ ");
                    shownWord.insert(0, "_");
                    break;
                case 4:
                    // Removes the last two letters: "apple" becomes "app _ _".
                    shownWord.delete(shownWord.length()-2, shownWord.length());
                    shownWord.append(" _ ");
                    shownWord.append("_");
                    break;
                case 5:
                    shownWord.deleteCharAt(1);
                    shownWord.insert(1, " _ ");
                    // Index 5 is counted after the three-character gap was inserted, so it still
                    // points at the fourth letter of the word.
                    shownWord.deleteCharAt(5);
                    shownWord.insert(5, " _ ");
                    break;
                case 6:
                    shownWord.deleteCharAt(0);
                    shownWord.insert(0, "_ ");
                    // Index 3 is counted after "_ " replaced the first letter, so it points at the
                    // third letter.
                    shownWord.deleteCharAt(3);
                    shownWord.insert(3, " _ ");
                    break;
                default:
                    shownWord.deleteCharAt(0);
                    shownWord.insert(0, "_ ");
                    shownWord.deleteCharAt(shownWord.length()-1);
                    shownWord.append(" _");
                    break;
            }
        }
        else{
            // Used for every length outside 4 to 6. With "elephant": case 0 gives "el_ _hant",
            // case 1 gives "eleph_ _ _", and default gives "_ _ _ phant".
            switch(nextRandom(3)){
                case 0:
                    // The second deletion at the same index removes what was the fourth letter,
                    // since the third letter is already gone.
                    shownWord.deleteCharAt(2);
                     shownWord.deleteCharAt(2);
                    shownWord.insert(2, "_");
                    shownWord.insert(3, " _");
                    break;
                case 1:
                    shownWord.deleteCharAt(shownWord.length()-1);
                    shownWord.deleteCharAt(shownWord.length()-1);
                    shownWord.deleteCharAt(shownWord.length()-1);
                    shownWord.append("_ ");
                    shownWord.append("_ ");
                    shownWord.append("_");
                    break;
                default:
                    shownWord.deleteCharAt(0);
                    shownWord.deleteCharAt(0);
                    shownWord.deleteCharAt(0);
                    shownWord.insert(0, "_ ");
                    shownWord.insert(0, "_ ");
                    shownWord.insert(0, "_ ");
                    break;
            }
        }
        // A fresh field clears the previous answer; the listener reads the inputField field, so it
        // sees this new field.
        inputField=new TextField("Complete Word:", "", 50, TextField.ANY);
        f.append(inputField);
        // The masked word goes in the label, which setFont renders large and monospaced so each
        // gap lines up.
        StringItem word=new StringItem(shownWord.toString(), "");
        word.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        word.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_CENTER);
        f.append(word);
        // questionCounter+1 is added as an int before the concatenation, so the first question
        // reads "1 of 10"; the counter then advances.
        f.append(new StringItem("Question Number: ",questionCounter+1+" of "+numberOfQuestions));
        questionCounter++;
        d.display.setCurrent(f);
    }
    /**
     * Showing the answer on the display
     * @param correct whether the written word was right
     * @param ans the right word
     */
    private void showAnswer(boolean correct, String ans){
        this.answerDisplay=new Form("Answer Is:");
        StringItem message;
        ImageItem resultImage;
        if(correct){
            message=new StringItem("Right Answer", "");
            resultImage=new ImageItem("", statusImages[1], Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_CENTER, "");
        }
        else{
            message=new StringItem("Wrong Answer", "");
            resultImage=new ImageItem("", statusImages[2], Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_CENTER, "");
        }
        message.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
        answerDisplay.append(message);
        answerDisplay.append(resultImage);
        if(!correct){
            StringItem word;
            word=new StringItem("Right word is: ", ans);
            word.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_BEFORE);
            answerDisplay.append(word);
        }
        answerDisplay.addCommand(gotoDictionary);
        answerDisplay.addCommand(next);
        answerDisplay.setCommandListener(new CommandListener(){
            public final void commandAction(Command c, Displayable dis){
                if(c==next){
                    // Releases the waiting worker; Next is removed so a second press cannot
                    // release it again before the next question appears.
                    ready=true;
                    answerDisplay.removeCommand(next);
                    display.deleteAll();
                    ImageItem resultImage=new ImageItem("", statusImages[0], Item.LAYOUT_2 | Item.LAYOUT_CENTER, "");
                    display.append(resultImage);
                    StringItem state=new StringItem("Finding Next Word Is Processing..", "");
                    state.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
                    state.setLayout(Item.LAYOUT_2 | Item.LAYOUT_CENTER);
                    // Next and Back are taken off the shared display form while it shows the
                    // waiting message; the next question call adds them again.
                    display.removeCommand(next);
                    display.removeCommand(back);
                    display.append(state);
                    d.display.setCurrent(display);
                    return;
                }
                if(c==gotoDictionary){
                    // Puts back the unregistered state hidden by fill-in-gaps before handing over
                    // to the dictionary.
                    if(!moreSearch) d.registered=false;
                    d.searchWord=correctWord;
                    // The controller itself is passed along with the looked-up word.
                    d.showDictionary(true, true, g);
                    return;
                }
            }
        });
        d.display.setCurrent(answerDisplay);
    }
    /**
     * Getting the next question word
     * @param f form passed on when opening the dictionary index
     * @return the word, or an empty string if the index cannot be opened
     */
    private String fetchRandomWord(Form f){
        // An index from 0 to 25 picks both the letter and its read limit.
        int firstLetter=nextRandom(alphabet.length());
        int wordPage=nextRandom(attemptLimits[firstLetter]);
         // Small draws are replaced by the full limit: for 'x' (index 23, limit 10) nextRandom(10)
         // is at most 9, so wordPage is always 10.
         if(wordPage<=10) wordPage=attemptLimits[firstLetter];
        String extractedWord="";
        // The chosen letter becomes the search word before the index is reopened.
        d.searchWord=""+alphabet.charAt(firstLetter);
        d.closeIndex();
        if(!d.openIndex(f)) return "";
        try{
            // Stop within the last five reads as soon as a word of four or more letters shows up
            for(int loopCounter=0; loopCounter<wordPage; loopCounter++){
                extractedWord=d.indexStream.readUTF();
                if(extractedWord.length()>=4&&loopCounter>=wordPage-5) break;
            }
        }
        catch(Exception e){}
        // Second pass: if the first pass ended on a word shorter than four letters, the index is
        // reopened and the first entry of four or more letters within wordPage reads is taken.
        if(extractedWord.length()<4){
            d.closeIndex();
            d.searchWord=""+alphabet.charAt(firstLetter);
            if(!d.openIndex(f)) return "";
            for(int loopCounter=0; loopCounter<wordPage; loopCounter++){
                try{
                extractedWord=d.indexStream.readUTF();
                }
                catch(Exception e){}
                if(extractedWord.length()>=4) break;
            }
        }
        // The index is closed on every path that gets here, so the next call starts from a freshly
        // opened index.
        d.closeIndex();
        StringBuffer sb=new StringBuffer(extractedWord.trim());
        // Drop a trailing "[...]" part of the entry
        if(sb.charAt(sb.length()-1)==']'){
            // Deletes characters backwards up to and including the '['. It never goes below index
            // 4, so the first four characters are always kept. "abandon [v]" becomes "abandon "
            // with its trailing space, which callers that trim remove.
            for(int charCounter=sb.length()-1; charCounter>=4; charCounter--){
            if(sb.charAt(charCounter)=='['){
                sb.deleteCharAt(charCounter);
                break;
                 }
                sb.deleteCharAt(charCounter);
            }
        }
        return sb.toString();
    }
    /**
     * Showing the points in this screen
     */
    public final void showScore(final String mode){
        Form pointDisplay=new Form("Your Score");
        final Command saveResult=new Command("Save Result", Command.OK, 2);
        pointDisplay.addCommand(back);
        pointDisplay.addCommand(saveResult);
        pointDisplay.setCommandListener(new CommandListener(){
            public final void commandAction(Command c, Displayable dis){
                if(c==back){
                    showMenu();
                    return;
                }
                if(c==saveResult){
                    DiaryScreen ds=new DiaryScreen(g.d);
                    ds.title=playerName;
                    // The entry text is built from the same shared counters that the screen
                    // displays.
                    ds.text="Practice: "+mode+"\nTotal Questions: "+questionCounter+"\n"+"Correct Answer: "+right+"\nWrong Answer: "+wrong;
                    ds.save(true);
                }
            }
        });
        pointDisplay.append(new StringItem("Practice: ", mode));
        pointDisplay.append(new StringItem("Your Name: ", playerName));
        pointDisplay.append(new StringItem("Total Questions: ",""+questionCounter));
        pointDisplay.append(new StringItem("Correct Answer: ", ""+right));
        pointDisplay.append(new StringItem("Wrong Answer: ", ""+wrong));
        int imageIndex=1;
        if(wrong>right) imageIndex=2;
        pointDisplay.append(new ImageItem(null,statusImages[imageIndex] , Item.LAYOUT_2 | Item.LAYOUT_CENTER, ""));
        d.display.setCurrent(pointDisplay);
    }
    private void startMakingWord(){
        // Unlike fill-in-gaps, this mode refuses to start unless the dictionary is registered.
        if(!d.registered){
            showAlert("Activation Code.", "Need activation code.", AlertType.INFO);
            return;
        }
        display = new Form("Making Word");
        inputField=new TextField("Your Name:", "", 15, TextField.ANY);
        numberOfWords=new ChoiceGroup("Number of Words", Choice.EXCLUSIVE);
        numberOfWords.append("10", null);
        numberOfWords.append("15", null);
        numberOfWords.append("30", null);
        numberOfWords.append("50", null);
        display.append(inputField);
        display.append(numberOfWords);
        display.addCommand(back);
        display.addCommand(next);
        display.addCommand(rules);
        display.setCommandListener(new CommandListener(){
            public final void commandAction(Command c, Displayable dis){
                if(c==back){
                    showMenu();
                    return;
                }
                if(c==next){
                    // Registration is already required here, so the dictionary command never needs
                    // to reset it.
                    moreSearch=true;
                    playerName=inputField.getString().trim();
                    if(playerName.length()==0){
                        Alert al=new Alert("Name!!!", "Please enter your name", null, AlertType.INFO);
                        al.setTimeout(Alert.FOREVER);
                        d.display.setCurrent(al);
                        return;
                    }
                    numberOfQuestions=Integer.parseInt(numberOfWords.getString(numberOfWords.getSelectedIndex()));
                    startMakingWordPractice();
                    return;
                }
                if(c==rules){
                    showAlert("Making Word", "Rearrange all the letters to make a meaningful word", AlertType.INFO);
                }
            }
        });
        d.display.setCurrent(display);
    }
    /**
     * Time based pseudo random number in the range 0 to limit-1.
     */
    private int nextRandom(int limit){
        Calendar now=Calendar.getInstance();
        int timeGenerated=now.get(Calendar.MILLISECOND)+now.get(Calendar.SECOND);
        int minute=now.get(Calendar.MINUTE);
        // The seed was left below the previous limit, so this sum stays small and 6*randomSeed
        // cannot overflow.
        randomSeed+=timeGenerated;
        randomSeed=Math.abs((6*randomSeed+minute)%limit);
        return randomSeed;
    }
    private void showAlert(String title, String msg, AlertType type){
        // The alert has no follow-up screen, so dismissing it returns to whatever was showing
        // before.
        Alert al=new Alert(title, msg, null, type);
        al.setTimeout(Alert.FOREVER);
        d.display.setCurrent(al);
    }
    /**
     * Same worker loop as the fill-in-gaps practice, but it shows scrambled words and scores them
     * as "Making Word".
     */
    private void startMakingWordPractice(){
        status=true;
        display=new Form("Life is study");
        inputField=new TextField("Make Word:", "", 50, TextField.ANY);
        questionCounter=0;
        wrong=0;
        right=0;
        ready=false;
        display.addCommand(next);
        display.addCommand(back);
        display.setCommandListener(new CommandListener(){
            public final void commandAction(Command c, Displayable dis){
                if(c==back){
                    ready=true;
                    status=false;
                    showMenu();
                    return;
                }
                if(c==next){
                    String writtenString=inputField.getString().toLowerCase().trim();
                    if(writtenString.equals(correctWord)){
                        right++;
                    }
                }
            }
        });
        Thread th=new Thread(new Runnable(){
            public final void run(){
                while(questionCounter<numberOfQuestions&&status){
                    showMakingWordQuestion(display);
                    while(!ready){
                        try {Thread.sleep(3000);} catch (Exception ex) {}
                    }
                    ready=false;
                }
                if(status) showScore("Making Word");
            }
        });
        th.start();
        d.display.setCurrent(display);
    }
    /**
     * Runs on the worker thread like the fill-in-gaps question. It fetches a word, keeps the whole
     * word as the answer and shows a scrambled copy, and it uses the same grading listener and
     * answer screen.
     */
    public final void showMakingWordQuestion(Form f){
        f.addCommand(back);
        f.addCommand(next);
        f.setCommandListener(new CommandListener(){
            public final void commandAction(Command c, Displayable dis){
                boolean correctness=true;
                if(c==next){
                    String writtenString;
                    writtenString=inputField.getString().toLowerCase().trim();
                    if(writtenString.equals(correctWord)){
                        right++;
                    }
                    else{
                        correctness=false;
                        wrong++;
                    }
                    showAnswer(correctness, correctWord);
                    return;
                }
                if(c==back){
                    ready=true;
                    status=false;
                    showMenu();
                    return;
                }
            }
        });
        f.deleteAll();
        StringBuffer shownWord=new StringBuffer(fetchRandomWord(f).trim());
        // Same bracket stripping as in fetchRandomWord; for a word that was already stripped and
        // trimmed, the last character is no longer ']', so this does nothing.
        if(shownWord.charAt(shownWord.length()-1)==']'){
            for(int charCounter=shownWord.length()-1; charCounter>=4; charCounter--){
            if(shownWord.charAt(charCounter)=='['){
                shownWord.deleteCharAt(charCounter);
                break;
                 }
                shownWord.deleteCharAt(charCounter);
            }
        }
        correctWord=shownWord.toString();
        // Scramble by swapping the end letters, reversing, or both
        switch(nextRandom(3)){
                case 0:
                    char firstChar=shownWord.charAt(0);
                    shownWord.deleteCharAt(0);
                    // After the first letter is deleted, the last letter is copied to the front
                    // and then removed from the end, and the saved first letter is appended.
                    shownWord.insert(0, shownWord.charAt(shownWord.length()-1));
                    shownWord.deleteCharAt(shownWord.length()-1);
                    shownWord.append(firstChar);
                    break;
                case 1:
                    shownWord.reverse();
                    break;
                default:
                    shownWord.reverse();
                    char reversedCharacter=shownWord.charAt(0);
                    shownWord.deleteCharAt(0);
                    shownWord.insert(0, shownWord.charAt(shownWord.length()-1));
                    shownWord.deleteCharAt(shownWord.length()-1);
                    shownWord.append(reversedCharacter);
            }
        inputField=new TextField("Complete Word:", "", 50, TextField.ANY);
        f.append(inputField);
        StringItem word=new StringItem(shownWord.toString(), "");
        word.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE));
        word.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_CENTER);
        f.append(word);
        f.append(new StringItem("Question Number: ",questionCounter+1+" of "+numberOfQuestions));
        questionCounter++;
        d.display.setCurrent(f);
    }

    /**
     * Setup for the memory game. It needs registration and a name. It then shows a waiting screen
     * and builds the word list within the same command callback.
     */
    private void startWordMemoryTest(){
        if(!d.registered){
            showAlert("Activation Code.", "Need activation code.", AlertType.INFO);
            return;
        }
        display = new Form("Making Word");
        inputField=new TextField("Your Name:", "", 15, TextField.ANY);
        String rulesText="\n1.We will show you 10 words in 60 seconds.\n2.After that you have to write the words LINE-BY-LINE to get points.\n\n";
        rulesText+="This technique will help you to memorize words quickly.";
        display.append(inputField);
        StringItem rules=new StringItem("Rules: ", rulesText);
        rules.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
        display.append(rules);
        display.addCommand(back);
        display.addCommand(next);
        display.setCommandListener(new CommandListener(){
            public final void commandAction(Command c, Displayable dis){
                if(c==back){
                    showMenu();
                    return;
                }
                if(c==next){
                    moreSearch=true;
                    playerName=inputField.getString().trim();
                    if(playerName.length()==0){
                        Alert al=new Alert("Name!!!", "Please enter your name", null, AlertType.INFO);
                        al.setTimeout(Alert.FOREVER);
                        d.display.setCurrent(al);
                        return;
                    }
                    // The form is cleared and its commands removed so the waiting screen offers no
                    // actions while the ten words are fetched.
                    display.deleteAll();
                    display.removeCommand(back);
                    display.removeCommand(next);
                    ImageItem resultImage=new ImageItem("", statusImages[0], Item.LAYOUT_2 | Item.LAYOUT_CENTER, "");
                    display.append(resultImage);
                    StringItem word=new StringItem("Processing, Please wait...", null);
                    display.append(word);
                    d.display.setCurrent(display);
                    showWordsToMemorize();
                }
            }
        });
        d.display.setCurrent(display);
    }

    /**
     * Fetches ten words, lists them, and starts a countdown thread. The countdown shows the
     * remaining seconds in the title and opens the recall test when it completes. Back stops the
     * countdown by clearing status.
     */
    private void showWordsToMemorize(){
        status=true;
        display=new Form("Searching Words.");
        display.addCommand(back);
        display.setCommandListener(new CommandListener(){
            public final void commandAction(Command c, Displayable dis){
                status=false;
                showMenu();
            }
        });
        int wordCount=10;
        wordsToMemorize=new String[wordCount];
        for(int i=0; i<wordCount; i++){
            // The form passed to openIndex is null here, unlike in the other games.
            wordsToMemorize[i]=fetchRandomWord(null);
        }
        display.setTicker(new Ticker("Look the words carefully"));
        d.display.setCurrent(display);
        for(int i=0; i<wordCount; i++){
            StringItem word=new StringItem(i+1+": ", wordsToMemorize[i]);
            word.setLayout(Item.LAYOUT_TOP | Item.LAYOUT_LEFT);
            display.append(word);
        }
        currentSecond=0;
        Thread timeRunning=new Thread(new Runnable(){
            public final void run(){
                // Counts down from 60 to 0 with one-second sleeps, which is 61 passes. A normal
                // finish leaves currentSecond at 61.
                while(currentSecond<=60&&status){
                    display.setTitle("Time: "+(60-currentSecond));
                    try{Thread.sleep(1000);}
                    catch(Exception e){}
                    currentSecond++;
                }
                display.deleteAll();
                // Back ends the loop early with currentSecond below 60, so the recall test opens
                // only after a full countdown.
                if(currentSecond>=60) startRecallTest();
            }
        });
        timeRunning.start();
    }

    private void startRecallTest(){
        status=true;
        // The text box holds up to 500 characters, one recalled word per line.
        wordsByStudent=new TextBox("Enter words here:", "", 500, TextField.ANY);
        wordsByStudent.setTicker(new Ticker("Write Words LINE-BY-LINE. It's not mandatory to write words sequencially."));
        questionCounter=0;
        wrong=0;
        right=0;
        ready=false;
        wordsByStudent.addCommand(next);
        wordsByStudent.addCommand(back);
        wordsByStudent.setCommandListener(new CommandListener(){
            public final void commandAction(Command c, Displayable dis){
                if(c==back){
                    showMenu();
                    return;
                }
                if(c==next){
                    String writtenString=wordsByStudent.getString().toLowerCase().trim();
                    scoreRecall(writtenString);
                }
            }
        });
        d.display.setCurrent(wordsByStudent);
    }

    /**
     * Splits the typed text at newlines and trims each line. It counts a line as right when it
     * equals a word not yet matched, so typing a word twice scores once. Then it sets ten
     * questions, marks the rest wrong and shows the score.
     */
    private void scoreRecall(String words){
        StringBuffer sb=new StringBuffer();
        boolean []recalled=new boolean[10];
        for(int i=0; i<words.length(); i++){
            char c=words.charAt(i);
            // The last character closes the final line, so text without a trailing newline is
            // still checked. With "cat\ndog", "cat\n" and then "\ndog" are trimmed to "cat" and
            // "dog".
            if(c=='\n'||i==words.length()-1){
                sb.append(c);
                String trimmed=sb.toString().trim().toLowerCase();
                for(int j=0; j<10; j++){
                    if(!recalled[j]&&wordsToMemorize[j].equals(trimmed)){
                        recalled[j]=true;
                        right++;
                        break;
                    }
                }
                // The newline is appended again after the buffer is cleared, but the next trim
                // removes it.
                sb.delete(0, sb.length());
            }
            sb.append(c);
        }
        questionCounter=10;
        // Each of the ten words that was not recalled counts as wrong, so right and wrong always
        // add up to ten here.
        wrong=10-right;
        showScore("Mind Test.");
    }

}
