/*
 * Runs a tower-defence game on a MIDP GameCanvas. A background thread calls draw every frameDelay
 * milliseconds, and draw dispatches on the static _state to one screen method: logo, sound prompt,
 * splash, menu, level choice, help, about, level load, play or results. Most of these run their
 * own blocking key loop and set the next _state before returning. LevelPrepare loads a tile map
 * and an enemy path into farma_map and EnemyWayMatrix and resets player and wave state. play_game
 * then draws the visible part of the staggered map each frame, fires towers at the enemy standing
 * on path step tttt, and handles input, weather and the HUD through show_HUDS, which also advances
 * the wave timers.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * All game state lives in fields shared by the screen methods, so call order matters.
 * splash_screen must run before main_menu, choose_level and game_pause, because it creates
 * splashSprite and menuPlashka. LevelPrepare must run before play_game, show_HUDS and show_cursor,
 * because it creates the sprites and arrays they use.
 */
public class GraphElements extends GameCanvas implements Runnable {
    private Display display;
    private boolean sleeping;
    /**
     * Milliseconds run sleeps between draw calls: 35 during the logo, then set to 90 at the end of
     * draw_logo.
     */
    private long frameDelay;

    /**
     * Current screen, compared against STATE constants in draw; each screen method writes it to
     * choose the screen shown on the next frame.
     */
    public static int _state;
    public static boolean paused = false,
                           _exit = false;
    public static long time1, 
                       time2 = System.currentTimeMillis();
    /**
     * Text renderer used for every string drawn here; created in start before the thread runs.
     */
    private FGraphic fontGraphic;
    
    
    //Player variables
    int PlayerXPLevel,
        PlayerMoney;
    /**
     * Remaining lives. LevelPrepare resets it to 10, each escaped enemy takes one, and the level
     * ends only when it drops below zero, so the eleventh escape ends the level.
     */
    int PlayerLive = 10;
    /**
     * Escapes in a row. Every third one pays 50 money in show_HUDS, and a kill resets the streak
     * to 0.
     */
    int missed_enemies_arow = 0;

    
    /**
     * HUDFrameSprite holds the top and bottom bars (frames 0 and 1), ButtonSprite the button
     * backgrounds and selection outline, and ButtonImageSprite the tower icons.
     */
    Sprite HUDFrameSprite,
           ButtonSprite,
           ButtonImageSprite;
    /**
     * Selected tower type, 1..5. Placing a tower writes TowerSelect + 99 into the map, so types
     * 1..5 become tile codes 100..104, which the firing scans in play_game look for.
     */
    byte TowerSelect = 1;
    /**
     * Unlock flags for tower types 2..5. show_HUDS sets them once PlayerXPLevel passes 549, 2499,
     * 4999 and 7999, and only LevelPrepare clears them.
     */
    boolean Tower2 = false,
            Tower3 = false,
            Tower4 = false,
            Tower5 = false;
        
    /**
     * Cooldown per tower type, in frames, shared by every tower of that type. play_game decrements
     * each one down to -2 and lets a type fire only while its value is below zero.
     */
    int Tower1RechargeTime,
        Tower2RechargeTime,
        Tower3RechargeTime,
        Tower4RechargeTime,
        Tower5RechargeTime;
    
    /**
     * Delay is the cooldown restored after a shot, and Damage is subtracted from EnemyLive per
     * hit. The counter is decremented before it is checked, so a delay of 5 gives one volley every
     * 6 frames (5, 4, 3, 2, 1, 0, -1).
     */
    int Tower1Delay = 5,
        Tower1Damage = 15,
        Tower2Delay = 7,
        Tower2Damage = 17,
        Tower3Delay = 10,
        Tower3Damage = 25,
        Tower4Delay = 3,
        Tower4Damage = 15,
        Tower5Delay = 17,
        Tower5Damage = 50;
    /**
     * Tower image strip. Placed towers use frames 0..4 (tile code minus 100), and decorative codes
     * 50..69 use frames 5..24 in Select_level_sprite.
     */
    Sprite GameTowerSprite;

    //Enemy variables
    int EnemyStartX,
        EnemyStartY,
        EnemyEndX,
        EnemyEndY;
    /**
     * Sprite for the single walking enemy. play_game parks it at x = -400 each frame and moves it
     * onto the map only if its current path cell is visible.
     */
    Sprite EnemySprite;
    /**
     * Path step number for each map cell, indexed like farma_map as [column][row]. The enemy
     * stands on the cell equal to tttt, and cells off the path hold -1.
     */
    private int[][] EnemyWayMatrix;
    /**
     * EnemyWayCounter is the highest step on the path, EnemyLevel counts waves started, currLevel
     * selects the enemy's block of animation frames, and EnemyLive is the current enemy's health.
     */
    int EnemyWayCounter = 0,
        EnemyCurrentPosition = 0,
        EnemyLevel = 0,
        currLevel = 1,
        EnemyLive = 100,
        Direction;
    /**
     * Step counter for the kill splash. -2 keeps it hidden, a kill sets it to 0, and play_game
     * advances it up to 20.
     */
    int BloodSplashCount = -2;
    /**
     * Splash image placed where a killed enemy stood.
     */
    Sprite BloodSplashSprite;
    int tttt=1; //Current step of the enemy along its way
    /**
     * Frames left in the pause between waves. show_HUDS decrements it and starts the next wave
     * once it falls below 1.
     */
    static long PauseTimeCounter = 50;
    /**
     * ActivatePause and WalkTime choose which phase show_HUDS counts. WalkTime is checked first,
     * so only one phase advances per frame.
     */
    boolean ActivatePause = false;
    /**
     * Frame countdown during a walk. Only its remainder modulo enemySpeed is used, to decide when
     * tttt advances.
     */
    static long WalkTimeCounter = 2560;
    boolean WalkTime = false;

    int GoEnemySound = 0;
    /**
     * enemySpeed is the number of frames per path step, set by LevelPrepare: 14 for the tutorial,
     * falling to 5 on the last map.
     */
    int moveInCellX=0,
        moveInCellY=0,
        moveInCellStep=0,
        enemySpeed;
    /**
     * Set while the enemy stands on tile code 12; play_game then mirrors the sprite.
     */
    boolean enemyMirror = false;
    /**
     * Tutorial becomes true after dialog page 6, which ends the loop in draw that shows the
     * tutorial pages. TutorialStep is the next page to show.
     */
    boolean Tutorial = false;
    int TutorialStep=1;
    Sprite TutorGuideSprite;
    
    
    //Level Variables
    Sprite groundSprite;
    /**
     * Level tile codes, indexed [column][row]. Codes under 30 are ground frames, 50..69 are
     * decorations, 90 and 91 mark the path start and end, and 100 and above are placed towers.
     * Only cells holding 4 or 5 accept a tower.
     */
    private int[][] farma_map;
    /**
     * Maps whose index is below this value can be chosen in choose_level. Starting at 2 makes the
     * tutorial and map 1 playable.
     */
    private int LevelAvailable = 2;
    /**
     * screen_x_Offset and screen_y_Offset are the first map column and row drawn at the top left.
     * CursorX and CursorY are the cursor's map cell.
     */
    int screen_x_Offset,
        screen_y_Offset,
        CursorX,
        CursorY,
        CursorXScreen,
        CursorYScreen;
    static Sprite CursorSprite;
    
    int LevelNumber;

    /**
     * super(true) suppresses key events, so input arrives only through getKeyStates polling, which
     * every screen loop here uses.
     */
    public GraphElements(Display d) {
        super(true);
        display = d;
        frameDelay = 35;
    }

    /**
     * Order matters here. The canvas is shown and the font and sound players are created before
     * the thread starts, because the first draw call already uses stopSnd and later screens use
     * playSnd and fontGraphic.
     */
    public void start() {
        display.setCurrent(this);
        setFullScreenMode(true);
        this.fontGraphic = new FGraphic();
        Sound_Init();

        sleeping = false;

        Thread t = new Thread(this);

        t.start();
    }

    /**
     * Uses one Graphics object for the life of the thread: each pass draws one frame through draw
     * and then sleeps frameDelay ms, for as long as sleeping stays false.
     */
    public void run() {
        Graphics g = getGraphics();
        _state = STATE.DIZI_LOGO;
        
        while (!sleeping) {
            draw(g);
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException ie) {}
        }
    }
    
    
    /**
     * Created by draw_logo, isSound_yesno and splash_screen. splashSprite and menuPlashka stay in
     * use by main_menu, choose_level and game_pause.
     */
    Sprite logoSprite,
           soundOnOffSprite,
           splashSprite,
           menuPlashka;
    
    /**
     * Plays the intro in one blocking call lasting several seconds: the logo slides down, two
     * white lines grow, then two lines sweep the screen. At the end it switches to the sound
     * prompt and slows the frame rate to 90 ms. The logo image is loaded again on every call.
     */
    private void draw_logo(Graphics g) {
        try {
            logoSprite = new Sprite(Image.createImage("/DiziLogo.png"), 69, 88);
        } catch(IOException e) {
            System.err.println("Logo initialisation error");
        }
        // The screen is treated as 240 by 320 pixels here and in every other screen method.
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        flushGraphics();        
        logoSprite.setPosition(90,120);
        try {
            Thread.sleep(800);
        } catch (InterruptedException ie) {}
        
        // Slides the logo down 3 px per frame from y 0 to y 123, which is 42 frames. Each frame
        // repaints a black strip from x 85 to 159 to erase the previous position.
        for (int i = 0; i < 125; i+=3) {
            g.fillRect(85, 0, 75, 300);
            logoSprite.setPosition(90,i);
            logoSprite.paint(g);
            flushGraphics();
        }
        try {
            Thread.sleep(1200);
        } catch (InterruptedException ie) {}
        
        g.setColor(0xffffff);
        // Two white lines grow 8 px per frame over 31 frames: one along y 100 from the left, one
        // along y 230 from the right.
        int j = 240;
        for (int i = 0; i < 248; i+=8) {
            j -= 8;
            g.drawLine(0, 100, i, 100);
            g.drawLine(240, 230, j, 230);
            logoSprite.paint(g);
            flushGraphics();
        }
        try {
            Thread.sleep(2500);
        } catch (InterruptedException ie) {}

        // Each step paints black over the previous line and white one pixel further on. The line
        // at y 100 travels down and the one at y 230 travels up, crossing and leaving black behind
        // them over 250 frames.
        for (int i = 0; i < 250; i++) {
            g.setColor(0x000000);
            g.drawLine(0, 99 + i, 240, 99 + i);
            g.drawLine(0, 231 - i, 240, 231 - i);
        
            g.setColor(0xffffff);
            g.drawLine(0, 100 + i, 240, 100 + i);
            g.drawLine(0, 230 - i, 240, 230 - i);
            show_memory_usage(g);
            flushGraphics();
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ie) {}
        
        _state = STATE.IFSOUND;
        frameDelay = 90;
    }
    
    /**
     * Blocking prompt that starts on No. Left selects No, Right selects Yes, and Fire accepts,
     * leaving the choice in SoundEnable; the splash screen follows. The loop redraws without
     * sleeping until Fire is seen.
     */
    private void isSound_yesno(Graphics g) {
        logoSprite = null;
        SoundEnable = false;
        boolean quitCycle = false;
        
        try {
            soundOnOffSprite = new Sprite(Image.createImage("/SoundOnOff.png"),50,50);
        } catch(IOException e) {
            System.err.println("Sound initialisation error");
        }
        
        while (!quitCycle) {
            int keyState = this.getKeyStates();

            if ((keyState & GameCanvas.LEFT_PRESSED) != 0) {
                SoundEnable = false;
            } else if ((keyState & GameCanvas.RIGHT_PRESSED) != 0) {
                SoundEnable = true;
            }
            if ((keyState & GameCanvas.FIRE_PRESSED) != 0 ) {
                quitCycle = true;
            }
            g.setColor(0x000000);
            g.fillRect(50,110, 50+100, 80);
                        
            fontGraphic.draw_dialog_string(g, 27, 80, "BAN CO MUON MO AM THANH ?");
            fontGraphic.draw_dialog_string(g, 75, 193, "KHONG     CO");
            // The choice is outlined by a 70 px rounded box, red for No and green for Yes, with a
            // black 60 px box inset 5 px behind the 50 px icon.
            if (SoundEnable == false) { // Highlight "No" button
                g.setColor(0xaa3333);
                g.fillRoundRect(50,110,40+30,40+30,7,7);
                g.setColor(0x000000);
                g.fillRoundRect(55,115,30+30,30+30,7,7);
            } else if (SoundEnable == true) { // Highlight "Yes" button
                g.setColor(0x33aa33);
                g.fillRoundRect(130,110,40+30,40+30,7,7);
                g.setColor(0x000000);
                g.fillRoundRect(135,115,30+30,30+30,7,7);
            }
            // Icon frame 0 is drawn at the No position and frame 1 at the Yes position.
            soundOnOffSprite.setFrame(0);
            soundOnOffSprite.setPosition(60,120); // No button
            soundOnOffSprite.paint(g);
            soundOnOffSprite.setFrame(1);
            soundOnOffSprite.setPosition(140,120); // Yes button
            soundOnOffSprite.paint(g);
            show_memory_usage(g);
            flushGraphics();
        } //while cycle
        _state = STATE.SPLASH;
    }
    /**
     * Starts the title music, then loads the splash and menu highlight images that the menu and
     * level screens keep using. It blinks a prompt until Fire, plays a line animation, and moves
     * to the menu with the tutorial preselected.
     */
    private void splash_screen(Graphics g) {
        boolean quitCycle = false;

        soundOnOffSprite = null;
        playSnd(1); // Title music play
        
        try {
            splashSprite = new Sprite(Image.createImage("/splash.png"),240,180);
            menuPlashka = new Sprite(Image.createImage("/menu.png"),180,16);
        } catch(IOException e) {
            System.err.println("Splash initialisation error");
        }
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);        
        
        splashSprite.setPosition(0,20);
        splashSprite.paint(g);        
        show_memory_usage(g);
        
        // i cycles through 0..101, one value per 30 ms pass. The prompt is drawn at every multiple
        // of 25, and at multiples of 50 the fill right after covers it again. So the prompt is
        // visible during 25..49 and 75..99 and hidden otherwise.
        int i = 0;
        while (!quitCycle) {
            if (++i > 101) i = 0;
            if (i%25 == 0) fontGraphic.draw_dialog_string(g, 90, 220, "PHIM 5");
            if (i%50 == 0) g.fillRect(90, 220, 140, 40);

            int keyState = this.getKeyStates();

            if ((keyState & GameCanvas.FIRE_PRESSED) != 0) {
                quitCycle = true;
            }
            splashSprite.paint(g);        
            show_memory_usage(g);
            flushGraphics();
            try {
                Thread.sleep(30);
            } catch (InterruptedException ie) {}
        } //while cycle
        // Clears the prompt and switches to white for two lines that grow 8 px per frame at y 210
        // and y 310.
        g.fillRect(90, 220, 140, 40);
        g.setColor(0xffffff);
        
        for (int j = 0; j < 240; j+=8) {
           g.drawLine(0, 210, j, 210);
           g.drawLine(240, 310, 240-j, 310);
           splashSprite.paint(g);
           show_memory_usage(g);
           flushGraphics();
        }        
        // Sets choose_level's starting selection to map 0, the tutorial.
        LoadMapNumber = 0; //choose tutorial play level
        _state = STATE.MENU;        
    }
    
    /**
     * Five items: 0 new game, 1 sound, 2 help, 3 about, 4 exit. Up and Down wrap around. On item
     * 1, Right turns sound off and Left turns it on and restarts the title music, and Fire is
     * ignored there. Fire on any other item leaves the loop, and the 90 ms sleeps slow the
     * selection when a key is held.
     */
    private void main_menu(Graphics g) {
        boolean quitCycle = false;
        int menuNumber = 0;
                
        while ( quitCycle == false ) {
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);

            int keyState = this.getKeyStates();
            
            if ((keyState & GameCanvas.UP_PRESSED) != 0) {
                if (--menuNumber < 0) menuNumber = 4;
                try {Thread.sleep(90);} catch (InterruptedException ie) {}
            } else if ((keyState & GameCanvas.DOWN_PRESSED) != 0) {
                if (++menuNumber > 4) menuNumber = 0;
                try {Thread.sleep(90);} catch (InterruptedException ie) {}
            }
            if (((keyState & GameCanvas.RIGHT_PRESSED) != 0) && menuNumber == 1) {
                stopSnd();
                SoundEnable = false;
                try {Thread.sleep(90);} catch (InterruptedException ie) {}
            }
            else if (((keyState & GameCanvas.LEFT_PRESSED) != 0) && menuNumber == 1){
                SoundEnable = true;
                playSnd(1);
                try {Thread.sleep(90);} catch (InterruptedException ie) {}
            }
                        
            fontGraphic.draw_dialog_string(g, 60, 215, "CHOI MOI");
            if (SoundEnable == true) fontGraphic.draw_dialog_string(g, 70, 235, "AM THANH MO");
            else fontGraphic.draw_dialog_string(g, 70, 235, "AM THANH TAT");
            fontGraphic.draw_dialog_string(g, 80, 255, "TRO GIUP");
            fontGraphic.draw_dialog_string(g, 90, 275, "THONG TIN");
            fontGraphic.draw_dialog_string(g, 100, 295, "THOAT");

            // The highlight bar sits 2 px above the selected text, and its x steps right with the
            // staircase layout of the items.
            switch (menuNumber) {
                case 0:
                    menuPlashka.setPosition(15,213);
                    menuPlashka.paint(g);
                    fontGraphic.draw_dialog_yellow_string(g, 60, 215, "CHOI MOI");
                    break;
                case 1:
                    menuPlashka.setPosition(22,233);
                    menuPlashka.paint(g);
                    if (SoundEnable == true) fontGraphic.draw_dialog_yellow_string(g, 70, 235, "AM THANH MO");
                    else fontGraphic.draw_dialog_yellow_string(g, 70, 235, "AM THANH TAT");
                    break;
                case 2:
                    menuPlashka.setPosition(29,253);
                    menuPlashka.paint(g);
                    fontGraphic.draw_dialog_yellow_string(g, 80, 255, "TRO GIUP");
                    break;
                case 3:
                    menuPlashka.setPosition(38,273);
                    menuPlashka.paint(g);
                    fontGraphic.draw_dialog_yellow_string(g, 90, 275, "THONG TIN");
                    break;
                case 4:
                    menuPlashka.setPosition(46,293);
                    menuPlashka.paint(g);
                    fontGraphic.draw_dialog_yellow_string(g, 100, 295, "THOAT");
                    break;
                default:
                    break;
            }
            
            if (((keyState & GameCanvas.FIRE_PRESSED) != 0) && menuNumber != 1) {
                quitCycle = true;
            }
            // Paste Logo
            g.setColor(0xffffff); // Верхний корпус сотового
            g.drawLine(0, 210, 240, 210);
            g.drawLine(27, 210, 27+37, 210+100);
            g.drawLine(177, 210, 215, 310);
            // Нижний корпус сотового
            g.drawLine(0, 310, 240, 310);
            splashSprite.paint(g);
            show_memory_usage(g);
            flushGraphics();
            try {Thread.sleep(10);} catch (InterruptedException ie) {}
        }
        
        // Item 1 cannot reach this point because Fire is ignored on it. Exit clears the weather
        // particles and closes all players, then passes an EXIT command to
        // FarmaMidlet._theMIDlet.commandAction with this canvas as the source.
        if (menuNumber == 0) _state = STATE.CHOOSELEVEL;
        else if (menuNumber == 2) _state = STATE.HELP;
        else if (menuNumber == 3) _state = STATE.ABOUT;
        else if (menuNumber == 4) {
            if (particles.size() > 0) particles.removeAllElements();//Clear All Particles
            destroySnd();
            Command command = new Command("THOAT", Command.EXIT, 1);
            FarmaMidlet._theMIDlet.commandAction(command, this);
        }
    }
    
    /**
     * Draws the credits once over the lower panel of the current screen, then polls without
     * sleeping until Fire and returns to the menu.
     */
    private void about_game(Graphics g) {
        boolean quitCycle = false;

        g.setColor(0x000000);
        g.fillRect(0, 211, 240,99);
        
        fontGraphic.draw_dialog_yellow_string(g, 60, 215, "GAME - THIET KE");
        fontGraphic.draw_dialog_yellow_string(g, 60, 230, "CHUONG TRINH");
        fontGraphic.draw_dialog_yellow_string(g, 83, 245, "GRAPGIC");
        fontGraphic.draw_dialog_string(g, 50, 260, "MINH KHOA ");
        
        fontGraphic.draw_dialog_string(g, 0, 283, "THONG TIN VA CHAM SOC KHACH HANG");
        fontGraphic.draw_dialog_string(g, 10, 295, "SUPPORT@MAIL.EXAMPLE");
        flushGraphics();
        try {Thread.sleep(60);} catch (InterruptedException ie) {}

        while (quitCycle == false) {
            int keyState = this.getKeyStates();

            if ((keyState & GameCanvas.FIRE_PRESSED) != 0) {
                quitCycle = true;
            }
        }
        _state = STATE.MENU;        
    }
    /**
     * Draws the help panel with dotted_square and its lines of text once, then waits for Fire and
     * returns to the menu.
     */
    private void help_game(Graphics g) {
        boolean quitCycle = false;

        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        
        dotted_square(g, 5, 20, 235, 250, "TRO GIUP");
        
        fontGraphic.draw_dialog_string(g, 10, 50, "BAN CO MAP");
        fontGraphic.draw_dialog_string(g, 10, 65, "DUONG");
        fontGraphic.draw_dialog_string(g, 10, 80, "NGAN CHAN NHUNG KE THU");
        fontGraphic.draw_dialog_string(g, 10, 95, "DE CO DUOC DEN TRAN CHUNG KET");
        fontGraphic.draw_dialog_string(g, 10, 110, "DIEM .");        
        
        
        fontGraphic.draw_dialog_string(g, 10, 125, "BAO VE THAP");
        fontGraphic.draw_dialog_string(g, 10, 140, "VA GIET HO.");
        fontGraphic.draw_dialog_string(g, 10, 155, "TIEN VA KINH NGHIEM");
        fontGraphic.draw_dialog_string(g, 10, 170, "MUA QUOC PHONG TOT HON.");
        
        fontGraphic.draw_dialog_string(g, 10, 185, "GHI NHO!");
        fontGraphic.draw_dialog_string(g, 10, 200, "BO QUA CHI CO 10 DON VI");
        
        flushGraphics();
        try {Thread.sleep(60);} catch (InterruptedException ie) {}

        while (quitCycle == false) {
            int keyState = this.getKeyStates();

            if ((keyState & GameCanvas.FIRE_PRESSED) != 0) {
                quitCycle = true;
            }
        }
        _state = STATE.MENU;        
    }  
       
    /**
     * Covers a 60 by 60 thumbnail at (x1_, y1_) with black lines every 2 px in both directions.
     * The 32 px lock icon is centred across at (60 - 32) / 2 = 14 px and placed 12 px down.
     * theLock_Sprite must already be loaded, which choose_level does on entry.
     */
    private void lock_level(Graphics g, int x1_, int y1_) {
        g.setColor(0x000000);
        for (int i = 0; i < 30; i++) {
            for (int j = 0; j < 30; j++) {
                g.drawLine(x1_ + i*2, y1_, x1_+i*2, y1_+60);
                g.drawLine(x1_, y1_+j*2, x1_+60, y1_+j*2);
            }
        }
        theLock_Sprite.setPosition(x1_+14,y1_+12);
        theLock_Sprite.paint(g);
    }
    
    /**
     * Chosen map: 0 is the tutorial, 1..4 are the other maps. splash_screen resets it to 0,
     * choose_level edits it, and LevelPrepare and play_game read it.
     */
    int LoadMapNumber = 1;
    /**
     * Thumbnail strip (frame 4 is the tutorial, frames 0..3 are maps 1..4) and the lock icon, both
     * loaded on each entry to choose_level.
     */
    Sprite MapsSprite,
           theLock_Sprite;
    /**
     * Shows three thumbnails: the current map in the centre and its neighbours at the sides, each
     * darkened with a lock if not yet available. Left and Right move between 0 and 4 without
     * wrapping. Fire starts loading only when LoadMapNumber < LevelAvailable, so with the initial
     * value 2, maps 0 and 1 can be played.
     */
    private void choose_level(Graphics g) {
        boolean quitCycle = false;
        Tutorial = false;

        try {
            MapsSprite = new Sprite(Image.createImage("/Maps.png"), 60, 60);
            theLock_Sprite = new Sprite(Image.createImage("/theLock.png"), 32, 32);
        } catch(IOException e) {
            System.err.println("Level initialisation error");
        }

        while ( quitCycle == false ) {
            g.setColor(0x000000);
            g.fillRect(0, 211, 240,99);
            g.setColor(0xaa3333);
            g.fillRoundRect(50,80,70+10,60+10,7,7);
            g.setColor(0x000000);
            g.fillRoundRect(55,85,70,60,7,7);            
            fontGraphic.draw_dialog_string(g, 60, 215, "CHON CAP");
            
            int keyState = this.getKeyStates();
            
            if ((keyState & GameCanvas.LEFT_PRESSED) != 0) {
                // Clamps rather than wraps, so Left on map 0 stays on 0. The Right check is a
                // separate if, so both keys can act in the same poll.
                if (--LoadMapNumber < 0) LoadMapNumber = 0;
                try {Thread.sleep(100);} catch (InterruptedException ie) {}
            } if ((keyState & GameCanvas.RIGHT_PRESSED) != 0) {
                if (++LoadMapNumber > 4) LoadMapNumber = 4;
                try {Thread.sleep(100);} catch (InterruptedException ie) {}
            }
            switch (LoadMapNumber) {
                case 0: //Tutorial
                    MapsSprite.setFrame(4);
                    MapsSprite.setPosition(90,230);
                    MapsSprite.paint(g);

                    MapsSprite.setFrame(0);
                    MapsSprite.setPosition(165,230);
                    MapsSprite.paint(g);
                    if(LevelAvailable < 1) lock_level(g, 165, 230);
                    fontGraphic.draw_dialog_string(g, 88, 295, "PHIEU LUU");
                    break;
                case 1: //Forest level
                    MapsSprite.setFrame(4);
                    MapsSprite.setPosition(15,230);
                    MapsSprite.paint(g);
                    // For maps 1..4, the thumbnail of map k gets a lock when LevelAvailable < k +
                    // 1, which matches the Fire rule k < LevelAvailable.
                    if(LevelAvailable < 1) lock_level(g, 15, 230);

                    MapsSprite.setFrame(0);
                    MapsSprite.setPosition(90,230);
                    MapsSprite.paint(g);
                    if(LevelAvailable < 2) lock_level(g, 90, 230);

                    MapsSprite.setFrame(1);
                    MapsSprite.setPosition(165,230);
                    MapsSprite.paint(g);
                    if(LevelAvailable < 3)  lock_level(g, 165, 230);

                    fontGraphic.draw_dialog_string(g, 88, 295, "RUNG");
                    break;
                case 2: //Desert level
                    MapsSprite.setFrame(0);
                    MapsSprite.setPosition(15,230);
                    MapsSprite.paint(g);
                    if(LevelAvailable < 2) lock_level(g, 15, 230);

                    MapsSprite.setFrame(1);
                    MapsSprite.setPosition(90,230);
                    MapsSprite.paint(g);
                    if(LevelAvailable < 3) lock_level(g, 90, 230);

                    MapsSprite.setFrame(2);
                    MapsSprite.setPosition(165,230);
                    MapsSprite.paint(g);
                    if(LevelAvailable < 4) lock_level(g, 165, 230);

                    fontGraphic.draw_dialog_string(g, 88, 295, "SA MAC");
                    break;
                case 3: //IceLand level
                    MapsSprite.setFrame(1);
                    MapsSprite.setPosition(15,230);
                    MapsSprite.paint(g);
                    if(LevelAvailable < 3) lock_level(g, 15, 230);

                    MapsSprite.setFrame(2);
                    MapsSprite.setPosition(90,230);
                    MapsSprite.paint(g);
                    if(LevelAvailable < 4) lock_level(g, 90, 230);

                    MapsSprite.setFrame(3);
                    MapsSprite.setPosition(165,230);
                    MapsSprite.paint(g);
                    if(LevelAvailable < 5) lock_level(g, 165, 230);

                    fontGraphic.draw_dialog_string(g, 88, 295, "ICELAND");
                    break;
                case 4: //Downtown level
                    MapsSprite.setFrame(2);
                    MapsSprite.setPosition(15,230);
                    MapsSprite.paint(g);
                    if(LevelAvailable < 4) lock_level(g, 15, 230);

                    MapsSprite.setFrame(3);
                    MapsSprite.setPosition(90,230);
                    MapsSprite.paint(g);
                    if(LevelAvailable < 5) lock_level(g, 90, 230);

                    fontGraphic.draw_dialog_string(g, 88, 295, "DO THI");
                    break;
                default: break;
            }
            splashSprite.paint(g);
            // Leaving needs both Fire and an available map, so Fire on a locked map does nothing.
            // The next state loads the chosen level.
            if (((keyState & GameCanvas.FIRE_PRESSED) != 0) && LoadMapNumber < LevelAvailable) {
                quitCycle = true;
            }
            
            show_memory_usage(g);
            flushGraphics();
        }
        _state = STATE.INIT_GAME;        
    }

    
    /**
     * Resets the wave timers, loads the ground tiles for the chosen map plus the shared game
     * sprites, and reads the level and path files. It builds the path in code when the file has
     * none, then resets the view, cursor, player stats and tower unlocks and switches to play. It
     * runs before every play session.
     */
    private void LevelPrepare() {
        PauseTimeCounter = 50;
        ActivatePause = false;
        WalkTimeCounter = 2560;
        WalkTime = false;
        GoEnemySound=0;
        
        try {
            switch (LoadMapNumber) {
                case 0: //Tutorial materials
                    // The tutorial reuses the forest ground tiles.
                    groundSprite = new Sprite(Image.createImage("/ground_forest.png"), DEF.plot_width, DEF.plot_height);
                    break;
                case 1: //Forest materials
                    groundSprite = new Sprite(Image.createImage("/ground_forest.png"), DEF.plot_width, DEF.plot_height);
                    break;
                case 2: //Desert materials
                    groundSprite = new Sprite(Image.createImage("/ground_desert.png"), DEF.plot_width, DEF.plot_height);
                    break;
                case 3: //Ice materials
                    groundSprite = new Sprite(Image.createImage("/ground_ice.png"), DEF.plot_width, DEF.plot_height);
                    break;
                case 4: //Downtown materials
                    groundSprite = new Sprite(Image.createImage("/ground_downtown.png"), DEF.plot_width, DEF.plot_height);
                    break;
                default:
                    groundSprite = new Sprite(Image.createImage("/ground_forest.png"), DEF.plot_width, DEF.plot_height);
                    break;
            }
            CursorSprite = new Sprite(Image.createImage("/cursors.png"), DEF.plot_width, DEF.plot_height);
            TutorGuideSprite = new Sprite(Image.createImage("/tutor_guide.png"), 45, 45);
            HUDFrameSprite = new Sprite(Image.createImage("/HUD.png"), 240, 26);
            ButtonSprite = new Sprite(Image.createImage("/BottomsButtons.png"), 40, 40);
            ButtonImageSprite = new Sprite(Image.createImage("/BottomIcons.png"), 40, 40);
            GameTowerSprite = new Sprite(Image.createImage("/GameTowers.png"), 36, 54);
            EnemySprite = new Sprite(Image.createImage("/Enemies.png"), 30, 30);
            BloodSplashSprite = new Sprite(Image.createImage("/BloodSplash.png"), 120, 70);
        } catch(IOException e) {
            System.err.println("Level sourses initialisation error");
        }
        // For each map this picks the level file, the path file and enemySpeed. Maps 3 and 4 read
        // their path from the path file. For maps 0..2 the path file is opened and its first byte
        // read, but CreateOptimalWay builds the path.
        String file_way = "";
        String filename;
        switch (LoadMapNumber) {
            case 0: //Tutorial
                filename = "/Tutor.bin";
                file_way = "/Level3w.bin";
                enemySpeed = 14;
                break;
            case 1: //Forest
                filename = "/Level1.bin";
                file_way = "/Level3w.bin";
                enemySpeed = 8;
                break;
            case 2: //Desert
                filename = "/Level2.bin";
                file_way = "/Level3w.bin";
                enemySpeed = 7;
                break;
            case 3: //Ice
                filename = "/Level3.bin";
                file_way = "/Level3w.bin";
                enemySpeed = 6;
                break;
            case 4: //Downtown
                filename = "/Level4.bin";
                file_way = "/Level4w.bin";
                enemySpeed = 5;
                break;
            default:
                filename = "/Level1.bin";                
                enemySpeed = 8;
                break;
        }

        DataInputStream inw = new DataInputStream(this.getClass().getResourceAsStream(file_way));        
        DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(filename));
        // Reset so the reading loop below can raise it to the highest step number found.
        EnemyWayCounter = 0; //Initalise for cycle size limit
        try {
            // The first byte of each file is read and not kept as map data. read returns -1 at the
            // end of a stream, so a short file fills the remaining cells with -1.
            LevelNumber = inw.read(); //Читаем первый байт в файле (мы его не используем)
            LevelNumber = in.read(); //Читаем первый байт в файле
            
            farma_map = new int [DEF.plot_max_width][DEF.plot_max_height];
            EnemyWayMatrix = new int [DEF.plot_max_width][DEF.plot_max_height];
            
            // Files store the map row by row, plot_max_width bytes per row, while the array is
            // filled as [column][row].
            for (int i = 0; i < DEF.plot_max_height; i++) {
                for (int j = 0; j < DEF.plot_max_width; j++) {
                    farma_map[j][i] = in.read(); //Динамически читаем из файла
                    
                    // The coordinate names are swapped relative to the array: EnemyStartX and
                    // EnemyEndX receive the row index i, and the Y fields receive the column index
                    // j. CreateOptimalWay depends on this by reading
                    // farma_map[EnemyStartY][EnemyStartX].
                    if (farma_map[j][i] == 90) {
                        EnemyStartX = i; //обшую координату Х точки нахождения
                        EnemyStartY = j; //обшую координату Y точки нахождения
                    }
                    if (farma_map[j][i] == 91) {
                        EnemyEndX = i; //обшую координату Х точки назначения
                        EnemyEndY = j; //обшую координату Y точки назначения
                    }
                    // Tile 80 is stored as 10; in the same way, path byte 70 becomes step 10
                    // below.
                    if (farma_map[j][i] == 80) farma_map[j][i] = 10; //Преобразуем номер тайла
                    
                    // Path bytes outside 1..100 mean "not on the path" and become -1. The largest
                    // value read becomes EnemyWayCounter, the last step.
                    if (LoadMapNumber > 2) {
                        EnemyWayMatrix[j][i] = inw.read(); //Динамически читаем из файла "карту" => дорогу для Enemy
                        if (EnemyWayMatrix[j][i] < 1 || EnemyWayMatrix[j][i] > 100) EnemyWayMatrix[j][i] = -1;
                        if (EnemyWayMatrix[j][i] == 70) EnemyWayMatrix[j][i] = 10; //Преборазуем номер спрайта с 70 на 10
                        if (EnemyWayCounter < EnemyWayMatrix[j][i]) EnemyWayCounter = EnemyWayMatrix[j][i];
                    } else EnemyWayMatrix[j][i] = -1;
                }
            }
        } catch (Exception e) {
            System.out.println("Error opening map file " + e);
        }
        // Each wave's enemy starts at step 1.
        tttt = 1;
        if (LoadMapNumber <= 2) CreateOptimalWay(); // Fill EnemyWayMatrix if there is no way data in file
        
        
        // Initial view: map column 3 and row 0 at the top left, with the cursor on column 4, row
        // 7. The view row offset stays even, which show_cursor needs.
        screen_x_Offset = 3;
        screen_y_Offset = 0;
        CursorX = 4;
        CursorY = 7;
        
        // Sets play as the next state; draw calls play_game from the next frame on.
        _state = STATE.START_GAME;
        
        //Set Player parameters
        PlayerXPLevel = 0;
        PlayerMoney = 50;
        EnemyLevel = 0;
        EnemyLive = 100;
        // The tutorial starts with 1000 XP, which is over 549 and unlocks tower 2 at once, and
        // with a huge budget. EnemyLive is recomputed when the first wave starts, so the 1500
        // applies only during the opening pause.
        if (LoadMapNumber == 0) {
            PlayerXPLevel = 1000; 
            PlayerMoney = 989898989; //For tutorial
            EnemyLive = 1500;
        }
        // The level opens with a 40-frame pause before the first enemy walks.
        PauseTimeCounter = 40;
        ActivatePause = true;
        BloodSplashCount = -2;
        PlayerLive = 10;
        TowerSelect = 1;
        Tower2 = false;
        Tower3 = false;
        Tower4 = false;
        Tower5 = false;
        missed_enemies_arow = 0;
        
        // Maps 2..4 play the level 3 music, and maps 0 and 1 play the level 1 music.
        if (LoadMapNumber >= 2) playSnd(3);
        else playSnd(2);
        
        // A timer of 0 makes play_game roll the weather on its first frame.
        weatherActivateTimer = 0;
        TutorialStep = 1;
    }   

    /**
     * Converts a screen-relative cell to pixels with the same staggered layout as play_game: x =
     * column * 70, y = row * 17, with odd rows shifted 34 px left. For example, cell (1, 3) lands
     * at (36, 51). The frame depends on the map: 3 on map 2, 2 on map 3, otherwise 0.
     */
    private void show_cursor(Graphics g, int x1, int y1) {
        if (y1%2 == 0) CursorSprite.setPosition(x1*70, y1*34/2);
            else if (y1%2 != 0) CursorSprite.setPosition(x1*70 - 34, y1*34/2);
        CursorSprite.setFrame(0);
        
        switch (LoadMapNumber) {
            case 0:
                CursorSprite.setFrame(0);
                break;

            case 1:
                CursorSprite.setFrame(0);
                break;
                
            case 2:
                CursorSprite.setFrame(3);
                break;
            case 3:
                CursorSprite.setFrame(2);
                break;
            case 4:
                CursorSprite.setFrame(0);
                break;
            default:
                CursorSprite.setFrame(0);
                break;
        }
        
        CursorSprite.paint(g);
    }

    /**
     * Draws the bars, money, XP, lives, wave number, enemy health and the five tower buttons. It
     * also ticks the wave clock once per call, so the wave pace depends on one call per play
     * frame. XP unlocks are checked last, so the buttons show a new unlock on the following frame.
     */
    private void show_HUDS(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 255, 240, 50);
        HUDFrameSprite.setPosition(0,0);
        HUDFrameSprite.setFrame(0);
        HUDFrameSprite.paint(g); //Рисуем верхний HUD
        HUDFrameSprite.setPosition(0,320-26);
        HUDFrameSprite.setFrame(1);
        HUDFrameSprite.paint(g); //Рисуем нижний HUD
                
        // While walking, tttt advances one step whenever WalkTimeCounter is divisible by
        // enemySpeed. With speed 8 and the counter starting at 2000 (a multiple of 8), the enemy
        // steps on the first walking frame and then every 8 frames.
        if (WalkTime) {//Walkation time
            if (WalkTimeCounter % enemySpeed == 0)  tttt++;

            WalkTimeCounter--;
            // Once tttt is two past the last step, the enemy has escaped. The player loses a life,
            // a 40-frame pause starts, and every third escape in a row pays 50 money.
            if( tttt> EnemyWayCounter + 1) {
                playSnd(23);
                WalkTime = false;
                ActivatePause = true;
                PauseTimeCounter = 40;
                PlayerLive--;
                missed_enemies_arow++;
                if (missed_enemies_arow >= 3) {
                    missed_enemies_arow = 0;
                    PlayerMoney += 50;
                }
            }
        } else if (ActivatePause) {//Паузы
            // When the pause ends a wave starts: the step resets to 1 and EnemyLevel rises. Every
            // fifth wave pays EnemyLevel * 30 / 8 with integer division (18 at wave 5, 37 at wave
            // 10). Health becomes EnemyLevel * 300 / 4, for example 75 at wave 1.
            PauseTimeCounter--;
            if (PauseTimeCounter < 1) {
                playSnd(21);
                ActivatePause = false;
                WalkTime = true;
                WalkTimeCounter = 2000;
                tttt = 1;
                EnemyLevel++;
                if (EnemyLevel % 5 == 0) PlayerMoney += EnemyLevel * 30 / 8; // Даем бабок!
                EnemyLive = (EnemyLevel * 300) / 4;
                // currLevel still holds the previous wave's value here, because play_game updates
                // it only while an enemy walks.
                EnemySprite.setFrame(currLevel*6 - 1);
            }
        }
        fontGraphic.draw_money_string(g, 102, 7, ""+PlayerMoney);
        fontGraphic.draw_xp_string(g, 180, 7, ""+PlayerXPLevel);
        fontGraphic.draw_live_string(g, 37, 7, ""+PlayerLive);
        if (EnemyLevel > 0) fontGraphic.draw_dialog_string(g, 3, 244, "LEVEL:" + EnemyLevel);
        if (WalkTime) fontGraphic.draw_dialog_string(g, 107, 244, "ENEMY:" + EnemyLive);
                
        //кнопка выбора 0-й башни
        if (PlayerMoney > 9) ButtonSprite.setFrame(0); // Денег хватает
        else if (PlayerMoney < 10) ButtonSprite.setFrame(1); // Денег не хватает
        // Button frames are 0 for affordable, 1 for too expensive and 2 for locked. The thresholds
        // 10, 50, 100, 150 and 300 match the prices charged when placing. Icon frames 0..4 show
        // unlocked towers and 6..9 locked ones.
        ButtonSprite.setPosition(10,260);
        ButtonSprite.paint(g);
        ButtonImageSprite.setFrame(0);
        ButtonImageSprite.setPosition(10,260);
        ButtonImageSprite.paint(g);
        //кнопка выбора 1-й башни
        if (Tower2 == false) {
            ButtonSprite.setFrame(2); // Лочим
            ButtonImageSprite.setFrame(6);
        }
        else if (Tower2 == true) {
            if (PlayerMoney > 49) ButtonSprite.setFrame(0); // Денег хватает
            else if (PlayerMoney < 50) ButtonSprite.setFrame(1); // Денег не хватает
            ButtonImageSprite.setFrame(1);
        }
        ButtonSprite.setPosition(55,260);
        ButtonSprite.paint(g);
        ButtonImageSprite.setPosition(55,260);
        ButtonImageSprite.paint(g);        
        //кнопка выбора 2-й башни
        if (Tower3 == false) {
            ButtonSprite.setFrame(2); // Лочим
            ButtonImageSprite.setFrame(7);
        }
        else if (Tower3 == true) {
            if (PlayerMoney > 99) ButtonSprite.setFrame(0); // Денег хватает
            else if (PlayerMoney < 100) ButtonSprite.setFrame(1); // Денег не хватает
            ButtonImageSprite.setFrame(2);
        }
        ButtonSprite.setPosition(100,260);
        ButtonSprite.paint(g);
        ButtonImageSprite.setPosition(100,260);
        ButtonImageSprite.paint(g);
        //кнопка выбора 3-й башни
        if (Tower4 == false) {
            ButtonSprite.setFrame(2); // Лочим
            ButtonImageSprite.setFrame(8);
        }
        else if (Tower4 == true) {
            if (PlayerMoney > 149) ButtonSprite.setFrame(0); // Денег хватает
            else if (PlayerMoney < 150) ButtonSprite.setFrame(1); // Денег не хватает
            ButtonImageSprite.setFrame(3);
        }
        ButtonSprite.setPosition(145,260);
        ButtonSprite.paint(g);
        ButtonImageSprite.setPosition(145,260);
        ButtonImageSprite.paint(g);
        //кнопка выбора 4-й башни
        if (Tower5 == false) {
            ButtonSprite.setFrame(2); // Лочим
            ButtonImageSprite.setFrame(9);
        }
        else if (Tower5 == true) {
            if (PlayerMoney > 299) ButtonSprite.setFrame(0); // Денег хватает
            else if (PlayerMoney < 300) ButtonSprite.setFrame(1); // Денег не хватает
            ButtonImageSprite.setFrame(4);
        }
        ButtonSprite.setPosition(190,260);
        ButtonSprite.paint(g);
        ButtonImageSprite.setPosition(190,260);
        ButtonImageSprite.paint(g);
        
        
        //Select pushed button
        ButtonSprite.setFrame(3);
        // Frame 3 of the button strip is the selection outline; the switch moves it over the
        // chosen button and prints that tower's price and stats line.
        switch (TowerSelect) {
            case 1:
                fontGraphic.draw_dialog_string(g, 24, 303, "$: 10 RNG:1 PWR:1"); // Select 0-st tower
                ButtonSprite.setPosition(10,260);
                break;
            case 2:
                fontGraphic.draw_dialog_string(g, 24, 303, "$: 50 RNG:2 PWR:1"); // Select 1-st tower
                ButtonSprite.setPosition(55,260);
                break;
            case 3:
                fontGraphic.draw_dialog_string(g, 24, 303, "$:100 RNG:2 PWR:3");
                ButtonSprite.setPosition(100,260);
                break;
            case 4:
                fontGraphic.draw_dialog_string(g, 24, 303, "$:150 RNG:2 PWR:4"); // Select 2st-st tower
                ButtonSprite.setPosition(145,260);
                break;
            case 5:
                fontGraphic.draw_dialog_string(g, 24, 303, "$:300 RNG:3 PWR:5"); // Select 3st-st tower
                ButtonSprite.setPosition(190,260);
                break;
            
            default: break;
        }
        ButtonSprite.paint(g); //Рисуем выбор юнита

        //Unlock tower button with Level calculation
        if (PlayerXPLevel > 549) Tower2 = true;
        // The flags are only ever set here, so a tower stays unlocked for the rest of the level.
        if (PlayerXPLevel > 2499) Tower3 = true;
        if (PlayerXPLevel > 4999) Tower4 = true;
        if (PlayerXPLevel > 7999) Tower5 = true;        
    }

    /**
     * Builds a path for maps whose files carry none, numbering each visited cell 1, 2, 3 and so
     * on; tiles 8..12 count as road. Each of the 51 passes tries a row + 1 step, or else a
     * diagonal step (column + 1, row - 1), and then another row + 1 step. That allows up to 102
     * steps. The start cell itself stays -1, and the start fields end on the last cell reached.
     */
    private void CreateOptimalWay() {
        EnemyWayCounter = 0;
        for (int i = 0; i <= 50; i++) {
            // Passes continue while either start coordinate is below the end's. A pass with no
            // road ahead does nothing, so only the fixed loop bound ends the search in that case.
            if (EnemyStartY < EnemyEndY || EnemyStartX < EnemyEndX) {
                if ((farma_map[EnemyStartY][EnemyStartX + 1] >= 8) &&
                    (farma_map[EnemyStartY][EnemyStartX + 1] <= 12)) {
                        
                    EnemyStartX++;
                    EnemyWayCounter++;
                    EnemyWayMatrix[EnemyStartY][EnemyStartX] = EnemyWayCounter;
                } else if ((farma_map[EnemyStartY+1][EnemyStartX - 1] >= 8) &&
                           (farma_map[EnemyStartY+1][EnemyStartX - 1] <= 12)) {
                    EnemyStartY++;
                    EnemyStartX--;
                    EnemyWayCounter++;
                    EnemyWayMatrix[EnemyStartY][EnemyStartX] = EnemyWayCounter;
                }
                
                if ((farma_map[EnemyStartY][EnemyStartX + 1] >= 8) &&
                    (farma_map[EnemyStartY][EnemyStartX + 1] <= 12)) {
                        
                    EnemyStartX++;
                    EnemyWayCounter++;
                    EnemyWayMatrix[EnemyStartY][EnemyStartX] = EnemyWayCounter;
                }
            }
        }
    }
    
    /**
     * Draws a shot from (tx1, ty1) to (sx2, sy2) only while an enemy walks and is visible. The
     * visibility test works because play_game parks a hidden enemy at x = -400, giving a target x
     * of -385, below -20. Types 2 and 4 draw five parallel lines and types 3 and 5 draw nine, for
     * thicker beams.
     */
    private void shooting_bullet(Graphics g, int tower_, int tx1, int ty1, int sx2, int sy2) {
        if (sx2 > -20) { // Стреляем только когда враг виден
            if (WalkTime) {
                switch (tower_) {
                    case 1: //Tank
                        g.setColor(0xff6666);
                        g.drawLine(tx1, ty1, sx2, sy2);
                        break;
                    case 2: // Photonyc Guinz
                        g.setColor(0xdddd00);
                        g.drawLine(tx1, ty1, sx2, sy2);
                        g.drawLine(tx1+1, ty1+1, sx2+1, sy2+1);
                        g.drawLine(tx1-1, ty1-1, sx2-1, sy2-1);
                        g.drawLine(tx1-1, ty1+1, sx2-1, sy2+1);
                        g.drawLine(tx1+1, ty1-1, sx2+1, sy2-1);
                        break;
                    case 3: // Electron burst
                        g.setColor(0x888888);
                        g.drawLine(tx1, ty1, sx2, sy2);
                        g.drawLine(tx1+1, ty1+1, sx2+1, sy2+1);
                        g.drawLine(tx1-1, ty1-1, sx2-1, sy2-1);
                        g.drawLine(tx1-1, ty1+1, sx2-1, sy2+1);
                        g.drawLine(tx1+1, ty1-1, sx2+1, sy2-1);

                        g.drawLine(tx1+2, ty1+2, sx2+2, sy2+2);
                        g.drawLine(tx1-2, ty1-2, sx2-2, sy2-2);
                        g.drawLine(tx1-2, ty1+2, sx2-2, sy2+2);
                        g.drawLine(tx1+2, ty1-2, sx2+2, sy2-2);
                        break;
                    case 4: // Arcs
                        g.setColor(0xffffff);
                        g.drawLine(tx1, ty1, sx2, sy2);
                        g.drawLine(tx1+1, ty1+1, sx2+1, sy2+1);
                        g.drawLine(tx1-1, ty1-1, sx2-1, sy2-1);
                        g.drawLine(tx1-1, ty1+1, sx2-1, sy2+1);
                        g.drawLine(tx1+1, ty1-1, sx2+1, sy2-1);
                        break;
                    case 5: // Electric wave
                        g.setColor(0x56ff78);
                        g.drawLine(tx1, ty1, sx2, sy2);
                        g.drawLine(tx1+1, ty1+1, sx2+1, sy2+1);
                        g.drawLine(tx1-1, ty1-1, sx2-1, sy2-1);
                        g.drawLine(tx1-1, ty1+1, sx2-1, sy2+1);
                        g.drawLine(tx1+1, ty1-1, sx2+1, sy2-1);
                        
                        g.drawLine(tx1+2, ty1+2, sx2+2, sy2+2);
                        g.drawLine(tx1-2, ty1-2, sx2-2, sy2-2);
                        g.drawLine(tx1-2, ty1+2, sx2-2, sy2+2);
                        g.drawLine(tx1+2, ty1-2, sx2+2, sy2-2);
                        break;
                }
            }
        }
    }
    
    /**
     * Draws map codes that are neither ground nor towers. Codes 50..69 put ground frame 6 or 7
     * under tower-strip frame code - 45 (50 gives frame 5, 69 gives 24). Codes 90 and 91 draw
     * ground frames 2 and 3 for the path start and end. Other codes draw nothing. groundSprite
     * keeps the position the caller set, so play_game must position it first.
     */
    private void Select_level_sprite(Graphics g, int x_, int y_, int param) {
        GameTowerSprite.setPosition(x_,y_);
        switch (param) {
            case 50:
                    groundSprite.setFrame(6);
                    groundSprite.paint(g);
                    GameTowerSprite.setFrame(5);
                    GameTowerSprite.paint(g);
                    break;
            case 51:
                    groundSprite.setFrame(7);
                    groundSprite.paint(g);
                    GameTowerSprite.setFrame(6);
                    GameTowerSprite.paint(g);
                    break;
            case 52:
                    groundSprite.setFrame(6);
                    groundSprite.paint(g);
                    GameTowerSprite.setFrame(7);
                    GameTowerSprite.paint(g);
                    break;
            case 53:
                    groundSprite.setFrame(7);
                    groundSprite.paint(g);
                    GameTowerSprite.setFrame(8);
                    GameTowerSprite.paint(g);
                    break;
            case 54:
                    groundSprite.setFrame(6);
                    groundSprite.paint(g);
                    GameTowerSprite.setFrame(9);
                    GameTowerSprite.paint(g);
                    break;
            case 55:
                    groundSprite.setFrame(7);
                    groundSprite.paint(g);
                    GameTowerSprite.setFrame(10);
                    GameTowerSprite.paint(g);
                    break;
            case 56:
                    groundSprite.setFrame(6);
                    groundSprite.paint(g);
                    GameTowerSprite.setFrame(11);
                    GameTowerSprite.paint(g);
                    break;
            case 57:
                    groundSprite.setFrame(6);
                    groundSprite.paint(g);
                    GameTowerSprite.setFrame(12);
                    GameTowerSprite.paint(g);
                    break;
            case 58:
                    groundSprite.setFrame(7);
                    groundSprite.paint(g);
                    GameTowerSprite.setFrame(13);
                    GameTowerSprite.paint(g);
                    break;
            case 59:
                    groundSprite.setFrame(6);
                    groundSprite.paint(g);
                    GameTowerSprite.setFrame(14);
                    GameTowerSprite.paint(g);
                    break;
            case 60:
                    groundSprite.setFrame(7);
                    groundSprite.paint(g);
                    GameTowerSprite.setFrame(15);
                    GameTowerSprite.paint(g);
                    break;
            case 61:
                    groundSprite.setFrame(7);
                    groundSprite.paint(g);
                    GameTowerSprite.setFrame(16);
                    GameTowerSprite.paint(g);
                    break;
            case 62:
                    groundSprite.setFrame(6);
                    groundSprite.paint(g);
                    GameTowerSprite.setFrame(17);
                    GameTowerSprite.paint(g);
                    break;
            case 63:
                    groundSprite.setFrame(6);
                    groundSprite.paint(g);
                    GameTowerSprite.setFrame(18);
                    GameTowerSprite.paint(g);
                    break;
            case 64:
                    groundSprite.setFrame(7);
                    groundSprite.paint(g);
                    GameTowerSprite.setFrame(19);
                    GameTowerSprite.paint(g);
                    break;
            case 65:
                    groundSprite.setFrame(6);
                    groundSprite.paint(g);
                    GameTowerSprite.setFrame(20);
                    GameTowerSprite.paint(g);
                    break;
            case 66:
                    groundSprite.setFrame(7);
                    groundSprite.paint(g);
                    GameTowerSprite.setFrame(21);
                    GameTowerSprite.paint(g);
                    break;
            case 67:
                    groundSprite.setFrame(7);
                    groundSprite.paint(g);
                    GameTowerSprite.setFrame(22);
                    GameTowerSprite.paint(g);
                    break;
            case 68:
                    groundSprite.setFrame(6);
                    groundSprite.paint(g);
                    GameTowerSprite.setFrame(23);
                    GameTowerSprite.paint(g);
                    break;
            case 69:
                    groundSprite.setFrame(7);
                    groundSprite.paint(g);
                    GameTowerSprite.setFrame(24);
                    GameTowerSprite.paint(g);
                    break;
            case 90: //enemy start block
                    groundSprite.setFrame(2);
                    groundSprite.paint(g);
                    break;
            case 91: //enemy end block
                    groundSprite.setFrame(3);
                    groundSprite.paint(g);
                    break;
            default: break;
        }
    }
    
    /**
     * One play frame: draw the visible map and place the enemy, animate a walking enemy, let each
     * ready tower type shoot, handle a kill, then read keys for scrolling, cursor, tower choice,
     * placement and pause. After that it draws the cursor, weather and HUD and checks for level
     * end. show_HUDS advances the wave afterwards, so this frame's shots use the step the enemy
     * had at frame start.
     */
    private void play_game(Graphics g) {       
        // Parked off screen; if the enemy's cell is outside the visible window it stays here,
        // which also stops shots from being drawn.
        EnemySprite.setPosition(-400,0);
        
        // Draws a window of 5 columns by 15 rows starting at the scroll offsets. Rows are 17 px
        // apart, and odd map rows shift 34 px left to form the staggered layout.
        for (int j = screen_y_Offset; j < screen_y_Offset + 15; j++) {
            for (int i = screen_x_Offset; i < screen_x_Offset + 5; i++) {
                int tmpX = (i - screen_x_Offset)*70;
                int tmpY = (j - screen_y_Offset)*17;
                //вывод осевых тайлов
                if (j%2 == 0) {
                    groundSprite.setPosition(tmpX, tmpY); // Четные ячейки прорисовываем без изменения X
                    // Codes below 30 are drawn as ground frames. Codes of 100 and above draw
                    // ground frame 5 with tower frame code - 100 on top. Anything else goes to
                    // Select_level_sprite. Towers are drawn 18 px right and 25 px up from the tile
                    // origin.
                    if (farma_map[i][j] < 30) {
                        groundSprite.setFrame(farma_map[i][j]);
                        groundSprite.paint(g);
                    }
                    else if (farma_map[i][j] >= 100) {
                        groundSprite.setFrame(5);
                        groundSprite.paint(g);
                        GameTowerSprite.setPosition(tmpX + 18, tmpY - 25);
                        GameTowerSprite.setFrame(farma_map[i][j] - 100);
                        GameTowerSprite.paint(g);                            
                    } else Select_level_sprite(g, tmpX + 18, tmpY - 25, farma_map[i][j]);
                    
                    // The enemy goes on the cell whose step equals tttt; standing on tile 12 sets
                    // the mirror flag.
                    if (EnemyWayMatrix[i][j] == tttt) {
                        if ((farma_map[i][j] == 12)) enemyMirror = true;
                        else enemyMirror = false;
                        EnemySprite.setPosition(tmpX + 18, tmpY - 3);
                    }
                    
                } else if (j%2 != 0) { //Вывод неосевых тайлов
                    // Odd rows move the tile 34 px left; everything else matches the even-row
                    // branch.
                    tmpX = tmpX - 34;
                    groundSprite.setPosition(tmpX, tmpY); // Нечетные ячейки смещаем влево
                    if (farma_map[i][j] < 30) {
                        groundSprite.setFrame(farma_map[i][j]);
                        groundSprite.paint(g);
                    }
                    else if (farma_map[i][j] >= 100) {
                        groundSprite.setPosition(tmpX, tmpY);
                        groundSprite.setFrame(5);
                        groundSprite.paint(g);
                        GameTowerSprite.setPosition(tmpX + 18, tmpY - 25);
                        GameTowerSprite.setFrame(farma_map[i][j] - 100);
                        GameTowerSprite.paint(g);                            
                    } else Select_level_sprite(g, tmpX + 18, tmpY - 25, farma_map[i][j]);
                    
                    if (EnemyWayMatrix[i][j] == tttt  ) {
                        if ((farma_map[i][j] == 12)) enemyMirror = true;
                        else enemyMirror = false;
                        EnemySprite.setPosition(tmpX+18, tmpY-3);
                    }
                }
            }
        }
        //В след-й строке защита от выбора спрайта после последнего столбца = 10
        if (WalkTime) {
//-Enemies Registr------------------------------------------------------------------------------------
            if (EnemyLevel <= 10) currLevel = EnemyLevel;
            else if (EnemyLevel > 10 && EnemyLevel <= 19) currLevel = EnemyLevel - 10;
            else if (EnemyLevel > 20 && EnemyLevel <= 29) currLevel = EnemyLevel - 20;
            else if (EnemyLevel > 30 && EnemyLevel <= 39) currLevel = EnemyLevel - 30;
            else if (EnemyLevel > 40 && EnemyLevel <= 49) currLevel = EnemyLevel - 40;
            else if (EnemyLevel > 50 && EnemyLevel <= 59) currLevel = EnemyLevel - 50;
            else if (EnemyLevel > 60 && EnemyLevel <= 69) currLevel = EnemyLevel - 60;
            else if (EnemyLevel > 70 && EnemyLevel <= 79) currLevel = EnemyLevel - 70;
            else if (EnemyLevel > 80 && EnemyLevel <= 89) currLevel = EnemyLevel - 80;
            else if (EnemyLevel > 90 && EnemyLevel <= 99) currLevel = EnemyLevel - 90;
            // The branches just above fold EnemyLevel into 1..10 for waves 1..19 and in each later
            // decade; at exactly 20, 30 and so on, no branch matches and currLevel keeps its
            // previous value. The animation cycles within block currLevel, from frame
            // currLevel*6-6 and resetting on reaching currLevel*6-1; for currLevel 2 that means
            // frames 6..10.
            EnemySprite.nextFrame();
            if (EnemySprite.getFrame() >= currLevel*6 - 1 && currLevel <= 10) EnemySprite.setFrame(currLevel*6 - 6);
            
            // The sprite is mirrored on map 4 for steps 28..45, and on any map while the enemy
            // stands on tile 12.
            if ((LoadMapNumber == 4)&& tttt > 27 && tttt < 46 || enemyMirror) EnemySprite.setTransform(Sprite.TRANS_MIRROR);
            else EnemySprite.setTransform(Sprite.TRANS_NONE);
            EnemySprite.paint(g);
        }
//-Toushok Logic Update-----------------------------------------------------------------------------            
        if (Tower1RechargeTime > -2) Tower1RechargeTime--;
        // Cooldowns stop falling at -2; any value below 0 means that type is ready.
        if (Tower2RechargeTime > -2) Tower2RechargeTime--;
        if (Tower3RechargeTime > -2) Tower3RechargeTime--;
        if (Tower4RechargeTime > -2) Tower4RechargeTime--;
        if (Tower5RechargeTime > -2) Tower5RechargeTime--;
        // Reset each frame to -1. Types are checked 1 to 5 and each shot overwrites this, so the
        // single sound played afterwards belongs to the highest type that fired.
        sndTowerShootPower = -1;
        
        // The ready check sits outside the scan, so in a ready frame every type-1 tower whose
        // neighbourhood contains the enemy's step fires, and the shared cooldown restarts
        // afterwards. Towers are found by scanning for code 100. The neighbour list depends on row
        // parity because odd rows are shifted.
        if (Tower1RechargeTime < 0) {
            for (int j = 0; j < 24; j++) {
                for (int i = 0; i < 25; i++) {
                    if (farma_map[j][i] == 100) {
                        if (i%2 == 0) {
                            if ((EnemyWayMatrix[j+1][i] == tttt ||
                                EnemyWayMatrix[j-1][i] == tttt ||
                                EnemyWayMatrix[j][i-1] == tttt ||
                                EnemyWayMatrix[j][i+1] == tttt ||                                
                                EnemyWayMatrix[j+1][i+1] == tttt ||
                                EnemyWayMatrix[j+1][i-1] == tttt ||
                                EnemyWayMatrix[j][i-2] == tttt ||
                                EnemyWayMatrix[j][i+2] == tttt)) {
                                // Shot origin in screen pixels. On even rows x is column * 70 plus
                                // half a tile (35 px), and y is row * 17. For example, a tower at
                                // column 5, row 8 with offsets 3 and 0 shoots from (175, 136).
                                // Each hit subtracts Tower1Damage.
                                int tmpX = (j - screen_x_Offset)*70 + 70/2;
                                int tmpY = (i - screen_y_Offset)*17;
                                shooting_bullet(g, 1, tmpX, tmpY, EnemySprite.getX() + 15, EnemySprite.getY() + 10);
                                Tower1RechargeTime = Tower1Delay;
                                EnemyLive -= Tower1Damage;
                                sndTowerShootPower = 1;
                            }
                            }
                        else if (i%2 != 0) {
                            if ((EnemyWayMatrix[j+1][i] == tttt ||
                                EnemyWayMatrix[j][i+1] == tttt ||
                                EnemyWayMatrix[j][i+2] == tttt ||
                                EnemyWayMatrix[j-1][i+1] == tttt ||
                                EnemyWayMatrix[j-1][i] == tttt ||
                                EnemyWayMatrix[j-1][i-1] == tttt ||
                                EnemyWayMatrix[j][i-2] == tttt ||
                                EnemyWayMatrix[j][i-1] == tttt)) {
                                // Odd rows drop the 35 px, because the tile itself sits half a
                                // tile further left.
                                int tmpX = (j - screen_x_Offset)*70;
                                int tmpY = (i - screen_y_Offset)*17;
                                shooting_bullet(g, 1, tmpX, tmpY, EnemySprite.getX() + 15, EnemySprite.getY() + 10);
                                Tower1RechargeTime = Tower1Delay;
                                EnemyLive -= Tower1Damage;
                                sndTowerShootPower = 1;
                            }
                        }
                    }
                }
            }
        }
        
        // Type 2 (code 101) checks a wider neighbourhood, reaching up to four rows and two columns
        // away. Types 3, 4 and 5 below use the same list with their own delay, damage and beam.
        if (Tower2RechargeTime < 0) {
            for (int j = 0; j < 24; j++) {
                for (int i = 0; i < 25; i++) {
                    if (farma_map[j][i] == 101) {
                        if (i%2 == 0) {
                            if ((EnemyWayMatrix[j+1][i] == tttt ||
                                EnemyWayMatrix[j-1][i] == tttt ||
                                EnemyWayMatrix[j][i-1] == tttt ||
                                EnemyWayMatrix[j][i+1] == tttt ||                                
                                EnemyWayMatrix[j+1][i+1] == tttt ||
                                EnemyWayMatrix[j+1][i-1] == tttt ||
                                EnemyWayMatrix[j][i-2] == tttt ||
                                EnemyWayMatrix[j][i+2] == tttt ||                                
                                EnemyWayMatrix[j][i-2] == tttt ||//3x3
                                EnemyWayMatrix[j+1][i-3] == tttt ||
                                EnemyWayMatrix[j+1][i-2] == tttt ||
                                EnemyWayMatrix[j+1][i-1] == tttt ||
                                EnemyWayMatrix[j+2][i+1] == tttt ||
                                EnemyWayMatrix[j+1][i+2] == tttt ||                                
                                EnemyWayMatrix[j+1][i+2] == tttt ||//3x3
                                EnemyWayMatrix[j][i+4] == tttt ||
                                EnemyWayMatrix[j][i+3] == tttt ||
                                EnemyWayMatrix[j-1][i+2] == tttt ||
                                EnemyWayMatrix[j-1][i-2] == tttt ||
                                EnemyWayMatrix[j][i-3] == tttt ||
                                EnemyWayMatrix[j+2][i] == tttt ||
                                EnemyWayMatrix[j-1][i-1] == tttt ||
                                EnemyWayMatrix[j-1][i+1] == tttt)) {
                                int tmpX = (j - screen_x_Offset)*70 + 70/2;
                                int tmpY = (i - screen_y_Offset)*17;
                                shooting_bullet(g, 2, tmpX, tmpY, EnemySprite.getX() + 15, EnemySprite.getY() + 10);
                                Tower2RechargeTime = Tower2Delay;
                                EnemyLive -= Tower2Damage;
                                sndTowerShootPower = 2;
                            }
                        }
                        else if (i%2 != 0) {
                            if ((EnemyWayMatrix[j+1][i] == tttt ||
                                EnemyWayMatrix[j][i+1] == tttt ||
                                EnemyWayMatrix[j][i+2] == tttt ||
                                EnemyWayMatrix[j-1][i+1] == tttt ||
                                EnemyWayMatrix[j-1][i] == tttt ||
                                EnemyWayMatrix[j-1][i-1] == tttt ||
                                EnemyWayMatrix[j][i-2] == tttt ||
                                EnemyWayMatrix[j][i-1] == tttt ||
                                EnemyWayMatrix[j][i-4] == tttt ||//3x3
                                EnemyWayMatrix[j][i-3] == tttt ||
                                EnemyWayMatrix[j+1][i-2] == tttt ||
                                EnemyWayMatrix[j-1][i-3] == tttt ||
                                EnemyWayMatrix[j-1][i-2] == tttt ||
                                EnemyWayMatrix[j-2][i-1] == tttt ||
                                EnemyWayMatrix[j-2][i+1] == tttt ||
                                EnemyWayMatrix[j-1][i+2] == tttt ||                                
                                EnemyWayMatrix[j-1][i+3] == tttt ||//3x3
                                EnemyWayMatrix[j][i+4] == tttt ||
                                EnemyWayMatrix[j][i+3] == tttt ||
                                EnemyWayMatrix[j-2][i] == tttt ||
                                EnemyWayMatrix[j+1][i+2] == tttt ||
                                EnemyWayMatrix[j+2][i] == tttt ||
                                EnemyWayMatrix[j+1][i-1] == tttt ||
                                EnemyWayMatrix[j+1][i+1] == tttt)) {
                                int tmpX = (j - screen_x_Offset)*70;
                                int tmpY = (i - screen_y_Offset)*17;
                                shooting_bullet(g, 2, tmpX, tmpY, EnemySprite.getX() + 15, EnemySprite.getY() + 10);
                                Tower2RechargeTime = Tower2Delay;
                                EnemyLive -= Tower2Damage;
                                sndTowerShootPower = 2;
                            }
                        }
                    }
                }
            }
        }
        
        // Same scan and range as type 2, for code 102, with Tower3Delay and Tower3Damage.
        if (Tower3RechargeTime < 0) {
            for (int j = 0; j < 24; j++) {
                for (int i = 0; i < 25; i++) {
                    if (farma_map[j][i] == 102) {
                        if (i%2 == 0) {
                            if ((EnemyWayMatrix[j+1][i] == tttt ||
                                EnemyWayMatrix[j-1][i] == tttt ||
                                EnemyWayMatrix[j][i-1] == tttt ||
                                EnemyWayMatrix[j][i+1] == tttt ||                                
                                EnemyWayMatrix[j+1][i+1] == tttt ||
                                EnemyWayMatrix[j+1][i-1] == tttt ||
                                EnemyWayMatrix[j][i-2] == tttt ||
                                EnemyWayMatrix[j][i+2] == tttt ||                                
                                EnemyWayMatrix[j][i-2] == tttt ||//3x3
                                EnemyWayMatrix[j+1][i-3] == tttt ||
                                EnemyWayMatrix[j+1][i-2] == tttt ||
                                EnemyWayMatrix[j+1][i-1] == tttt ||
                                EnemyWayMatrix[j+2][i+1] == tttt ||
                                EnemyWayMatrix[j+1][i+2] == tttt ||                                
                                EnemyWayMatrix[j+1][i+2] == tttt ||//3x3
                                EnemyWayMatrix[j][i+4] == tttt ||
                                EnemyWayMatrix[j][i+3] == tttt ||
                                EnemyWayMatrix[j-1][i+2] == tttt ||
                                EnemyWayMatrix[j-1][i-2] == tttt ||
                                EnemyWayMatrix[j][i-3] == tttt ||
                                EnemyWayMatrix[j+2][i] == tttt ||
                                EnemyWayMatrix[j-1][i-1] == tttt ||
                                EnemyWayMatrix[j-1][i+1] == tttt)) {
                                int tmpX = (j - screen_x_Offset)*70 + 70/2;
                                int tmpY = (i - screen_y_Offset)*17;
                                shooting_bullet(g, 3, tmpX, tmpY, EnemySprite.getX() + 15, EnemySprite.getY() + 10);
                                Tower3RechargeTime = Tower3Delay;
                                EnemyLive -= Tower3Damage;
                                sndTowerShootPower = 3;
                            }
                        }
                        else if (i%2 != 0) {
                            if ((EnemyWayMatrix[j+1][i] == tttt ||
                                EnemyWayMatrix[j][i+1] == tttt ||
                                EnemyWayMatrix[j][i+2] == tttt ||
                                EnemyWayMatrix[j-1][i+1] == tttt ||
                                EnemyWayMatrix[j-1][i] == tttt ||
                                EnemyWayMatrix[j-1][i-1] == tttt ||
                                EnemyWayMatrix[j][i-2] == tttt ||
                                EnemyWayMatrix[j][i-1] == tttt ||
                                EnemyWayMatrix[j][i-4] == tttt ||//3x3
                                EnemyWayMatrix[j][i-3] == tttt ||
                                EnemyWayMatrix[j+1][i-2] == tttt ||
                                EnemyWayMatrix[j-1][i-3] == tttt ||
                                EnemyWayMatrix[j-1][i-2] == tttt ||
                                EnemyWayMatrix[j-2][i-1] == tttt ||
                                EnemyWayMatrix[j-2][i+1] == tttt ||
                                EnemyWayMatrix[j-1][i+2] == tttt ||                                
                                EnemyWayMatrix[j-1][i+3] == tttt ||//3x3
                                EnemyWayMatrix[j][i+4] == tttt ||
                                EnemyWayMatrix[j][i+3] == tttt ||
                                EnemyWayMatrix[j-2][i] == tttt ||
                                EnemyWayMatrix[j+1][i+2] == tttt ||
                                EnemyWayMatrix[j+2][i] == tttt ||
                                EnemyWayMatrix[j+1][i-1] == tttt ||
                                EnemyWayMatrix[j+1][i+1] == tttt)) {
                                int tmpX = (j - screen_x_Offset)*70;
                                int tmpY = (i - screen_y_Offset)*17;
                                shooting_bullet(g, 3, tmpX, tmpY, EnemySprite.getX() + 15, EnemySprite.getY() + 10);
                                Tower3RechargeTime = Tower3Delay;
                                EnemyLive -= Tower3Damage;
                                sndTowerShootPower = 3;
                            }
                        }
                    }
                }
            }
        }
        
        // Same scan and range as type 2, for code 103, with Tower4Delay and Tower4Damage.
        if (Tower4RechargeTime < 0) {
            for (int j = 0; j < 24; j++) {
                for (int i = 0; i < 25; i++) {
                    if (farma_map[j][i] == 103) {
                        if (i%2 == 0) {
                            if ((EnemyWayMatrix[j+1][i] == tttt ||
                                EnemyWayMatrix[j-1][i] == tttt ||
                                EnemyWayMatrix[j][i-1] == tttt ||
                                EnemyWayMatrix[j][i+1] == tttt ||                                
                                EnemyWayMatrix[j+1][i+1] == tttt ||
                                EnemyWayMatrix[j+1][i-1] == tttt ||
                                EnemyWayMatrix[j][i-2] == tttt ||
                                EnemyWayMatrix[j][i+2] == tttt ||                                
                                EnemyWayMatrix[j][i-2] == tttt ||//3x3
                                EnemyWayMatrix[j+1][i-3] == tttt ||
                                EnemyWayMatrix[j+1][i-2] == tttt ||
                                EnemyWayMatrix[j+1][i-1] == tttt ||
                                EnemyWayMatrix[j+2][i+1] == tttt ||
                                EnemyWayMatrix[j+1][i+2] == tttt ||                                
                                EnemyWayMatrix[j+1][i+2] == tttt ||//3x3
                                EnemyWayMatrix[j][i+4] == tttt ||
                                EnemyWayMatrix[j][i+3] == tttt ||
                                EnemyWayMatrix[j-1][i+2] == tttt ||
                                EnemyWayMatrix[j-1][i-2] == tttt ||
                                EnemyWayMatrix[j][i-3] == tttt ||
                                EnemyWayMatrix[j+2][i] == tttt ||
                                EnemyWayMatrix[j-1][i-1] == tttt ||
                                EnemyWayMatrix[j-1][i+1] == tttt)) {
                                int tmpX = (j - screen_x_Offset)*70 + 70/2;
                                int tmpY = (i - screen_y_Offset)*17;
                                shooting_bullet(g, 4, tmpX, tmpY, EnemySprite.getX() + 15, EnemySprite.getY() + 10);
                                Tower4RechargeTime = Tower4Delay;
                                EnemyLive -= Tower4Damage;
                                sndTowerShootPower = 4;
                            }
                        }
                        else if (i%2 != 0) {
                            if ((EnemyWayMatrix[j+1][i] == tttt ||
                                EnemyWayMatrix[j][i+1] == tttt ||
                                EnemyWayMatrix[j][i+2] == tttt ||
                                EnemyWayMatrix[j-1][i+1] == tttt ||
                                EnemyWayMatrix[j-1][i] == tttt ||
                                EnemyWayMatrix[j-1][i-1] == tttt ||
                                EnemyWayMatrix[j][i-2] == tttt ||
                                EnemyWayMatrix[j][i-1] == tttt ||
                                EnemyWayMatrix[j][i-4] == tttt ||//3x3
                                EnemyWayMatrix[j][i-3] == tttt ||
                                EnemyWayMatrix[j+1][i-2] == tttt ||
                                EnemyWayMatrix[j-1][i-3] == tttt ||
                                EnemyWayMatrix[j-1][i-2] == tttt ||
                                EnemyWayMatrix[j-2][i-1] == tttt ||
                                EnemyWayMatrix[j-2][i+1] == tttt ||
                                EnemyWayMatrix[j-1][i+2] == tttt ||                                
                                EnemyWayMatrix[j-1][i+3] == tttt ||//3x3
                                EnemyWayMatrix[j][i+4] == tttt ||
                                EnemyWayMatrix[j][i+3] == tttt ||
                                EnemyWayMatrix[j-2][i] == tttt ||
                                EnemyWayMatrix[j+1][i+2] == tttt ||
                                EnemyWayMatrix[j+2][i] == tttt ||
                                EnemyWayMatrix[j+1][i-1] == tttt ||
                                EnemyWayMatrix[j+1][i+1] == tttt)) {
                                int tmpX = (j - screen_x_Offset)*70;
                                int tmpY = (i - screen_y_Offset)*17;
                                shooting_bullet(g, 4, tmpX, tmpY, EnemySprite.getX() + 15, EnemySprite.getY() + 10);
                                Tower4RechargeTime = Tower4Delay;
                                EnemyLive -= Tower4Damage;
                                sndTowerShootPower = 4;
                            }
                        }
                    }
                }
            }
        }
        
        // Same scan and range as type 2, for code 104, with Tower5Delay and Tower5Damage.
        if (Tower5RechargeTime < 0) {
            for (int j = 0; j < 24; j++) {
                for (int i = 0; i < 25; i++) {
                    if (farma_map[j][i] == 104) {
                        if (i%2 == 0) {
                            if ((EnemyWayMatrix[j+1][i] == tttt ||
                                EnemyWayMatrix[j-1][i] == tttt ||
                                EnemyWayMatrix[j][i-1] == tttt ||
                                EnemyWayMatrix[j][i+1] == tttt ||                                
                                EnemyWayMatrix[j+1][i+1] == tttt ||
                                EnemyWayMatrix[j+1][i-1] == tttt ||
                                EnemyWayMatrix[j][i-2] == tttt ||
                                EnemyWayMatrix[j][i+2] == tttt ||                                
                                EnemyWayMatrix[j][i-2] == tttt ||//3x3
                                EnemyWayMatrix[j+1][i-3] == tttt ||
                                EnemyWayMatrix[j+1][i-2] == tttt ||
                                EnemyWayMatrix[j+1][i-1] == tttt ||
                                EnemyWayMatrix[j+2][i+1] == tttt ||
                                EnemyWayMatrix[j+1][i+2] == tttt ||                                
                                EnemyWayMatrix[j+1][i+2] == tttt ||//3x3
                                EnemyWayMatrix[j][i+4] == tttt ||
                                EnemyWayMatrix[j][i+3] == tttt ||
                                EnemyWayMatrix[j-1][i+2] == tttt ||
                                EnemyWayMatrix[j-1][i-2] == tttt ||
                                EnemyWayMatrix[j][i-3] == tttt ||
                                EnemyWayMatrix[j+2][i] == tttt ||
                                EnemyWayMatrix[j-1][i-1] == tttt ||
                                EnemyWayMatrix[j-1][i+1] == tttt)) {
                                int tmpX = (j - screen_x_Offset)*70 + 70/2;
                                int tmpY = (i - screen_y_Offset)*17;
                                shooting_bullet(g, 5, tmpX, tmpY, EnemySprite.getX() + 15, EnemySprite.getY() + 10);
                                Tower5RechargeTime = Tower5Delay;
                                EnemyLive -= Tower5Damage;
                                sndTowerShootPower = 5;
                            }
                        }
                        else if (i%2 != 0) {
                            if ((EnemyWayMatrix[j+1][i] == tttt ||
                                EnemyWayMatrix[j][i+1] == tttt ||
                                EnemyWayMatrix[j][i+2] == tttt ||
                                EnemyWayMatrix[j-1][i+1] == tttt ||
                                EnemyWayMatrix[j-1][i] == tttt ||
                                EnemyWayMatrix[j-1][i-1] == tttt ||
                                EnemyWayMatrix[j][i-2] == tttt ||
                                EnemyWayMatrix[j][i-1] == tttt ||
                                EnemyWayMatrix[j][i-4] == tttt ||//3x3
                                EnemyWayMatrix[j][i-3] == tttt ||
                                EnemyWayMatrix[j+1][i-2] == tttt ||
                                EnemyWayMatrix[j-1][i-3] == tttt ||
                                EnemyWayMatrix[j-1][i-2] == tttt ||
                                EnemyWayMatrix[j-2][i-1] == tttt ||
                                EnemyWayMatrix[j-2][i+1] == tttt ||
                                EnemyWayMatrix[j-1][i+2] == tttt ||                                
                                EnemyWayMatrix[j-1][i+3] == tttt ||//3x3
                                EnemyWayMatrix[j][i+4] == tttt ||
                                EnemyWayMatrix[j][i+3] == tttt ||
                                EnemyWayMatrix[j-2][i] == tttt ||
                                EnemyWayMatrix[j+1][i+2] == tttt ||
                                EnemyWayMatrix[j+2][i] == tttt ||
                                EnemyWayMatrix[j+1][i-1] == tttt ||
                                EnemyWayMatrix[j+1][i+1] == tttt)) {
                                int tmpX = (j - screen_x_Offset)*70;
                                int tmpY = (i - screen_y_Offset)*17;
                                shooting_bullet(g, 5, tmpX, tmpY, EnemySprite.getX() + 15, EnemySprite.getY() + 10);
                                Tower5RechargeTime = Tower5Delay;
                                EnemyLive -= Tower5Damage;
                                sndTowerShootPower = 5;
                            }
                        }
                    }
                }
            }
        }
        // Plays sound index 31..35 for the type recorded above.
        if (sndTowerShootPower > 0) playSnd(sndTowerShootPower + 30); //Шмаляем
//-Enemys control------------------------------------------------------------------------------------        
        if (BloodSplashCount > -1 && BloodSplashCount < 20) {
            // The splash advances one frame per game frame, held at frame 3 from the fourth step
            // on, and stops being drawn once the counter reaches 20.
            BloodSplashCount++;
            BloodSplashSprite.nextFrame();
            if (BloodSplashCount > 3) BloodSplashSprite.setFrame(3);
            BloodSplashSprite.paint(g);
        }
        // On a kill, a 40-frame pause starts and the step resets. Health is set to this wave's
        // full value and that same number is added as XP. A wave-4 kill therefore gives 300 XP and
        // 4 * 30 / 4 = 30 money, or 40 on map 4. Resetting the miss streak means only consecutive
        // escapes earn the bonus.
        if (EnemyLive < 1) {
            playSnd(22); //Kill enemy
            missed_enemies_arow = 0;
            BloodSplashCount = 0;
            BloodSplashSprite.setPosition(EnemySprite.getX()-35, EnemySprite.getY()-30);
            ActivatePause = true;
            WalkTime = false;
            PauseTimeCounter = 40; tttt = 1;
            EnemyLive = (EnemyLevel*300)/4;
            PlayerXPLevel += EnemyLive; //XP for the killed enemy
            if (LoadMapNumber == 4) PlayerMoney += EnemyLevel * 30 / 3; //Money bonus level 5
            else PlayerMoney += EnemyLevel * 30 / 4;
        }
//-Input Handler--------------------------------------------------------------------------------------
        int keyState = this.getKeyStates();
        // The view scrolls left when the cursor is within 2 columns of the left edge. The cursor
        // stays in columns 2..16 and the view offset in 1..14.
        if ((keyState & GameCanvas.LEFT_PRESSED) != 0) { //Left
            if (CursorX < 22 && CursorX-screen_x_Offset < 2) screen_x_Offset--;
            CursorX--;
            if (CursorX < 2) CursorX = 2;
            if (screen_x_Offset < 1) screen_x_Offset = 1;
        } else if ((keyState & GameCanvas.RIGHT_PRESSED) != 0) { //Right
            if (CursorX > 1 && CursorX - screen_x_Offset > 1) screen_x_Offset++;
            CursorX++;
            if (CursorX > 16) CursorX = 16;
            if (screen_x_Offset > 14) screen_x_Offset = 14;
        }
        
        // Vertical scrolling moves 2 rows at a time, so screen_y_Offset stays even. show_cursor
        // staggers by screen-row parity, which matches map-row parity only while the offset is
        // even. Cursor rows stay in 6..20 and the offset in 0..10.
        if ((keyState & GameCanvas.UP_PRESSED) != 0) { //Up
            if (CursorY < 14 && CursorY - screen_y_Offset < 4) screen_y_Offset -= 2;
            CursorY--;
            if (CursorY < 6) CursorY = 6;
            if (screen_y_Offset < 0) screen_y_Offset = 0;
        } else if ((keyState & GameCanvas.DOWN_PRESSED) != 0) { //Down
            if (CursorY > 6 && CursorY - screen_y_Offset >= 7) screen_y_Offset += 2;
            CursorY++;
            if (CursorY >= 20) CursorY = 20;
            if (screen_y_Offset > 10) screen_y_Offset = 10;
        }
        
        // GAME_A and GAME_B step the tower type down and up, wrapping between 1 and 5.
        if ((keyState & GameCanvas.GAME_A_PRESSED) != 0) {
            TowerSelect--;
            if (TowerSelect < 1) TowerSelect = 5;
        } else if ((keyState & GameCanvas.GAME_B_PRESSED) != 0) {
            TowerSelect++;
            if (TowerSelect > 5) TowerSelect = 1;
        }
        
        // Fire builds the selected tower on the cursor cell if that cell holds tile 4 or 5 and the
        // tower is unlocked and affordable; type 1 needs no unlock. Otherwise nothing happens.
        if ((keyState & GameCanvas.FIRE_PRESSED) != 0) {
            if ((farma_map[CursorX][CursorY] == 4) || (farma_map[CursorX][CursorY] == 5)) {
                if ((PlayerMoney > 9) && TowerSelect == 1) {
                    farma_map[CursorX][CursorY] = TowerSelect + 99;
                    PlayerMoney -= 10;
                    playSnd(20); // Set tower
                } else if (Tower2 == true && (PlayerMoney > 49) && TowerSelect==2) {
                    farma_map[CursorX][CursorY] = TowerSelect + 99;
                    PlayerMoney -= 50;
                    playSnd(20); // Set tower
                } else if (Tower3 == true && (PlayerMoney > 99) && TowerSelect==3) {
                    farma_map[CursorX][CursorY] = TowerSelect + 99;
                    PlayerMoney -= 100;
                    playSnd(20); // Set tower
                } else if (Tower4 == true && (PlayerMoney > 149) && TowerSelect==4) {
                    farma_map[CursorX][CursorY] = TowerSelect + 99;
                    PlayerMoney -= 150;
                    playSnd(20); // Set tower
                } else if (Tower5 == true && (PlayerMoney > 299) && TowerSelect==5) {
                    farma_map[CursorX][CursorY] = TowerSelect + 99;
                    PlayerMoney -= 300;
                    playSnd(20); // Set tower
                }
            }       
        } 
        
        // GAME_D opens the blocking pause menu, which may also change _state.
        if ((keyState & GameCanvas.GAME_D_PRESSED) != 0) {
            game_pause(g);
        }
        
        
        
        // The cursor is drawn relative to the view; for example, CursorX 4 with offset 3 is screen
        // column 1.
        show_cursor(g, CursorX-screen_x_Offset, CursorY-screen_y_Offset);
        // Every 700 frames the weather is rolled again: maps 1 and 3 get weather when the roll is
        // under 40, maps 2 and 4 under 60, and map 0 never. A roll without weather empties the
        // particles and sets first, so the next spell starts with a fresh set.
        weatherActivateTimer--;
        if (weatherActivateTimer < 0) { //Как только погода кончилась, выбираем новую
            weatherProbable = rnd.nextInt(100);

            if (!(weatherProbable < 40 && (LoadMapNumber == 1 || LoadMapNumber == 3)) && 
                !(weatherProbable < 60 && (LoadMapNumber == 2 || LoadMapNumber == 4))) {
                first = true;
                particles.removeAllElements();
                weatherProbable = 0;
            } else weatherProbable = 1;
            weatherActivateTimer = 700;
        } 
        if (weatherProbable != 0) {
            Weather(g, LoadMapNumber);
        }
        show_HUDS(g);
        
        //Level compleet checking
        if ((EnemyLevel == 50) && (LoadMapNumber == 1)) {
            // Level end comes at wave 50 on map 1, 55 on map 2, 60 on map 3, 80 on map 4 and 8 in
            // the tutorial. Finishing maps 1..3 also raises LevelAvailable. This is checked every
            // frame, so the results appear as soon as that wave begins.
            _state = STATE.SHOW_LEVEL_RESULTS;
            if (LevelAvailable < 3) LevelAvailable = 3;
        } else if ((EnemyLevel == 55) && (LoadMapNumber == 2)) {
            _state = STATE.SHOW_LEVEL_RESULTS;
            if (LevelAvailable < 4) LevelAvailable = 4;
        } else if ((EnemyLevel == 60) && (LoadMapNumber == 3)) {
            _state = STATE.SHOW_LEVEL_RESULTS;
            LevelAvailable = 5;
        } else if ((EnemyLevel == 80) && (LoadMapNumber == 4)) {
            _state = STATE.SHOW_LEVEL_RESULTS;
        } else if ((EnemyLevel == 8) && (LoadMapNumber == 0)) {
            tutor_dialog(g, 10);
            _state = STATE.SHOW_LEVEL_RESULTS;
        }

        // At -1 lives the level ends, and show_level_results treats it as a loss.
        if (PlayerLive < 0) _state = STATE.SHOW_LEVEL_RESULTS; // If player cant stop enemies
    }
    
    /**
     * SoundEnable gates every playSnd call; stopSnd and destroySnd act regardless of it.
     */
    boolean SoundEnable = true;
    private Player sndTitle,
            sndLevel1,
            sndLevel3,
            sndWin,
            sndLose,
            sndPutTower,
            sndGoEnemy,
            sndKillEnemy,
            sndMissEnemy,
            fireTower1,
            fireTower3,
            fireTower4,
            fireTower5;
    
    /**
     * Creates, realizes and prefetches each player from a bundled resource, once, at start-up. One
     * try covers all of them, so the first failure leaves that player and every later one null.
     * playSnd's catch then absorbs the resulting exception when such a player is used.
     */
    private void Sound_Init() {
        try {
            sndTitle = Manager.createPlayer(this.getClass().getResourceAsStream("/snd_title.mid"), "audio/midi");
            sndTitle.realize();
            sndTitle.prefetch();
            sndLevel1 = Manager.createPlayer(this.getClass().getResourceAsStream("/snd_level1.mid"), "audio/midi");
            sndLevel1.realize();
            sndLevel1.prefetch();
            sndLevel3 = Manager.createPlayer(this.getClass().getResourceAsStream("/snd_level3.mid"), "audio/midi");
            sndLevel3.realize();
            sndLevel3.prefetch();
            sndWin = Manager.createPlayer(this.getClass().getResourceAsStream("/snd_win.mid"), "audio/midi");
            sndWin.realize();
            sndWin.prefetch();
            sndLose = Manager.createPlayer(this.getClass().getResourceAsStream("/snd_lose.mid"), "audio/midi");
            sndLose.realize();
            sndLose.prefetch();
            sndPutTower = Manager.createPlayer(this.getClass().getResourceAsStream("/snd_put_tower.wav"), "audio/x-wav");
            sndPutTower.realize();
            sndPutTower.prefetch();
            sndGoEnemy = Manager.createPlayer(this.getClass().getResourceAsStream("/snd_go_enemy.wav"), "audio/x-wav");
            sndGoEnemy.realize();
            sndGoEnemy.prefetch();
            sndKillEnemy = Manager.createPlayer(this.getClass().getResourceAsStream("/snd_enemy_destroy.wav"), "audio/x-wav");
            sndKillEnemy.realize();
            sndKillEnemy.prefetch();
            sndMissEnemy = Manager.createPlayer(this.getClass().getResourceAsStream("/snd_miss_enemy.wav"), "audio/x-wav");
            sndMissEnemy.realize();
            sndMissEnemy.prefetch();
            fireTower1 = Manager.createPlayer(this.getClass().getResourceAsStream("/sndShoot_1.wav"), "audio/x-wav");
            fireTower1.realize();
            fireTower1.prefetch();
            fireTower3 = Manager.createPlayer(this.getClass().getResourceAsStream("/sndShoot_3.wav"), "audio/x-wav");
            fireTower3.realize();
            fireTower3.prefetch();
            fireTower4 = Manager.createPlayer(this.getClass().getResourceAsStream("/sndShoot_4.wav"), "audio/x-wav");
            fireTower4.realize();
            fireTower4.prefetch();
            fireTower5 = Manager.createPlayer(this.getClass().getResourceAsStream("/sndShoot_5.wav"), "audio/x-wav");
            fireTower5.realize();
            fireTower5.prefetch();
        } catch (Exception ex) {}        
    }
    /**
     * Tower type that fired last in the current frame, or -1 when none did.
     */
    byte sndTowerShootPower = 0;
    /**
     * Index map: 1 title, 2 and 3 level music, 9 win, 10 lose, 20 tower placed, 21 wave start, 22
     * kill, 23 escape, 31..35 tower shots. Unknown indices do nothing, and any exception from a
     * player is swallowed.
     */
    void playSnd(int _index) {
        if (SoundEnable) {
            switch (_index) {
                case 1: //Title
                    try {sndTitle.start();} catch (Exception ex) {}
                    break;
                case 2: // Level 1 Play
                    try {sndLevel1.start();} catch (Exception ex) {}
                    break;
                case 3: // Level 3 Play
                    try {sndLevel3.start();} catch (Exception ex) {}
                    break;
                case 9:
                    try {sndWin.start();} catch (Exception ex) {}
                    break;
                case 10:
                    try {sndLose.start();} catch (Exception ex) {}
                    break;
                case 20: // Set tower
                    try {sndPutTower.start();} catch (Exception ex) {}
                    break;
                case 21: // Go enemy
                    try {sndGoEnemy.start();} catch (Exception ex) {}
                    break;
                case 22: // Kill enemy
                    try {sndKillEnemy.start();} catch (Exception ex) {}
                    break;
                case 23: // Miss enemy
                    try {sndMissEnemy.start();} catch (Exception ex) {}
                    break;
                case 31: // Fire Tower 1
                    try {fireTower1.start();} catch (Exception ex) {}
                    break;
                case 32: // Fire Tower 2
                    try {fireTower1.start();} catch (Exception ex) {}
                    break;
                case 33: // Fire Tower 3
                    try {fireTower3.start();} catch (Exception ex) {}
                    break;
                case 34: // Fire Tower 4
                    try {fireTower4.start();} catch (Exception ex) {}
                    break;
                case 35: // Fire Tower 5
                    try {fireTower5.start();} catch (Exception ex) {}
                    break;
                default: break;
            }
        }
    }
    /**
     * Stops the players one at a time; an exception from one leaves the players after it running.
     */
    private void stopSnd() {
        try {
            sndTitle.stop();
            sndLevel1.stop();
            sndWin.stop();
            sndLose.stop();
            sndLevel3.stop();
            sndPutTower.stop();
            sndGoEnemy.stop();
            sndKillEnemy.stop();
            fireTower1.stop();
            fireTower3.stop();
            fireTower4.stop();
            fireTower5.stop();
        } catch (Exception ex) {}        
    }
    /**
     * Closes the players before exit; once closed, a player cannot be started again.
     */
    private void destroySnd() {
        try {
            sndTitle.close();
            sndLevel1.close();
            sndWin.close();
            sndLose.close();
            sndLevel3.close();
            sndPutTower.close();
            sndGoEnemy.close();
            sndKillEnemy.close();
            fireTower1.close();
            fireTower3.close();
            fireTower4.close();
            fireTower5.close();
        } catch (Exception ex) {}        
    }
    
    boolean show_memory = false;
    /**
     * Runs only when both show_memory and DEF.showDebug are on. It prints used and total heap at
     * the top left over a black box 10 px wide per character, then restores the colour. freeMemory
     * is divided before the subtraction, so all figures are KB. For example, total 2048 KB with
     * 1536000 free bytes (1500 KB) prints "548 2048".
     */
    private void show_memory_usage(Graphics g) {
        if (show_memory && DEF.showDebug) {
            Runtime rt = Runtime.getRuntime();
            long total = rt.totalMemory() / 1024;
            long used = total - rt.freeMemory() / 1024;
            String memory = used + " " + total;
            int color = g.getColor();
            g.setColor(0x000000);
            g.fillRect(0, 0, memory.length() * 10, 12);
            fontGraphic.draw_normal_string(g, 0, 0, memory); //Used and total memory, KB
            g.setColor(color);
        }
    }
    
    /**
     * winlose_Sprite frame 0 is the win picture and frame 1 the loss picture.
     */
    Sprite winlose_Sprite,
           weatherSprite;
    
    /**
     * Stops all sound and darkens the screen with a 2 px line grid in the current colour. It then
     * shows the win or loss panel and waits for Fire before returning to the menu. A win needs
     * more than 3 waves and lives not below 0. A win also opens the next map when this map's index
     * equals LevelAvailable.
     */
    private void show_level_results(Graphics g) {
        boolean quitCycle = false;
        stopSnd();

        try {
            winlose_Sprite = new Sprite(Image.createImage("/winlose_screen.png"),180,60);
        } catch(IOException e) {
            System.err.println("WinLose initialisation error");
        }
        
        for (int i = 0; i < 120; i++) {
            for (int j = 0; j < 160; j++) {
                g.drawLine(i*2, 0, i*2, 320);
                g.drawLine(0, j*2, 240, j*2);
            }
        }
        g.setColor(0x000000);
        g.fillRect(0, 50, 240, 200);
        g.setColor(0xffffff);
        g.drawLine(0, 50, 240, 50);
        g.drawLine(0, 250, 240, 250);
        
        if (EnemyLevel > 3 && PlayerLive >= 0) {
            playSnd(9);
            fontGraphic.draw_dialog_yellow_string(g, 45, 60, "CONGRATULATION !");
            winlose_Sprite.setPosition(35,90);
            winlose_Sprite.setFrame(0);
            winlose_Sprite.paint(g);
            if (LoadMapNumber == LevelAvailable) LevelAvailable++;
        } else if (this.PlayerLive < 1) {
            playSnd(10);
            fontGraphic.draw_dialog_yellow_string(g, 45, 60, "    YOUR FAILD");
            winlose_Sprite.setPosition(35,90);
            winlose_Sprite.setFrame(1);
            winlose_Sprite.paint(g);
        }        
        fontGraphic.draw_dialog_string(g, 33, 190, "NHAN PHIM 5 DE CHON");
        fontGraphic.draw_dialog_string(g, 55, 210, "KHAC CAP");
        
        flushGraphics();
        while (quitCycle == false) {
            int keyState = this.getKeyStates();

            if ((keyState & GameCanvas.FIRE_PRESSED) != 0) {
                quitCycle = true;
            }
        }
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);        
        
        // Releases the ground tiles; LevelPrepare loads them again for the next level.
        this.groundSprite = null;
        _state = STATE.MENU;
    }
    /**
     * Draws a green panel from (x1, y1) to (x2, y2): a 16 px title bar, a dark body under a 2 px
     * grid, lighter top and left edges and darker right and bottom edges. It adds a divider under
     * the title, the caption, a continue prompt 15 px above the bottom, and a 2 px shadow outside
     * the right and bottom. While the tutorial is being played it also draws the guide portrait,
     * which LevelPrepare loads.
     */
    private void dotted_square(Graphics g, int x1, int y1, int x2, int y2, String caption) {
        g.setColor(0x55aa33);
        g.fillRect(x1, y1, x2 - x1, 15 + 1);
        g.setColor(0x3300);
        g.fillRect(x1, y1 + 15 + 1, x2 - x1, y2 - y1 - 15 - 1);

        g.setColor(0x226611);
        for (int i = x1; i < x2; i+=2) {
                for (int j = y1; j < y2; j+=2) {
                        g.drawLine(i, y1, i, y2);
                        g.drawLine(x1, j, x2, j);
                }
        }
        //Светлые грани сверху и слева
        g.setColor(0x55aa33);
        g.drawLine(x1 + 1, y1, x2 - 1, y1);
        g.drawLine(x1 + 2, y1, x2 - 2, y1);
        g.drawLine(x1 , y1 + 1, x1, y2 - 1);
        g.drawLine(x1 , y1 + 2, x1, y2 - 2);
        //Тёмные скосы правой и нижней боковых граней
        g.setColor(0x339922);
        g.drawLine(x2 , y1 + 1, x2, y2 - 1);
        g.drawLine(x2 , y1 + 2, x2, y2 - 2);
        g.drawLine(x1 + 1, y2 , x2 - 1, y2);
        g.drawLine(x1 + 2, y2 , x2 - 2, y2);

        g.setColor(0x55aa33);
        g.drawLine(x1+1, y1+15+1, x2-1, y1+15+1);
        g.setColor(0x226611);
        g.drawLine(x1+1, y1+15+2, x2-1, y1+15+2);        
                
        fontGraphic.draw_dialog_yellow_string(g, x1+2, y1+3, caption);
        if( _state == STATE.START_GAME && LoadMapNumber == 0){
            TutorGuideSprite.setPosition(x1+2, y1+15+3);
            TutorGuideSprite.paint(g);
        }
        fontGraphic.draw_dialog_yellow_string(g, x1+4, y2 - 15, "PHIM 5 DE TIEP TUC");
       
        g.setColor(0x232323);
        g.drawLine(x2 + 1, y1 + 1, x2 + 1, y2 + 1);
        g.drawLine(x2 + 2, y1 + 2, x2 + 2, y2 + 2);
        g.drawLine(x1 + 2, y2 + 1, x2 + 2, y2 + 1);
        g.drawLine(x1 + 3, y2 + 2, x2 + 1, y2 + 2);
    }    
    
    /**
     * Shows tutorial page step over the current game frame and blocks until Fire. Pages 1..6
     * advance TutorialStep, and page 6 also sets Tutorial, which ends the dialog loop in draw.
     * Page 10 changes neither, and other step values draw nothing and return at once.
     */
    private void tutor_dialog(Graphics g, int step) {
        int x1 = 10, y1=30;
        boolean quitCycle = false;
               
        switch (step) {
            case 1: // intro
                dotted_square(g, x1, y1, 230, 150, "STEP 1 - INTRO");
                fontGraphic.draw_dialog_string(g, x1+52, y1+20, "XIN CHAO MINH KHOA !");
                fontGraphic.draw_dialog_string(g, x1+52, y1+36, "TOI SE DUOC CUA BAN");
                fontGraphic.draw_dialog_string(g, x1+52, y1+52, "HUONG DAN HOM NAY .");
                fontGraphic.draw_dialog_string(g, x1+4, y1+68, "TOI SE CHI CHO BAN NHU THE NAO");
                fontGraphic.draw_dialog_string(g, x1+4, y1+84, "CHOI .");
                flushGraphics();
                try {Thread.sleep(160);} catch (InterruptedException ie) {}

                while (quitCycle  == false) {
                    int keyState = this.getKeyStates();
                    if ((keyState & GameCanvas.FIRE_PRESSED) != 0) {
                        quitCycle = true;
                    }
                }
                TutorialStep++;
                break;
            case 2: //Step 2 - WORLD
                dotted_square(g, x1, y1, 230, 170, "STEP 2 - WORLD");
                fontGraphic.draw_dialog_string(g, x1+52, y1+20, "BAN CO THE XEM");
                fontGraphic.draw_dialog_string(g, x1+52, y1+36, "ROAD. ENEMIES  ");
                fontGraphic.draw_dialog_string(g, x1+52, y1+52, "CHAY QUA NO .");
                fontGraphic.draw_dialog_string(g, x1+4, y1+68, "NHIEM VU CUA KHOA LA");
                fontGraphic.draw_dialog_string(g, x1+4, y1+84, "BAO VE CUOI CUNG");
                fontGraphic.draw_dialog_string(g, x1+4, y1+100, "DIEM DEN POINT .");
                // Red arrow and marker "1" drawn over the game view to point at part of the map
                // for this page.
                g.setColor(0xff0000);
                g.drawLine(56, 187, 144, 200);
                g.drawLine(56, 188, 144, 201);
                g.drawLine(144, 200, 144-5, 200-5);
                g.drawLine(144, 201, 144-5, 201+3);
                fontGraphic.draw_live_string(g, 144+7, 200-1, "1");

                flushGraphics();
                try {Thread.sleep(160);} catch (InterruptedException ie) {}
                while (quitCycle  == false) {
                    int keyState = this.getKeyStates();
                    if ((keyState & GameCanvas.FIRE_PRESSED) != 0) {
                        quitCycle = true;
                    }
                }
                TutorialStep++;
                break;
            case 3: //Step 3 - Tower
                dotted_square(g, x1, y1, 230, 170, "BUOC 3 - PHONG THU");
                fontGraphic.draw_dialog_string(g, x1+52, y1+20, "BAN CO THE DAT");
                fontGraphic.draw_dialog_string(g, x1+52, y1+36, "VIEC BAO VE");
                fontGraphic.draw_dialog_string(g, x1+52, y1+52, "TOWERS NEAR THE");
                fontGraphic.draw_dialog_string(g, x1+4, y1+68, "ROAD. THIS TOWERS  ");
                fontGraphic.draw_dialog_string(g, x1+4, y1+84, "SE TAN CONG");
                fontGraphic.draw_dialog_string(g, x1+4, y1+100, "KE THU .");
                
                g.setColor(0xff0000);
                // Red arrow and marker "2" pointing down toward the tower buttons in the bottom
                // bar.
                g.drawLine(32, 182, 37, 261);
                g.drawLine(33, 182, 38, 261);
                g.drawLine(37, 261, 31, 255);
                g.drawLine(38, 261, 43, 255);
                fontGraphic.draw_live_string(g, 48, 237, "2");
                
                flushGraphics();
                try {Thread.sleep(160);} catch (InterruptedException ie) {}
                while (quitCycle  == false) {
                    int keyState = this.getKeyStates();

                    if ((keyState & GameCanvas.FIRE_PRESSED) != 0) {
                        quitCycle = true;
                    }
                }
                TutorialStep++;
                break;
            case 4: //Step 4 - Tower parameters
                dotted_square(g, x1, y1, 230, 170, "BUOC 4 - TRIEN KHAI");
                fontGraphic.draw_dialog_string(g, x1+52, y1+20, "HAY CAN THAN .");
                fontGraphic.draw_dialog_string(g, x1+52, y1+36, "THAP BASIC CO");
                fontGraphic.draw_dialog_string(g, x1+52, y1+52, "TAN CONG TOI THIEU");
                fontGraphic.draw_dialog_string(g, x1+4, y1+68, "RANGE. PRESS 7,9 - ");
                fontGraphic.draw_dialog_string(g, x1+4, y1+84, "DE CHON CAC THAP");
                fontGraphic.draw_dialog_string(g, x1+4, y1+100, "VA 5 DEN NOI CNTT");
                // Frame 4 of the cursor strip is shown beside marker "3" as an illustration.
                CursorSprite.setPosition(80, 205);
                CursorSprite.setFrame(4);
                CursorSprite.paint(g);
                fontGraphic.draw_live_string(g, 108, 213, "3");
                flushGraphics();
                try {Thread.sleep(160);} catch (InterruptedException ie) {}
                while (quitCycle  == false) {
                    int keyState = this.getKeyStates();

                    if ((keyState & GameCanvas.FIRE_PRESSED) != 0) {
                        quitCycle = true;
                    }
                }
                TutorialStep++;
                break;
            case 5: //Step 5 - Towers
                dotted_square(g, x1, y1, 230, 195, "BUOC 5 - THAP");
                fontGraphic.draw_dialog_string(g, x1+52, y1+20, "GIET KE THU");
                fontGraphic.draw_dialog_string(g, x1+52, y1+36, "DUOC TIEN");
                fontGraphic.draw_dialog_string(g, x1+52, y1+52, "DIEM VA XP . ");
                fontGraphic.draw_dialog_string(g, x1+4, y1+68, "XP MO RA MANH ME HON");
                fontGraphic.draw_dialog_string(g, x1+4, y1+84, "THAP QUOC PHONG .");
                fontGraphic.draw_dialog_string(g, x1+4, y1+100, "THAP NAY CO");
                fontGraphic.draw_dialog_string(g, x1+4, y1+116, "KHAC TAN CONG");
                fontGraphic.draw_dialog_string(g, x1+4, y1+132, "PHAM VI VA DIEN .");
                flushGraphics();
                try {Thread.sleep(160);} catch (InterruptedException ie) {}
                while (quitCycle  == false) {
                    int keyState = this.getKeyStates();

                    if ((keyState & GameCanvas.FIRE_PRESSED) != 0) {
                        quitCycle = true;
                    }
                }
                TutorialStep++;
                break;
            case 6: //Step 6 - Mission
                dotted_square(g, x1, y1, 230, 195, "BUOC 6 - NHIEM VU");
                fontGraphic.draw_dialog_string(g, x1+52, y1+20, "NHIEM VU CUA BAN");
                fontGraphic.draw_dialog_string(g, x1+52, y1+36, "TAI DAY SAU :");
                fontGraphic.draw_dialog_string(g, x1+52, y1+52, "DAT MOT SO THAP");
                fontGraphic.draw_dialog_string(g, x1+4, y1+68, "VA TIEU DIET 5 KE THU");
                fontGraphic.draw_dialog_string(g, x1+4, y1+100, "CHUC MAY MAN, MINH KHOA !");
                fontGraphic.draw_dialog_string(g, x1+4, y1+116, "TOI TIN BAN");
                fontGraphic.draw_dialog_string(g, x1+4, y1+132, "DIEN !");
                flushGraphics();
                try {Thread.sleep(160);} catch (InterruptedException ie) {}
                while (quitCycle  == false) {
                    int keyState = this.getKeyStates();

                    if ((keyState & GameCanvas.FIRE_PRESSED) != 0) {
                        quitCycle = true;
                    }
                }
                TutorialStep++;
                Tutorial = true;
                break;
            case 10: //Step 7 - Complete
                dotted_square(g, x1, y1, 230, 195, "BUOC 7 - COMPLETE");
                fontGraphic.draw_dialog_string(g, x1+52, y1+20, "GREAT MAN!");
                fontGraphic.draw_dialog_string(g, x1+52, y1+36, "BAN DA LAM");
                fontGraphic.draw_dialog_string(g, x1+52, y1+52, "HUONG DAN");
                fontGraphic.draw_dialog_string(g, x1+4, y1+68, "SU MENH HOAN THANH! ");
                fontGraphic.draw_dialog_string(g, x1+4, y1+84, "DA SAN SANG DOI VOI REAL");
                fontGraphic.draw_dialog_string(g, x1+4, y1+100, "MISSIONS! GO AND  ");
                fontGraphic.draw_dialog_string(g, x1+4, y1+116, "FIGHT!");
                flushGraphics();
                try {Thread.sleep(160);} catch (InterruptedException ie) {}
                while (quitCycle  == false) {
                    int keyState = this.getKeyStates();

                    if ((keyState & GameCanvas.FIRE_PRESSED) != 0) {
                        quitCycle = true;
                    }
                }
                break;
            default: break;
        }
    }
    
    /**
     * Darkens the screen and runs a four-item menu: 1 resume, 2 sound (Right off, Left on with the
     * level 1 music), 3 main menu, 4 exit. Fire on any item except 2 leaves the loop. The screen
     * is then cleared, and resume simply returns, so the next play_game frame redraws everything.
     */
    private void game_pause(Graphics g) {
        boolean quitCycle = false;
        int menuNumber = 1;

        g.setColor(0x000000);
        g.fillRect(0, 50, 240, 100);
        g.fillRect(0, 0, 240, 20);
        g.fillRect(0, 250, 240, 70);
        
        for (int i = 0; i < 120; i++) {
            for (int j = 0; j < 160; j++) {
                g.drawLine(i*2, 0, i*2, 320);
                g.drawLine(0, j*2, 240, j*2);
            }
        }
        g.setColor(0xffffff);
        g.drawLine(0, 50, 240, 50);
        g.drawLine(0, 150, 240, 150);
        g.drawLine(0, 20, 240, 20);
        g.drawLine(0, 250, 240, 250);

        while ( quitCycle == false ) {
            int keyState = this.getKeyStates();
            g.setColor(0x000000);
            g.fillRect(0, 51, 240, 99);
            fontGraphic.draw_dialog_yellow_string(g, 101, 60, "TAM DUNG");
            fontGraphic.draw_dialog_string(g, 89, 80, "TIEP TUC");
            
            if (SoundEnable == true) fontGraphic.draw_dialog_string(g, 80, 95, "AM THANH MO");
            else fontGraphic.draw_dialog_string(g, 80, 95, "AM THANH TAT");
            fontGraphic.draw_dialog_string(g, 83, 110, "MENU CHINH");
            fontGraphic.draw_dialog_string(g, 104, 125, "THOAT");
            
            switch (menuNumber) {
                case 1:
                    menuPlashka.setPosition(40,78);
                    menuPlashka.paint(g);
                    fontGraphic.draw_dialog_yellow_string(g, 89, 80, "TIEP TUC");
                    break;
                case 2:
                    menuPlashka.setPosition(40,93);
                    menuPlashka.paint(g);
                    if (SoundEnable) fontGraphic.draw_dialog_yellow_string(g, 80, 95, "AM THANH MO");
                    else fontGraphic.draw_dialog_yellow_string(g, 80, 95, "AM THANH TAT");
                    break;
                case 3:
                    menuPlashka.setPosition(40,108);
                    menuPlashka.paint(g);
                    fontGraphic.draw_dialog_yellow_string(g, 83, 110, "MENU CHINH");
                    break;
                case 4:
                    menuPlashka.setPosition(40,123);
                    menuPlashka.paint(g);
                    fontGraphic.draw_dialog_yellow_string(g, 104, 125, "THOAT");
                    break;
                default: break;
                
            }
            flushGraphics();
            if ((keyState & GameCanvas.UP_PRESSED) != 0) {
                if (--menuNumber < 1) menuNumber = 4;
                try {Thread.sleep(90);} catch (InterruptedException ie) {}
            } else if ((keyState & GameCanvas.DOWN_PRESSED) != 0) {
                if (++menuNumber > 4) menuNumber = 1;
                try {Thread.sleep(90);} catch (InterruptedException ie) {}
            }
            if (((keyState & GameCanvas.RIGHT_PRESSED) != 0) && menuNumber == 2) {
                SoundEnable = false;
                stopSnd();
                try {Thread.sleep(90);} catch (InterruptedException ie) {}
            } else if (((keyState & GameCanvas.LEFT_PRESSED) != 0) && menuNumber == 2){
                SoundEnable = true;
                playSnd(2);
                try {Thread.sleep(90);} catch (InterruptedException ie) {}
            }
            if (((keyState & GameCanvas.FIRE_PRESSED) != 0) && menuNumber != 2) {
                quitCycle = true;
            }
        }
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        
        // The main menu option drops the path and ground tiles and returns to the splash screen,
        // which replays the title music. A new game reloads everything through LevelPrepare.
        if (menuNumber == 3) {
            EnemyWayMatrix = null;
            groundSprite = null;
            tttt=0;
            _state = STATE.SPLASH;
        }
        // Same exit sequence as the main menu's exit item.
        if (menuNumber == 4) {
            if (particles.size() > 0) particles.removeAllElements();//Clear All Particles
            destroySnd();
            Command command = new Command("THOAT", Command.EXIT, 1);
            FarmaMidlet._theMIDlet.commandAction(command, this);
        }
    }
    
    
//------------------------------------------------------------------------------
//--This Part for Particles Class-------------------------------------------------
//------------------------------------------------------------------------------

    private class particlePoint { // класс "точки"
        /**
         * X and Y are the particle's base position in pixels, and Z is its age. Z grows each frame
         * and drives both the drift and the frame choice in Weather.
         */
        int X, Y, Z;
    }
    boolean weatherGFXLoad = false;
    /**
     * True when Weather must create a fresh particle set on its next call.
     */
    private boolean first = true;
    /**
     * Holds particlePoint objects; emptied when weather ends and before exit.
     */
    Vector particles = new Vector();
    Random rnd = new Random();
    /**
     * ParticleLive is the age at which a particle respawns, and ParticleAmount is how many
     * particles a fresh set gets.
     */
    int ParticleLive, ParticleAmount;
    /**
     * Result of the last weather roll: 1 means weather is active, 0 means none.
     */
    int weatherProbable = 0;
    /**
     * Frames until the next weather roll in play_game.
     */
    int weatherActivateTimer = 0;
    
    /**
     * Draws one frame of weather for map type_. It creates the particle set on the first call
     * after a reset, ages every particle and respawns it somewhere random once it passes
     * ParticleLive. Each particle is drawn offset by its age and by the view scroll. On maps 1 and
     * 3 particles move right and down; on maps 2 and 4 they move left and up.
     */
    private void Weather(Graphics g, int type_) {
        // Запиливаем "изначально появившиеся" частицы (кол-во выбираем в зависимости от типа погоды)
        if (type_ > 2) ParticleLive = 2500;
        else ParticleLive = 1500;
        
        // Map 0 never reaches here, because the roll in play_game excludes it, so ParticleAmount
        // is always set for the maps that do.
        if (type_ == 1) ParticleAmount = 30; // Forest level
        else if (type_ == 2) ParticleAmount = 40; // Desert level
        else if (type_ == 3) ParticleAmount = 20; // Ice level
        else if (type_ == 4) ParticleAmount = 20; // Downtown level
        
        if (first) {
            first = false;
            for (int i = 0; i < ParticleAmount; i++) { 
                particlePoint t = new particlePoint(); // запихиваем их в вектор
                t.X = rnd.nextInt(260);
                t.Y = rnd.nextInt(260);
                t.Z = rnd.nextInt(950);
                particles.addElement(t);
            }
        }
        
        // Загружаем спрайты для погоды
        try { 
            // The weather image is loaded again on every call.
            weatherSprite = new Sprite(Image.createImage("/weather.png"),8,8);
        } catch (IOException e){
        }
        
        //Gravitation................
        if (particles.size() > 0) { 
            for (int i = 0; i < particles.size(); i++) { 
                particlePoint t = (particlePoint)particles.elementAt(i);
                // Age added per frame: 230 on map 1, 70..89 on maps 2 and 4, 80 on map 3. With
                // ParticleLive 1500 on map 1, a particle restarting at age 100 reaches 1480 after
                // six frames and respawns on the seventh at 1710.
                if (type_ == 1) t.Z += 230;
                else if (type_ == 2 || type_ == 4) t.Z = t.Z + 70 + rnd.nextInt(20);
                else if (type_ == 3) t.Z += 80;

                // A respawned particle gets a new spot within x 30..309 and y 10..289 and an age
                // under 250. It is also drawn once there with one of frames 16..19.
                if (t.Z > ParticleLive) { // Частица отжила - создаем заново
                    t.X = rnd.nextInt(280) + 30;
                    t.Y = rnd.nextInt(280) + 10;
                    t.Z = rnd.nextInt(250);
                    weatherSprite.setFrame(rnd.nextInt(4) + 16);
                    weatherSprite.setPosition(t.X,t.Y);
                    weatherSprite.paint(g);
                }
                
                int sx = 0;
                int sy = 0;
                // rnd.nextInt(1) always returns 0, so the vertical shift is -2 * (Z / 145) on map
                // 2 and -(Z / 145) on map 4, and particles climb as they age. Other maps move
                // right by Z / 65 and down by Z / 85.
                if (type_ == 2) {
                    sx = t.X - (t.Z/25); //смещение по горизонтали
                    sy = t.Y + (t.Z/145) * (rnd.nextInt(1)-2);
                } else if (type_ == 4) {
                    sx = t.X - (t.Z/25); //Ветер смещен по диагонали
                    sy = t.Y + (t.Z/145) * (rnd.nextInt(1)-1);
                } else {
                    sx = t.X + (t.Z/65);
                    sy = t.Y + (t.Z/85);
                }
                // Вывод на экран.. с выбором кадрав
                switch (type_) {
                    // Maps 1 and 3 pick one of four frames by age band (0..3 on map 1, 4..7 on map
                    // 3). Ages 499, 500, 899, 900, 1299 and 1300 match no band and keep the frame
                    // set before.
                    case 1: // Forest
                        if (t.Z < 499) weatherSprite.setFrame(0);
                        if (t.Z > 500 && t.Z < 899) weatherSprite.setFrame(1);
                        if (t.Z > 900 && t.Z < 1299) weatherSprite.setFrame(2);
                        if (t.Z > 1300) weatherSprite.setFrame(3);
                        break;
                    case 2: // Desert
                        weatherSprite.setFrame(rnd.nextInt(4) + 8);
                        break;
                    case 3: // Ice
                        if (t.Z < 499) weatherSprite.setFrame(4);
                        if (t.Z > 500 && t.Z < 899) weatherSprite.setFrame(5);
                        if (t.Z > 900 && t.Z < 1299) weatherSprite.setFrame(6);
                        if (t.Z > 1300) weatherSprite.setFrame(7);
                        break;
                    case 4: // Downtown
                        weatherSprite.setFrame(rnd.nextInt(4) + 12);
                        break;
                    default:
                        weatherSprite.setFrame(0);
                        break;
                }
                // Subtracting 13 px per offset unit shifts the weather slightly as the view
                // scrolls.
                weatherSprite.setPosition(sx - screen_x_Offset*13, sy - screen_y_Offset*13);
                weatherSprite.paint(g);
            } // for  
        } // if
    } //weather
        
//------------------------------------------------------------------------------
        
    private void draw(Graphics g) {
        // Dispatches one frame by _state; a state without a case only flushes. show_memory is
        // turned on at the first call, so the memory display then depends only on DEF.showDebug.
        // States that change music stop all sound first. On the tutorial map, play_game's first
        // frame is followed by the tutorial pages, one after another, until page 6 sets Tutorial.
        if (!show_memory) show_memory = true;
        
        switch (_state) {
            case STATE.DIZI_LOGO: stopSnd();
                    draw_logo(g); break;
            case STATE.IFSOUND: isSound_yesno(g); break;
            case STATE.SPLASH: stopSnd();
                    splash_screen(g); break;
            case STATE.MENU: main_menu(g); break;
            case STATE.CHOOSELEVEL: choose_level(g); break;
            case STATE.INIT_GAME: stopSnd();
                    LevelPrepare(); break;
            case STATE.START_GAME: play_game(g);
                    if (LoadMapNumber == 0) { //Tutorial dialogs
                        while (Tutorial == false) tutor_dialog(g, TutorialStep);
                    }
                    break;
            case STATE.HELP: help_game(g); break;
            case STATE.ABOUT: about_game(g); break;
            case STATE.SHOW_LEVEL_RESULTS: show_level_results(g); break;
            default: break;
        }
        flushGraphics();
    }
}
