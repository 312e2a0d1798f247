import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The best local score, kept in an RMS record store so it survives a restart, and the hall of
 * fame list that ScoreConnection fetches.
 */
public final class HighScores {

    static final String STORE_NAME = "TopScore";

    static String topName = "";
    static int topScore;
    /**
     * Hall of fame, best first; count entries are filled by ScoreConnection.
     */
    static String[] names = new String[10];
    static int[] scores = new int[10];
    static int count;

    // Read the stored best name and score, if any
    static final void load() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                topName = in.readUTF();
                topScore = in.readInt();
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("HighScores load Error = " + e);
        }
    }

    // Store a name and score as the best
    static final void save(String name, int score) {
        topName = name;
        topScore = score;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(name);
            out.writeInt(score);
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, record, 0, record.length);
            } else {
                store.addRecord(record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("HighScores save Error = " + e);
        }
    }

    // Only a score above the stored best opens the name entry
    static final boolean isNewBest(int score) {
        return score > topScore;
    }

    // Draw the best name and score below the title, in the font and colour already set
    static final void drawTopScore(Graphics g) {
        g.drawString(topName, 88, 85, Graphics.TOP | Graphics.HCENTER);
        g.drawString(String.valueOf(topScore), 88, 105, Graphics.TOP | Graphics.HCENTER);
    }

    // Draw rank, name and score of each fetched entry between the title and the soft keys
    static final void drawHallOfFame(Graphics g) {
        for (int i = 0; i < count; ++i) {
            g.drawString((i + 1) + ". " + names[i], 10, 60 + 13 * i, Graphics.TOP | Graphics.LEFT);
            g.drawString(String.valueOf(scores[i]), 166, 60 + 13 * i, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
