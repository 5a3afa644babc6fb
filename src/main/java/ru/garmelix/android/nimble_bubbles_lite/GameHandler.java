/*
 * Draws the screens shown around play onto a Canvas: loading, the level title, the level info
 * card, the pause overlay and the win or fail result card. It also maps touch points back to the
 * icons those screens drew. The constructor decodes and sizes the shared bitmaps and builds the
 * text paints once, and every draw method reuses them. Each overlay paints the level background
 * first, then the blackout layer, then its own field, text and icons. pauseGame and endGame store
 * icon positions in public fields that the click methods read, so a screen must be drawn before
 * its clicks are tested; updateLevel swaps in the next level's images and recycleBitmaps releases
 * them all.
 */
package ru.garmelix.android.nimble_bubbles_lite;

import static ru.garmelix.android.nimble_bubbles_lite.Functions.IMAGE_BOTTOM;
import static ru.garmelix.android.nimble_bubbles_lite.Functions.IMAGE_CENTER;
import static ru.garmelix.android.nimble_bubbles_lite.Functions.IMAGE_MIDDLE;
import static ru.garmelix.android.nimble_bubbles_lite.Functions.createBitmapFromAssets;
import static ru.garmelix.android.nimble_bubbles_lite.Functions.diffPercent;
import static ru.garmelix.android.nimble_bubbles_lite.Functions.imagePos;
import static ru.garmelix.android.nimble_bubbles_lite.Functions.resizeImage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Locale;

class GameHandler {
    /**
     * Layout size in pixels, set by the constructor; full-screen bitmaps are stretched to it and
     * titles are centered on half of it.
     */
    private int mLayoutW = 1;
    private int mLayoutH = 1;

    private Resources mRes;
    private Level mLevel;
    /**
     * Background of the current level, drawn first on every overlay; it comes from the caller and
     * is recycled when updateLevel replaces it.
     */
    private Bitmap mLevelBg;
    /**
     * Null when the level names no info asset.
     */
    private Bitmap mLevelInfo;
    private Typeface mFont;

    private Bitmap mLoading;
    private Bitmap mBlackout;
    //Info
    public Bitmap mPauseField;
    public Bitmap mEndGameField;
    /**
     * Top-left x,y of each clickable icon, written when pauseGame or endGame draws and read by the
     * matching click method; each starts at 0,0.
     */
    public int[] mPauseMenuIconPos = new int[2];
    public int[] mPauseInfoIconPos = new int[2];
    public int[] mPauseSoundIconPos = new int[2];
    public int[] mWinMenuIconPos = new int[2];
    public int[] mWinRestartIconPos = new int[2];
    public int[] mWinNextIconPos = new int[2];
    public int[] mFailMenuIconPos = new int[2];
    public int[] mFailRestartIconPos = new int[2];
    /**
     * Kept so endGame and updateLevel can pass the same scale argument to diffPercent that the
     * constructor used.
     */
    private int mDiff = 0;
    /**
     * Set from outside the class; endGame shows the highscore line only on a win while this is
     * true, and updateLevel clears it.
     */
    public boolean mHighscore = false;
    //Icons
    public Bitmap mMenuIcon;
    public Bitmap mInfoIcon;
    /**
     * Both sound icons are resized to the same square, so the hit test can use index 0's size for
     * either.
     */
    public Bitmap[] mSoundIcon = new Bitmap[2];
    public Bitmap mRestartIcon;
    public Bitmap mNextIcon;
    private Paint mLevelTitleStyle;
    private Paint mPauseTitleStyle;
    private Paint mWinHeaderStyle;
    private Paint mFailHeaderStyle;
    private Paint mScoresStyle;
    private Paint mStatsStyle;
    private Paint mHighscoreStyle;

    /**
     * Every size below goes through diffPercent with diff, so one value scales the whole layout.
     * Loading and blackout are stretched to w by h so they cover the layout when drawn at 0,0.
     */
    public GameHandler(Context context, Resources res, Level level, int w, int h, Bitmap levelBg, int diff) {
        mDiff = diff;
        int iconMenuSize = diffPercent(65, diff);

        mRes = res;
        mLevel = level;
        mLayoutW = w;
        mLayoutH = h;
        mLevelBg = levelBg;

        mLevelInfo = mLevel.getInfo() != null ? resizeImage(createBitmapFromAssets(context, mLevel.getInfo()), diffPercent(470, diff), diffPercent(400, diff)) : null;
        // The font is read from assets once and reaches every paint through copies of
        // mLevelTitleStyle.
        mFont = Typeface.createFromAsset(context.getAssets(), "fonts/capitalist.ttf");

        mLoading = resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.loading_bg), mLayoutW, mLayoutH);
        mBlackout = resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.blackout_bg), mLayoutW, mLayoutH);
        //Info
        mPauseField = resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.pause_field), diffPercent(320, diff), diffPercent(90, diff));
        mEndGameField = resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.game_result_field), diffPercent(470, diff), diffPercent(330, diff));
        //Icons
        mMenuIcon = resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.icon_menu), iconMenuSize, iconMenuSize);
        mInfoIcon = resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.icon_info), iconMenuSize, iconMenuSize);
        mSoundIcon[0] = resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.icon_sound_off), iconMenuSize, iconMenuSize);
        mSoundIcon[1] = resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.icon_sound_on), iconMenuSize, iconMenuSize);
        mRestartIcon = resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.icon_restart), iconMenuSize, iconMenuSize);
        mNextIcon = resizeImage(BitmapFactory.decodeResource(mRes, R.drawable.icon_next_level), iconMenuSize, iconMenuSize);

        mLevelTitleStyle = new Paint();
        mLevelTitleStyle.setAntiAlias(true);
        mLevelTitleStyle.setTextSize(diffPercent(70, diff));
        mLevelTitleStyle.setARGB(0xff, 0xff, 0xff, 0xff);
        mLevelTitleStyle.setTypeface(mFont);
        mLevelTitleStyle.setTextAlign(Paint.Align.CENTER);
        // Each style copies an earlier Paint, so it inherits anti-aliasing, typeface, size and
        // center alignment and overrides only what differs. The order matters: mFailHeaderStyle
        // copies mWinHeaderStyle, so it is left-aligned, and it resets its size to 70 because the
        // Russian branch may have shrunk the win header to 60.
        mPauseTitleStyle = new Paint(mLevelTitleStyle);
        mPauseTitleStyle.setARGB(0xff, 0xff, 0xff, 0xff);
        mWinHeaderStyle = new Paint(mLevelTitleStyle);
        mWinHeaderStyle.setARGB(0xff, 115, 70, 40);
        mWinHeaderStyle.setTextAlign(Paint.Align.LEFT);
        // Under a Russian default locale the win header uses size diffPercent(60, diff) instead of
        // the inherited 70.
        if (Locale.getDefault().getLanguage().equals("ru"))
            mWinHeaderStyle.setTextSize(diffPercent(60, diff));
        mFailHeaderStyle = new Paint(mWinHeaderStyle);
        mFailHeaderStyle.setARGB(0xff, 150, 20, 0);
        mFailHeaderStyle.setTextSize(diffPercent(70, diff));
        mScoresStyle = new Paint(mLevelTitleStyle);
        mScoresStyle.setARGB(0xff, 40, 40, 40);
        mScoresStyle.setTextSize(diffPercent(38, diff));
        mStatsStyle = new Paint(mLevelTitleStyle);
        mStatsStyle.setARGB(0xff, 50, 50, 50);
        mStatsStyle.setTextSize(diffPercent(30, diff));
        mStatsStyle.setTextAlign(Paint.Align.LEFT);
        // Copies the scores paint, so highscore text stays center-aligned at its x.
        mHighscoreStyle = new Paint(mScoresStyle);
        mHighscoreStyle.setTextSize(diffPercent(25, diff));
        mHighscoreStyle.setARGB(0xff, 190, 0, 0);
    }

    /**
     * Recomputes the icon positions on every call, so clickOnPause always tests what was last
     * drawn.
     */
    public void pauseGame(Canvas cv, int soundStatus) {
        int[] pfPos = imagePos(mPauseField, mLayoutW, mLayoutH, IMAGE_CENTER, IMAGE_BOTTOM);
        // The 20 and 10 offsets are raw pixels, not scaled by diffPercent. The sound icon mirrors
        // the menu icon: its right edge sits 20 px inside the field's right edge on the same row.
        // For example, a field at x 100, 320 wide, with a 65-wide icon puts sound at 100 + 320 -
        // 65 - 20 = 335.
        mPauseMenuIconPos = new int[]{pfPos[0] + 20, pfPos[1] + 10};
        // The menu icon's y is passed as the vertical argument, so the info icon is centered
        // horizontally on the same row as the menu icon.
        mPauseInfoIconPos = imagePos(mInfoIcon, mLayoutW, mLayoutH, IMAGE_CENTER, mPauseMenuIconPos[1]);
        mPauseSoundIconPos = new int[]{(pfPos[0] + mPauseField.getWidth()) - mSoundIcon[0].getWidth() - 20, mPauseMenuIconPos[1]};

        cv.drawBitmap(mLevelBg, 0, 0, null);
        cv.drawBitmap(mBlackout, 0, 0, null);
        cv.drawBitmap(mPauseField, pfPos[0], pfPos[1], null);
        cv.drawBitmap(mMenuIcon, mPauseMenuIconPos[0], mPauseMenuIconPos[1], null);
        cv.drawBitmap(mInfoIcon, mPauseInfoIconPos[0], mPauseInfoIconPos[1], null);
        // soundStatus picks the bitmap: 0 is sound off and 1 is sound on. Any other value throws.
        cv.drawBitmap(mSoundIcon[soundStatus], mPauseSoundIconPos[0], mPauseSoundIconPos[1], null);

        // The paint is center-aligned, so x is the middle of the text and y its baseline at the
        // layout center.
        cv.drawText(mRes.getString(R.string.pause_title), mLayoutW / 2, mLayoutH / 2, mPauseTitleStyle);
    }

    public void levelStart(Canvas cv) {
        cv.drawBitmap(mLevelBg, 0, 0, null);
        cv.drawBitmap(mBlackout, 0, 0, null);
        // The level number follows the title after two spaces.
        cv.drawText(mRes.getString(R.string.level_title) + "  " + mLevel.getNumber(), mLayoutW / 2, mLayoutH / 2, mLevelTitleStyle);
    }

    public void levelInfo(Canvas cv) {
        // Centers the info card both ways on the layout.
        int[] liPos = imagePos(mLevelInfo, mLayoutW, mLayoutH, IMAGE_CENTER, IMAGE_MIDDLE);

        cv.drawBitmap(mLevelBg, 0, 0, null);
        cv.drawBitmap(mBlackout, 0, 0, null);
        cv.drawBitmap(mLevelInfo, liPos[0], liPos[1], null);
    }

    public void loadingAnimation(Canvas cv) {
        // Only the full-layout loading image is drawn, with no level background.
        cv.drawBitmap(mLoading, 0, 0, null);
    }

    /**
     * Branches on isWin(burstBubbles): a win draws header, score and next, menu and restart icons;
     * a fail draws its header with menu and restart only. The three stats lines are drawn in both
     * cases.
     */
    public void endGame(Canvas cv, int gameScores, int burstBubbles, int missedBubbles) {
        int[] egPos = imagePos(mEndGameField, mLayoutW, mLayoutH, IMAGE_CENTER, IMAGE_MIDDLE);
        // drawText takes a baseline y, so the header height is added to the 20-unit top margin.
        // The stats rows stack below: the first is 65 units plus the stats size under the title,
        // each next one 15 units plus that size. If diffPercent gives 65 and 15 and the stats size
        // is 30, a title baseline of 150 puts the rows at 245, 290 and 335.
        int[] egTitlePos = new int[]{egPos[0] + diffPercent(20, mDiff), egPos[1] + diffPercent(20, mDiff) + (int) mFailHeaderStyle.getTextSize()};
        int[][] egStatsTextPos = new int[4][2];
        egStatsTextPos[0] = new int[]{egTitlePos[0], egTitlePos[1] + diffPercent(65, mDiff) + (int) mStatsStyle.getTextSize()};
        egStatsTextPos[1] = new int[]{egTitlePos[0], egStatsTextPos[0][1] + diffPercent(15, mDiff) + (int) mStatsStyle.getTextSize()};
        egStatsTextPos[2] = new int[]{egTitlePos[0], egStatsTextPos[1][1] + diffPercent(15, mDiff) + (int) mStatsStyle.getTextSize()};

        cv.drawBitmap(mLevelBg, 0, 0, null);
        cv.drawBitmap(mBlackout, 0, 0, null);
        cv.drawBitmap(mEndGameField, egPos[0], egPos[1], null);

        if (isWin(burstBubbles)) { //WIN
            float headerSize = mWinHeaderStyle.measureText(mRes.getString(R.string.win_title));
            int[] egTitleWinPos = new int[]{egPos[0] + diffPercent(20, mDiff), egPos[1] + diffPercent(20, mDiff) + (int) mWinHeaderStyle.getTextSize()};
            // The score starts right of the measured header width plus 70 units and is raised one
            // scores-line above the header baseline. Its label sits 50 units further right and one
            // line lower, and the highscore line one more line down.
            int[] egTitleWinScoresPos = new int[]{egTitleWinPos[0] + (int) headerSize + diffPercent(70, mDiff), egTitleWinPos[1] - (int) mScoresStyle.getTextSize()};
            // Next sits in the field's bottom-right corner with a 20-unit margin, menu is stacked
            // above it, and restart sits left of next on next's row; the menu x equals the next x.
            mWinNextIconPos = new int[]{egPos[0] + mEndGameField.getWidth() - mNextIcon.getWidth() - diffPercent(20, mDiff), egPos[1] + mEndGameField.getHeight() - mNextIcon.getHeight() - diffPercent(20, mDiff)};
            mWinMenuIconPos = new int[]{mWinNextIconPos[0], mWinNextIconPos[1] - mMenuIcon.getHeight() - diffPercent(20, mDiff)};
            mWinRestartIconPos = new int[]{mWinMenuIconPos[0] - mRestartIcon.getWidth() - diffPercent(20, mDiff), mWinNextIconPos[1]};

            cv.drawText(mRes.getString(R.string.win_title), egTitleWinPos[0], egTitleWinPos[1], mWinHeaderStyle);
            cv.drawText("" + gameScores, egTitleWinScoresPos[0], egTitleWinScoresPos[1], mScoresStyle);
            cv.drawText(mRes.getString(R.string.win_scores_title), egTitleWinScoresPos[0] + diffPercent(50, mDiff), egTitleWinScoresPos[1] + diffPercent(10, mDiff) + mScoresStyle.getTextSize(), mScoresStyle);
            if (mHighscore)
                cv.drawText(mRes.getString(R.string.highscore_title), egTitleWinScoresPos[0], egTitleWinScoresPos[1] + diffPercent(15, mDiff) + 2 * mScoresStyle.getTextSize(), mHighscoreStyle);
            cv.drawBitmap(mNextIcon, mWinNextIconPos[0], mWinNextIconPos[1], null);
            cv.drawBitmap(mMenuIcon, mWinMenuIconPos[0], mWinMenuIconPos[1], null);
            cv.drawBitmap(mRestartIcon, mWinRestartIconPos[0], mWinRestartIconPos[1], null);
        } else { //FAIL
            // Menu takes the bottom-right corner and restart sits 20 units to its left on the same
            // row.
            mFailMenuIconPos = new int[]{egPos[0] + mEndGameField.getWidth() - mMenuIcon.getWidth() - diffPercent(20, mDiff), egPos[1] + mEndGameField.getHeight() - mMenuIcon.getHeight() - diffPercent(20, mDiff)};
            mFailRestartIconPos = new int[]{mFailMenuIconPos[0] - mRestartIcon.getWidth() - diffPercent(20, mDiff), mFailMenuIconPos[1]};

            cv.drawText(mRes.getString(R.string.fail_title), egTitlePos[0], egTitlePos[1], mFailHeaderStyle);
            cv.drawBitmap(mMenuIcon, mFailMenuIconPos[0], mFailMenuIconPos[1], null);
            cv.drawBitmap(mRestartIcon, mFailRestartIconPos[0], mFailRestartIconPos[1], null);
        }

        // The total comes from the level, while the burst and missed counts are the caller's
        // values.
        cv.drawText(mRes.getString(R.string.all_bubbles_title) + ": " + mLevel.getBubbles(), egStatsTextPos[0][0], egStatsTextPos[0][1], mStatsStyle);
        cv.drawText(mRes.getString(R.string.bursted_bubbles_title) + ": " + burstBubbles, egStatsTextPos[1][0], egStatsTextPos[1][1], mStatsStyle);
        cv.drawText(mRes.getString(R.string.missed_bubbles_title) + ": " + missedBubbles, egStatsTextPos[2][0], egStatsTextPos[2][1], mStatsStyle);
    }

    public boolean isWin(int burstBubbles) {
        // A count equal to the required number wins: with 30 required, 30 burst wins and 29 fails.
        return burstBubbles >= mLevel.getMustBubbles();
    }

    //Clicks:
    /***
     * @return 0 - menu, 1 - info, 2 - sound, -1 - none
     */
    public int clickOnPause(int x, int y) {
        // Each hit area is its icon, edges included. The checks run in order, so menu wins over
        // info and info over sound wherever they overlap. The positions are only set by pauseGame,
        // so before the first pause draw every icon sits at 0,0.
        if (x >= mPauseMenuIconPos[0] && x <= mPauseMenuIconPos[0] + mMenuIcon.getWidth() && y >= mPauseMenuIconPos[1] && y <= mPauseMenuIconPos[1] + mMenuIcon.getHeight())
            return 0;
        else if (x >= mPauseInfoIconPos[0] && x <= mPauseInfoIconPos[0] + mInfoIcon.getWidth() && y >= mPauseInfoIconPos[1] && y <= mPauseInfoIconPos[1] + mInfoIcon.getHeight())
            return 1;
        else if (x >= mPauseSoundIconPos[0] && x <= mPauseSoundIconPos[0] + mSoundIcon[0].getWidth() && y >= mPauseSoundIconPos[1] && y <= mPauseSoundIconPos[1] + mSoundIcon[0].getHeight())
            return 2;
        else
            return -1;
    }

    /**
     * Returns 0 for restart, 1 for next, 2 for menu and -1 for none. Bounds include the edges and
     * use the positions from the last winning endGame draw.
     */
    public int clickOnEndWin(int x, int y) {
        if (x >= mWinRestartIconPos[0] && x <= mWinRestartIconPos[0] + mRestartIcon.getWidth() && y >= mWinRestartIconPos[1] && y <= mWinRestartIconPos[1] + mRestartIcon.getHeight())
            return 0;
        else if (x >= mWinNextIconPos[0] && x <= mWinNextIconPos[0] + mNextIcon.getWidth() && y >= mWinNextIconPos[1] && y <= mWinNextIconPos[1] + mNextIcon.getHeight())
            return 1;
        else if (x >= mWinMenuIconPos[0] && x <= mWinMenuIconPos[0] + mMenuIcon.getWidth() && y >= mWinMenuIconPos[1] && y <= mWinMenuIconPos[1] + mMenuIcon.getHeight())
            return 2;
        else
            return -1;
    }

    /**
     * Menu returns 2, the same code clickOnEndWin uses for menu. There is no next icon on a fail,
     * so 1 is never returned.
     */
    public int clickOnEndFail(int x, int y) {
        if (x >= mFailRestartIconPos[0] && x <= mFailRestartIconPos[0] + mRestartIcon.getWidth() && y >= mFailRestartIconPos[1] && y <= mFailRestartIconPos[1] + mRestartIcon.getHeight())
            return 0;
        else if (x >= mFailMenuIconPos[0] && x <= mFailMenuIconPos[0] + mMenuIcon.getWidth() && y >= mFailMenuIconPos[1] && y <= mFailMenuIconPos[1] + mMenuIcon.getHeight())
            return 2;
        else
            return -1;
    }

    /**
     * The new info image is decoded before the old level's bitmaps and background are recycled.
     * newLevelBg must be a different bitmap from the current background, since the current one is
     * recycled here. The highscore flag is cleared for the new level.
     */
    public void updateLevel(Context context, Level level, Bitmap newLevelBg) {
        if (mLevelInfo != null) {
            mLevelInfo.recycle();
            mLevelInfo = null;
        }
        mLevelInfo = level.getInfo() != null ? resizeImage(createBitmapFromAssets(context, level.getInfo()), diffPercent(470, mDiff), diffPercent(400, mDiff)) : null;

        // The outgoing level's own bitmaps are released before its reference is dropped.
        mLevel.recycleBitmaps();
        mLevelBg.recycle();
        mLevelBg = null;
        mLevel = null;

        mLevelBg = newLevelBg;
        mLevel = level;
        mHighscore = false;
    }

    public void recycleBitmaps() {
        // mBlackout is non-null only until the first full run, so a repeated call does nothing.
        // Afterwards the resources and paints are null and no draw method can be used.
        if (mBlackout != null) {
            if (mLevelInfo != null)
                mLevelInfo.recycle();
            // The level's bitmaps are released only while it still reports a background.
            if (mLevel != null && mLevel.getBackground() != null) {
                mLevel.recycleBitmaps();
                mLevel = null;
            }

            mLoading.recycle();
            mBlackout.recycle();
            mEndGameField.recycle();
            mInfoIcon.recycle();
            mLevelBg.recycle();
            mMenuIcon.recycle();
            mNextIcon.recycle();
            mPauseField.recycle();
            mRestartIcon.recycle();
            mSoundIcon[0].recycle();
            mSoundIcon[1].recycle();

            mLevelTitleStyle.reset();
            mPauseTitleStyle.reset();
            mWinHeaderStyle.reset();
            mFailHeaderStyle.reset();
            mScoresStyle.reset();
            mStatsStyle.reset();

            mLevelTitleStyle = null;
            mPauseTitleStyle = null;
            mWinHeaderStyle = null;
            mFailHeaderStyle = null;
            mScoresStyle = null;
            mStatsStyle = null;

            mRes = null;
            mFont = null;
            mLoading = null;
            mLevelInfo = null;
            mBlackout = null;
            mEndGameField = null;
            mInfoIcon = null;
            mLevelBg = null;
            mMenuIcon = null;
            mNextIcon = null;
            mPauseField = null;
            mRestartIcon = null;
            mSoundIcon = null;
        }
    }
}
