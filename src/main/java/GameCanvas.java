/*
 * The base of the game screen: a full screen Canvas that runs its own loop, repainting once a frame
 * while it is shown, until shutdown ends the loop and releases every sound. sharedImage holds the
 * background image that the screen draws.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends Canvas implements Runnable
{
    public static Image sharedImage;
    private volatile boolean running = true;

    protected GameCanvas() {
        // Only a full screen Canvas receives the soft keys as key codes.
        this.setFullScreenMode(true);
    }

    public final void run() {
        while (this.running) {
            // Both calls do nothing while the screen is not shown, so paint first runs after
            // startApp, when the assets that MainMidlet loads after starting this thread are in place.
            this.repaint();
            this.serviceRepaints();
            try {
                // 50 ms a frame, 20 frames a second.
                Thread.sleep(50);
            }
            catch (InterruptedException ex) {
            }
        }
    }

    public final void shutdown() {
        this.running = false;
        SoundManager.releaseAll();
    }
}
