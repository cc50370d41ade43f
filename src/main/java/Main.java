/*
 * Constructing the frame lets the user pick a file and uploads it, before any window shows.
 */
import javax.swing.JFrame;

public class Main {
    public static void main(String[] args) {
        JFrame window = new requestScreen();
        window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        window.setVisible(true);
        // Disposing right after showing releases the window, since the upload already ran.
        window.dispose();
    }
}
