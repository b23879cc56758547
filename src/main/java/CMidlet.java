import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game canvas and runs its frame loop on a thread of its own.
 */
public final class CMidlet extends MIDlet {
    static CMidlet m;
    private GameCanvas canvas;

    protected void startApp() {
        // startApp runs again on every resume. This guard stops a second canvas and a second frame
        // thread from being made.
        if (canvas != null) {
            return;
        }
        m = this;
        canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        new Thread(canvas).start();
    }

    protected void pauseApp() {
        // The canvas pauses itself in hideNotify, so the system pause needs nothing more.
    }

    public void destroyApp(boolean unconditional) {
        GameCanvas.running = false;
        notifyDestroyed();
    }
}
