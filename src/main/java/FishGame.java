/*
 * Runs a MIDP fish-shooting game on one full-screen Canvas: a thread started in the constructor
 * loops in gameLoop, calls repaint about every frameDelay milliseconds, and all per-frame work
 * then happens in paint through paintFrame. paintFrame first turns the raw key bits set by the key
 * and pointer callbacks into held and just-pressed masks, then switches on state to draw the
 * loading, title, menu, prompt, pause or game screen. In the game state, fish groups are spawned
 * and moved, shots hit-test them, and hit fish become dying fish and then coin effects that add to
 * coins, score and the coinTotal bar. A full bar runs a scripted super-cannon sequence that hits
 * every fish on screen. Progress is written to and read from record stores through saveGame and
 * loadGame, which must use the same field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class FishGame extends Canvas
    implements Runnable
{

    /**
     * Fills in the state and menu constants, counters, empty sprite lists and the per-level blast
     * sizes, starts the loop thread, creates the music player, and begins at the music prompt
     * (-2). If no save can be read, it starts from 0 score and 300 coins and writes that save
     * straight away.
     */
    public FishGame()
    {
        // These named states document the literal numbers that paintFrame's switch and the
        // setState calls use; the switch compares literals, so changing a value here does not
        // change which screen is drawn.
        stateMusicPrompt = -2;
        stateLoading = -1;
        stateGame = 0;
        stateToTitle = 1;
        stateTitle = 2;
        stateMainMenu = 3;
        stateSound = 4;
        stateUnused5 = 5;
        stateHelp = 6;
        stateAbout = 7;
        stateOptions = 8;
        stateToPause = 9;
        stateUnused10 = 10;
        stateQuitPrompt = 11;
        statePauseScreen = 12;
        stateUnused13 = 13;
        stateUnused14 = 14;
        stateUnused15 = 15;
        stateMenuPrompt = 16;
        itemStart = 0;
        itemSound = 1;
        itemHelp = 2;
        itemAbout = 3;
        itemExit = 4;
        random = new Random();
        frameDelay = 50L;
        // Timers subtract frameDelayCopy once per frame, so each frame counts as 50 ms of game
        // time whatever the real frame length was.
        frameDelayCopy = frameDelay;
        soundOn = false;
        tick = 0;
        tickAux = 0;
        fishSprites = new Vector();
        fishImages = new Image[9];
        cannonImages = new Image[7];
        bulletImages = new Image[8];
        cannonShots = new Vector();
        hitFishes = new Vector();
        coinEffects = new Vector();
        cannonLevel = 0;
        bonusTimer = 200000L;
        // Half-size in pixels of the square blast around an exploding shot, one entry per
        // cannonLevel 0 to 6; entry 7 (300) is the super shot, whose square from the screen centre
        // covers a 320x240 screen.
        bulletPower = (new int[] {
            20, 23, 26, 29, 32, 35, 38, 300
        });
        spareCount = 0;
        spareValue = 0;
        spareIndex = 0;
        spareFlag = false;
        spareToggle = false;
        spareEnabled = true;
        shotCount = 0;
        spareLevel = 0;
        spareStep = 0;
        spareStage = 0;
        spareRound = 0;
        spareActive = false;
        spareVisible = false;
        spareScore = 0;
        spareBest = 0;
        spareReady = false;
        spareDone = false;
        spareShown = false;
        spareTime = 0L;
        spareFrame = 0;
        sparePhase = 0;
        spareSelection = -1;
        spareMode = 0;
        spareWaiting = false;
        stage = 0;
        finalStage = 0;
        spareRow = 1;
        menuSel = 0;
        optionSel = 0;
        // Fifty bubble slots; each bubblePos row holds x, y, rising speed in pixels per frame, and
        // a size variant 0 to 2.
        bubbleActive = new boolean[50];
        bubblePos = new int[50][4];
        spareImages = new Image[3];
        spareImageIndex = 0;
        warned = false;
        bgOffset = 0;
        fishHit = false;
        // 20000 ms of game time, which is 400 frames at 50 ms, between low-coin top-ups in
        // updateBonus.
        topUpTimer = 20000L;
        spareMin = 100;
        spareMax = 500;
        // coinTotal reaching this value fills the bar and starts super mode.
        coinGoal = 2000;
        // 600000 ms of game time is 12000 frames at 50 ms before a bonus wave begins.
        gameTimer = 600000L;
        // Per-lane fish types for spawnBonusFish; bonusDeltas flips sign before every group so
        // each lane alternates between two neighbouring types.
        bonusSteps = (new int[] {
            0, 2, 5, 4
        });
        bonusDeltas = (new int[] {
            1, 1, 1, 1
        });
        loadStep = 0;
        cannonAim = 6;
        animFrame = 0;
        superMode = false;
        superActive = false;
        superPhase = 0;
        phaseTimer = 0;
        spareTimer = 0;
        shootCooldown = 0;
        soundBeforePause = false;
        musicOn = false;
        menuScroll = 0;
        menuPhase = 0;
        menuIndex = 0;
        lastState = 0;
        resumeState = 0;
        setFullScreenMode(true);
        // From here the loop thread can call repaint while the rest of the constructor is still
        // running; run sets the font and enters gameLoop on that thread.
        self = this;
        (new Thread(this)).start();
        fontHeight = FishGame.font.getHeight();
        bgMusic = new MusicPlayer("/bg.mid");
        // Start at the music prompt; choosing either answer there moves to the loading screen
        // (-1).
        state = -2;
        // loadGame is false both when the store has no record and when reading fails, so the
        // defaults are then saved and the next launch finds a record.
        if(!loadGame())
        {
            FishGame.score = 0;
            FishGame.coins = 300;
            saveGame();
        }

    }

    /**
     * Debug helpers that print one value to standard output.
     */
    public void logInt(int n)
    {
        System.out.println(n);
    }

    public void logString(String s)
    {
        System.out.println(s);
    }

    public void logLong(long l)
    {
        System.out.println(l);
    }

    public void logBoolean(boolean flag)
    {
        System.out.println(flag);
    }

    /**
     * Reads every ARGB pixel, adds i as a plain integer to each one, and builds a new image that
     * keeps alpha. For example 0xff102030 with i = 0x10 becomes 0xff102040. If getRGB throws, ai
     * stays all zero and every output pixel becomes i.
     */
    private Image tintImage(Image image, int i)
    {
        int j = image.getWidth();
        int k = image.getHeight();
        int ai[] = new int[j * k];
        int ai1[] = new int[j * k];
        try
        {
            image.getRGB(ai, 0, j, 0, 0, j, k);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // The test compares the whole ARGB int, so only pixels that read exactly 0x00ffffff are
        // copied unchanged; an opaque white pixel reads 0xffffffff and is shifted like any other.
        for(int l = 0; l < ai.length; l++)
            if(ai[l] == 0xffffff)
                ai1[l] = ai[l];
            else
                ai1[l] = ai[l] + i;

        return Image.createRGBImage(ai1, j, k, true);
    }

    /**
     * Every frame's input sampling, logic and drawing run inside this call, once per repaint
     * requested by gameLoop.
     */
    protected void paint(Graphics g)
    {
        paintFrame(g);
    }

    /**
     * Runs on the thread started in the constructor; gameLoop never returns, so this thread lives
     * as long as the MIDlet.
     */
    public void run()
    {
        FishGame.font = Font.getFont(64, 0, 8);
        fontHeight = FishGame.font.getHeight();
        Thread.yield();
        gameLoop();
    }

    /**
     * Called from hideNotify. Setting paused stops gameLoop from repainting, and the game moves to
     * the pause screen (12) with the old state kept in resumeState. The sound setting is stored in
     * soundBeforePause so the pause screen can restore it.
     */
    public void pauseGame()
    {
        paused = true;
        // Without this guard a second hide while already paused would overwrite resumeState and
        // soundBeforePause with the pause screen's own values.
        if(state != 12)
        {
            setStateKeep(12);
            soundBeforePause = soundOn;
            soundOn = false;
            setMusic(soundOn);
        }
    }

    /**
     * musicOn records whether the player was started, so play and stop are only called when the
     * wanted setting differs from the current one; repeated calls with the same flag do nothing.
     */
    private void setMusic(boolean flag)
    {
        if(flag)
        {
            if(!musicOn)
            {
                bgMusic.play(-1);
                musicOn = true;
            }
        } else
        if(musicOn)
        {
            bgMusic.stop();
            musicOn = false;
        }
    }

    /**
     * Endless frame loop. While paused it only yields. Otherwise it counts inputLock down by one
     * per frame, asks for a repaint, and busy-waits with yields until frameDelay ms have passed
     * since frameStart.
     */
    private void gameLoop()
    {
        while(true)
        {
            Thread.yield();
            if(!paused)
            {
                if(inputLock > 0)
                    inputLock--;
                frameStart = System.currentTimeMillis();
                repaint();
                // wait out the rest of the frame
                if(!skipFrameWait)
                {
                    long l1;
                    do
                        Thread.yield();
                    while((l1 = System.currentTimeMillis() - frameStart) < frameDelay && l1 >= 0L);
                }
            }
        }
    }

    /**
     * The clip is reset to the whole screen first, so a clip left by earlier drawing cannot limit
     * the fill.
     */
    public void fillScreen(Graphics g, int i)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(i);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the (i1 x j1) region of a sprite sheet that starts at (k, l) onto the screen at (i, j)
     * by clipping to the target box and shifting the sheet by (-k, -l). For example
     * drawClippedImage(g, bubbleImage, x, y, 15, 0, 12, 12) shows sheet columns 15 to 26. The
     * full-screen clip is restored afterwards.
     */
    public void drawClippedImage(Graphics g, Image image, int i, int j, int k, int l, int i1, int j1)
    {
        g.setClip(i, j, i1, j1);
        g.drawImage(image, i - k, j - l, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Passing 999 for i or j centres the image on that axis; the shift binds after the minus, so a
     * 100-pixel-wide image on a 320-wide screen gets (320 - 100) >> 1 = 110. Passing -1 for k or l
     * puts the image's width or height in that drawRegion argument.
     */
    public static void drawImageAligned(Graphics g, Image image, int i, int j, int k, int l, int i1, int j1, int k1)
    {
        if(i == 999)
            i = screenWidth - image.getWidth() >> 1;
        if(j == 999)
            j = screenHeight - image.getHeight() >> 1;
        if(k == -1)
            k = image.getWidth();
        if(l == -1)
            l = image.getHeight();
        g.drawRegion(image, k, l, i1, j1, k1, i, j, 0);
    }

    /**
     * Draws a non-negative int from a strip of ten equal-width digit glyphs, 0 to 9 from the left.
     * It first counts digits (0 counts as one), then draws from the last digit backwards, clipping
     * to one cell and shifting the strip so the wanted glyph falls in it. l picks the alignment: 0
     * starts at j, 1 ends at j, 2 centres on j. For example 305 with 8-pixel glyphs and l = 1 at j
     * = 124 fills cells 116, 108 and 100, so the number spans x 100 to 123.
     */
    public static void drawNumber(Graphics g, Image image, int i, int j, int k, int l)
    {
        int i1 = image.getWidth() / 10;
        int j1 = image.getHeight();
        int k1 = 0;
        int l1 = i;
        do
        {
            l1 /= 10;
            k1++;
        } while(l1 > 0);
        for(int i2 = k1; i2 > 0; i2--)
        {
            switch(l)
            {
            case 0:
            default:
                g.setClip(j + (i2 - 1) * i1, k, i1, j1);
                g.drawImage(image, j + (i2 - 1 - i % 10) * i1, k, 0);
                break;

            case 1:
                g.setClip(j - (k1 - i2 + 1) * i1, k, i1, j1);
                g.drawImage(image, (j + (i2 - 1 - i % 10) * i1) - k1 * i1, k, 0);
                break;

            case 2:
                g.setClip((j + (i2 - 1) * i1) - (k1 * i1) / 2, k, i1, j1);
                g.drawImage(image, (j + (i2 - 1 - i % 10) * i1) - (k1 * i1) / 2, k, 0);
                break;
            }
            i /= 10;
        }

        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * A three-phase dialog driven by menuPhase, menuScroll and menuIndex. Phase 0 slides the image
     * up 30 pixels a frame, phase 1 types each string of as through TextPager, and phase 2 slides
     * it down again. It returns true only on the frame the slide-out ends, and resets all three
     * fields then so the next call starts over. For example a 90-pixel image reaches its resting
     * place at menuScroll 3 and switches to phase 1.
     */
    private boolean drawDialog(Graphics g, String as[], Image image)
    {
        switch(menuPhase)
        {
        case 0:
            int i = menuScroll * 30 <= image.getHeight() ? screenHeight - menuScroll * 30 : screenHeight - image.getHeight();
            g.drawImage(image, 0, i, 0);
            if(i != screenHeight - image.getHeight())
                menuScroll++;
            else
                menuPhase = 1;
            // Fire skips the slide-in; clearInput stops the same press from also acting in phase 1
            // on a later frame.
            if(isPressed(maskFire))
            {
                menuPhase = 1;
                clearInput();
            }
            break;

        case 1:
            g.drawImage(image, 0, screenHeight - image.getHeight(), 0);
            TextPager.drawOutlinedTyping(g, as[menuIndex], 0, 0xffffff, 20, screenHeight - 75, screenWidth - 60, 40);
            if(isPressed(maskFire))
            {
                // A fire press first shows the whole page if it is still typing, then turns pages,
                // then moves to the next string, and after the last string starts the slide-out.
                if(TextPager.isPageFullyShown())
                    if(TextPager.hasNextPage())
                        TextPager.nextPage();
                    else
                    if(menuIndex < as.length - 1)
                    {
                        menuIndex++;
                        TextPager.resetTextState();
                    } else
                    {
                        menuPhase = 2;
                        menuScroll = 0;
                    }
                else
                    TextPager.showAllLines();
                clearInput();
            }
            break;

        case 2:
            int j = screenHeight;
            if(isPressed(maskFire))
            {
                j = screenHeight;
                clearInput();
            }
            // The slide-out position mirrors phase 0, 30 pixels further down each frame, until the
            // image has left the screen.
            j = menuScroll * 30 <= image.getHeight() ? (screenHeight - image.getHeight()) + menuScroll * 30 : screenHeight;
            g.drawImage(image, 0, j, 0);
            if(j != screenHeight)
            {
                menuScroll++;
            } else
            {
                menuPhase = 0;
                menuScroll = 0;
                menuIndex = 0;
                return true;
            }
            break;
        }
        return false;
    }

    /**
     * Four copies offset by one pixel in colour k form a one-pixel outline, then the text in
     * colour l is drawn on top; anchor 0 means x and y are the top-left corner.
     */
    private void drawOutlinedText(Graphics g, String s, int i, int j, int k, int l)
    {
        g.setColor(k);
        g.drawString(s, i - 1, j, 0);
        g.drawString(s, i + 1, j, 0);
        g.drawString(s, i, j - 1, 0);
        g.drawString(s, i, j + 1, 0);
        g.setColor(l);
        g.drawString(s, i, j, 0);
    }

    /**
     * Writes the 36 keyFlags booleans, then score, coins and coinTotal as ints into a byte array,
     * and stores it as record 1 of the "game0" store. The order must match loadGame exactly. Every
     * error is swallowed: if serialising fails, abyte0 stays null and the store write fails inside
     * its own try, so nothing is saved.
     */
    public static void saveGame()
    {
        byte abyte0[] = null;
        try
        {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            // i <= 35 writes 36 entries, the full size of keyFlags.
            for(int i = 0; i <= 35; i++)
                dataoutputstream.writeBoolean(keyFlags[i]);

            dataoutputstream.writeInt(score);
            dataoutputstream.writeInt(coins);
            dataoutputstream.writeInt(coinTotal);
            abyte0 = bytearrayoutputstream.toByteArray();
            dataoutputstream.close();
            bytearrayoutputstream.close();
        }
        catch(Exception exception) { }
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore("game0", true);
            // The first save adds the record, which becomes id 1; every later save overwrites id
            // 1.
            if(recordstore.getNumRecords() > 0)
                recordstore.setRecord(1, abyte0, 0, abyte0.length);
            else
                recordstore.addRecord(abyte0, 0, abyte0.length);
            recordstore.closeRecordStore();
            recordstore = null;
        }
        catch(Exception exception1) { }
    }

    /**
     * Reads record 1 in the layout saveGame writes. The store is opened with create true, so a
     * first run gets an empty store and returns false. Any read error, such as a record shorter
     * than expected, also returns false, but fields read before the error keep their new values.
     * The finally block closes the store on every path, including the early return.
     */
    public boolean loadGame()
    {
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore("game0", true);
            if(recordstore.getNumRecords() <= 0)
                return false;
            byte abyte0[] = recordstore.getRecord(1);
            ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
            DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
            for(int i = 0; i <= 35; i++)
                keyFlags[i] = datainputstream.readBoolean();

            score = datainputstream.readInt();
            coins = datainputstream.readInt();
            coinTotal = datainputstream.readInt();
            datainputstream.close();
            datainputstream = null;
            return true;
        }
        catch(Exception exception)
        {
            return false;
        }
        finally
        {
            if(recordstore != null)
                try
                {
                    recordstore.closeRecordStore();
                }
                catch(Exception exception1) { }
        }
    }

    /**
     * Remembers where to go back to: help, about, the sound prompt and the quit prompt all return
     * to lastState.
     */
    private void setState(int i)
    {
        lastState = state;
        state = i;
    }

    /**
     * Kept apart from lastState so that pausing from a sub-screen does not lose that screen's
     * return target.
     */
    private void setStateKeep(int i)
    {
        resumeState = state;
        state = i;
    }

    /**
     * The platform calls this when the canvas is hidden, such as when another screen or call takes
     * the display.
     */
    protected void hideNotify()
    {
        pauseGame();
    }

    /**
     * Only lets the loop run again; the game stays on the pause screen until a key is pressed
     * there.
     */
    protected void showNotify()
    {
        paused = false;
    }

    public void noop()
    {
    }

    /**
     * In MIDP, passing null to setCurrent asks for the MIDlet to be moved to the background; it
     * does not end it.
     */
    public static void exitMidlet()
    {
        Display.getDisplay(MyMIDlet.instance).setCurrent(null);
    }

    private byte sendSms()
    {
        byte abyte0 = 0;
        MessageConnection messageconnection = null;
        try
        {
            String s = "sms://00000000000";
            messageconnection = (MessageConnection)Connector.open(s);
            TextMessage textmessage = (TextMessage)messageconnection.newMessage("text");
            textmessage.setAddress(s);
            textmessage.setPayloadText("aaa");
            messageconnection.send(textmessage);
            abyte0 = 0;
        }
        catch(SecurityException securityexception)
        {
            abyte0 = 0;
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        finally
        {
            try
            {
                if(messageconnection != null)
                    messageconnection.close();
            }
            catch(IOException ioexception1) { }
        }
        return abyte0;
    }

    /**
     * Opens the "buy" store without creating it, so when it does not exist the
     * RecordStoreNotFoundException is swallowed and the result is false. The result is true only
     * after record 1 was read into buyFlag. RecordStoreFullException is caught before its parent
     * RecordStoreException, as Java requires for the more specific type.
     */
    boolean readBuyFlag()
    {
        RecordStore recordstore = null;
        boolean flag = false;
        try
        {
            recordstore = RecordStore.openRecordStore("buy", false);
            DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(recordstore.getRecord(1)));
            buyFlag = datainputstream.readBoolean();
            datainputstream.close();
            flag = true;
        }
        catch(RecordStoreFullException recordstorefullexception)
        {
            recordstorefullexception.printStackTrace();
        }
        catch(RecordStoreNotFoundException recordstorenotfoundexception) { }
        catch(RecordStoreException recordstoreexception)
        {
            recordstoreexception.printStackTrace();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        finally
        {
            if(recordstore != null)
                try
                {
                    recordstore.closeRecordStore();
                }
                catch(RecordStoreNotOpenException recordstorenotopenexception)
                {
                    recordstorenotopenexception.printStackTrace();
                }
                catch(RecordStoreException recordstoreexception1)
                {
                    recordstoreexception1.printStackTrace();
                }
        }
        return flag;
    }

    /**
     * Stores buyFlag as a single boolean in the "buy" store, creating the store if needed and
     * adding record 1 the first time or overwriting it afterwards.
     */
    void writeBuyFlag()
    {
        RecordStore recordstore = null;
        try
        {
            recordstore = RecordStore.openRecordStore("buy", true);
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            dataoutputstream.writeBoolean(buyFlag);
            byte abyte0[] = bytearrayoutputstream.toByteArray();
            dataoutputstream.flush();
            dataoutputstream.close();
            if(recordstore.getNumRecords() <= 0)
                recordstore.addRecord(abyte0, 0, abyte0.length);
            else
                recordstore.setRecord(1, abyte0, 0, abyte0.length);
        }
        catch(RecordStoreFullException recordstorefullexception)
        {
            recordstorefullexception.printStackTrace();
        }
        catch(RecordStoreNotFoundException recordstorenotfoundexception)
        {
            recordstorenotfoundexception.printStackTrace();
        }
        catch(RecordStoreException recordstoreexception)
        {
            recordstoreexception.printStackTrace();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        finally
        {
            if(recordstore != null)
                try
                {
                    recordstore.closeRecordStore();
                }
                catch(RecordStoreNotOpenException recordstorenotopenexception)
                {
                    recordstorenotopenexception.printStackTrace();
                }
                catch(RecordStoreException recordstoreexception1)
                {
                    recordstoreexception1.printStackTrace();
                }
        }
    }

    /**
     * Loads the sheet on first use, then draws its top 50 rows centred near the bottom, plus two
     * 29x16 pieces taken from y = 50 at x = 0 and x = 30. They go in the bottom corners: on a
     * 320-wide screen the right piece starts at 2 + 287 - 2 = 287 and ends 4 pixels from the edge,
     * matching the left piece's 4-pixel margin.
     */
    private void drawLogo(Graphics g)
    {
        if(menuImage == null)
            try
            {
                menuImage = Image.createImage("/xunyang.png");
            }
            catch(IOException ioexception) { }
        drawClippedImage(g, menuImage, (screenWidth - menuImage.getWidth()) / 2, screenHeight - menuImage.getHeight() - 10, 0, 0, menuImage.getWidth(), 50);
        drawClippedImage(g, menuImage, 4, screenHeight - 20, 0, 50, 29, 16);
        drawClippedImage(g, menuImage, 2 + (screenWidth - 4 - 29) - 2, screenHeight - 20, 30, 50, 29, 16);
    }

    /**
     * Maps a platform key code to the game's bit masks. keyMode picks a device layout for the
     * small codes, compared by absolute value so negative codes match. Codes not found there fall
     * through to the digit, star and pound keys, which use the standard MIDP codes 48 to 57, 42
     * and 35. Anything else gives 0, which sets no bits.
     */
    private static int keyToMask(int i)
    {
        switch(keyMode)
        {
        case 1:
            switch(Math.abs(i))
            {
            case 1:
                return maskUp;

            case 2:
                return maskDown;

            case 3:
                return maskLeft;

            case 4:
                return maskRight;

            case 5:
                return maskFire;

            case 6:
                return maskLeftSoft;

            case 7:
                return maskRightSoft;
            }
            break;

        case 2:
            switch(Math.abs(i))
            {
            case 1:
                return maskUp;

            case 2:
                return maskLeft;

            case 5:
                return maskRight;

            case 6:
                return maskDown;

            case 20:
                return maskFire;

            case 21:
                return maskLeftSoft;

            case 22:
                return maskRightSoft;
            }
            break;

        case 3:
            switch(Math.abs(i))
            {
            case 1:
                return maskUp;

            case 2:
                return maskDown;

            case 3:
                return maskLeft;

            case 4:
                return maskRight;

            case 5:
                return maskFire;

            case 21:
                return maskLeftSoft;

            case 22:
                return maskRightSoft;
            }
            break;
        }
        switch(Math.abs(i))
        {
        case 35:
            return maskPound;

        case 42:
            return maskStar;

        case 48:
            return maskNum0;

        case 49:
            return maskNum1;

        case 50:
            return maskNum2;

        case 51:
            return maskNum3;

        case 52:
            return maskNum4;

        case 53:
            return maskNum5;

        case 54:
            return maskNum6;

        case 55:
            return maskNum7;

        case 56:
            return maskNum8;

        case 57:
            return maskNum9;
        }
        return 0;
    }

    /**
     * Ignored while inputLock is above 0. keyDown is replaced rather than OR-ed, so pressing a
     * second key drops the first one's bits.
     */
    public void keyPressed(int i)
    {
        if(inputLock > 0)
        {
            return;
        } else
        {
            i = keyToMask(i);
            keyDown = i;
            return;
        }
    }

    /**
     * If the key was already seen as held in a frame, its bit is cleared from keyDown. A key
     * released before any frame sampled it is only added to keyReleasedBits, and its bit stays in
     * keyDown until the next frame has seen it.
     */
    public void keyReleased(int i)
    {
        i = keyToMask(i);
        if((keyHeld & i) != 0)
            keyDown &= i ^ 0xffffffff;
        else
            keyReleasedBits |= i;
    }

    /**
     * Used after acting on a press: the remaining isPressed checks of this frame see nothing, and
     * a key still physically down does not count again until it is pressed or repeated.
     * keyReleasedBits is left as it is.
     */
    public static void clearInput()
    {
        keyHeld = 0;
        keyPressedNow = 0;
        keyDown = 0;
    }

    /**
     * Like clearInput, but also ignores key and pointer presses for i frames, since gameLoop
     * counts inputLock down once per frame; 20 frames is about one second at 50 ms.
     */
    public static void clearInputTo(int i)
    {
        inputLock = i;
        keyHeld = 0;
        keyPressedNow = 0;
        keyDown = 0;
    }

    /**
     * A 35x40 area in each bottom corner acts as a soft key: left gives keyToMask(6) and right
     * keyToMask(7). In keyMode 1 these are the left and right soft keys; in keyMode 2, 6 maps to
     * down and 7 to nothing, and in keyMode 3 both map to nothing.
     */
    protected void pointerDragged(int i, int j)
    {
        if(inputLock > 0)
            return;
        if(i > 0 && i < 35 && j > screenHeight - 40 && j < screenHeight)
            keyDown = keyToMask(6);
        if(i < screenWidth && i > screenWidth - 35 && j > screenHeight - 40 && j < screenHeight)
            keyDown = keyToMask(7);
    }

    /**
     * Same corner areas as pointerDragged, so a tap and a drag into a corner act alike.
     */
    protected void pointerPressed(int i, int j)
    {
        if(inputLock > 0)
            return;
        if(i > 0 && i < 35 && j > screenHeight - 40 && j < screenHeight)
            keyDown = keyToMask(6);
        if(i < screenWidth && i > screenWidth - 35 && j > screenHeight - 40 && j < screenHeight)
            keyDown = keyToMask(7);
    }

    /**
     * The soft key of a tap is let go once a frame has seen it.
     */
    protected void pointerReleased(int i, int j)
    {
        keyReleasedBits |= keyDown;
    }

    /**
     * Passing -1 sets every bit, so the test becomes true for any newly pressed key; the title,
     * loading and pause screens use this for "any key".
     */
    static boolean isPressed(int i)
    {
        if((keyPressedNow & i) != 0)
            return true;
        else
            return false;
    }

    /**
     * True on every frame the key stays down, unlike isPressed, which is true only on the first.
     */
    static boolean isHeld(int i)
    {
        if((keyHeld & i) != 0)
            return true;
        else
            return false;
    }

    /**
     * A repeat sets keyDown again, but keyHeld already has those bits, so it makes no new press
     * edge; after clearInput, though, a repeat counts as a fresh press.
     */
    public void keyRepeated(int i)
    {
        if(inputLock > 0)
        {
            return;
        } else
        {
            i = keyToMask(i);
            keyDown = i;
            return;
        }
    }

    private void paintFrame(Graphics g)
    {
        // Edge detection: keyPressedNow holds the bits down now that were not down last frame.
        // isPressed is true for one frame per press, while isHeld stays true as long as the key is
        // down. A key released before this frame saw it is let go here, after being seen once.
        keyPressedNow = keyDown & (keyHeld ^ 0xffffffff);
        keyHeld = keyDown;
        keyDown &= keyReleasedBits ^ 0xffffffff;
        keyReleasedBits = 0;
        // The screen is cleared to black every frame, so each state redraws everything it shows.
        g.setFont(FishGame.font);
        fillScreen(g, 0);
        switch(state)
        {
        // Game frame, in this order: timers, background, super-mode check, spawning, fish, shots,
        // dying fish, coin effects, then the UI frame, the HUD, and the cannon drawn last so it
        // stays on top.
        case 0:
            tick++;
            gameTimer -= frameDelayCopy;
            drawBackground(g);
            // A full bar starts super mode. updateCannon, later in this same frame, sets inputLock
            // itself in phases 0 to 2 of the sequence.
            if(coinTotal >= coinGoal)
            {
                inputLock = 100;
                superMode = true;
            }
            // The excess over the goal is carried into the next fill. For example, 2300 becomes
            // 300, and exactly 2000 becomes 0, so a full bar starts the sequence once.
            if(coinTotal >= coinGoal)
                do
                    coinTotal -= coinGoal;
                while(coinTotal >= coinGoal);
            // From 600000, gameTimer falls by 50 a frame and lands exactly on 0 after 12000
            // frames; it is then reset and a bonus wave starts.
            if(gameTimer <= 0L && gameTimer >= -100L)
            {
                gameTimer = 600000L;
                bonusWave = true;
            } else
            if(!warned && gameTimer <= 500L && gameTimer >= 400L)
                warned = true;
            // During a wave, spawnBonusFish replaces normal spawning; in the last 1000 ms before a
            // wave, nothing spawns.
            if(bonusWave)
                spawnBonusFish();
            else
            if(gameTimer > 1000L)
                spawnFish();
            updateBonus();
            drawFishes(g);
            drawShots(g);
            drawHitFishes(g);
            drawCoinEffects(g);
            g.setColor(0);
            drawGameLayer(g);
            drawHud(g);
            updateCannon(g);
            checkLevelEnd();
            break;

        // Loading screen: loadImages runs one step and advances loadStep each frame, and the
        // progress bar's clip width is (screenWidth / 2 - 6) * loadStep / 15. On a 320-wide screen
        // that is 51 of 154 pixels at step 5. Once loadStep passes 15, any key moves on.
        case -1:
            TextPager.drawPage(g, "\u3010\u57fa\u672c\u64cd\u4f5c\u3011\n\u4e0a\u952e\u62162\u952e\u63d0\u9ad8\u5927\u70ae\u7b49\u7ea7\n\u4e0b\u952e\u62168\u952e\u964d\u4f4e\u5927\u70ae\u7b49\u7ea7\n\u5de6\u53f3\u62164\u30016\u952e\u63a7\u5236\u65b9\u5411\n5\u952e\u6216\u4e2d\u952e\u5f00\u70ae", 0xffffff, 20, 40, screenWidth - 20, screenHeight);
            TextPager.showAllLines();
            if(loadStep <= 15)
            {
                loadImages();
                g.setColor(0xb2862);
                g.fillRect(screenWidth / 4, screenHeight - 30, screenWidth / 2, 20);
                g.setColor(0x50f23);
                g.fillRect(2 + screenWidth / 4, screenHeight - 28, screenWidth / 2 - 4, 16);
                g.setClip(3 + screenWidth / 4, screenHeight - 27, ((screenWidth / 2 - 6) * loadStep) / 15, 14);
                g.setColor(0x44ccf4);
                g.fillRect(3 + screenWidth / 4, screenHeight - 27, screenWidth / 2 - 6, 7);
                g.setColor(0x97eff);
                g.fillRect(3 + screenWidth / 4, screenHeight - 20, screenWidth / 2 - 6, 7);
                g.setClip(0, 0, screenWidth, screenHeight);
                drawOutlinedText(g, "\u8bfb\u53d6\u4e2d...", (screenWidth - font.stringWidth("\u8bfb\u53d6\u4e2d...")) / 2, (screenHeight - 30) - font.getHeight(), 0x97eff, 0xffffff);
            } else
            {
                drawOutlinedText(g, "\u8bfb\u53d6\u5b8c\u6210\uff0c\u6309\u4efb\u610f\u952e\u7ee7\u7eed", (screenWidth - font.stringWidth("\u8bfb\u53d6\u5b8c\u6210\uff0c\u6309\u4efb\u610f\u952e\u7ee7\u7eed")) / 2, (screenHeight - 20) - font.getHeight(), 0x97eff, 0xffffff);
                if(isPressed(-1))
                {
                    TextPager.resetTextState();
                    // The state is set directly rather than through setState, so lastState is
                    // unchanged; state 1 moves to the title on the next frame.
                    state = 1;
                    setMusic(soundOn);
                }
            }
            break;

        case 3:
            drawMainMenu(g);
            break;

        case 8:
            drawOptionsMenu(g);
            break;

        // Music prompt at start-up: the left soft key turns sound on and the right turns it off,
        // and both go to loading. The music itself starts when loading ends.
        case -2:
            g.setColor(0xffffff);
            g.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50", screenWidth / 2 - font.stringWidth("\u662f\u5426\u5f00\u542f\u97f3\u4e50") / 2, screenHeight / 2 - font.getHeight(), 0);
            g.drawString("\u662f", 4, screenHeight - 4 - font.getHeight(), 0);
            g.drawString("\u5426", screenWidth - 4 - font.stringWidth("\u5426"), screenHeight - 4 - font.getHeight(), 0);
            if(isPressed(maskLeftSoft))
            {
                soundOn = true;
                state = -1;
            }
            if(isPressed(maskRightSoft))
            {
                soundOn = false;
                state = -1;
            }
            break;

        // Any key goes back to the screen saved by setStateKeep and restores the sound setting
        // saved when pausing. Keys only arrive here while paused is false, which showNotify sets.
        case 12:
            g.setColor(0xffffff);
            g.drawString("\u3010\u6e38\u620f\u6682\u505c\u3011", screenWidth / 2 - font.stringWidth("\u3010\u6e38\u620f\u6682\u505c\u3011") / 2, (screenHeight / 2 - 22) - font.getHeight(), 0);
            g.drawString("\u6309\u4efb\u610f\u952e\u8fd4\u56de\u6e38\u620f", screenWidth / 2 - font.stringWidth("\u6309\u4efb\u610f\u952e\u8fd4\u56de\u6e38\u620f") / 2, screenHeight / 2 - 20, 0);
            if(isPressed(-1))
            {
                state = resumeState;
                soundOn = soundBeforePause;
                setMusic(soundOn);
            }
            break;

        // Left soft goes to the main menu and right soft back to the options menu; direct
        // assignment leaves lastState unchanged.
        case 16:
            g.setColor(0xffffff);
            g.drawString("\u662f\u5426\u56de\u4e3b\u83dc\u5355\uff1f", screenWidth / 2 - font.stringWidth("\u662f\u5426\u56de\u4e3b\u83dc\u5355\uff1f") / 2, screenHeight / 2 - 20, 0);
            g.drawString("\u662f", 4, screenHeight - 4 - font.getHeight(), 0);
            g.drawString("\u5426", screenWidth - 4 - font.stringWidth("\u5426"), screenHeight - 4 - font.getHeight(), 0);
            if(isPressed(maskLeftSoft))
                state = 3;
            if(isPressed(maskRightSoft))
                state = 8;
            break;

        // Sound prompt from a menu: either answer applies the setting at once and returns to the
        // menu recorded by setState(4).
        case 4:
            g.setColor(0xffffff);
            g.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50", screenWidth / 2 - font.stringWidth("\u662f\u5426\u5f00\u542f\u97f3\u4e50") / 2, screenHeight / 2 - 20, 0);
            g.drawString("\u662f", 4, screenHeight - 4 - font.getHeight(), 0);
            g.drawString("\u5426", screenWidth - 4 - font.stringWidth("\u5426"), screenHeight - 4 - font.getHeight(), 0);
            if(isPressed(maskLeftSoft))
            {
                soundOn = true;
                setMusic(soundOn);
                state = lastState;
            }
            if(isPressed(maskRightSoft))
            {
                soundOn = false;
                setMusic(soundOn);
                state = lastState;
            }
            break;

        // Help text. Down and up turn pages and the right soft key returns. TextPager is reset so
        // the next text starts typing from the beginning.
        case 6:
            TextPager.drawPage(g, "\u6e38\u620f\u4e2d\uff0c\u6bcf\u6b21\u6492\u51fa\u6e14\u7f51\u4f1a\u6d88\u8017\u76f8\u5e94\u7684\u91d1\u5e01\uff0c\u5982\u4f55\u5229\u7528\u6709\u9650\u7684\u91d1\u5e01\u5f97\u5230\u65e0\u9650\u7684\u6e14\u83b7\uff0c\u5c31\u8981\u4ef0\u4ed7\u60a8\u7684\u7cbe\u5fc3\u5b89\u6392\u548c\u5b8c\u7f8e\u7684\u8fd0\u6c14\u4e86\u3002\u5f53\u91d1\u5e01\u4e0d\u8db3\u4ee5\u6492\u51fa\u6e14\u7f51\u65f6\u4e0d\u8981\u62c5\u5fc3\uff0c\u7cfb\u7edf\u4f1a\u5728\u60a8\u7684\u91d1\u5e01\u603b\u6570\u51cf\u5230100\u4ee5\u4e0b\u65f6\u4e3a\u60a8\u8865\u507f\uff0c\u4ee5\u4fbf\u8ba9\u60a8\u4ece\u65b0\u9762\u5bf9\u5404\u79cd\u9c7c\u7c7b\u7684\u6311\u8845\u3002\u8fd8\u7b49\u4ec0\u4e48\uff1f\uff01\u6293\u4f4f\u5b83\u4eec\u5427\uff01\n\u3010\u64cd\u4f5c\u8bf4\u660e\uff1a\u3011\n\u65b9\u5411\u952e\u6216\u6570\u5b57\u952e4 \uff0c6\u63a7\u5236\u70ae\u53f0\u5de6\u53f3\u79fb\u52a8\n\u5bfc\u822a\u4e2d\u952e\u6216\u6570\u5b57\u952e5\u53d1\u5c04\u6e14\u7f51\n\u65b9\u5411\u952e\u4e0a\u4e0b\u6216\u6570\u5b57\u952e2 \u30018\u952e\u8c03\u6574\u6e14\u7f51\u7b49\u7ea7\n\u5de6\u8f6f\u952e\u4e3a\u6253\u5f00\u7cfb\u7edf\u83dc\u5355\u6216\u786e\u5b9a\n\u53f3\u8f6f\u952e\u4e3a\u6682\u505c\u6e38\u620f", 0xffffff, 10, 1, screenWidth - 20, screenHeight - 40);
            drawOutlinedText(g, "\u8fd4\u56de", (screenWidth - font.stringWidth("\u8fd4\u56de")) - 4, (screenHeight - font.getHeight()) - 4, 0, 0xffffff);
            // Paging shows whole pages at once instead of typing them out.
            TextPager.showAllLines();
            if(isPressed(maskDown) && TextPager.hasNextPage())
                TextPager.nextPage();
            if(isPressed(maskUp))
                TextPager.prevPage();
            if(isPressed(maskRightSoft))
            {
                TextPager.resetTextState();
                state = lastState;
            }
            break;

        // About text, paged and left exactly like the help screen.
        case 7:
            TextPager.drawPage(g, "\u5173\u4e8e\u4fe1\u606f\uff1a\n\u53d1\u884c\u5546\uff1a\u793a\u4f8b\u53d1\u884c\u5546\u3002\n\u5ba2\u670d\u7535\u8bdd\uff1a000-00000000", 0xffffff, 10, 1, screenWidth - 20, screenHeight - 40);
            drawOutlinedText(g, "\u8fd4\u56de", (screenWidth - font.stringWidth("\u8fd4\u56de")) - 4, (screenHeight - font.getHeight()) - 4, 0, 0xffffff);
            TextPager.showAllLines();
            if(isPressed(maskDown) && TextPager.hasNextPage())
                TextPager.nextPage();
            if(isPressed(maskUp))
                TextPager.prevPage();
            if(isPressed(maskRightSoft))
            {
                TextPager.resetTextState();
                state = lastState;
            }
            break;

        // Attract screen, like the title but with the logo sheet; the left soft key test has an
        // empty statement, so only the right soft key acts, by exiting.
        case -99: 
            tick++;
            drawBackground(g);
            drawFishes(g);
            spawnFish();
            drawBubbles(g);
            g.drawImage(logoImage, screenWidth / 2 - logoImage.getWidth() / 2, screenHeight / 2 - (logoImage.getHeight() * 2) / 3, 0);
            drawLogo(g);
            if(isPressed(maskLeftSoft));
            if(isPressed(maskRightSoft))
                exitGame();
            break;

        // Passes through for one frame and goes to the title.
        case 1:
            state = 2;
            break;

        // Title screen: fish swim and bubbles rise behind the logo, and any key goes to the main
        // menu. spawnFish resets tick each time it spawns, so tick stays small here.
        case 2:
            tick++;
            drawBackground(g);
            drawFishes(g);
            spawnFish();
            drawBubbles(g);
            g.drawImage(logoImage, screenWidth / 2 - logoImage.getWidth() / 2, screenHeight / 2 - (logoImage.getHeight() * 2) / 3, 0);
            g.setColor(0xffffff);
            g.drawString("\u6309\u4efb\u610f\u952e\u7ee7\u7eed", screenWidth / 2 - font.stringWidth("\u6309\u4efb\u610f\u952e\u7ee7\u7eed") / 2, screenHeight - 30, 0);
            if(isPressed(-1))
                state = 3;
            break;

        // Quit prompt: left soft ends the MIDlet and right soft returns to where it was opened
        // from.
        case 11:
            g.setColor(0xffffff);
            g.drawString("\u786e\u5b9a\u9000\u51fa\u6e38\u620f\uff1f", screenWidth / 2 - font.stringWidth("\u786e\u5b9a\u9000\u51fa\u6e38\u620f\uff1f") / 2, screenHeight / 2 - 20, 0);
            g.drawString("\u662f", 4, screenHeight - 4 - font.getHeight(), 0);
            g.drawString("\u5426", screenWidth - 4 - font.stringWidth("\u5426"), screenHeight - 4 - font.getHeight(), 0);
            if(isPressed(maskLeftSoft))
                exitGame();
            if(isPressed(maskRightSoft))
                state = lastState;
            break;

        // Passes through for one frame to the pause screen.
        case 9:
            state = 12;
            break;

        // States with no case (5, 10, 13, 14, 15) show only the black frame.
        default:
            return;
        }
    }

    /**
     * Main menu with five rows and a cursor that wraps from 0 to 4. The background tiles are
     * stacked with one pixel of overlap and centred vertically: with 30-pixel tiles on a 240-high
     * screen the top is 45 and row i sits at 45 + 29i. Labels come from the menuText sheet, the
     * left half plain and the right half, from x = width / 2, highlighted, in 23-pixel rows at y
     * 0, 92, 115, 138 and 161. The selected row gets menuHighlight and the highlighted label over
     * it.
     */
    private void drawMainMenu(Graphics g)
    {
        if(isPressed(maskUp))
        {
            menuSel--;
            if(menuSel < 0)
                menuSel = 4;
        }
        if(isPressed(maskDown))
        {
            menuSel++;
            if(menuSel > 4)
                menuSel = 0;
        }
        // Fire and the left soft key both confirm, and setState stores 3 as lastState so the
        // sub-screens return here.
        if(isPressed(maskFire) || isPressed(maskLeftSoft))
            switch(menuSel)
            {
            case 0:
                setState(0);
                break;

            case 1:
                setState(4);
                break;

            case 2:
                setState(6);
                break;

            case 3:
                setState(7);
                break;

            case 4:
                setState(11);
                break;
            }
        byte byte0 = 5;
        for(int i = 0; i < byte0; i++)
            g.drawImage(menuBackground, (screenWidth - menuBackground.getWidth()) / 2, screenHeight / 2 - (menuBackground.getHeight() * byte0) / 2 + i * (menuBackground.getHeight() - 1), 0);

        drawClippedImage(g, menuText, screenWidth / 2 - menuText.getWidth() / 4, 3 + (screenHeight / 2 - (menuBackground.getHeight() * byte0) / 2 + 0 * (menuBackground.getHeight() - 1)), 0, 0, 79, 23);
        drawClippedImage(g, menuText, screenWidth / 2 - menuText.getWidth() / 4, 3 + (screenHeight / 2 - (menuBackground.getHeight() * byte0) / 2 + 1 * (menuBackground.getHeight() - 1)), 0, 92, 79, 23);
        drawClippedImage(g, menuText, screenWidth / 2 - menuText.getWidth() / 4, 3 + (screenHeight / 2 - (menuBackground.getHeight() * byte0) / 2 + 2 * (menuBackground.getHeight() - 1)), 0, 115, 79, 23);
        drawClippedImage(g, menuText, screenWidth / 2 - menuText.getWidth() / 4, 3 + (screenHeight / 2 - (menuBackground.getHeight() * byte0) / 2 + 3 * (menuBackground.getHeight() - 1)), 0, 138, 79, 23);
        drawClippedImage(g, menuText, screenWidth / 2 - menuText.getWidth() / 4, 3 + (screenHeight / 2 - (menuBackground.getHeight() * byte0) / 2 + 4 * (menuBackground.getHeight() - 1)), 0, 161, 79, 23);
        if(menuSel == 0)
        {
            g.drawImage(menuHighlight, (screenWidth - menuHighlight.getWidth()) / 2, screenHeight / 2 - (menuHighlight.getHeight() * byte0) / 2 + 0 * (menuHighlight.getHeight() - 1), 0);
            drawClippedImage(g, menuText, screenWidth / 2 - menuText.getWidth() / 4, 3 + (screenHeight / 2 - (menuHighlight.getHeight() * byte0) / 2 + menuSel * (menuHighlight.getHeight() - 1)), menuText.getWidth() / 2, 0, 79, 23);
        } else
        if(menuSel == 1)
        {
            g.drawImage(menuHighlight, (screenWidth - menuHighlight.getWidth()) / 2, screenHeight / 2 - (menuHighlight.getHeight() * byte0) / 2 + 1 * (menuHighlight.getHeight() - 1), 0);
            drawClippedImage(g, menuText, screenWidth / 2 - menuText.getWidth() / 4, 3 + (screenHeight / 2 - (menuHighlight.getHeight() * byte0) / 2 + menuSel * (menuHighlight.getHeight() - 1)), menuText.getWidth() / 2, 92, 79, 23);
        }
        if(menuSel == 2)
        {
            g.drawImage(menuHighlight, (screenWidth - menuHighlight.getWidth()) / 2, screenHeight / 2 - (menuHighlight.getHeight() * byte0) / 2 + 2 * (menuHighlight.getHeight() - 1), 0);
            drawClippedImage(g, menuText, screenWidth / 2 - menuText.getWidth() / 4, 3 + (screenHeight / 2 - (menuHighlight.getHeight() * byte0) / 2 + menuSel * (menuHighlight.getHeight() - 1)), menuText.getWidth() / 2, 115, 79, 23);
        }
        if(menuSel == 3)
        {
            g.drawImage(menuHighlight, (screenWidth - menuHighlight.getWidth()) / 2, screenHeight / 2 - (menuHighlight.getHeight() * byte0) / 2 + 3 * (menuHighlight.getHeight() - 1), 0);
            drawClippedImage(g, menuText, screenWidth / 2 - menuText.getWidth() / 4, 3 + (screenHeight / 2 - (menuHighlight.getHeight() * byte0) / 2 + menuSel * (menuHighlight.getHeight() - 1)), menuText.getWidth() / 2, 138, 79, 23);
        }
        if(menuSel == 4)
        {
            g.drawImage(menuHighlight, (screenWidth - menuHighlight.getWidth()) / 2, screenHeight / 2 - (menuHighlight.getHeight() * byte0) / 2 + 4 * (menuHighlight.getHeight() - 1), 0);
            drawClippedImage(g, menuText, screenWidth / 2 - menuText.getWidth() / 4, 3 + (screenHeight / 2 - (menuHighlight.getHeight() * byte0) / 2 + menuSel * (menuHighlight.getHeight() - 1)), menuText.getWidth() / 2, 161, 79, 23);
        }
        g.setColor(16777215);
        g.drawString("\u786e\u5b9a", 4, (screenHeight - font.getHeight()) - 4, 0);
    }

    /**
     * In-game options menu (state 8). Row 0 resumes play and row 4 asks before leaving to the main
     * menu. It uses optionSel as its cursor, so the cursor position survives between visits.
     */
    private void drawOptionsMenu(Graphics g)
    {
        if(isPressed(maskUp))
        {
            optionSel--;
            if(optionSel < 0)
                optionSel = 4;
        }
        if(isPressed(maskDown))
        {
            optionSel++;
            if(optionSel > 4)
                optionSel = 0;
        }
        if(isPressed(maskFire) || isPressed(maskLeftSoft))
            switch(optionSel)
            {
            case optionResume:
                setState(0);
                break;

            case optionSound:
                setState(4);
                break;

            case optionHelp:
                setState(6);
                break;

            case optionAbout:
                setState(7);
                break;

            case optionBack:
                setState(16);
                break;
            }
        // The right soft key also resumes play; like every choice here it goes through setState,
        // so lastState becomes 8.
        if(isPressed(maskRightSoft))
            setState(0);
        byte byte0 = 5;
        for(int i = 0; i < byte0; i++)
            g.drawImage(menuBackground, (screenWidth - menuBackground.getWidth()) / 2, screenHeight / 2 - (menuBackground.getHeight() * byte0) / 2 + i * (menuBackground.getHeight() - 1), 0);

        // Rows 0 and 4 take their labels from menuTextAlt at y 0 and 22; the middle three share
        // the main menu's labels.
        drawClippedImage(g, menuTextAlt, screenWidth / 2 - menuTextAlt.getWidth() / 4, 3 + (screenHeight / 2 - (menuBackground.getHeight() * byte0) / 2 + 0 * (menuBackground.getHeight() - 1)), 0, 0, 79, 23);
        drawClippedImage(g, menuText, screenWidth / 2 - menuText.getWidth() / 4, 3 + (screenHeight / 2 - (menuBackground.getHeight() * byte0) / 2 + 1 * (menuBackground.getHeight() - 1)), 0, 92, 79, 23);
        drawClippedImage(g, menuText, screenWidth / 2 - menuText.getWidth() / 4, 3 + (screenHeight / 2 - (menuBackground.getHeight() * byte0) / 2 + 2 * (menuBackground.getHeight() - 1)), 0, 115, 79, 23);
        drawClippedImage(g, menuText, screenWidth / 2 - menuText.getWidth() / 4, 3 + (screenHeight / 2 - (menuBackground.getHeight() * byte0) / 2 + 3 * (menuBackground.getHeight() - 1)), 0, 138, 79, 23);
        drawClippedImage(g, menuTextAlt, screenWidth / 2 - menuText.getWidth() / 4, 3 + (screenHeight / 2 - (menuBackground.getHeight() * byte0) / 2 + 4 * (menuBackground.getHeight() - 1)), 0, 22, 79, 22);
        if(optionSel == 0)
        {
            g.drawImage(menuHighlight, (screenWidth - menuHighlight.getWidth()) / 2, screenHeight / 2 - (menuHighlight.getHeight() * byte0) / 2 + 0 * (menuHighlight.getHeight() - 1), 0);
            drawClippedImage(g, menuTextAlt, screenWidth / 2 - menuTextAlt.getWidth() / 4, 3 + (screenHeight / 2 - (menuHighlight.getHeight() * byte0) / 2 + optionSel * (menuHighlight.getHeight() - 1)), menuText.getWidth() / 2, 0, 79, 22);
        } else
        if(optionSel == 1)
        {
            g.drawImage(menuHighlight, (screenWidth - menuHighlight.getWidth()) / 2, screenHeight / 2 - (menuHighlight.getHeight() * byte0) / 2 + 1 * (menuHighlight.getHeight() - 1), 0);
            drawClippedImage(g, menuText, screenWidth / 2 - menuText.getWidth() / 4, 3 + (screenHeight / 2 - (menuHighlight.getHeight() * byte0) / 2 + optionSel * (menuHighlight.getHeight() - 1)), menuText.getWidth() / 2, 92, 79, 23);
        }
        if(optionSel == 2)
        {
            g.drawImage(menuHighlight, (screenWidth - menuHighlight.getWidth()) / 2, screenHeight / 2 - (menuHighlight.getHeight() * byte0) / 2 + 2 * (menuHighlight.getHeight() - 1), 0);
            drawClippedImage(g, menuText, screenWidth / 2 - menuText.getWidth() / 4, 3 + (screenHeight / 2 - (menuHighlight.getHeight() * byte0) / 2 + optionSel * (menuHighlight.getHeight() - 1)), menuText.getWidth() / 2, 115, 79, 23);
        }
        if(optionSel == 3)
        {
            g.drawImage(menuHighlight, (screenWidth - menuHighlight.getWidth()) / 2, screenHeight / 2 - (menuHighlight.getHeight() * byte0) / 2 + 3 * (menuHighlight.getHeight() - 1), 0);
            drawClippedImage(g, menuText, screenWidth / 2 - menuText.getWidth() / 4, 3 + (screenHeight / 2 - (menuHighlight.getHeight() * byte0) / 2 + optionSel * (menuHighlight.getHeight() - 1)), menuText.getWidth() / 2, 138, 79, 23);
        }
        if(optionSel == 4)
        {
            g.drawImage(menuHighlight, (screenWidth - menuHighlight.getWidth()) / 2, screenHeight / 2 - (menuHighlight.getHeight() * byte0) / 2 + 4 * (menuHighlight.getHeight() - 1), 0);
            drawClippedImage(g, menuTextAlt, screenWidth / 2 - menuTextAlt.getWidth() / 4, 3 + (screenHeight / 2 - (menuHighlight.getHeight() * byte0) / 2 + optionSel * (menuHighlight.getHeight() - 1)), menuText.getWidth() / 2, 22, 79, 22);
        }
        g.setColor(16777215);
        g.drawString("\u786e\u5b9a", 4, (screenHeight - font.getHeight()) - 4, 0);
        g.drawString("\u8fd4\u56de", (screenWidth - font.stringWidth("\u8fd4\u56de")) - 4, (screenHeight - font.getHeight()) - 4, 0);
    }

    /**
     * About one frame in five (a signed nextInt whose remainder mod 5 is 0) starts one bubble in
     * the first free slot, at the bottom edge with a random x. Nothing starts when all 50 slots
     * are busy. Each active bubble rises by its speed, 4 to 7 pixels, and is drawn in one of three
     * sizes taken from the bubble sheet. Its slot is freed once it is above y = -10; at speed 4
     * that takes about 63 frames on a 240-high screen.
     */
    private void drawBubbles(Graphics g)
    {
        if(random.nextInt() % 5 == 0)
        {
            for(int i = 0; i < 50; i++)
                if(!bubbleActive[i])
                {
                    bubbleActive[i] = true;
                    // >>> 1 clears the sign bit so the remainder is never negative; the same
                    // pattern gives every non-negative random value in this class.
                    bubblePos[i][0] = (random.nextInt() >>> 1) % screenWidth;
                    bubblePos[i][1] = screenHeight;
                    bubblePos[i][2] = (random.nextInt() >>> 1) % 4 + 4;
                    bubblePos[i][3] = (random.nextInt() >>> 1) % 3;
                    break;
                }

        }
        for(int j = 0; j < 50; j++)
        {
            if(bubbleActive[j])
            {
                bubblePos[j][1] -= bubblePos[j][2];
                switch(bubblePos[j][3])
                {
                case 0:
                    drawClippedImage(g, bubbleImage, bubblePos[j][0], bubblePos[j][1], 0, 0, 15, 15);
                    break;

                case 1:
                    drawClippedImage(g, bubbleImage, bubblePos[j][0], bubblePos[j][1], 15, 0, 12, 12);
                    break;

                case 2:
                    drawClippedImage(g, bubbleImage, bubblePos[j][0], bubblePos[j][1], 27, 0, 8, 8);
                    break;
                }
            }
            if(bubblePos[j][1] < -10)
                bubbleActive[j] = false;
        }

    }

    private void drawBackground(Graphics g)
    {
        // Drawn at x = bgOffset, which super phase 2 resets to 0.
        g.drawImage(background, bgOffset, 0, 0);
    }

    /**
     * Saves once after a successful hit, but only when no dying fish or coin effects remain, so
     * the saved coins include every reward already in flight. Clearing fishHit stops a save on
     * every later frame.
     */
    private void checkLevelEnd()
    {
        if(stage == finalStage && fishHit && coinEffects.size() == 0 && hitFishes.size() == 0)
        {
            fishHit = false;
            saveGame();
        }
    }

    /**
     * While stage equals finalStage, every 20000 ms of game time it checks coins and, below 100,
     * adds a coin effect from the screen centre; drawCoinEffects credits its value when it ends.
     */
    private void updateBonus()
    {
        if(stage == finalStage)
        {
            topUpTimer -= frameDelayCopy;
            if(topUpTimer <= 0L)
            {
                topUpTimer = 20000L;
                if(coins < 100)
                    coinEffects.addElement(new CoinEffect(screenWidth / 2, screenHeight / 2, 50, cannonY, 9, 0));
            }
        }
    }

    /**
     * The coordinates are fixed for a 320x240 layout: coins are right-aligned to x = 124, cannon
     * level shown as 1 to 7 and score right-aligned to x = 250.
     */
    private void drawHud(Graphics g)
    {
        g.setColor(0xffffff);
        drawNumber(g, numImage2, coins, 124, screenHeight - 15, 1);
        drawNumber(g, numImage2, cannonLevel + 1, 250, screenHeight - 15, 1);
        drawNumber(g, numImage2, score, 250, 28, 1);
    }

    /**
     * Draws the top and bottom UI bars and the coin bar, then handles the soft keys: left opens
     * the options menu and right pauses, doing pauseGame's work apart from setting paused, so the
     * loop keeps running.
     */
    private void drawGameLayer(Graphics g)
    {
        g.drawImage(uiUp, (screenWidth - uiUp.getWidth()) / 2, 0, 0);
        g.drawImage(uiDown, (screenWidth - uiDown.getWidth()) / 2, screenHeight - uiDown.getHeight(), 0);
        // The bar sheet holds two halves stacked; the clip shows only the lower half, cut to
        // coinTotal / coinGoal of its width. For example 500 of 2000 on a 120-wide bar shows 30
        // pixels.
        g.setClip(196, 4, (coinTotal * barImage.getWidth()) / coinGoal, barImage.getHeight() / 2);
        g.drawImage(barImage, 196, 4 - barImage.getHeight() / 2, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
        if(isPressed(maskLeftSoft))
            setState(8);
        if(isPressed(maskRightSoft) && state != 12)
        {
            setStateKeep(12);
            soundBeforePause = soundOn;
            soundOn = false;
            setMusic(soundOn);
        }
    }

    /**
     * A bonus wave has four lanes in overlapping tick windows, each adding fish groups every 15
     * ticks. The lanes enter from the right edge, the top, the left edge and the bottom-right.
     * Flipping the delta before each group makes a lane alternate types: lane 0 from 0 gives 0, 1,
     * 0, 1 (the clamp turns -1 into 0), and lane 2 from 5 gives 4, 5, 4. The wave ends at tick
     * 600, 30 seconds at 50 ms a frame.
     */
    private void spawnBonusFish()
    {
        if(tick > 0 && tick < 200 && tick % 15 == 0)
        {
            for(int i = 0; i < 4; i++)
            {
                bonusDeltas[0] *= -1;
                bonusSteps[0] += bonusDeltas[0];
                bonusSteps[0] = bonusSteps[0] < 0 ? 0 : bonusSteps[0];
                fishSprites.addElement(new FishGroup(screenWidth + 3, 20 + i * 20, bonusSteps[0], 4, 4));
            }

        }
        if(tick > 100 && tick < 300 && tick % 15 == 0)
        {
            for(int j = 0; j < 4; j++)
            {
                bonusDeltas[1] *= -1;
                bonusSteps[1] += bonusDeltas[1];
                bonusSteps[1] = bonusSteps[1] < 0 ? 0 : bonusSteps[1];
                fishSprites.addElement(new FishGroup(10 + j * 20, -3, bonusSteps[1], 0, 4));
            }

        }
        if(tick > 200 && tick < 400 && tick % 15 == 0)
        {
            for(int k = 0; k < 3; k++)
            {
                bonusDeltas[2] *= -1;
                bonusSteps[2] += bonusDeltas[2];
                bonusSteps[2] = bonusSteps[2] < 0 ? 0 : bonusSteps[2];
                fishSprites.addElement(new FishGroup(-3, screenHeight - 120 - k * 35, bonusSteps[2], 12, 4));
            }

        }
        if(tick > 300 && tick < 500 && tick % 15 == 0)
        {
            for(int l = 0; l < 3; l++)
            {
                bonusDeltas[3] *= -1;
                bonusSteps[3] += bonusDeltas[3];
                bonusSteps[3] = bonusSteps[3] < 0 ? 0 : bonusSteps[3];
                fishSprites.addElement(new FishGroup(screenWidth - 10 - l * 27, screenHeight - 3, bonusSteps[3], 8, 4));
            }

        }
        if(tick == 600)
        {
            tick = 0;
            bonusWave = false;
        }
    }

    /**
     * Every 20 ticks it adds one group just off a random side edge, then resets tick. The type
     * comes from a roll of 0 to 99 with bands of 15, 14, 13, 12, 11, 10, 10 and 8 for types 0 to
     * 7; rolls 93 to 99 leave type 0, so type 0 gets 22 in 100. For example a roll of 60 gives
     * type 4. Types 5 and up always pass 3 as the last argument; smaller types get 3 or 4.
     */
    private void spawnFish()
    {
        if(tick % 20 == 0)
        {
            int i = (random.nextInt() >>> 1) % 2;
            int j = i == 0 ? screenWidth + 30 : -30;
            int k = 50 + (random.nextInt() >>> 1) % ((screenHeight * 3) / 4);
            int l = (random.nextInt() >>> 1) % 100;
            int i1 = 0;
            if(l >= 0 && l < 15)
                i1 = 0;
            else
            if(l >= 15 && l < 29)
                i1 = 1;
            else
            if(l >= 29 && l < 42)
                i1 = 2;
            else
            if(l >= 42 && l < 54)
                i1 = 3;
            else
            if(l >= 54 && l < 65)
                i1 = 4;
            else
            if(l >= 65 && l < 75)
                i1 = 5;
            else
            if(l >= 75 && l < 85)
                i1 = 6;
            else
            if(l >= 85 && l < 93)
                i1 = 7;
            fishSprites.addElement(new FishGroup(j, k - 30, i1, pickDirection(j, k, i1), (i1 >= 5 ? 0 : (random.nextInt() >>> 1) % 2) + 3));
            tick = 0;
        }
    }

    /**
     * Each dying fish plays its own animation for 13 frames, then turns into a coin effect flying
     * to (50, cannonY) with the fish's coinValue. The i-- after a removal keeps the next element
     * from being skipped.
     */
    private void drawHitFishes(Graphics g)
    {
        for(int i = 0; i < hitFishes.size(); i++)
        {
            Fish fish = (Fish)hitFishes.elementAt(i);
            fish.anim.paint(g, fish.x, fish.y, false, false);
            fish.anim.checkFinished();
            fish.dyingTicks++;
            if(fish.dyingTicks > 12)
            {
                coinEffects.addElement(new CoinEffect(fish.x, fish.y, 50, cannonY, fish.coinValue(), 0));
                hitFishes.removeElementAt(i);
                i--;
            }
        }

    }

    /**
     * After an effect's age passes 30 its value goes to coins, score and coinTotal, so rewards
     * also fill the super bar; they reach storage at the next saveGame.
     */
    private void drawCoinEffects(Graphics g)
    {
        if(coinEffects.size() > 0)
        {
            for(int i = 0; i < coinEffects.size(); i++)
            {
                CoinEffect fc = (CoinEffect)coinEffects.elementAt(i);
                fc.draw(g);
                fc.update();
                if(fc.age > 30)
                {
                    coins += fc.value;
                    score += fc.value;
                    coinTotal += fc.value;
                    coinEffects.removeElementAt(i);
                    i--;
                }
            }

        }
    }

    /**
     * Each group's fish share one animation: every fish is painted from its position for the
     * group's direction and step, and the animation advances once per frame after all of them are
     * drawn. Fish more than 60 pixels off-screen are dropped, and so are groups left empty.
     */
    private void drawFishes(Graphics g)
    {
        for(int i = 0; i < fishSprites.size(); i++)
        {
            FishGroup group = (FishGroup)fishSprites.elementAt(i);
            for(int j = 0; j < group.fishes.size(); j++)
            {
                Fish fish = (Fish)group.fishes.elementAt(j);
                int k = fish.getX(group.direction, group.step);
                int l = fish.getY(group.direction, group.step);
                group.anim.paint(g, k, l, false, false);
                if(k < -60 || k > screenWidth + 60 || l < -60 || l > screenHeight + 60)
                {
                    group.fishes.removeElementAt(j);
                    j--;
                }
            }

            group.anim.checkFinished();
            if(group.fishes.size() == 0)
            {
                fishSprites.removeElementAt(i);
                i--;
            }
        }

    }

    /**
     * Picks a direction index from the entry side (x), the screen half (y) and the type. For types
     * below 5, a fish from the left in the lower half gets 10 plus a random 0 to 2, so 10 to 12,
     * while the upper half adds 3 for 13 to 15; from the right the upper half gets 2 to 4 and the
     * lower half 5 to 7. Type 5 uses an offset of 2 instead of 3, and larger types use bases 11 or
     * 3, an offset of 1 and only two random choices.
     */
    private int pickDirection(int i, int j, int k)
    {
        int l = 0;
        int i1 = 0;
        int j1 = 0;
        if(k < 5)
        {
            if(i < 0)
            {
                l = 10;
                i1 = j <= screenHeight / 2 ? 3 : 0;
            } else
            {
                l = 2;
                i1 = j <= screenHeight / 2 ? 0 : 3;
            }
            j1 = (random.nextInt() >>> 1) % 3 + l + i1;
        } else
        if(k == 5)
        {
            if(i < 0)
            {
                l = 10;
                i1 = j <= screenHeight / 2 ? 2 : 0;
            } else
            {
                l = 2;
                i1 = j <= screenHeight / 2 ? 0 : 2;
            }
            j1 = (random.nextInt() >>> 1) % 3 + l + i1;
        } else
        if(k > 5)
        {
            if(i < 0)
            {
                l = 11;
                i1 = j <= screenHeight / 2 ? 1 : 0;
            } else
            {
                l = 3;
                i1 = j <= screenHeight / 2 ? 0 : 1;
            }
            j1 = (random.nextInt() >>> 1) % 2 + l + i1;
        }
        return j1;
    }

    /**
     * Loads one group of assets for the current loadStep and then advances it, so the loading
     * screen spreads the work over 15 frames. Steps 4 and 11 load nothing. Each step checks for
     * null, so a repeated step does not load twice. An IOException is printed and the step still
     * advances, leaving that asset null. Fish types 0 to 7, cannon set 6 and bullet set 0 are the
     * ones loaded here.
     */
    private void loadImages()
    {
        try
        {
            if(loadStep == 1)
            {
                if(menuText == null)
                {
                    menuText = Image.createImage("/menu_zi.png");
                    menuTextAlt = Image.createImage("/menu_zi2.png");
                    menuBackground = Image.createImage("/menu_bg.png");
                }
            } else
            if(loadStep == 2)
            {
                if(menuHighlight == null)
                {
                    menuHighlight = Image.createImage("/menu_bg2.png");
                    logoImage = Image.createImage("/logo.png");
                    bubbleImage = Image.createImage("/paopao_img.png");
                }
            } else
            if(loadStep == 3)
            {
                if(background == null)
                    background = Image.createImage("/bg1.png");
            } else
            if(loadStep != 4)
                if(loadStep == 5)
                {
                    if(numImage == null)
                    {
                        numImage = Image.createImage("/num.png");
                        numImage2 = Image.createImage("/num2.png");
                        addImage = Image.createImage("/add.png");
                    }
                } else
                if(loadStep == 6)
                {
                    if(uiDown == null)
                    {
                        uiDown = Image.createImage("/ui_down.png");
                        uiUp = Image.createImage("/ui_up.png");
                    }
                } else
                if(loadStep == 7)
                {
                    if(barImage == null)
                        barImage = Image.createImage("/bar.png");
                } else
                if(loadStep == 8)
                {
                    if(fishImages[0] == null)
                    {
                        fishImages[0] = Image.createImage("/fish_0.png");
                        fishAnims[0] = new FrameSet();
                        fishAnims[0].load("/fish_0.anim", fishImages[0]);
                        fishImages[1] = Image.createImage("/fish_1.png");
                        fishAnims[1] = new FrameSet();
                        fishAnims[1].load("/fish_1.anim", fishImages[1]);
                        fishImages[2] = Image.createImage("/fish_2.png");
                        fishAnims[2] = new FrameSet();
                        fishAnims[2].load("/fish_2.anim", fishImages[2]);
                        fishImages[3] = Image.createImage("/fish_3.png");
                        fishAnims[3] = new FrameSet();
                        fishAnims[3].load("/fish_3.anim", fishImages[3]);
                    }
                } else
                if(loadStep == 9)
                {
                    if(fishImages[4] == null)
                    {
                        fishImages[4] = Image.createImage("/fish_4.png");
                        fishAnims[4] = new FrameSet();
                        fishAnims[4].load("/fish_4.anim", fishImages[4]);
                        fishImages[5] = Image.createImage("/fish_5.png");
                        fishAnims[5] = new FrameSet();
                        fishAnims[5].load("/fish_5.anim", fishImages[5]);
                    }
                } else
                if(loadStep == 10)
                {
                    if(fishImages[6] == null)
                    {
                        fishImages[6] = Image.createImage("/fish_6.png");
                        fishAnims[6] = new FrameSet();
                        fishAnims[6].load("/fish_6.anim", fishImages[6]);
                        fishImages[7] = Image.createImage("/fish_7.png");
                        fishAnims[7] = new FrameSet();
                        fishAnims[7].load("/fish_7.anim", fishImages[7]);
                    }
                } else
                if(loadStep != 11)
                    if(loadStep == 12)
                    {
                        if(cannonImages[6] == null)
                        {
                            cannonImages[6] = Image.createImage("/pao_6.png");
                            cannonAnims[6] = new FrameSet();
                            cannonAnims[6].load("/pao_6.anim", cannonImages[6]);
                            cannon = new Sprite();
                            cannon.setFrameSet(cannonAnims[6]);
                            // cannonAim is the cannon's aim action index, 0 to 12, and starts at 6.
                            cannon.setFrame(cannonAim);
                        }
                    } else
                    if(loadStep == 13)
                    {
                        if(bulletImages[0] == null)
                        {
                            bulletImages[0] = Image.createImage("/paodan_0.png");
                            bulletAnims[0] = new FrameSet();
                            bulletAnims[0].load("/paodan_0.anim", bulletImages[0]);
                        }
                    } else
                    if(loadStep == 14)
                    {
                        if(coinGoldImage == null)
                        {
                            coinGoldImage = Image.createImage("/coin_gold.png");
                            coinSilverImage = Image.createImage("/coin_silver.png");
                            goldCoinAnim = new FrameSet();
                            goldCoinAnim.load("/coin.anim", coinGoldImage);
                            silverCoinAnim = new FrameSet();
                            silverCoinAnim.load("/coin.anim", coinSilverImage);
                        }
                    } else
                    if(loadStep == 15 && superImage == null)
                    {
                        superImage = Image.createImage("/SuperPao_img.png");
                        colorImage = Image.createImage("/color.png");
                        superAnim = new FrameSet();
                        superAnim.load("/color.anim", colorImage);
                        superCannon = new Sprite();
                        superCannon.setFrameSet(superAnim);
                    }
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        loadStep++;
    }

    /**
     * Draws the cannon and handles aiming and firing; in super mode it runs a four-phase sequence
     * instead. Phase 0 slides the super image up over 40 frames while the cannon sinks 5 pixels a
     * frame, and locks input until the slide ends so fire can then be pressed. Phase 1 raises the
     * image 10 pixels a frame until it passes the middle: for a 100-pixel image on a 240-high
     * screen that is at phaseTimer 12. Phase 2 flashes white for 9 frames, dark at timers 3 and 7.
     * Phase 3 fires the centred super shot and returns to phase 0.
     */
    private void updateCannon(Graphics g)
    {
        if(superMode)
            switch(superPhase)
            {
            case 0:
                int i = (phaseTimer * superImage.getHeight()) / 40;
                if(phaseTimer < 40)
                {
                    inputLock = 20;
                    phaseTimer++;
                } else
                {
                    inputLock = 0;
                }
                cannon.paint(g, cannonX, cannonY + phaseTimer * 5, false, false);
                superCannon.paint(g, screenWidth / 2, screenHeight + superImage.getHeight() - i, false, false);
                superCannon.checkFinished();
                g.drawImage(superImage, (screenWidth - superImage.getWidth()) / 2, (screenHeight + 30) - i, 0);
                if(isPressed(maskFire))
                {
                    superPhase = 1;
                    // -1, so that phase 1's first increment gives 0.
                    phaseTimer = -1;
                }
                break;

            case 1:
                inputLock = 1000;
                phaseTimer++;
                int j = (superImage.getHeight() - 30) + phaseTimer * 10;
                cannon.paint(g, cannonX, cannonY + (20 - phaseTimer * 5 > 0 ? 20 - phaseTimer * 5 : 0), false, false);
                superCannon.paint(g, screenWidth / 2, screenHeight + phaseTimer * 5, false, false);
                superCannon.checkFinished();
                g.drawImage(superImage, (screenWidth - superImage.getWidth()) / 2, screenHeight - j, 0);
                if((screenHeight + 30) - j < screenHeight / 2 - 30)
                {
                    superPhase = 2;
                    phaseTimer = 0;
                }
                break;

            case 2:
                cannon.paint(g, cannonX, cannonY, false, false);
                if(phaseTimer < 10)
                {
                    phaseTimer++;
                    if(phaseTimer < 10)
                        if(phaseTimer % 4 <= 2)
                            fillScreen(g, 0xffffff);
                } else
                {
                    superPhase = 3;
                    bgOffset = 0;
                    phaseTimer = 3;
                }
                inputLock = 5;
                break;

            case 3:
                cannon.paint(g, cannonX, cannonY, false, false);
                Shot ss = new Shot(screenWidth / 2, screenHeight / 2, 7, 6);
                ss.hitX = screenWidth / 2;
                ss.hitY = screenHeight / 2;
                ss.exploded = true;
                ss.anim.setFrame(1);
                superActive = true;
                // superActive is already true, so hitFishInRect ends super mode once this call
                // finishes. With superMode still set, chanceHit uses column 7, whose 100 passes
                // every roll, so every fish inside the square is hit.
                hitFishInRect(screenWidth / 2 - bulletPower[7], screenHeight / 2 - bulletPower[7], screenWidth / 2 + bulletPower[7], screenHeight / 2 + bulletPower[7]);
                cannonShots.addElement(ss);
                phaseTimer = 0;
                superPhase = 0;
                break;
            }
        else
        {
            if(shootCooldown > 0)
                shootCooldown--;
            // animFrame alternates 0, 1, so a held key turns the aim one step every other frame,
            // plus once on the press frame. Left steps on 0 and right on 1, and holding left from
            // aim 6 for 6 frames gives about 4 steps.
            animFrame = animFrame != 1 ? animFrame + 1 : 0;
            cannon.paint(g, cannonX, cannonY, false, false);
            if(isHeld(maskLeft) && cannonAim > 0)
            {
                if(animFrame == 0)
                {
                    cannonAim--;
                    cannon.setFrame(cannonAim);
                } else
                if(isPressed(maskLeft))
                {
                    cannonAim--;
                    cannon.setFrame(cannonAim);
                }
            }
            if(isHeld(maskRight) && cannonAim < 12)
            {
                if(animFrame == 1)
                {
                    cannonAim++;
                    cannon.setFrame(cannonAim);
                } else
                if(isPressed(maskRight))
                {
                    cannonAim++;
                    cannon.setFrame(cannonAim);
                }
            }
            // Levels run from 0 to 6; the frame set stays cannonAnims[6], the only one loaded.
            if(isPressed(maskUp) && cannonLevel < 6)
            {
                cannonLevel++;
                cannon.setFrameSet(cannonAnims[6]);
            }
            if(isPressed(maskDown) && cannonLevel > 0)
            {
                cannonLevel--;
                cannon.setFrameSet(cannonAnims[6]);
            }
            // A shot costs cannonLevel + 1 coins, for example 4 at level 3, and is refused if
            // coins would go negative. After a shot, 5 more frames must pass, 250 ms, before the
            // next.
            if(isPressed(maskFire) && shootCooldown == 0 && coins - (cannonLevel + 1) >= 0)
            {
                coins -= cannonLevel + 1;
                addShot(cannonX, cannonY, cannonLevel, cannonAim);
                shootCooldown = 5;
            }
            cannon.checkFinished();
        }
    }

    private void addShot(int i, int j, int k, int l)
    {
        cannonShots.addElement(new Shot(i, j, k, l));
    }

    /**
     * A shot more than 5 pixels off-screen is removed. A flying shot moves and is drawn. On
     * contact at its hit point it explodes, and fish in a square sized from bulletPower at the
     * cannon's current level get a hit roll. An exploded shot is removed once its animation
     * finishes. The i-- after each removal keeps the next shot from being skipped.
     */
    private void drawShots(Graphics g)
    {
        if(cannonShots != null)
        {
            for(int i = 0; i < cannonShots.size(); i++)
            {
                Shot ss = (Shot)cannonShots.elementAt(i);
                int j = ss.getX();
                int k = ss.getY();
                if(j >= -5 && j <= screenWidth + 5 && k >= -5 && k <= screenHeight + 5)
                {
                    if(!ss.exploded && hitsFish(ss.hitX, ss.hitY))
                    {
                        ss.exploded = true;
                        ss.anim.setFrame(1);
                        hitFishInRect(j - bulletPower[cannonLevel], k - bulletPower[cannonLevel], j + bulletPower[cannonLevel], k + bulletPower[cannonLevel]);
                    }
                    if(ss.exploded)
                    {
                        if(ss.level != 7)
                        {
                            ss.anim.paint(g, j, k, false, false);
                        } else
                        {
                            // the super shot bursts at eight points around the screen centre
                            int l = 80;
                            ss.anim.paint(g, screenWidth / 2 - l, screenHeight / 2, false, false);
                            ss.anim.paint(g, screenWidth / 2 + l, screenHeight / 2, false, false);
                            ss.anim.paint(g, screenWidth / 2, screenHeight / 2 - l, false, false);
                            ss.anim.paint(g, screenWidth / 2, screenHeight / 2 + l, false, false);
                            ss.anim.paint(g, screenWidth / 2 - (l * 4) / 5, screenHeight / 2 - (l * 4) / 5, false, false);
                            ss.anim.paint(g, screenWidth / 2 - (l * 4) / 5, screenHeight / 2 + (l * 4) / 5, false, false);
                            ss.anim.paint(g, screenWidth / 2 + (l * 4) / 5, screenHeight / 2 - (l * 4) / 5, false, false);
                            ss.anim.paint(g, screenWidth / 2 + (l * 4) / 5, screenHeight / 2 + (l * 4) / 5, false, false);
                        }
                        ss.anim.checkFinished();
                        if(ss.anim.isFinished())
                        {
                            cannonShots.removeElementAt(i);
                            i--;
                        }
                    } else
                    {
                        ss.move();
                        ss.anim.paint(g, j, k, false, false);
                    }
                } else
                {
                    cannonShots.removeElementAt(i);
                    i--;
                }
            }

        }
    }

    /**
     * Tests a 7x7 box around the point against each fish's box and stops at the first overlap.
     */
    private boolean hitsFish(int i, int j)
    {
        for(int k = 0; k < fishSprites.size(); k++)
        {
            FishGroup group = (FishGroup)fishSprites.elementAt(k);
            for(int l = 0; l < group.fishes.size(); l++)
                if(overlapsFish(i - 3, j - 3, i + 3, j + 3, (Fish)group.fishes.elementAt(l)))
                    return true;

        }

        return false;
    }

    /**
     * Every fish whose box overlaps the rectangle gets one hit roll for the active weapon: column
     * 7 in super mode, otherwise cannonLevel. Hit fish are marked state 1 and moved to hitFishes,
     * and groups left empty are removed. The j1-- and i1-- after removals keep the loops from
     * skipping elements.
     */
    public void hitFishInRect(int i, int j, int k, int l)
    {
        for(int i1 = 0; i1 < fishSprites.size(); i1++)
        {
            FishGroup group = (FishGroup)fishSprites.elementAt(i1);
            for(int j1 = 0; j1 < group.fishes.size(); j1++)
            {
                Fish fish = (Fish)group.fishes.elementAt(j1);
                if(!overlapsFish(i, j, k, l, fish) || !chanceHit(superMode ? 7 : cannonLevel, fish.type))
                    continue;
                fish.state = 1;
                hitFishes.addElement(fish);
                group.fishes.removeElementAt(j1);
                j1--;
            }

            if(group.fishes.size() == 0)
            {
                fishSprites.removeElementAt(i1);
                i1--;
            }
        }

        if(superMode && superActive)
        {
            superMode = false;
            superActive = false;
        }
    }

    /**
     * Each type has fixed half-width and half-height values, and a type not listed gets 200. The
     * test is an inclusive overlap of two axis-aligned boxes: a type 0 fish at (100, 100) covers
     * 92 to 108 on both axes, so a shot box from 105 to 111 touches it.
     */
    public boolean overlapsFish(int i, int j, int k, int l, Fish fish)
    {
        int i1 = 200;
        int j1 = 200;
        switch(fish.type)
        {
        case 0:
            i1 = 8;
            j1 = 8;
            break;

        case 1:
            i1 = 15;
            j1 = 15;
            break;

        case 2:
            i1 = 18;
            j1 = 18;
            break;

        case 3:
            i1 = 20;
            j1 = 20;
            break;

        case 4:
            i1 = 18;
            j1 = 18;
            break;

        case 5:
            i1 = 30;
            j1 = 30;
            break;

        case 6:
            i1 = 30;
            j1 = 40;
            break;

        case 7:
            i1 = 25;
            j1 = 25;
            break;

        case 8:
            i1 = 75;
            j1 = 20;
            break;
        }
        int k1 = fish.x - i1;
        int l1 = fish.y - j1;
        int i2 = fish.x + i1;
        int j2 = fish.y + j1;
        if(k1 <= k && l1 <= l && i2 >= i && j2 >= j)
            return true;
        else
            return false;
    }

    /**
     * The chance table has a row per fish type (j, 0 to 8) and a column per weapon (i, 0 to 7),
     * rebuilt on each call. A roll of 0 to 99 passes when it is at most k: type 0 at level 0 (k =
     * 60) passes on 61 of 100 rolls, and type 8 at level 0 (k = 1) on 2. Column 7 (100) passes
     * every roll. A pass also sets fishHit, which checkLevelEnd uses. A j or i outside the table
     * throws ArrayIndexOutOfBoundsException.
     */
    public boolean chanceHit(int i, int j)
    {
        int ai[][] = {
            {
                60, 70, 80, 90, 95, 95, 95, 100
            }, {
                35, 45, 55, 60, 65, 75, 80, 100
            }, {
                10, 15, 25, 40, 47, 55, 65, 100
            }, {
                6, 10, 15, 25, 31, 40, 50, 100
            }, {
                3, 6, 10, 15, 20, 27, 36, 100
            }, {
                1, 3, 6, 10, 13, 18, 25, 100
            }, {
                1, 1, 3, 5, 8, 12, 14, 100
            }, {
                1, 1, 1, 2, 4, 6, 9, 100
            }, {
                1, 1, 1, 1, 1, 2, 3, 100
            }
        };
        int k = ai[j][i];
        if(((random.nextInt() >>> 1) % 100) <= k)
        {
            fishHit = true;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Asks the MIDlet instance to destroy itself unconditionally; a MIDletStateChangeException is
     * only printed.
     */
    public void exitGame()
    {
        try
        {
            MyMIDlet.instance.destroyApp(true);
        }
        catch(MIDletStateChangeException midletstatechangeexception)
        {
            midletstatechangeexception.printStackTrace();
        }
    }

    public static final int noFishId = -99;
    int menuSel;
    int optionSel;
    boolean bubbleActive[];
    int bubblePos[][];
    Image bubbleImage;
    Image logoImage;
    Image spareImages[];
    int spareImageIndex;
    Image spareImage;
    boolean warned;
    int bgOffset;
    boolean fishHit;
    long topUpTimer;
    int spareMin;
    int spareMax;
    int coinGoal;
    long gameTimer;
    int bonusSteps[];
    int bonusDeltas[];
    int loadStep;
    private int cannonAim;
    /**
     * Alternates between 0 and 1 each normal frame to pace aim turning.
     */
    private int animFrame;
    boolean superMode;
    boolean superActive;
    Sprite superCannon;
    FrameSet superAnim;
    Image superImage;
    Image colorImage;
    /**
     * Current step of the super sequence, 0 to 3; phaseTimer counts frames within a step.
     */
    int superPhase;
    int phaseTimer;
    int spareTimer;
    /**
     * Frames left before the cannon may fire again.
     */
    int shootCooldown;
    boolean soundBeforePause;
    public boolean musicOn;
    /**
     * menuScroll, menuPhase and menuIndex hold drawDialog's progress between frames.
     */
    int menuScroll;
    int menuPhase;
    int menuIndex;
    int lastState;
    int resumeState;
    boolean buyFlag;
    Image menuImage;
    FishGame self;
    /**
     * The screen paintFrame draws each frame; the values match the state constants set in the
     * constructor.
     */
    public int state;
    public final int stateMusicPrompt;
    public final int stateLoading;
    public final int stateGame;
    public final int stateToTitle;
    public final int stateTitle;
    public final int stateMainMenu;
    public final int stateSound;
    public final int stateUnused5;
    public final int stateHelp;
    public final int stateAbout;
    public final int stateOptions;
    public final int stateToPause;
    public final int stateUnused10;
    public final int stateQuitPrompt;
    public final int statePauseScreen;
    public final int stateUnused13;
    public final int stateUnused14;
    public final int stateUnused15;
    public final int stateMenuPrompt;
    public final int itemStart;
    public final int itemSound;
    public final int itemHelp;
    public final int itemAbout;
    public final int itemExit;
    private static final int optionResume = 0;
    private static final int optionSound = 1;
    private static final int optionHelp = 2;
    private static final int optionAbout = 3;
    private static final int optionBack = 4;
    Random random;
    public MusicPlayer bgMusic;
    /**
     * Static helpers and the layout code take the screen size from these fields, 320x240 by
     * default.
     */
    public static int screenWidth = 320;
    public static int screenHeight = 240;
    public static int cannonX;
    public static int cannonY;
    public static Font font = Font.getFont(64, 0, 8);
    public static boolean bonusWave;
    public boolean paused;
    /**
     * Frames left during which key and pointer presses are ignored; gameLoop counts it down.
     */
    public static int inputLock;
    public boolean skipFrameWait;
    public long frameStart;
    /**
     * Target frame length in milliseconds for gameLoop's wait.
     */
    public long frameDelay;
    public long frameDelayCopy;
    public boolean soundOn;
    /**
     * Frame counter shared by the game, title and bonus-wave code; spawnFish resets it on each
     * spawn and spawnBonusFish at 600.
     */
    private int tick;
    private int tickAux;
    public static int fontHeight;
    public Vector fishSprites;
    public Image fishImages[];
    public Image cannonImages[];
    public Image bulletImages[];
    public Image coinGoldImage;
    public Image coinSilverImage;
    public Vector cannonShots;
    public Vector hitFishes;
    public Vector coinEffects;
    public Image background;
    public static Image numImage;
    public static Image addImage;
    public static FrameSet fishAnims[] = new FrameSet[9];
    public static FrameSet cannonAnims[] = new FrameSet[7];
    public static FrameSet bulletAnims[] = new FrameSet[8];
    public static FrameSet goldCoinAnim;
    public static FrameSet silverCoinAnim;
    public static Sprite cannon;
    public static int score = 0;
    /**
     * Coins collected toward the super bar; after the carry in paintFrame it stays below coinGoal,
     * and it is saved with the game.
     */
    public static int coinTotal;
    /**
     * Coins that pay for shots; collected rewards add to them.
     */
    public static int coins = 300;
    public int cannonLevel;
    public long bonusTimer;
    public int bulletPower[];
    public int spareCount;
    public int spareValue;
    public int spareIndex;
    public boolean spareFlag;
    public boolean spareToggle;
    public boolean spareEnabled;
    public int shotCount;
    /**
     * 36 flags that saveGame and loadGame store with the score.
     */
    public static boolean keyFlags[] = new boolean[36];
    public int spareLevel;
    public int spareStep;
    public int spareStage;
    public int spareRound;
    public boolean spareActive;
    public boolean spareVisible;
    public int spareScore;
    public int spareBest;
    public boolean spareReady;
    public boolean spareDone;
    public boolean spareShown;
    public long spareTime;
    public int spareFrame;
    public int sparePhase;
    public int spareSelection;
    public int spareMode;
    public static int spareCounts[] = new int[3];
    public static int spareLimits[] = new int[3];
    public boolean spareWaiting;
    public int stage;
    public int finalStage;
    public int spareRow;
    /**
     * Picks the key layout used by keyToMask; 1 is the default.
     */
    public static int keyMode = 1;
    /**
     * Each direction and fire mask includes the bit of a digit key: fire 16416 is 0x4000 plus
     * maskNum5 (32), up is 1024 plus maskNum2, down 2048 plus maskNum8, left 4096 plus maskNum4
     * and right 8192 plus maskNum6. So pressing 5 makes isPressed(maskFire) true, and 2, 8, 4 and
     * 6 act as the directions.
     */
    public static final int maskFire = 16416;
    public static final int maskLeftSoft = 32768;
    public static final int maskRightSoft = 65536;
    public static final int maskDown = 2304;
    public static final int maskUp = 1028;
    public static final int maskLeft = 4112;
    public static final int maskRight = 8256;
    public static final int maskNum0 = 1;
    public static final int maskNum1 = 2;
    public static final int maskNum2 = 4;
    public static final int maskNum3 = 8;
    public static final int maskNum4 = 16;
    public static final int maskNum5 = 32;
    public static final int maskNum6 = 64;
    public static final int maskNum7 = 128;
    public static final int maskNum8 = 256;
    public static final int maskNum9 = 512;
    public static final int maskStar = 0x40000;
    public static final int maskPound = 0x80000;
    /**
     * keyDown is written by the key and pointer callbacks; keyPressedNow and keyHeld are derived
     * from it once per frame in paintFrame; keyReleasedBits collects releases that a frame has not
     * yet seen.
     */
    public static int keyDown;
    public static int keyPressedNow;
    public static int keyHeld;
    public static int keyReleasedBits;
    Image menuText;
    Image menuTextAlt;
    Image menuBackground;
    Image menuHighlight;
    Image numImage2;
    Image uiDown;
    Image uiUp;
    Image barImage;

    /**
     * Static initialisers run in source order, so this block sees screenWidth and screenHeight
     * already set: cannonX is 160 and cannonY 220 on the default screen.
     */
    static 
    {
        cannonX = screenWidth / 2;
        cannonY = screenHeight - 20;
        bonusWave = false;
    }
}
