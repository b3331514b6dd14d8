import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

// application entry point as a MIDlet, creates the game canvas
// on first start
public class GameAppBase extends MIDlet 
{
	// keep track of the display for the app
	private Display display = Display.getDisplay(this);
	
	
	
	// is called to start the app, will display the layer
	public void startApp() 
	{
		Displayable currentDisplay = Display.getDisplay(this).getCurrent();

		// currentDisplay is null only on first start; on resume the existing screen is shown
		// again, so no second canvas or timer is created.
		if ( currentDisplay == null )
		{
			GameCanvas game = new GameCanvas(this);
			display.setCurrent(game);
			game.startTimer();
		}
		else 
		{
			display.setCurrent( currentDisplay );
		}
	}

	// pause app condition
	public void pauseApp()
	{

	}
	
	// destructor/exit condition
	public void destroyApp(boolean unconditional)
	{
		Displayable currentDisplay = display.getCurrent();
		if ( currentDisplay instanceof GameCanvas )
			((GameCanvas) currentDisplay).timer.cancel();
	}

}
