// base class (interface) for controlling the game's screen states and presentation
public abstract class GameScreen
{
	// state of this screen
	public byte state;
	
	// track the frames of the screen
	public int frame;
	
	// resources loaded by the screen
	public String[] imagePaths;
	
	// standard screen width/height
	public static int screenWidth = 176;
	// these are static and shared by all screens
	public static int screenHeight = 204;
	
	
	// ensure that the context is loaded
	abstract public void load();
	
	// unload and free essential resources down to base
	abstract public void unload();

	

	// render the current screen to the graphics object
	public abstract void render();

	// process a key press
	abstract public void onKeyPressed(int key);
	
	// process a key released
	abstract public void onKeyReleased(int key);


}
