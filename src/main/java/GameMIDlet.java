/*
 * A background thread waits for the canvas to show, fixes the screen size, loads the game, then
 * runs the frame loop on that same thread; when the loop ends it stops sound and destroys the
 * MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: one canvas and one BattleScreen, loaded once, then drawn every frame until
 * GameCanvas.running is cleared.
 */
public final class GameMIDlet extends MIDlet implements Runnable {

	private GameCanvas canvas;

	private BattleScreen screen;

	protected void startApp() {
		// A resume after pauseApp calls startApp again, and this check keeps it from building a
		// second screen and thread.
		if (canvas != null) {
			return;
		}
		screen = new BattleScreen();
		canvas = new GameCanvas(screen);
		Display.getDisplay(this).setCurrent(canvas);
		new Thread(this).start();
	}

	public void run() {
		// Waits at most 50 × 20 ms, one second, for the canvas to be shown before start reads its
		// size.
		for (int i = 0; i < 50 && !canvas.isShown(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
		canvas.start();
		screen.loadGame();
		canvas.ready = true;
		canvas.run();
		BattleScreen.stopSound();
		notifyDestroyed();
	}

	protected void pauseApp() {
		BattleScreen.stopSound();
	}

	protected void destroyApp(boolean unconditional) {
		// Clearing running ends canvas.run's loop, which lets run finish.
		GameCanvas.running = false;
		BattleScreen.stopSound();
	}
}
