/*
 * Runs the application as a MIDlet. The constructor builds the game screen, starts it on its own
 * thread and loads the shared assets. The lifecycle callbacks then show that screen, mute sound on
 * pause and shut the screen down on destroy. Other code reaches the screen size, application
 * properties and platform URL requests through this object.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet
{
    public GameDisplayable gameScreen;
    public Display display;
    public static GameAssets assets = null;

    public MainMidlet() {
        super();
        this.display = Display.getDisplay(this);
        this.gameScreen = new GameDisplayable(this);
        // The screen runs as its own thread from construction onward, so it is already running
        // before assets is set below and before startApp shows it.
        new Thread(gameScreen).start();
        MainMidlet.assets = new GameAssets(this);
        // This must follow the GameAssets construction, because GameCanvas reads the image through
        // its own static field rather than through assets.
        GameCanvas.sharedImage = MainMidlet.assets.image;
    }

    public final void startApp() {

            this.display.setCurrent(this.gameScreen);

    }

    public final void pauseApp() {
    	// This only mutes. Neither startApp nor anything else here unmutes, so sound stays off
    	// until setMuted(false) is called.
    	SoundManager.setMuted(true);
    }

    public final void destroyApp(boolean b) {
        if (this.gameScreen != null) {
            this.gameScreen.shutdown();
        }
        // After the reference is dropped, showGame, getGameWidth and getGameHeight would throw
        // NullPointerException.
        this.gameScreen = null;
    }

    public final void showGame() {
        this.gameScreen.reset();
        this.display.setCurrent(gameScreen);
    }

    public final String readProperty(final String s) {
        return this.getAppProperty(s);
    }

    public final void exit() {
        try {
            this.destroyApp(true);
        }
        catch (Exception ex) {}
        this.notifyDestroyed();
    }

    /**
     * The application is destroyed afterwards whether or not the platform request succeeds.
     */
    public final void openUrl(final String s) {
        try {
            this.platformRequest(s);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.exit();
    }

    public final int getKeySoftLeft() {
        return -6;
    }

    public final int getKeySoftRight() {
        return -7;
    }

    public final int getKeyBack() {
        return -11;
    }

    public final int getGameWidth() {
        return this.gameScreen.getWidth();
    }

    public final int getGameHeight() {
        return this.gameScreen.getHeight();
    }


}
