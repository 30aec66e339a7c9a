/*
 * The game screen: each frame it draws the background and advances and draws the round's sprite
 * at the screen's centre, with the music looping. Its keys switch sound off and on, open the info
 * page, exit, and restart the round.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameDisplayable extends GameCanvas
{
    private final MainMidlet midlet;
    public SpriteAnimation sprite;

    public GameDisplayable(final MainMidlet midlet) {
        this.midlet = midlet;
    }

    public final void reset() {
        this.sprite = new SpriteAnimation(MainMidlet.assets.sprite);
        this.sprite.setSequence(0);
        SoundManager.play(GameAssets.MUSIC, GameAssets.MUSIC_TYPE, true);
    }

    protected final void paint(final Graphics graphics) {
        // startApp shows the screen without reset, so the first paint starts the first round.
        if (this.sprite == null) {
            this.reset();
        }
        graphics.drawImage(GameCanvas.sharedImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        this.sprite.tickAndDraw(graphics, this.midlet.getGameWidth() / 2, this.midlet.getGameHeight() / 2);
    }

    protected final void keyPressed(final int keyCode) {
        if (keyCode == this.midlet.getKeySoftLeft()) {
            // play does nothing while muted, so only switching sound back on restarts the music.
            SoundManager.setMuted(!SoundManager.isMuted());
            SoundManager.play(GameAssets.MUSIC, GameAssets.MUSIC_TYPE, true);
        }
        else if (keyCode == this.midlet.getKeySoftRight()) {
            this.midlet.openUrl(this.midlet.readProperty("MIDlet-Info-URL"));
        }
        else if (keyCode == this.midlet.getKeyBack()) {
            this.midlet.exit();
        }
        else if (this.getGameAction(keyCode) == Canvas.FIRE) {
            this.midlet.showGame();
        }
    }
}
