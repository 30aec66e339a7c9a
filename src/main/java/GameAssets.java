/*
 * Loads the assets that the game screen shares, once: the background image, the sprite that each
 * round copies, and the music, whose player is created ahead of its first play.
 */
import javax.microedition.lcdui.Image;

public final class GameAssets
{
    public static final String MUSIC = "music.mid";
    public static final String MUSIC_TYPE = "audio/midi";
    public Image image;
    public SpriteAnimation sprite;

    public GameAssets(final MainMidlet midlet) {
        try {
            this.image = ResourceLoader.loadImage("/background.png");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.sprite = new SpriteAnimation("hero");
        SoundManager.load(GameAssets.MUSIC, GameAssets.MUSIC_TYPE);
    }
}
