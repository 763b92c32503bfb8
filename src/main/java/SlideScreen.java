/*
 * A canvas with two modes chosen by state: with state -1 it plays a slideshow of frames that fold
 * in and out vertically, otherwise it draws the game scene under a panel that slides in from
 * above. In slideshow mode advanceFrame drives a phase machine (0 folding in, 3 holding, 1 folding
 * out, 2 done) that paintFrame draws from, and callers block in waitForFrame or flipOutAndWait
 * until advanceFrame calls notifyAll. The static bump counts ticks shown as a progress bar on the
 * last frame. offsetY holds the frame count in slideshow mode and the panel's vertical offset in
 * scene mode.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlideScreen extends GameCanvas {
	/**
	 * Set by setup so the static bump can reach the current slideshow.
	 */
	public static SlideScreen active = null;
	public boolean dirty;
	public Image[] frames;
	public int[] frameDelays;
	public boolean looping;
	public boolean running;
	public float angle;
	public int frameIndex;
	public int phase;
	public int timer;
	public int offsetY;
	public boolean skipped;
	/**
	 * Brightness step for the progress bar, kept between 0 and 60 and moved by pulseDir every 100
	 * time units.
	 */
	public static int pulse;
	public static int pulseDir;
	public static int pulseTimer;
	public static int ticks;
	public volatile boolean shown;
	public static Image background;
	public static Game primary;
	public static Game secondary;
	public static Image speedBar;
	public static Image heatBar;
	public static Image throttleBar;
	public int state;
	private static final StringBuffer textBuffer = new StringBuffer();

	/**
	 * setShown reads background's height, so background must be loaded before this constructor
	 * runs.
	 */
	public SlideScreen () {
		setShown (false);
	}
	
	public void handleGameKey (int keyCode, boolean pressed) {
		// Pressed key codes 7 and 8 open the menu; any other key goes through the game's
		// key-action map.
		if (pressed && (keyCode == 7 || keyCode == 8)) {
			Controller.enterMenu ();
			return;
		}
		int action = Game.getKeyAction (keyCode);
		if (action != -1)
			applyAction (pressed, action);
	}
	
	private static void applyAction (boolean pressed, int action) {
		// Actions 0 to 4 each set one bit (1, 2, 4, 8, 16) of the game's key state, on press and
		// on release; action 5 toggles the view on press only.
		switch (action) {
		case 0:
			Game.setKeyState (pressed, 1);
			return;
		case 1:
			Game.setKeyState (pressed, 2);
			return;
		case 2:
			Game.setKeyState (pressed, 4);
			return;
		case 3:
			Game.setKeyState (pressed, 8);
			return;
		case 4:
			Game.setKeyState (pressed, 16);
			return;
		case 5:
			if (pressed)
				Game.toggleView ();
			break;
		default:
			break;
		}
	}
	
	public void pauseScene () {
		Controller.pause ();
    }
	    
	public void resumeScene () {
		Controller.resumeGame ();
	}

    public synchronized void paintScene (Graphics g) {
		Game.drawScene (g);
    	drawPanel (g);
		// Level information shows in controller phase 0 when the current game's state is 5, tank
		// power in phase 1 with state 6.
		int screen = Controller.getPhase ();
		Game menu = Game.getCurrent ();
		if (screen == 1 && menu != null && menu.getState () == 6) {
			drawPowerInfo (g);
		} else if (screen == 0 && menu != null && menu.getState () == 5) {
			drawLevelInfo (g);
		}
	}
	
	public void slide (int dt) {
		moveSlide (dt);
	}
	
	////////////////////////////////////////
	// Slider
	////////////////////////////////////////
    
    private final synchronized void moveSlide (int dt) {
		// The target is 0 when shown and minus the background height when hidden; the step is
		// dy*50/dt, at least 2 pixels toward the target and never past it. For dy = -40 and dt =
		// 100 the step is -20, then -10, halving the gap each update, while dt = 50 closes it at
		// once. dt must be non-zero.
		int dy = (shown ? 0 : -background.getHeight ()) - offsetY;
		int absDy = Math.abs (dy);
		if (dy == 0) return;
		int vel = dy * 50 / dt;
		if (Math.abs (vel) < 2) 
			vel = dy / absDy * 2;
		if (Math.abs (vel) > absDy) 
			vel = dy;
		offsetY += vel;
		updateClip ();
    }

    public final synchronized void updateClip () {
    	// The scene viewport starts 50 pixels below the panel's top edge but not above row 0, so
    	// the scene gets the whole screen once the panel is 50 or more pixels hidden.
    	int y = offsetY + 50;
		if (y < 0) y = 0;
		Controller.setViewport (0, y, getScreenWidth (), getScreenHeight () - y);
    }
	
    
	////////////////////////////////////////
	// Panel
	////////////////////////////////////////
	
    private void setShown (boolean value) {
    	shown = value;
    	// The offset equals moveSlide's target, so the panel starts at rest with nothing to slide.
    	offsetY = value ? 0 : -background.getHeight ();
    }

    
	private final void drawPanel (Graphics g) {
		// draw background
		g.drawImage (background, 0, offsetY, 20);
		
		// The gauges need a stage above zero; the tank markers and level number are drawn at every
		// stage.
		if (Game.getStage () > 0) {
			// draw heat gauge
			drawHeatBar (g);
			
			// draw speed gauge
			drawSpeedBar (g);
			
			// draw throtte
			drawThrottleBar (g);
		}
		
		// draw tank markers
		drawTanks (g);
		
		// draw level digit
		drawLevelNumber (g);
	}
	
	private final void drawLevelNumber (Graphics g) {
		int level = Game.getLevelNumber ();
		Game.formatNumber (textBuffer, 0, level, ":;", false);
		// The digits are written into the shared static textBuffer and drawn by primary at x 179.
		primary.drawNumber (g, 179, offsetY + 33, textBuffer);
	}

	
	private final void drawTanks (Graphics g) {
		int playerIndex = Game.getPlayerIndex ();
		// Map coordinates are scaled into a 25-pixel square cornered at (28, 28 + offsetY); with a
		// map size of 100, a state[3] of 40 puts the marker at x 38. Entries 8 and 9, halved, give
		// the end of the marker's line.
		float msz2scr = 25.0F/Game.getMap ().size;
		for (int i = 0; i < Game.getTankCount (); ++i) {
			Tank tank = Game.getTank (i);
			int x = 28 + (int) (msz2scr * tank.state [3]);
			int y = 28 + offsetY + (int) (msz2scr * tank.state [4]);
			int vx = (int) (0.5F*tank.state [8]);
			int vy = (int) (0.5F*tank.state [9]);
			drawMarker (g, x, y, vx, vy, i == playerIndex, tank.isDead ());
		}
	}
	
	private static final void drawMarker (Graphics g, int x, int y, int vx, int vy, boolean you, boolean dead) {
		// Dead tanks get a black dot and no line; the player is red, others white.
		if (dead) {
			g.setColor (0);	
		} else {
			g.setColor (you ? 0xFF0000 : 0xFFFFFF);
			g.drawLine (x, y, x + vx, y + vy);	
		}
		// The 3x3 dot is centred on (x, y) and drawn after the line, so it covers the line's
		// start.
		g.fillRect (x - 1, y - 1, 3, 3);	
	}
	
	private void drawSpeedBar (Graphics g) {
		// A forward speed of 20 gives 127 * (72 / 120) = 76 pixels; the clip reveals that much of
		// the bar image from its left edge and the old clip is then restored.
		int barLength = (int) (127.0F * (3.6F * Game.getPlayerTank ().getForwardSpeed ()/120.0F));
		if (barLength <= 0) return;
		if (barLength > 127) barLength = 127;
		int cx = g.getClipX (); 
		int cy = g.getClipY (); 
		int w = g.getClipWidth (); 
		int h = g.getClipHeight (); 
		int y = offsetY + 10;
		g.clipRect (79, y, barLength, 8);
		g.drawImage (speedBar, 79, y, 20);
		g.setClip (cx, cy, w, h);
	}
	
	private void drawHeatBar (Graphics g) {
		// Charge is scaled so 0.8 fills all 61 pixels; 0.4 gives 30.
		int barLength = (int)(61.0F*Game.getPlayerTank ().getCharge ()/0.8F);
		if (barLength <= 0) return;
		if (barLength > 61) barLength = 61;
		int cx = g.getClipX ();
		int cy = g.getClipY ();
		int w = g.getClipWidth ();
		int h = g.getClipHeight ();
		int y = offsetY + 29;
		g.clipRect (91, y, barLength, 18);
		g.drawImage (heatBar, 91, y, 20);
		g.setClip (cx, cy, w, h);
	}
	
	private void drawThrottleBar (Graphics g) {
		int barLength;
		float alpha = Game.getPlayerTank ().getThrottle ();
		// Forward throttle is scaled over 100 and reverse over 35 into 47 pixels, so 50 gives 23
		// and -35 gives the full 47; the clip opens from the bottom, so the bar grows upward.
		if (alpha > 0.0F)
			barLength = (int)(47.0F*alpha/100.0F);
		else
			barLength = (int)(-47.0F*alpha/35.0F);
		if (barLength <= 0) return;
		if (barLength > 47) barLength = 47;
		int cx = g.getClipX ();
		int cy = g.getClipY ();
		int w = g.getClipWidth ();
		int h = g.getClipHeight ();
		int py = offsetY + 2;
		g.clipRect (41, py + 47 - barLength, 31, barLength);
		g.drawImage (throttleBar, 41, py, 20);
		g.setClip (cx, cy, w, h);
	}
	
	private void drawPowerInfo (Graphics g) {
		if (!isCentered ()) return;

		// Real figures come from tank 0 only when the selected tank is available; otherwise the
		// placeholder texts are shown.
		boolean available = Game.isTankAvailable (Controller.selectedTank);

		String power, mass;
		if (available) {
			Tank p = Game.getTank (0);
			power = new StringBuffer ().append ("_power: ").append (p.getEnginePowerInt ()).append (" _hp").toString ();
			mass = new StringBuffer ().append ("_mass: ").append (p.getMassInt ()).append (" _kg").toString ();
		} else {
			mass = Game.getText ("_na");
			power = Game.getText ("_cc");
		}
		
		drawLabels (g, Game.translate (mass), Game.translate (power));	
	}
	
	private void drawLevelInfo (Graphics g) {
		if (!isCentered ()) return;
		
		// Controller state 3 shows the current level's title and info; in other states labels
		// appear only for a level that is not available.
		if (Controller.getState () == 3) {
			String title = Game.getLevelTitle (Controller.currentLevel);
			String info = Game.getLevelInfo (Controller.currentLevel);

			drawLabels (g, Game.translate (title), Game.translate (info));	
			
		} else if (!Game.isLevelAvailable (Controller.currentLevel)) {
			String title = Game.getText ("_na");
			String info = Game.getText ("_cc");
			
			drawLabels (g, title, info);	
		}
		
	}
	
	private boolean isCentered () {
		// labels are shown only while the view is near the center
		int scroll = Game.getScrollOffset ();
		// Centred means the scroll offset is under a quarter of the screen width, for example
		// under 44 on a 176-pixel screen.
		int max = getScreenWidth () >> 2;
		int abs = Math.abs (scroll);
		if (abs >= max) return false;
		return true;
	}
	
	private void drawLabels (Graphics g, String title, String text) {
		int scroll = Game.getScrollOffset ();
		int max = getScreenWidth () >> 2;
		int abs = Math.abs (scroll);
		
		int dy = secondary.getFontHeight ();
		int x = (getScreenWidth () >> 1) + scroll;
		int y = getScreenHeight () - Game.getBottomHeight () - 3;

		int textW = secondary.getTextWidth (title);
		int textW2 = secondary.getTextWidth (text);
		int szmax = Math.max (textW, textW2);
		
		int frmCW = szmax + 6;
		int frmCH = (dy << 1) + 6;
		// push the frame down as the view moves away from the center
		y += frmCH*abs/max;
		
		// draw frame 
		g.setColor (0x2F6896);
		// The filled box is frmCW + 6 wide and centred on x, which follows the scroll so the
		// labels move with the view.
		g.fillRect (x - (frmCW + 6 >> 1),  y - (dy << 1) - 3, frmCW + 6, frmCH);
		g.setColor (0xDC7C00);
		g.drawRect (x - (frmCW + 6 >> 1) + 1,  y - (dy << 1) - 3 + 1, frmCW + 6 - 3, frmCH);
		
		// draw text
		y -= dy;
		x -= (textW2 >> 1);
		g.setColor (0xFFFFFF);
		secondary.drawText (g, x, y, text);
		x += (textW2 >> 1);
		secondary.drawText (g, x - (textW >> 1), y - dy, title);
		
	}	

	public void setup (int frameCount, Image[] frames, int[] frameDelays, boolean looping) {
		// In slideshow mode offsetY holds the frame count, which isLastFrame and advanceFrame
		// compare frameIndex against.
		this.offsetY = frameCount;
		this.frames = frames;
		this.frameDelays = frameDelays;
		this.looping = looping;
		SlideScreen.active = this;
		frameIndex = 0;
		phase = 0;
		ticks = 0;
		// Resets the shared pulse and tick counters, so a new slideshow starts its progress bar
		// empty.
		pulse = pulseTimer = 0;
		pulseDir = 1;
	}
	
	public SlideScreen (DataInputStream in) {
		dirty = true;
		state = -1;
		running = false;
		angle = 0.0F;
		skipped = false;
		int frameCount = 0;
		int[] frameDelays = null;
		Image[] frames = null;
		boolean looping = false;
		try {
			// Stream layout: one byte whose positive value sets looping, one byte frame count,
			// then for each frame a short delay followed by the image. On IOException the arrays
			// keep whatever was read before it.
			looping = in.read () > 0;
			frameCount = in.read ();
			frameDelays = new int [frameCount];
			frames = new Image [frameCount];
			for (int frame = 0; frame < frameCount; ++frame) {
				frameDelays [frame] = in.readShort ();
				frames [frame] = Effects.readImage (in);
			}
		}
		catch (IOException _ex) {
		}
		setup (frameCount, frames, frameDelays, looping);
	}
	
	public final synchronized void skipIfReady (int keyCode, boolean keyFirstPressed) {
		// Only a first key press while the frame is held, with looping set and not on the last
		// frame, starts folding the frame out early.
		if (!keyFirstPressed || !looping || phase != 3)
			return;
		if (!isLastFrame ())
			phase = 1;
	}

	public void keyEvent (int keyCode, boolean pressed) {
		if (state != -1) {
			handleGameKey (keyCode, pressed);
		} else {
			skipIfReady (keyCode, pressed);
		}
	}

	public final void pause () {
		running = false;
	}

	public void onHide () {
		// Scene mode pauses the controller; slideshow mode only stops frame advancement.
		if (state != -1) {
			pauseScene ();
		} else {
			pause ();
		}
	}
    
	public final void resume () {
		dirty = true;
		running = true;
	}

	public void onShow () {
		if (state != -1) {
			resumeScene ();
		} else {
			resume ();
		}
	}

	public final void advance (int tau) {
		if (running) advanceFrame (tau);
	}

	public void update (int tau) {
		if (state != -1) {
			slide (tau);
		} else {
			advance (tau);
		}
	}

	public synchronized boolean isLastFrame () {
		// True only while the last frame is held with the screen running.
		if (running && phase == 3 && frameIndex == offsetY - 1)
			return true;
		return false;
	}

	public synchronized boolean canSkip () {
		// Stays true until markSkipped, so paintFrame draws the progress bar only before that.
		if (!skipped && isLastFrame ()) 
			return true;
		return false;
	}

	public synchronized void markSkipped () {
		skipped = true;
	}

	public synchronized void advanceFrame (int dt) {
		// On the last frame the hold has no timeout: every 100 time units pulse moves 10 toward 0
		// or 60 and bounces at the ends; earlier frames fold out once their delay runs down.
		if (phase == 3) {
			if (frameIndex >= (offsetY - 1)) {
				pulseTimer += dt;
				if (pulseTimer < 100) return;
				pulse += 10 * pulseDir;
				if (pulse > 60) {
					pulse = 60;
					pulseDir = -1;
				} else
				if (pulse < 0) {
					pulse = 0;
					pulseDir = 1;
				}
				pulseTimer = 0;
				requestRepaint ();
				return;
			}
			timer -= dt;
			if (timer < 0) phase = 1;
		} else
		if (phase != 2) {
			// The angle falls by pi/1000 per time unit, so folding in from 0 to -pi/2 takes 500
			// units and folding out to -pi another 500.
			angle -= 0.0031415927F * dt;
			if (phase == 0) {
				if (angle < -1.5707964F) {
					angle = -1.5707964F;
					phase = 3;
					// Reaching the last frame wakes waitForFrame callers; any other frame starts
					// its hold timer from frameDelays.
					if (frameIndex == offsetY - 1) {
						notifyAll ();
					} else {
						timer = frameDelays [frameIndex];
					}
				}
			} else
			if (phase == 1 && angle < -3.1415927F) {
				angle = 0.0F;
				frameIndex++;
				// The image just folded out is released; frameIndex reaching the count ends the
				// show in phase 2.
				frames [frameIndex - 1] = null;
				if (frameIndex < offsetY)
					phase = 0;
				else {
					phase = 2;
					// Wakes flipOutAndWait callers after the last frame flips out.
					notifyAll ();
				}
			}
			dirty = true;
			requestRepaint ();
		}
	}
    
	public static synchronized void bump () {
		++ticks;
		// wakeUp is called only while the last frame is held.
		if (active != null && active.isLastFrame ()) 
			wakeUp ();
			
	}

	public synchronized void waitForFrame () {
		try {
			wait ();
		} catch (InterruptedException _ex) {
		}
	}

	public synchronized void flipOutAndWait () {
		// Blocks until advanceFrame calls notifyAll, which needs advanceFrame to keep being driven
		// from elsewhere.
		phase = 1;
		try {
			wait ();
		} catch (InterruptedException _ex) {
		}
	}

	public void clearFrames () {
		for (int i = 0; i < frames.length; i++) 
			frames [i] = null;
	}

	public final synchronized void paintFrame (Graphics graphics) {
		int sw = getScreenWidth ();
		int sh = getScreenHeight ();
		// The image is redrawn only when dirty; while the last frame is held only the bar below is
		// repainted, since the pulse updates leave dirty unset.
		if (dirty) {
			graphics.setColor (0);
			graphics.fillRect (0, 0, sw, sh);
			if (phase == 2) return;
			Image frame = frames [frameIndex];
			int w = frame.getWidth ();
			int h = frame.getHeight ();
			int y2 = h >>> 1;
			int x = sw - w >>> 1;
			int yc = sh >>> 1;
			if (phase == 3) {
				graphics.drawImage (frame, x, yc - y2, 20);
			} else {
				int cx = graphics.getClipX ();
				int cy = graphics.getClipY ();
				int cw = graphics.getClipWidth ();
				int ch = graphics.getClipHeight ();
				float sin = (float)Math.sin (angle);
				int lastY = -1;
				int start = 0;
				int end = h;
				int delta = 1;
				// Each source row j lands at yc + sin*(y2 - j), so the rows squeeze toward the
				// centre as |sin| falls, and a row whose screen line is already drawn is skipped.
				// With sin positive the rows are walked from the bottom so lastY still rises.
				if (sin > 0.0F) {
					start = h - 1;
					delta = -1;
					end = 0;
				}
				for (int j = start; delta > 0 ? j < end : j >= end; j += delta) {
					int y = (int)(yc + sin * (y2 - j));
					if (y > lastY) {
						lastY = y;
						// A one-row clip with the image shifted up by j draws just source row j at
						// screen line lastY.
						graphics.setClip (x, lastY, w, 1);
						graphics.drawImage (frame, x, lastY - j, 20);
					}
				}
				
				graphics.setClip (cx, cy, cw, ch);
			}

			dirty = false;
		}
		if (canSkip ()) {
			// The bar grows by 1/23 of the width per tick, for example 10 ticks on a 176-pixel
			// screen give 76 pixels, and is capped at the full width.
			int barWidth = sw * ticks / 23;
			if (barWidth > sw) barWidth = sw;
			graphics.setColor (Game.blendColor (pulse, 255));
			graphics.fillRect (0, sh - 3, barWidth, 3);
		}
	}
	
	public void render (Graphics g) {
		if (state != -1) {
			paintScene (g);
		} else {
			paintFrame (g);
		}
	}
	
}
