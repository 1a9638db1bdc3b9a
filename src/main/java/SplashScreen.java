import javax.microedition.lcdui.Graphics;

/**
 * The first screen: asks whether to turn sound on. MainCanvas.keyPressed takes the answer and
 * clears askSound; the next paint moves the canvas on to the first logo.
 */
public class SplashScreen {

    boolean askSound;

    public void init() {
        this.askSound = true;
    }

    public void draw(Graphics graphics) {
        if (this.askSound) {
            MainCanvas.instance.drawSoundPrompt(graphics, 0, 0, 10);
        } else {
            MainCanvas.instance.changeState(MainCanvas.STATE_LOGO_1);
        }
    }
}
