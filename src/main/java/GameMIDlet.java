import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// THE START: SHOWS THE GAME'S CANVAS AND RUNS ITS FRAME LOOP
public final class GameMIDlet extends MIDlet {
    private GameEngine engine;

    protected final void startApp() {
        if (engine == null) {
            engine = new GameEngine();
            new Thread(engine).start();
        }
        Display.getDisplay(this).setCurrent(engine);
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }
}
