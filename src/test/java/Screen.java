import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Test helper: a screen that keeps the text painted on it and draws nothing else. */
final class Screen extends Graphics {

    final StringBuffer text = new StringBuffer();

    public void drawString(String s, int x, int y, int anchor) {
        text.append(s).append('\n');
    }

    public void setFont(Font font) {
    }

    public void setColor(int rgb) {
    }

    public void fillRect(int x, int y, int width, int height) {
    }

    public void drawRect(int x, int y, int width, int height) {
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
    }

    public void drawImage(Image image, int x, int y, int anchor) {
    }

    public void drawRegion(Image image, int x, int y, int width, int height, int transform, int x2, int y2, int anchor) {
    }

    /** Paints one frame and returns its text, a line each string. */
    static String shown() {
        Screen screen = new Screen();
        GameMIDlet.frameCount++;
        Phone.canvas.paint(screen);
        return screen.text.toString();
    }
}
