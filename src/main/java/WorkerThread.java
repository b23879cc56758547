/**
 * Opens a link through the MIDlet off the paint thread, then ends the game, as the channel prompt
 * says it will.
 */
public final class WorkerThread extends Thread {
    private String url;

    public WorkerThread(GameScreen screen, String url) {
        this.url = url;
    }

    public void run() {
        try {
            // platformRequest can block, so it runs here off the paint thread.
            CMidlet.m.platformRequest(url);
        } catch (Exception exception) {
            System.out.println("platformRequest failed: " + exception);
        }
        // The game ends whether or not the request succeeded.
        GameCanvas.running = false;
    }
}
