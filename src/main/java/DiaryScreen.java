import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordStore;

/**
 * The dictionary's diary: an entry, a title and its text, kept in the record store "Diary".
 */
public class DiaryScreen {
    public String title;
    public String text;
    private Dictionary d;
    public DiaryScreen(Dictionary d){
        this.d=d;
    }
    /**
     * Saving the entry as one record.
     * @param showSaved whether to tell the user that it was saved
     */
    public void save(boolean showSaved){
        Alert al;
        try{
            ByteArrayOutputStream bytes=new ByteArrayOutputStream();
            DataOutputStream out=new DataOutputStream(bytes);
            // Title goes first, then text, each as a length-prefixed UTF string, so readers must
            // use the same order. A string over 65535 encoded bytes throws and shows the error
            // alert.
            out.writeUTF(title);
            out.writeUTF(text);
            byte []record=bytes.toByteArray();
            RecordStore store=RecordStore.openRecordStore("Diary", true);
            // Each save adds a new record, so earlier entries are kept.
            store.addRecord(record, 0, record.length);
            store.closeRecordStore();
            // Only success can be silent; a failed save always shows its alert.
            if(!showSaved) return;
            al=new Alert("Diary", "Result saved.", null, AlertType.CONFIRMATION);
        }catch(Exception e){
            al=new Alert("Diary", "Not saved: "+e.getMessage(), null, AlertType.ERROR);
        }
        al.setTimeout(Alert.FOREVER);
        d.display.setCurrent(al);
    }
}
