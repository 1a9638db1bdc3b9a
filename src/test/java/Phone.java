import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: starts GameMIDlet in MicroEmulator's headless host, the way the phone starts it,
 * then shows a blank canvas in its place, so that frames are painted by the test alone, one paint
 * per frame as GameMIDlet.run repaints.
 */
final class Phone {

    static MainCanvas canvas;
    static Graphics graphics;

    static synchronized MainCanvas start() {
        if (canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "GameMIDlet"});
            canvas = MainCanvas.instance;
            graphics = Image.createImage(240, 320).getGraphics();
            GameMIDlet.display.setCurrent(new Canvas() {
                protected void paint(Graphics g) {
                }
            });
        }
        return canvas;
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            GameMIDlet.frameCount++;
            canvas.paint(graphics);
        }
    }

    static void press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            canvas.keyPressed(keys[i]);
            frames(3);
        }
    }
}
