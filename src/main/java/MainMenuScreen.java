/*
 * Draws the title menu and its help and about pages, and acts on the chosen entry. state picks the
 * page: 0 is the menu over the cover image, 1 the help text, 2 the about text. Key presses change
 * selectedItem or state, and render reads both on every frame. load drops the canvas's intro and
 * game screens and takes 31 images from the canvas cache in imagePaths order; unload empties that
 * cache. Choosing a new or saved game builds a fresh GameScreen2 and hands it to the loading
 * screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainMenuScreen extends GameScreen
{
	private GameCanvas canvas;
	
	

	// main screen image
	public Image mainImage;
	
	public Image buttonImage;
	
	public Image cityImage;
	
	public Image generalImage;
	
	public Image arrowImage;
	
	public Image infoFrame1Image;
	
	public Image interior4Image;
	
	public Image buttonRightImage;

	public Image buttonLeftImage;
	
	public Image gridImage;
	
	public Image fontImage;
	
	public Image mapImage;
	
	public Image arrow3Image;
	
	public Image flagImage;
	
	public Image interior2Image;
	
	public Image interior3Image;
	
	public Image interior7Image;
	
	public Image interior9Image;
	
	public Image interior5Image;
	
	public Image interior8Image;
	
	public Image interior6Image;
	
	public Image selectImage;
	
	public Image fightImage;
	
	public Image moveImage;
	
	public Image lineup1Image;
	
	public Image lineup2Image;
	
	public Image lineup3Image;
	
	public Image fightBkImage; 
	
	public Image coverImage;
	
	public Image infoFrame2Image;
	
	public Image infoFrame3Image;
	
	public Image orderImage;
	
	public Image cursorImage;
	
	public boolean blinkOn = false;
	
	private String[] aboutLines =
	{
		"",
		"发行：",
		"示例发行商",
		"客服电话",
		"000-00000000",
		"客服邮箱",
	    "support@",
	    "publisher.example", 
	};
	
	private String[] helpLines =
	{
	    "游戏简介",
		"本游戏是以三国",
		"时代为背景玩家",
		"控制曹操、刘备",
		"孙权来进行游戏",
	    "数字键1至8号为",
	    "功能键，各自对",
	    "应自己的功能", 
	};
	
	/**
	 * Menu entry index from 0 to 4; the key handler wraps it at both ends, and render draws only
	 * the label of this entry.
	 */
	public int selectedItem = 0;
	
	public int menuWidth = screenWidth;
	
	public int menuHeight = screenHeight;
	
	public int messageFrames;
	
	/**
	 * Set when a saved game fails to load; render then shows the first load error until frame
	 * reaches 7 and clears the flag.
	 */
	public boolean showMessage;

	// constructor
	public MainMenuScreen( GameCanvas canvas )
	{
		this.canvas = canvas;
		
		// set image resources
		imagePaths = new String[] 
    	{
    		"/main.png",
    		"/button.png",
    		"/city.png",
    		"/general.png",
    		"/arrow.png",
    		"/infoframe1.png",
    		"/infoframe2.png",
    		"/infoframe3.png",
    		"/order.png",
    		"/grid.png",
    		"/buttonleft.png",
    		"/buttonright.png",
    		"/map.png",
    		"/arrow3.png",
    		"/flag.png",
    		"/interior2.png",
    		"/interior4.png",
    		"/interior3.png",
    		"/interior7.png",
    		"/interior9.png",
    		"/interior5.png",
    		"/interior8.png",
    		"/interior6.png",
    		"/select.png",
    		"/fight.png",
    		"/move.png",
    		"/lineup1.png",
    		"/lineup2.png",
    		"/lineup3.png",
    		"/fightbk.png",
    		"/cover.png",
      	};
	}
	
	// render the screen
	public void render()
	{
		
		// Both images are created again on every render call; if either creation throws an
		// IOException, the images from an earlier call stay in place.
		try { 
			fontImage = Image.createImage("/imgfont.png");
			cursorImage = Image.createImage("/imgjt.png");
		} catch ( IOException e )
		{ }
		
		// Counts render calls; the load-failure branch resets it to 0 so the error panel is timed
		// from that key press.
		frame++;
		
		switch ( state )
		{
			case 0:
			{
				// draw the background
				canvas.drawImage( 0, 0, coverImage.getWidth(), coverImage.getHeight(), 0, 0, coverImage );
				
				// frame is incremented before this check, so after the reset to 0 the panel shows
				// on frames 1 to 6 and is hidden on the 7th.
				if (showMessage == true)
				{
					if ( frame < 7 )
					{
						// canvas.gameScreen was set by the load-game branch just before
						// showMessage became true, so the panel is drawn through that fresh
						// GameScreen2.
						canvas.gameScreen.drawTextPanel( canvas.gameData.loadErrors[0], true );
					}
					else
					{
						showMessage = false;
					}
				}
				
			    // Label box is 65x21, centred horizontally and 10 pixels above the bottom:
			    // MLX=(176-65)/2=55 with integer division, MLY=204-21-10=173.
			    int MX = 65;
			    int MY = 21;
			    int MLX = (menuWidth - MX) / 2;
			    int MLY = menuHeight - MY - 10;
				
				canvas.graphics.setColor( 255, 255, 255 );
				// Only the selected entry's label is drawn, clipped to the label box, and the clip
				// is reset to the full screen afterwards.
				switch (  selectedItem )
				{
					case 0:
						canvas.graphics.setClip(MLX, MLY, MX, MY);
						canvas.graphics.drawString( "开始游戏", MLX, MLY, Graphics.TOP|Graphics.LEFT );
						canvas.graphics.setClip(0, 0, menuWidth, menuHeight);
						break;
					
					case 1:
						canvas.graphics.setClip(MLX, MLY, MX, MY);
						canvas.graphics.drawString( "读取进度", MLX, MLY, Graphics.TOP|Graphics.LEFT );
						canvas.graphics.setClip(0, 0, menuWidth, menuHeight);
						break;
						
					case 2:
						canvas.graphics.setClip(MLX, MLY, MX, MY);
						canvas.graphics.drawString( "游戏帮助", MLX, MLY, Graphics.TOP|Graphics.LEFT );
						canvas.graphics.setClip(0, 0, menuWidth, menuHeight);
						break;
						
					case 3:
						canvas.graphics.setClip(MLX, MLY, MX, MY);
						canvas.graphics.drawString( "关于游戏", MLX, MLY, Graphics.TOP|Graphics.LEFT );
						canvas.graphics.setClip(0, 0, menuWidth, menuHeight);
						break;
						
					case 4:
						canvas.graphics.setClip(MLX, MLY, MX, MY);
						canvas.graphics.drawString( "退出游戏", MLX, MLY, Graphics.TOP|Graphics.LEFT );
						canvas.graphics.setClip(0, 0, menuWidth, menuHeight);
						break;
				}
			
			// blinkOn flips on every render, so the two cursors appear only on alternate frames.
			blinkOn = !blinkOn;
			if ( blinkOn == true )
			{
			// Left cursor: an 8x13 clip at x=55-13=42, y=204-22=182, with the image drawn at the
			// clip's origin so its columns 0 to 7 show.
			canvas.graphics.setClip((MLX - 8 - 1 - 4 ), (menuHeight-30-4+12), 8, 13);
			canvas.graphics.drawImage( cursorImage, (MLX - 8 - 1 - 4), (menuHeight-30-4+12), Graphics.TOP|Graphics.LEFT );
			canvas.graphics.setClip( 0, 0, menuWidth, menuHeight );
			
			// Right cursor: the clip starts at x=55+65+5=125 but the image is drawn at 117, so the
			// clip shows the image's columns 8 to 15 instead of 0 to 7.
			canvas.graphics.setClip((MLX + MX + 1 + 4 ), (menuHeight-30-4+12), 8, 13);
			canvas.graphics.drawImage( cursorImage, (MLX + MX +1 + 4 -8), (menuHeight-30-4+12), Graphics.TOP|Graphics.LEFT );
			canvas.graphics.setClip( 0, 0, menuWidth, menuHeight );
			}
			}
			break;
			
			case 1:
			{
				canvas.graphics.setColor( 0x000000 );
				canvas.graphics.fillRect(0, 0, menuWidth, menuHeight);
				
				canvas.graphics.setColor( 255, 255, 255 );
				// One help line per 20-pixel row, centred at x=88; the eight lines fill y=0 to
				// 140, above the return label at (156,184).
				for (int i = 0; i < helpLines.length; i++)
				{
					canvas.graphics.drawString(helpLines[ i ], menuWidth/2, i * 20, Graphics.TOP | Graphics.HCENTER );
				}
				canvas.graphics.drawString( "返回", menuWidth-20, menuHeight-20, Graphics.TOP | Graphics.HCENTER );
			}
			break;
			
			case 2:
			{
				canvas.graphics.setColor( 0x000000 );
				canvas.graphics.fillRect(0, 0, menuWidth, menuHeight);
				
				canvas.graphics.setColor( 255, 255, 255 );
				for (int i = 0; i < aboutLines.length; i++)
				{
					canvas.graphics.drawString(aboutLines[ i ], menuWidth/2, i * 20, Graphics.TOP | Graphics.HCENTER );
					
				}
				
				canvas.graphics.drawString( "返回", menuWidth-20, menuHeight-20, Graphics.TOP | Graphics.HCENTER );
			} 
			break;
		}
		
	}

	// called to initialize the screen
	public void load()
	{
	
		// Clearing these references lets the intro screen and any previous game's generals, cities
		// and factions be garbage collected before a new game is built.
		if ( canvas.introScreen != null )
	    	canvas.introScreen = null;	

	 	if ( canvas.gameScreen != null )
	    {
	    	if ( canvas.gameScreen.generals != null )
	    		canvas.gameScreen.generals = null;
	    	
	    	if ( canvas.gameScreen.cities != null )
	    		canvas.gameScreen.cities = null;
	    	
	    	if ( canvas.gameScreen.factions != null )
	    		canvas.gameScreen.factions = null;
	    	
	    	canvas.gameScreen = null;
	    	
	    }
	  
		
		// coverImage is fetched last, so a set value marks a complete image set. Skipping the
		// fetch then keeps a second load without unload from advancing the shared cache index and
		// assigning shifted images.
		if ( coverImage == null)
		{	
		// The nextImage calls follow imagePaths exactly, one per path for 31 in all, which fills
		// every slot of the canvas's 31-image cache.
		mainImage = canvas.nextImage();
		
		buttonImage = canvas.nextImage();
		
		cityImage = canvas.nextImage();
		
		generalImage = canvas.nextImage();
		
		arrowImage = canvas.nextImage();
		
		infoFrame1Image = canvas.nextImage();
		
		infoFrame2Image = canvas.nextImage();
		
		infoFrame3Image = canvas.nextImage();
		
		orderImage = canvas.nextImage();
		
		gridImage = canvas.nextImage();
		
		buttonLeftImage = canvas.nextImage();
		
	    buttonRightImage = canvas.nextImage();
		
		mapImage = canvas.nextImage();
		
		arrow3Image = canvas.nextImage();
		
		flagImage = canvas.nextImage();
		
		interior2Image = canvas.nextImage();
		
		interior4Image = canvas.nextImage();
		
		interior3Image = canvas.nextImage();
		
		interior7Image = canvas.nextImage();
		
		interior9Image = canvas.nextImage();
		
		interior5Image = canvas.nextImage();
		
		interior8Image = canvas.nextImage();
		
		interior6Image = canvas.nextImage();
		
		selectImage = canvas.nextImage();
		
		fightImage = canvas.nextImage();
		
		moveImage = canvas.nextImage();
		
		lineup1Image = canvas.nextImage();
		
		lineup2Image = canvas.nextImage();
		
		lineup3Image = canvas.nextImage();
		
		fightBkImage = canvas.nextImage();
		
		coverImage = canvas.nextImage();
		}
		
		messageFrames = 4;
		
		// Clears any pending load error so it does not reappear when the menu is shown again.
		showMessage = false;
	}
	
	// called to clean up the screen
	public void unload()
	{
		// All image fields are nulled below, along with the shared cache, so that none of them
		// keeps an image reachable.
		if ( canvas != null )
			canvas.clearImageCache();
		
		mainImage = null;
		
		buttonImage = null;
		
		cityImage = null;
		
		generalImage = null;
		
		arrowImage = null;
		infoFrame1Image = null;
		infoFrame2Image = null;
		infoFrame3Image = null;
		orderImage = null;
		gridImage = null;
		buttonLeftImage = null;
		buttonRightImage = null;
		mapImage = null;
		arrow3Image = null;
		flagImage = null;
		interior2Image = null;
		interior4Image = null;
		interior3Image = null;
		interior7Image = null;
		interior9Image = null;
		interior5Image = null;
		interior8Image = null;
		interior6Image = null;
		selectImage = null;
		fightImage = null;
		moveImage = null;
		lineup1Image = null;
		lineup2Image = null;
		lineup3Image = null;
		fightBkImage = null;
		coverImage = null;
	}

	public void onKeyPressed(int key)
	{
		switch ( state )
		{
			
			case 0:
				switch (key) 
		  {
		    // Moves the selection forward, wrapping from the last entry (4) back to the first (0).
		    case -5:
		    case 54:
		      if (selectedItem == 4)
		        selectedItem = 0;
		      else
		        selectedItem += 1;
		      break;
		    // Moves the selection back, wrapping from the first entry (0) to the last (4).
		    case -2:
		    case 52:
		      if (selectedItem == 0)
		        selectedItem = 4;
		      else
		        selectedItem -= 1;
		      break;
		  }
		  // This is a separate switch from the one above; its key codes do not overlap with the
		  // movement keys, so no key both moves and selects.
		  switch (key) 
		  {
		    case 53:
		    case -21:
		    case -20:
				switch ( selectedItem ) 
		      	{
					case 0:
						canvas.gameScreen = new GameScreen2(canvas);
						canvas.screenManager.start( null, canvas.gameScreen, true );
						// Clearing coverImage makes the next load fetch the full image set again
						// instead of skipping it.
						coverImage = null;
						System.gc();
						break;
					
					case 1:
					      canvas.gameScreen = new GameScreen2(canvas);
					      if (canvas.gameScreen.loadGame() == false)
					      {
					        // Stays on the menu page and restarts frame at 0, which times the
					        // error panel drawn by render.
					        showMessage = true;
					        messageFrames = 4;
					        frame = 0;
					        state = 0;
					      }
					      else
					      {
					        canvas.gameScreen.reloadFlag = true;
					        canvas.screenManager.start( null, canvas.gameScreen, true );
					      }
						  break;
						
					case 2:
						state = 1;
						break;
					
					case 3:
						state = 2;
						break;
					
					case 4:
						canvas.exit();
						break;
				}
		  }
		  
				break;
			
			case 1:
				// Only key -22 leaves the help page; every other key is ignored here, and the
				// about page below works the same way.
				if ( key == -22 )
					state = 0;
				break;
			
			case 2:
				if ( key == -22 )
					state = 0;
					
				break;
		}
	}

	public void onKeyReleased( int key )
	{
		
	}
}
