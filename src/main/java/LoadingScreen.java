/**
 * Swaps one GameScreen for another while loading the incoming screen's images one call at a time.
 * start unloads the outgoing screen, counts the incoming screen's imagePaths and makes itself the
 * canvas's current screen. Each render call may draw a progress bar and then loads the next image.
 * Once every path has been loaded, finish calls load on the incoming screen and hands the canvas
 * over to it.
 */
public class LoadingScreen extends GameScreen {
    public GameScreen unloadingScreen;
    public GameScreen loadingScreen;
    public boolean showLoadingBar;
    public GameCanvas canvas;
    public int resourceCount = 0;
    public int step;
    public final int barWidth = 140;
    public final int barHeight = 6;

    public LoadingScreen(GameCanvas midlet) {
        this.canvas = midlet;
    }

    public void load() {
    }

    /**
     * Returns false and changes nothing when there is no screen to load. Otherwise it resets step
     * to 0, so a reused instance starts again from the first path.
     */
    public boolean start(GameScreen unloadingScreen, GameScreen loadingScreen, boolean isLoadingBar) {
        if (loadingScreen == null) {
            return false;
        }
        this.unloadingScreen = unloadingScreen;
        this.loadingScreen = loadingScreen;
        this.showLoadingBar = isLoadingBar;
        if (this.unloadingScreen != null) {
            this.unloadingScreen.unload();
        }
        if (loadingScreen.imagePaths != null) {
            this.resourceCount = loadingScreen.imagePaths.length;
        } else {
            this.resourceCount = 0;
        }
        this.canvas.currentScreen = this;
        this.step = 0;
        return true;
    }

    private boolean loadNext() {
        if (this.step < this.resourceCount) {
            this.canvas.loadImage(this.loadingScreen.imagePaths[this.step]);
            this.step++;
            return true;
        }
        return false;
    }

    public void render() {
        // The bar is drawn only when there are paths, an outgoing screen existed and the caller
        // asked for it. The resourceCount > 0 test also keeps drawProgress from dividing by zero.
        if (this.resourceCount > 0 && this.unloadingScreen != null && this.showLoadingBar) {
            drawProgress(this.step, this.resourceCount);
        }
        // Each call loads at most one image, and finish runs on the call after the last path.
        if (!loadNext()) {
            finish();
        }
    }

    public void unload() {
    }

    public void onKeyPressed(int keyCode) {
    }

    public void onKeyReleased(int keyCode) {
    }

    private void drawProgress(int nCurrent, int nTotal) {
        // Centres the 140x6 bar, then moves it 3 pixels down.
        int w = (screenWidth - barWidth) / 2;
        int h = (screenHeight - barHeight) / 2;
        h += 3;
        this.canvas.graphics.setColor(4, 31, 48);
        this.canvas.graphics.fillRect(0, 0, screenWidth, screenHeight);
        this.canvas.graphics.setColor(255, 255, 255);
        this.canvas.graphics.fillRect(w, h, barWidth, barHeight);
        this.canvas.graphics.setColor(4, 31, 48);
        this.canvas.graphics.fillRect(w + 1, h + 1, 138, 4);
        this.canvas.graphics.setColor(12017972);
        // The fill grows with progress: after 5 of 10 images it is (136*5)/10 = 68 pixels of the
        // 136-pixel track.
        this.canvas.graphics.fillRect(w + 2, h + 2, ((138 - 2) * nCurrent) / nTotal, 4 - 2);
    }

    private void finish() {
        if (this.loadingScreen != null) {
            this.loadingScreen.load();
            this.canvas.currentScreen = this.loadingScreen;
        }
    }
}
