import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// class that extends and implements all necessary rendering functions for
// a game, the "paint" method of the Canvas class is overridden here
public class GameCanvas extends Canvas
{
	public GameAppBase app;
	
	public GameScreen currentScreen;
	
	public IntroScreen introScreen;
	
	public LoadingScreen screenManager;
	
	public MainMenuScreen mainMenu;
	
	public GameScreen2 gameScreen;
	
	public BattleScreen battleScreen;

	// current resource loader for the canvas
	public ResourceLoader gameData;
	// the current graphics context paint() is using, set within the paint function
	public Graphics graphics;
	// maximum images we may preload at one time
	public Image[] imageCache;
	// straight forward image for arrow
	public Image arrowImage;
	
	// size of system fonts
	public Font smallFont;
	public Font largeFont;

	// random number generator
	public Random random;

	// flag to know if we've queued up a repaint already
	public boolean repaintPending;
	
	// the timer that drives the frames, cancelled when the MIDlet is destroyed
	public Timer timer;
	
	// number of loaded images and the position of the next one to fetch
	public int imageCount;
	public int imageIndex;

	
	// constructor
	public GameCanvas(GameAppBase app)
	{
		setFullScreenMode(true);

		this.app = app;
		
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_LARGE);
		
		gameData = new ResourceLoader(this);
		introScreen = new IntroScreen(this);
		mainMenu = new MainMenuScreen(this);
		screenManager = new LoadingScreen( this );
		gameScreen = new GameScreen2( this );
				
		// load the arrow
		try
		{	arrowImage = Image.createImage("arr.png");	} catch ( Exception e ) 
		{	}
		
	
		
		// build image cache
		imageCache = new Image[31];		

		random = new Random();

		// start fresh screens
		screenManager.start( null, introScreen, false );
	}

	// returns a random number within range
	public int randomInt(int min, int max)
	{
		// max must be at least min; the result lies in min..max inclusive, e.g. min 1, max 6 gives
		// randVal % 6 + 1, so 1 to 6.
		int randVal = random.nextInt();
		if ( randVal < 0 )
			randVal *= -1;
		
		return (( randVal % (max+1-min) ) + min);
	}

	// renders the current screen to the given graphics context
	public void paint(Graphics output)
	{
		// graphics is only valid for drawing during this paint call, and all the draw helpers use
		// it.
		graphics = output;
		
		currentScreen.render();
		
		repaintPending = false;
	}
	
	// will send a repaint if we don't have one queued up already
	public void requestRepaint()
	{
		if ( currentScreen == null || graphics == null )
			return;
		
		// not too many at once
		if ( repaintPending == false )
		{
			repaintPending = true;
			
			repaint();
			
			// serviceRepaints blocks until paint has run and cleared repaintPending.
			serviceRepaints();
		}
	}
	
	// will free the cache of images
	public void clearImageCache()
	{
		// clear the existing cache for the next image
		int i;
		for ( i = imageCache.length-1; i >= 0; i-- )
			imageCache[i] = null;
		
		System.gc();
		
		// resetting both counters makes the next loadImage fill slot 0 and the next nextImage
		// return slot 0.
		imageCount = 0;
		imageIndex = 0;
	}
	
	// builds an image based on the filename
	protected Image loadImage(String asset)
	{
		try
		{
			// imageCache has 31 slots, exactly the size of MainMenuScreen's imagePaths, so at most
			// 31 loads may happen between clearImageCache calls.
			imageCache[imageCount] = Image.createImage(asset);
		}
		catch (Exception exc)
		{
			System.out.println("[GameViewBase.java]loadSurface error:" + exc);
		}
		
		// the count advances even when loading fails, so later images keep their positions in the
		// load order.
		imageCount++;

		return imageCache[imageCount-1];
	}

	protected Image nextImage()
	{
		// hands out cached images in load order, one per call; imageIndex is the 1-based position
		// of the slot returned.
		imageIndex++;
		
		if ( imageIndex > imageCount )
			imageIndex = 1;
		
		return imageCache[imageIndex-1];
	}
	
	// draws the given Surface
	public void drawImage(int x, int y, int width, int height, int imageX, int imageY, Image img)
	{
		if ( img == null || graphics == null )
			return;
		
		// the image is clipped to the target box and shifted so its point (imageX, imageY) lands
		// at (x, y), drawing one cell of a larger sheet.
		graphics.setClip( x, y, width, height );
		graphics.drawImage( img, x - imageX, y - imageY, Graphics.TOP | Graphics.LEFT );
		graphics.setClip( 0, 0, getWidth(), getHeight() );
	}
	
	public void drawImageRegion(int x, int y, int width, int height, int imageX, int imageY, Image surface, int direction)
	{
		if ( surface == null || graphics == null )
			return;
				
		graphics.setClip( x, y, width, height );
		// draws the whole surface mirrored left to right, offset and clipped the same way as
		// drawImage.
		graphics.drawRegion( surface, 0, 0, surface.getWidth(), surface.getHeight(), Sprite.TRANS_MIRROR, x - imageX, y - imageY, 0 );
		graphics.setClip( 0, 0, getWidth(), getHeight() );
	}

	// draws text with a shadow offset on the small font to the current graphics context
	public void drawShadowTextWide(String text, int x, int y, int wx, int wy, int average, int color, int shadow)
	{
		// draw the shadow side
		graphics.setColor(0xffffff);
		graphics.setFont(smallFont);
		
		if ( text != null )
			graphics.drawString(text, x+1, y+1, 0);
	}

	// draws text with a shadow offset on the small font to the current graphics context
	public void drawShadowText(String text, int x, int y, int wx, int wy, int color, int shadow)
	{
		// draw the shadow side
		graphics.setColor(0xffffff);
		graphics.setFont(smallFont);
		
		if ( text != null )
			graphics.drawString(text, x+1, y+1, 0);
	}
	
	public void drawFramedText(String text, int x, int y, int wx, int wy, int justify)
	{
		int[] fillXPoints = new int[]
		   { x, x, x+wx, x+wx };
		
		int[] fillYPoints = new int[]
		   { y, y+wy, y+wy, y };

		// draw the non-shadow side
		graphics.setColor(0xffffff);
		graphics.setFont(smallFont);
		if ( text != null )
			graphics.drawString(text, x+1, y+1, 0);
	}
	
	public void drawTextBox(String text, int x, int y, int wx, int wy)
	{
		// corner points of the box
		int[] fillXPoints = new int[]
		   { x, x, x+wx, x+wx };
		
		int[] fillYPoints = new int[]
		   { y, y+wy, y+wy, y };

		// draw the non-shadow side
		graphics.setColor(0xffffff);
		graphics.setFont(smallFont);
		
		if ( text != null )
			graphics.drawString(text, x+1, y+1, 0);
	}

	// find substrings from seperator/list
	public static final String[] split(String text, String separator)
	{
		String[] result = null; 
		int	i = 0;

		// no separator gives a one-element array holding text; text and separator must not be
		// null.
		if (text.indexOf(separator) == -1)
		{
			result = new String[1];
			result[0] = text;
		}
		else
		{
			int tempStart = 0;
			int tempEnd = 0;
			int matches = 0;
			int strLength = text.length();

			for ( i=0; i<strLength; i++ )
			{
				int tempIndex = text.indexOf(separator, i);

				if (tempIndex != -1)
				{
					matches++;
					i = (tempIndex);
				}

			}

			// there is one more piece than separators, e.g. "a,b,,c" on "," gives "a", "b", "",
			// "c"; a trailing separator yields a final empty string.
			result = new String[matches+1];

			for (i = 0; i < result.length; i++)
			{
				tempEnd = text.indexOf(separator, tempStart);

				if (tempEnd != -1)
				{
					result[i] = text.substring(tempStart, tempEnd);
					tempStart = tempEnd + separator.length();
				}
				else
					result[i] = text.substring(tempStart);
			}
		}
		return result;
	}
	
	// exit the canvas, notify the MIDlet that we should stop running
	public void exit()
	{
		// the system does not call destroyApp when the MIDlet calls notifyDestroyed itself, so it
		// is called first.
		app.destroyApp(true);
		app.notifyDestroyed();
	}
	
	protected void keyPressed(int keyCode)
	{
		currentScreen.onKeyPressed( keyCode );
	}
	
	protected void keyReleased(int keyCode)
	{
		currentScreen.onKeyReleased( keyCode );
	}

	
	public void startTimer()
	{
		TimerTask runtask = new TimerTask()
		{
			private int count = 0;

			public void run()
			{
				requestRepaint();	
			}
		};
		// the first tick runs at once, then every 100 ms; this cadence drives every screen's frame
		// counter.
		timer = new Timer();
		timer.schedule( runtask, 0, 100 );	
	}
}
