import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * A class to get a file from the user and then forward to another class to parse the file
 */
public class requestScreen extends JFrame{

    public requestScreen(){
        // The dialog and the upload run inside the constructor, before the frame is shown.
        getFile();
    }

    public void getFile(){
        final JFileChooser fc = new JFileChooser();
        if (fc.showOpenDialog(requestScreen.this) != JFileChooser.APPROVE_OPTION){ //Cancel keeps a clicked file selected
            return;
        }
        File file = fc.getSelectedFile();
        // A null selection means no upload happens at all.
        if (file == null){ //dialog was cancelled
            return;
        }
        String filepath = file.getPath();
        uploadDocument.upload(filepath);
    }

}
