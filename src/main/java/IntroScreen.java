/*
 * Plays a three-stage splash sequence on the shared canvas and then hands control to the main menu
 * screen. load takes the three images from the canvas's image cache in the same order as
 * imagePaths. render draws whichever stage state selects and advances it when frame reaches that
 * stage's limit. unload empties the whole shared cache. Both key handlers are empty, so the
 * sequence cannot be skipped.
 */
import javax.microedition.lcdui.Image;

/**
 * shows the logo, then the title, then the credits, then starts the main menu. Each render call
 * is one frame, so at one repaint per 100 ms timer tick 15 frames is about 1.5 seconds.
 */
public class IntroScreen extends GameScreen
{
	private Image logoImage;
	private Image titleImage;
	
	private Image creditsImage;

	private GameCanvas game;

	public IntroScreen(GameCanvas game)
	{
		this.game = game;

		state = 0;
		frame = 0;

		// load takes images with nextImage in this same sequence, so reordering these paths
		// without reordering load swaps the pictures.
		imagePaths = new String[]
		{ "/monternet.png", "/sp.png", "/digired.png" };
	}

	public void render()
	{
		switch (state)
		{
		// ...............................SHOW LOGO
		case 0:
		{
			game.graphics.setColor(0xffffff);
			game.graphics.fillRect(0, 0, screenWidth, screenHeight);

			// Centres the logo horizontally and 10 pixels above the vertical centre; a 100x40 logo
			// on the 176x204 screen lands at x=88-50=38, y=102-20-10=72.
			game.drawImage(screenWidth / 2 - logoImage.getWidth() / 2,
					(screenHeight / 2) - logoImage.getHeight() / 2 - 10,
					logoImage.getWidth(), logoImage.getHeight(), 0, 0,
					logoImage);

			frame++;
			if (frame == 15)
			{
				frame = 0;

				state = 1;
			}
			break;
		}

		// ...............................SHOW TITLE
		case 1:
		{
			game.graphics.setColor(0xffffff);
			game.graphics.fillRect(0, 0, screenWidth, screenHeight);

			game.drawImage(screenWidth / 2 - titleImage.getWidth() / 2,
					(screenHeight - titleImage.getHeight()) / 2,
					titleImage.getWidth(), titleImage.getHeight(), 0, 0,
					titleImage);

			frame++;
			if (frame == 22)
			{
				// Starting the credits stage at -8 instead of 0 lets it count up to 0, so the
				// credits stay for 8 frames before the menu is started.
				frame = -8;
				
				state = 2;
			}
			break;
		}

		// ...............................SHOW CREDITS SCREEN
		case 2:
		{
			game.graphics.setColor(0x000000);
			game.graphics.fillRect(0, 0, screenWidth, screenHeight);

			game.drawImage(screenWidth / 2 - creditsImage.getWidth() / 2, 60,
					creditsImage.getWidth(), creditsImage.getHeight(), 0, 0,
					creditsImage);

			game.graphics.setColor(0xffffff);
			game.graphics.setFont(game.smallFont);

			frame++;
			// Only the frame that reaches exactly 0 starts the main menu; frame keeps rising after
			// that, so further credit frames do not start it again.
			if (frame == 0)
			{
				game.screenManager.start(this, game.mainMenu, true);
			}

			break;
		}

		}
	}

	public void load()
	{
		
		logoImage = game.nextImage();
		
		titleImage = game.nextImage();
		
		creditsImage = game.nextImage();
	
	}
	
	public void unload()
	{
		// Empties the canvas's shared cache, which every screen takes its images from.
		if ( game != null )
			game.clearImageCache();
		
		logoImage = null;
		
		titleImage = null;
		
		creditsImage = null;
		game.gameData.labels = null;
	}

	public void onKeyPressed(int key)
	{
		
		
	}

	public void onKeyReleased(int key)
	{

	}

}
