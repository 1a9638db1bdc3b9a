/*
 * Runs the game as a MIDlet: the constructor starts a thread that repaints the canvas every
 * frameDelay milliseconds and counts frames, startApp makes the canvas current on its first call
 * and only notifies it on later resumes, and pauseApp tells the canvas it is hidden.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {

	MainCanvas gameView = new MainCanvas();
	Thread gameThread;

	/**
	 * Milliseconds slept between repaints; 100 gives about ten frames per second.
	 */
	static short frameDelay = 100;
	static Display display;

	static int frameCount = 0;
	static GameMIDlet instance;

	public GameMIDlet() {
		instance = this;
		this.gameThread = new Thread(this);
		this.gameThread.start();
	}

	public void startApp() {
		if (display == null) {
			display = Display.getDisplay(this);
			display.setCurrent(gameView);
		} else {
			this.gameView.showNotify();
		}
	}

	public void pauseApp() {
		this.gameView.hideNotify();
	}

	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Static exit path through the stored instance, which is cleared afterwards.
	 */
	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}

	public void run() {

		// The loop never ends, and any exception from sleeping or repainting is swallowed so
		// frames keep coming.
		while (true) {
			try {
				Thread.sleep(frameDelay);
				this.gameView.repaint();
				frameCount++;
			} catch (Exception exc) {
			}
		}
	}

	// Asks the platform to open the game portal page.
	public void openUrl() {

		try {
			platformRequest("http://games.example/gamecms/go/jpgd");
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
}
