import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Talks to the score server over HTTP GET on its own thread. Mode 0 fetches the best 10 for the
 * hall of fame, mode 1 submits MenuScreen.playerName and GameCanvas.score. The server's address
 * is the MIDlet property Score-URL. Plain text protocol: a fetch answers one "name score" line per
 * entry, best first; a submit sends ?name=NAME&score=SCORE and the server answers "OK".
 */
public final class ScoreConnection extends Thread {

    static HttpConnection connection;
    static InputStream input;
    int mode;

    public ScoreConnection(int mode) {
        this.mode = mode;
    }

    public void run() {
        String url = GameMIDlet.instance.getAppProperty("Score-URL");
        if (mode == 1) {
            // Leaves the submit question; the result shows once submitDone is set
            MenuScreen.submitStarted = true;
            MenuScreen.nameEntryMode = 2;
            url = url + "?name=" + MenuScreen.playerName + "&score=" + GameCanvas.score;
        }
        boolean ok = false;
        try {
            connection = (HttpConnection) Connector.open(url);
            input = connection.openInputStream();
            StringBuffer answer = new StringBuffer();
            int c;
            while ((c = input.read()) != -1) {
                answer.append((char) c);
            }
            ok = connection.getResponseCode() == HttpConnection.HTTP_OK;
            if (mode == 0 && ok) {
                readScores(answer.toString());
                MenuScreen.scoreReady = true;
            } else if (mode == 1) {
                ok = ok && answer.toString().trim().equals("OK");
            }
        } catch (Exception e) {
            System.out.println("ScoreConnection Error = " + e);
            ok = false;
        }
        if (mode == 1) {
            MenuScreen.submitOk = ok;
            MenuScreen.submitDone = true;
        }
        close();
    }

    // Hand the fetched "name score" lines to HighScores, at most 10
    static final void readScores(String text) {
        int count = 0;
        int start = 0;
        while (start < text.length() && count < 10) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end).trim();
            int space = line.lastIndexOf(' ');
            if (space > 0) {
                HighScores.names[count] = line.substring(0, space);
                HighScores.scores[count] = Integer.parseInt(line.substring(space + 1));
                ++count;
            }
            start = end + 1;
        }
        HighScores.count = count;
    }

    // Close what is open; nothing to do when nothing is
    static synchronized final void close() {
        try {
            if (input != null) {
                input.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            System.out.println("ScoreConnection close Error = " + e);
        }
        input = null;
        connection = null;
    }
}
