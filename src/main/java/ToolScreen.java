/*
 * Runs a full-screen tool view on a MIDP canvas. One background thread ticks every 50 ms, or 150
 * ms on screen 0. Each tick scrolls a background pattern, eases the menu highlight, updates
 * per-screen state such as vibration timing or the picked color, and requests a repaint. paint
 * switches on screenType to draw a frame animation, a light or strobe fill, a color picker, a
 * world clock, a delay dialog, a menu or a scrolling text list. All text is drawn glyph by glyph
 * from a bitmap font. init must follow construction to size the text area and start the loop.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ToolScreen implements Runnable
{
    // Thread for animation and updates
    public static Thread workerThread;

    /**
     * These static fields are overwritten by every constructor call, so all instances share one
     * app, one asset set and one set of canvas sizes.
     */
    public static Main mainApp;
    private static final Random random = new Random();

    public static AppData assets;
    public static int canvasWidth;
    public static int canvasHeight;
    public static int viewWidth;
    public static int viewHeight;
    // Vectors for menus and lists
    public Vector items = null;
    public Vector labels = null;
    // Menu/list controls
    public int selectedIndex = 0;
    /**
     * Number of rows drawMenu lays out; setItems overwrites it with the size of the new item
     * vector.
     */
    public int itemCount = 3;
    public int itemWidth = 176;
    public boolean upPressed = false;
    public boolean downPressed = false;
    public boolean leftPressed = false;
    public boolean rightPressed = false;

    // Various state fields
    public String title = null;
    /**
     * Picker cursor in image pixels. updateState keeps it between 1 and the image size minus 1,
     * and row 1 selects plain white.
     */
    private int cursorX = 1, cursorY = 1;
    /**
     * Eight stops per channel. interpolateColor uses stops i and i+1 for segment i of the picker
     * image's width split in six, and ramps only where the two stops differ by exactly 255.
     */
    public int[] redLevels   = new int[]{0xFF, 0xFF, 0,   0x00, 0x00, 0xFF, 0xFF, 0xFF};
    public int[] greenLevels = new int[]{0,   0xFF, 0xFF, 0xFF, 0,   0,    0,    0};
    public int[] blueLevels  = new int[]{0,   0,   0,   0xFF, 0xFF, 0xFF, 0,    0};

    /**
     * Pixel shift applied to the menu highlight. run() halves it each tick (8, 4, 2, 1, 0), so the
     * bar slides into place.
     */
    public int scrollOffset = 0;
    /**
     * Shared counter: screen 0 uses it as the animation image index, and drawLight uses it as its
     * strobe and pulse phase.
     */
    public int  frame = 0;
    public int backColor = 0xFFFFFF;
    /**
     * Compared against 0 and 2 in updateState and drawLight; any other value means a steady torch
     * color.
     */
    public int lightMode = -1;

    /* Screen and focus states */
    public int screenType = 5;
    public boolean showDetail = false;
    public int index = 0;

    /* Timing/state fields */
    public int delayMs = 1000;
    /**
     * Time base for screen timing. setScreen sets it to now, and while delayActive is set the code
     * waits for the clock to pass it.
     */
    public long startTime = 0L;
    /**
     * Cycle length in ms for the vibrate and light screens; 0 turns the timed cycle off.
     */
    public int periodMs = 0;
    /**
     * Added to periodMs to time the next cycle start. With repeat set, it steps down by 250 per
     * pulse and jumps back to 3000 once it reaches zero or below.
     */
    public int extraDelayMs = 0;
    public boolean repeat = false;
    public int limit = 300;
    public boolean delayActive = false;

    /**
     * Takes both the canvas size and the initial view size from the main canvas; init later
     * shrinks the view.
     */
    public ToolScreen(Main main, AppData appData)
    {
        mainApp = main;
        assets = appData;
        canvasWidth = main.mainCanvas.getWidth();
        viewWidth = canvasWidth;
        canvasHeight = main.mainCanvas.getHeight();
        viewHeight = canvasHeight;

    }

    /**
     * Initializes viewWidth/viewHeight based on canvas size and display profile,
     * then starts the worker thread.
     */
    public final void init()
    {
        // Canvases over 150 px in either dimension lose a margin, then are rounded down to a
        // multiple of 9. For example, 176x208 gives (162/10)*9 = 144 wide and (188/10)*9 = 162
        // high. Smaller canvases lose a fixed 24 and 10 px.
        if (canvasWidth > 150 || canvasHeight > 150) {
            viewWidth = (canvasWidth - 14) / 10 * 9;
            viewHeight = (canvasHeight - 20) / 10 * 9;
        } else {
            viewWidth = canvasWidth - 24;
            viewHeight = canvasHeight - 10;
        }

        // visibleLines decides how many rows drawList shows and when its scroll marks appear.
        assets.visibleLines = viewHeight / assets.lineHeight;

            // A new thread replaces workerThread; any loop already running sees it is no longer
            // the stored worker and exits after its current tick.
            workerThread = new Thread(this);
            workerThread.start();

    }

    /**
     * Clears to the asset white and draws the moving pattern when a list is present. It then
     * dispatches on screenType, where some cases fall through into a shared menu draw.
     */
    public final void paint(Graphics g)
    {
        g.setColor(assets.whiteColor);
        g.fillRect(0, 0, canvasWidth, canvasHeight);

        // Draw decorative pattern background when items list or labels are present

            if (labels != null || items != null) {
                // Squares are 30 px, and alternate columns start 30 px lower, so the pattern
                // repeats every 60 px both ways. This matches the 60-step cycle in
                // scrollBackground.
                g.setColor(0xD2D2D2);
                int colNum = 2;
                int x = assets.patternOffset[0];
                while (x < canvasWidth) {
                    int yOffset = assets.patternOffset[1] + colNum % 2 * 30;
                    while (yOffset < canvasHeight) {
                        g.fillRect(x, yOffset, 30, 30);
                        yOffset += 60;
                    }
                    colNum++;
                    x += 30;
                }
            }

        switch (screenType)
        {
            case 0:
                try
                {

                    // No animation frame is drawn while delayActive is set or when the first image
                    // is missing; the delay text appears only in the delay case.
                    if (delayActive || assets.frameImages[0] == null)
                    {
                        if (delayActive)
                        {
                            // delayActive clears once the clock passes startTime, so during the
                            // delay startTime lies ahead. The absolute difference therefore counts
                            // down: 65000 ms left shows "01:05".
                            String dStr = formatDuration(Math.abs(System.currentTimeMillis() - startTime));
                            drawText("delay: " + dStr, g, canvasWidth / 2 - measureText("delay: " + dStr) / 2, canvasHeight / 2 - assets.lineHeight / 2, 0);
                        }
                    } else
                    {
                        g.drawImage(assets.frameImages[frame], canvasWidth / 2 - assets.frameImages[frame].getWidth() / 2, canvasHeight - assets.frameImages[frame].getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                } catch (Exception e)
                {
                    // Any failure drawing the frame, such as a missing image at this index, falls
                    // back to the centered text.
                    drawText("massager on", g, canvasWidth / 2 - measureText("massager on") / 2, canvasHeight / 2 - assets.lineHeight / 2, 0);
                }
                // Advances one image per paint and wraps after the last one; with 4 images it runs
                // 0, 1, 2, 3, 0.
                if (frame >= assets.frameImages.length - 1)
                    frame = 0;
                else
                    frame++;
                break;

            case 1:
                drawLight(g);

                break;
            // Cases 2, 9, 10, 13, 16 and 17 draw nothing beyond the background.
            case 2:
                break;
            case 14: //color picker
            {
                drawColorPicker(g);
                break;
            }
            case 42:
            {
                drawList(g, true);
                break;
            }
            case 5:
            {
            	// Without a screen image, this screen shows the centered item list instead.
            	if (assets.screenImage != null) {
            		try {
            			g.drawImage(assets.screenImage, canvasWidth / 2 - assets.screenImage.getWidth() / 2, canvasHeight / 2 - assets.screenImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            		} catch (Exception ex) {
            			drawText("Mobile Survival Kit", g, canvasWidth / 2 - measureText("Mobile Survival Kit") / 2, canvasHeight / 2 - assets.lineHeight / 2, 0);
            		}
            	} else {
            		drawList(g, true);
            	}
        	break;
            }

            case 3: {
                drawList(g, true);
                break;
            }
            case 9: 
            {
                break;
            }
            case 7:
            {
                drawClock(g);
                break;

            }
            case 8:
            {
            	drawList(g, false);
                break;
            }
            case 13:
            {
                break;
            }
            case 6:
            {
            	// Without showDetail there is no break, so control falls into case 4 and draws the
            	// menu.
            	if (showDetail)
                {
                    this.drawDialog(g, assets.timerLabels[index]);
                    break;
                }
            }
            case 4: {
            	drawMenu(g); 
                break; 
            }

            case 10:
            {
                break;
            }
            case 15:
            {
            	// Uses the timer label two slots past index. Without showDetail, control falls
            	// through the empty case 11 into case 12's menu.
            	if (showDetail)
                {
                    this.drawDialog(g, assets.timerLabels[index + 2]);
                    break;
                }
            }
            case 11:
            {
            }
            case 12:
            {
            	drawMenu(g); 
                break;
            }

            case 16:
            {
                break;

            }
            case 17:
            {
                break;

            }
            // Unlisted screen types show the item list left-aligned.
            default: {
                drawList(g, false);
                break;
            }
        }
    }

    /**
     * Moves the pattern one pixel per tick. The offset runs 0, -1, ..., -59 and then resets to 0:
     * sixty positions for a 60 px period, so the wrap shows no jump. Both coordinates take the
     * same value, so the motion is diagonal.
     */
    private static void scrollBackground()
    {

            if (assets.patternOffset[0] > -59)
            {
                assets.patternOffset[0]--;
            }
            else
            {
                assets.patternOffset[0] = 0;
            }
            assets.patternOffset[1] = assets.patternOffset[0];

    }

    /**
     * Per-tick timing and input logic, run on the worker thread just before each repaint request.
     */
    private void updateState() {
        switch (screenType) {
            case 0: // vibrate
                if (!delayActive) {
                    // While periodMs is 0, nothing fires on this screen.
                    if (periodMs > 0) {
                        // The branches are tried in order. The first calls pulse() once periodMs
                        // has passed and the vibrator reports enabled, adjusting extraDelayMs when
                        // repeat is set. Only if that test fails does the second compare against
                        // periodMs + extraDelayMs; it calls pulse(periodMs) and is the only place
                        // here that moves startTime forward.
                        if (System.currentTimeMillis() - startTime >= periodMs &&
                            mainApp.vibrator.enabled) {
                            mainApp.vibrator.pulse();
                            if (repeat && extraDelayMs > 0) {
                                extraDelayMs -= 250;
                            } else if (repeat && extraDelayMs <= 0) {
                                extraDelayMs = 3000;
                            }
                        } else if (System.currentTimeMillis() - startTime >= periodMs + extraDelayMs) {
                            mainApp.vibrator.pulse(periodMs);
                            startTime = System.currentTimeMillis();
                        }
                    }
                } else if (System.currentTimeMillis() - startTime > 0L) {
                    // Ends the delay as soon as the clock is past startTime; from the next tick
                    // the vibrate timing runs.
                    delayActive = false;
                }
                break;
                case 1: // light/torch mode
                {
                    // Modes 0 and 2 call start() on every tick; other modes with a period
                    // alternate between stop/reset and start.
                    if (lightMode == 0 || lightMode == 2) {
                       mainApp.vibrator.start();
                   } else if (periodMs > 0) {
                       // stop and reset run once the period has elapsed while the vibrator reports
                       // continuous. After period plus extraDelayMs, start runs again and
                       // startTime restarts the cycle.
                       if (System.currentTimeMillis() - startTime >= periodMs &&
                           mainApp.vibrator.continuous) {
                           mainApp.vibrator.stop();
                           mainApp.vibrator.reset();
                       } else if (System.currentTimeMillis() - startTime >= periodMs + extraDelayMs) {
                           mainApp.vibrator.start();
                           startTime = System.currentTimeMillis();
                       }
                   } else {
                       mainApp.vibrator.start();
                   }
                   break;
               }

               case 14: // color picker mode
               {
                   // Update cursor position
                   if (upPressed && cursorY > 1) {
                    cursorY--;
                } else if (downPressed && cursorY < assets.screenImage.getHeight() - 1) {
                    cursorY++;
                }
                if (leftPressed && cursorX > 1) {
                    cursorX--;
                } else if (rightPressed && cursorX < assets.screenImage.getWidth() - 1) {
                    cursorX++;
                }
                // The top row selects pure white whatever the x position.
                if (cursorY <= 1) {
                    assets.torchColor[0] = 0xFF;
                    assets.torchColor[1] = 0xFF;
                    assets.torchColor[2] = 0xFF;
                } else {
                    // Each channel takes its hue value from x, then adjustColor lightens or
                    // darkens it according to y.
                    int r = adjustColor(interpolateColor(redLevels));
                    int green = adjustColor(interpolateColor(greenLevels));
                    int b = adjustColor(interpolateColor(blueLevels));
                    assets.torchColor[0] = r;
                    assets.torchColor[1] = green;
                    assets.torchColor[2] = b;
                }
                break;
            }
            default:
                break;
        }
    }


    /**
     * Example with a 96 px image: segments are 16 px wide, so cursorX 20 falls in segment 1 at
     * offset 4, giving localX = 4*100/16 = 25. Red stops 1 and 2 are 255 and 0, a difference of
     * -255, so the result is (100-25)*2 = 150. A rising pair returns localX*2. Equal stops return
     * the stop value unchanged.
     */
    private final int interpolateColor(final int[] levels) {
        int color = 0;
        int imgWidth = assets.screenImage.getWidth();
        final int segmentIndex = cursorX / (imgWidth / 6);
        final int localX = (cursorX - (segmentIndex * (imgWidth/6))) * 100 / 16;
        final int levelDef = levels[segmentIndex+1] - levels[segmentIndex];
        if (levelDef == 255) {
            color = localX * 2;
        } else if (levelDef == -255) {
            color = (100 - localX) * 2;
        } else {
            color = levels[segmentIndex];
        }
        return color;
    }

    /**
     * Above the middle row, the value rises by (255-c)/80 per step times (80 - 2y). Below it, the
     * value falls by c/80 per step times 2(y-40). For c=150, y=10 gives 150 + 1*60 = 210 and y=60
     * gives 150 - 1*40 = 110. Because the steps are integers, values under 80 stay unchanged in
     * the lower half, as do values over 175 in the upper half.
     */
    private final int adjustColor(final int componentValue) {
        int finalColor = 0;
        if (cursorY < assets.screenImage.getHeight() / 2) {
            int step = (255 - componentValue) / 80;
            finalColor = componentValue + step * (80 - cursorY * 2);
        } else {
            int step = componentValue / 80;
            finalColor = componentValue - step * (cursorY - 40)*2;
        }
        return finalColor;
    }

    /**
     * Loops only while it is the thread stored in workerThread, so replacing or clearing that
     * field ends it after the current tick. An InterruptedException just starts the next tick.
     */
    public final void run()
    {
        final Thread thread = Thread.currentThread();
        while (thread == workerThread)
        {
            try
            {
                if (screenType == 14) {
                    Thread.sleep(50);
                } else if (screenType == 0)
                {
                    Thread.sleep(150);
                } else
                {
                    Thread.sleep(50);
                }
                
                if (scrollOffset != 0)
                    scrollOffset /= 2;
                scrollBackground();
                updateState();
                mainApp.mainCanvas.repaint();
            } catch (InterruptedException _ex)
            {

            }
        }

    }

    /**
     * Computes offsets in hundredths of an hour for city rows 1 and 2 relative to row 0, from
     * column 1 of each row. drawClock multiplies them by 36000 ms, so 100 means one hour. From
     * April to October (month 4 to 10 after the +1), a positive column-2 value on row 0 subtracts
     * 100 from both offsets. A positive value on row 1 or 2 adds 100 times that value. Other
     * months apply the same rules to negative values.
     */
    private static int[] computeTimeOffsets()
    {
        final Calendar calendar = Calendar.getInstance();
        final int currentMonth = calendar.get(Calendar.MONTH) + 1;
        final int offsets[] = new int[3];
        offsets[0] = assets.timezoneRows[0][1];
        offsets[1] = assets.timezoneRows[1][1] - offsets[0];
        offsets[2] = assets.timezoneRows[2][1] - offsets[0];
        if (currentMonth >= 4 && currentMonth <= 10)
        {
            if (assets.timezoneRows[0][2] > 0)
            {
                offsets[1] = offsets[1] - 100;
                offsets[2] = offsets[2] - 100;
            }
        } else
        if (assets.timezoneRows[0][2] < 0)
        {
            offsets[1] = offsets[1] - 100;
            offsets[2] = offsets[2] - 100;
        }
        if (currentMonth >= 4 && currentMonth <= 10)
        {
            if (assets.timezoneRows[1][2] > 0)
                offsets[1] += 100 * assets.timezoneRows[1][2];
            if (assets.timezoneRows[2][2] > 0)
                offsets[2] += 100 * assets.timezoneRows[2][2];
        } else
        {
            if (assets.timezoneRows[1][2] < 0)
                offsets[1] -= 100 * assets.timezoneRows[1][2];
            if (assets.timezoneRows[2][2] < 0)
                offsets[2] -= 100 * assets.timezoneRows[2][2];
        }
        return offsets;
    }

    // draw clock function
    private void drawClock(final Graphics g) {
        // Example: column-1 values 100 and 300 on rows 0 and 1, with column 2 all zero, give
        // offsets[1] = 200, two hours ahead.
        final int timezoneOffsets[] = computeTimeOffsets();
        
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, canvasWidth, canvasHeight);

        final Calendar calendar = Calendar.getInstance();
        final Date date = new Date();
        final long now = date.getTime();
        calendar.setTime(date);
        // The analog hands and AM/PM use device local time; only the two city rows apply offsets.
        final int hour24 = calendar.get(Calendar.HOUR_OF_DAY); // 00-23
        final int minute = calendar.get(Calendar.MINUTE);
        final int second = calendar.get(Calendar.SECOND);
        String amPm = hour24 < 12 ? "AM" : "PM";

        // --- Draw analog clock face ---
        if (assets.screenImage != null) {
            g.drawImage(assets.screenImage, canvasWidth / 2 - assets.screenImage.getWidth() / 2, canvasHeight / 2 - assets.screenImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        } else {
            // Draw clock face background
            g.setColor(0xFFFFFF);
            // The fallback face has a 60 px radius centered 116 px down, the same center the hands
            // use.
            int clockRadius = 60;
            int clockY = 56 + clockRadius;
            g.fillArc(canvasWidth / 2 - clockRadius, clockY - clockRadius, clockRadius * 2, clockRadius * 2, 0, 360);
            g.setColor(0x000000);
            for (int i = 0; i < 12; i++) {
                // Ticks sit every 30 degrees and are longer when i is a multiple of 3. Subtracting
                // 90 puts index 0 at the top.
                int tickLen = (i % 3 == 0) ? 6 : 2;
                int angle = i * 30 - 90;
                // AppData.cosine and sine results are divided by 10000 throughout, so they are
                // used as fixed-point values scaled by 10000.
                int x1 = canvasWidth / 2 + AppData.cosine(angle) * clockRadius / 10000;
                int y1 = clockY + AppData.sine(angle) * clockRadius / 10000;
                int x2 = canvasWidth / 2 + AppData.cosine(angle) * (clockRadius - tickLen) / 10000;
                int y2 = clockY + AppData.sine(angle) * (clockRadius - tickLen) / 10000;
                g.drawLine(x1, y1, x2, y2);
            }
        }
        // 12-hour indicator
        drawText(amPm, g, canvasWidth / 2 - measureText(amPm) / 2, 116 + assets.lineHeight, 0);

        // Draw clock hands
        final int hourHandOffset = minute / 2;
        g.setColor(0x000000);
        // The minute and second hands turn 6 degrees per unit with length 59. The hour hand below
        // is 52 long.
        g.drawLine(canvasWidth / 2, 116, canvasWidth / 2 + AppData.cosine(minute * 6 - 90) * 59 / 10000, 116 + AppData.sine(minute * 6 - 90) * 59 / 10000);
        // The hour hand gains half a degree per minute: at 3:30 it sits at 3*30 + 15 = 105 degrees
        // from the top.
        g.drawLine(canvasWidth / 2, 116, canvasWidth / 2 + AppData.cosine(hour24 * 30 + hourHandOffset - 90) * 52 / 10000, 116 + AppData.sine(hour24 * 30 + hourHandOffset - 90) * 52 / 10000);
        g.setColor(0xFF0000);
        g.drawLine(canvasWidth / 2, 116, canvasWidth / 2 + AppData.cosine(second * 6 - 90) * 59 / 10000, 116 + AppData.sine(second * 6 - 90) * 59 / 10000);

        // --- Draw time texts ---
        int textY = 56 - assets.lineHeight - 2;
        drawText("my time:", g, canvasWidth / 2 - measureText("my time:") / 2, textY, 0);
        // A red box marks the row chosen by selectedIndex 0, 1 or 2.
        if (selectedIndex == 0) {
            g.setColor(0xFF0000);
            g.drawRect(canvasWidth / 2 - measureText("my time:") / 2 - 1, textY - 1, measureText("my time:") + 2, assets.lineHeight);
        }

        textY = 116 + assets.lineHeight + 60;
        drawText(assets.cityNames[1] + ":", g, canvasWidth / 2 - measureText(assets.cityNames[1] + ":") / 2, textY, 0);
        if (selectedIndex == 1) {
            g.setColor(0xFF0000);
            g.drawRect(canvasWidth / 2 - measureText(assets.cityNames[1] + ":") / 2 - 1, textY - 1, measureText(assets.cityNames[1] + ":") + 2, assets.lineHeight);
        }
        // Time for city 2
        long timeMs2 = now + timezoneOffsets[1] * 36000;
        // City time is now plus offset*36000 ms, read back through the local Calendar; an offset
        // of 200 adds 7,200,000 ms, two hours.
        calendar.setTime(new Date(timeMs2));
        int h2 = calendar.get(Calendar.HOUR_OF_DAY);
        int m2 = calendar.get(Calendar.MINUTE);
        int s2 = calendar.get(Calendar.SECOND);
        String sec2 = (s2 < 10 ? "0" + s2 : "" + s2);
        String min2 = (m2 < 10 ? "0" + m2 : "" + m2);
        String timeStr = formatHour(h2) + ":" + min2 + ":" + sec2;
        // Centered on the width of "00:00:00" rather than the string itself, so the text does not
        // shift as digits change.
        drawText(timeStr, g, canvasWidth / 2 - measureText("00:00:00") / 2, textY + assets.lineHeight, 0);
        textY += assets.lineHeight * 3;

        // City 3
        long timeMs3 = now + timezoneOffsets[2] * 36000;
        calendar.setTime(new Date(timeMs3));
        int h3 = calendar.get(Calendar.HOUR_OF_DAY);
        int m3 = calendar.get(Calendar.MINUTE);
        int s3 = calendar.get(Calendar.SECOND);
        String sec3 = (s3 < 10 ? "0" + s3 : "" + s3);
        String min3 = (m3 < 10 ? "0" + m3 : "" + m3);
        String timeStr3 = formatHour(h3) + ":" + min3 + ":" + sec3;
        drawText(assets.cityNames[2] + ":", g, canvasWidth / 2 - measureText(assets.cityNames[2] + ":") / 2, textY, 0);
        drawText(timeStr3, g, canvasWidth / 2 - measureText("00:00:00") / 2, textY + assets.lineHeight, 0);
        if (selectedIndex == 2) {
            g.setColor(0xFF0000);
            g.drawRect(canvasWidth / 2 - measureText(assets.cityNames[2] + ":") / 2 - 1, textY - 1, measureText(assets.cityNames[2] + ":") + 2, assets.lineHeight);
        }
        // End draw clock
    }
    /**
     * Wraps hours one day either side into 0..23 and pads to two digits: -2 gives "22", 25 gives
     * "01", 7 gives "07". Values outside -24..47 are not brought into range.
     */
    private static String formatHour(final long hour)
    {
        final long hclk;
        if (hour < 0L)
            hclk = 24 + hour;
        else
        if (hour >= 24)
            hclk = hour - 24;
        else
            hclk = hour;
        if (hclk < 10L)
        {
            return "0" + hclk;
        } else
        {
            return "" + hclk;
        }
    }

    private void drawLight(final Graphics g) {
        // Render light mode based on subtype and phase
        if (assets.clubMode == 2) {
            // Party mode picks a new random color once frame reaches 5, that is every sixth paint,
            // and keeps it in backColor in between.
            if (frame >= 5) {
                g.setColor(randomInt(255), randomInt(255), randomInt(255));
                backColor = g.getColor();
                frame = 0;
            } else {
                frame++;
            }
            g.setColor(backColor);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
        } else if (lightMode == 0) {
            // Frames 1..39 dim the gray from 254 to 216, and frames 40..79 raise it from 235 to
            // 254. Frame 80 resets to white.
            frame++;
            if (frame < 40) {
                g.setColor(255 - frame, 255 - frame, 255 - frame);
            } else if (frame >= 80) {
                frame = 0;
                g.setColor(0xFFFFFF);
            } else {
                g.setColor(215 + (frame / 2), 215 + (frame / 2), 215 + (frame / 2));
            }
            g.fillRect(0, 0, canvasWidth, canvasHeight);
        } else if (lightMode == 2) {
            // Strobe: white for frames 1 to 14, then two grays for five frames each, resetting at
            // 25.
            frame++;
            if (frame < 15) {
                g.setColor(0xFFFFFF);
            } else if (frame < 20) {
                g.setColor(0xD9D9D9);
            } else if (frame < 25) {
                g.setColor(0xCCCCCC);
            } else {
                frame = 0;
                g.setColor(0xFFFFFF);
            }
            g.fillRect(0, 0, canvasWidth, canvasHeight);
        } else {
            // Steady torch in the color chosen on the picker screen.
            g.setColor(assets.torchColor[0], assets.torchColor[1], assets.torchColor[2]);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
        }
        // The label is drawn last so it sits on top of the fill.
        drawText("light on", g, canvasWidth / 2 - measureText("light on") / 2, 1, 0);
    }

    private void drawColorPicker(final Graphics g) {
        // Set background to current selected color
        g.setColor(assets.torchColor[0], assets.torchColor[1], assets.torchColor[2]);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        if (assets.screenImage != null) {
            final int px = canvasWidth / 2 - assets.screenImage.getWidth() / 2;
            final int py = canvasHeight / 2 - assets.screenImage.getHeight() / 2;
            drawText(assets.torchMenuItems[0], g, canvasWidth / 2 - measureText(assets.torchMenuItems[0]) / 2, py - assets.lineHeight, 0);
            g.drawImage(assets.screenImage, px, py, Graphics.TOP | Graphics.LEFT);
            // Draw border around image
            g.setColor(0, 0, 0);
            g.drawRect(px - 1, py - 1, assets.screenImage.getWidth() + 1, assets.screenImage.getHeight() + 1);
        
            // Draw selection indicator
            g.drawArc(px + cursorX - 4, py + cursorY - 4, 10, 10, 0, 360);
            g.setColor(0xFFFFFF);
            g.drawArc(px + cursorX - 5, py + cursorY - 5, 10, 10, 0, 360);
        }

    }


    private void drawDialog(final Graphics g, final String msg) {
    // The box is as wide as the header image and as tall as the header plus five text lines.
    int dlgHeight = 4 * assets.lineHeight + assets.headerImage.getHeight();
    final int dlgTop = canvasHeight / 2 - dlgHeight / 2;
    final int dlgLeft = canvasWidth / 2 - assets.headerImage.getWidth() / 2;
    g.setColor(0xFFFFFF); 
    g.fillRect(dlgLeft, dlgTop, assets.headerImage.getWidth(), dlgHeight + assets.lineHeight);
    g.setColor(0xFF0000); 
    g.drawRect(dlgLeft, dlgTop, assets.headerImage.getWidth() - 1, dlgHeight + assets.lineHeight - 1);
    g.drawImage(assets.headerImage, canvasWidth / 2 - assets.headerImage.getWidth() / 2, dlgTop, Graphics.TOP | Graphics.LEFT);
    // signsImage is used as a strip of six equal frames. Clipping to one frame width and drawing
    // the strip shifted left by n widths shows frame n. Frame 2 goes above the value while delayMs
    // is under 10000, and frame 3 below while it exceeds 1000.
    final int x0 = canvasWidth / 2 - assets.signsImage.getWidth() / 6 / 2;
    final int y0 = dlgTop + assets.headerImage.getHeight() + assets.lineHeight / 2;
        drawText(msg, g, canvasWidth / 2 - measureText(msg) / 2, y0, 0);
        final int baseY = y0 + 2 * assets.lineHeight;
        int numberWidth = 0;
        if (delayMs < 10000) {
           numberWidth = assets.signsImage.getWidth() / 6 * 2;
           g.setClip(x0, baseY - assets.signsImage.getHeight(), assets.signsImage.getWidth() / 6, assets.signsImage.getHeight());
           g.drawImage(assets.signsImage, x0 - numberWidth, baseY - assets.signsImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        if (delayMs > 1000) {
           numberWidth = assets.signsImage.getWidth() / 6 * 3;
           g.setClip(x0, baseY + assets.lineHeight, assets.signsImage.getWidth() / 6, assets.signsImage.getHeight());
           g.drawImage(assets.signsImage, x0 - numberWidth, baseY + assets.lineHeight, Graphics.TOP | Graphics.LEFT);
        }
        // The closing drawText also resets the clip narrowed by the frame draws back to the full
        // canvas.
        drawText((new StringBuffer()).append(delayMs / 1000).append(" s").toString(), g, canvasWidth / 2 - measureText((new StringBuffer()).append(delayMs / 1000).append(" s").toString()) / 2, baseY, 0);
    }

    private void drawMenu(final Graphics g) {
    // Height covers the header, itemCount rows and one extra line; the fill adds another line
    // below.
    int dlgH = (itemCount + 1) * assets.lineHeight + assets.headerImage.getHeight(); 
    final int dlgTop = canvasHeight / 2 - dlgH / 2;
    final int dlgLeft = canvasWidth / 2 - assets.headerImage.getWidth() / 2;
    g.setColor(0xFFFFFF);
    g.fillRect(dlgLeft, dlgTop, assets.headerImage.getWidth(), dlgH + assets.lineHeight);
    g.setColor(0xFF0000);
    g.drawRect(dlgLeft, dlgTop, assets.headerImage.getWidth() - 1, dlgH + assets.lineHeight - 1);
    g.drawImage(assets.headerImage, canvasWidth / 2 - assets.headerImage.getWidth() / 2, dlgTop, Graphics.TOP | Graphics.LEFT);
    final int y = dlgTop + assets.headerImage.getHeight() + assets.lineHeight;
    final int x = canvasWidth / 2 - itemWidth / 2;
    g.setColor(0xFF0000);
    // The bar sits at the selected row minus scrollOffset, so it eases in while run() shrinks the
    // offset.
    g.fillRect(x, y + selectedIndex * assets.lineHeight + -scrollOffset, itemWidth, assets.lineHeight);
    for (int i = 0; i < itemCount; i++) {
       try {
        // The loop stops at the first label that cannot be read, so a null labels vector or one
        // shorter than itemCount draws fewer rows.
        final String msg = (String) labels.elementAt(i);
        final int msgWidth = measureText(msg);
        drawText(msg, g, canvasWidth / 2 - msgWidth / 2, y + i * assets.lineHeight, 0);
       } catch (Exception e1) {
    	   break;
       }
    }
    }

    private void drawList(final Graphics g, boolean center)
    {
        try
        {
            // Draws visibleLines + 1 rows from assets.firstLine. center chooses per-line centering
            // or the left edge of the view area.
            int x = canvasWidth / 2 - viewWidth / 2;
            int y = canvasHeight / 2 - viewHeight / 2;
            // Lists shorter than the view are centered by their own height instead of the view's.
            if (items.size() * assets.lineHeight < viewHeight)
                y = canvasHeight / 2 - items.size() * assets.lineHeight / 2;
            for (int i = assets.firstLine; i <= assets.firstLine + assets.visibleLines; i++) {
                try {
                    // Rows past the end of the vector throw and are skipped one at a time.
                    final String msg = (String) items.elementAt(i);
                    if (center)
                    {
                        drawText(msg, g, canvasWidth / 2 - measureText(msg) / 2, y + assets.lineHeight * (i - assets.firstLine), 0);
                    } else {
                        drawText(msg, g, x, y + assets.lineHeight * (i - assets.firstLine), 0);
                    }
                } catch (Exception e) {}
            }
            // Scroll marks use frames 2 and 3 of signsImage. Any failure, such as a null items
            // vector, silently abandons the rest of the list.
            x = canvasWidth / 2 - assets.signsImage.getWidth() / 6;
            y = canvasHeight / 2 - viewHeight / 2;
            int numberWidth = 0;
            if (assets.firstLine > 0)
            {
                numberWidth = assets.signsImage.getWidth() / 6 * 2;
                g.setClip(x, y - assets.signsImage.getHeight(), assets.signsImage.getWidth() / 6, assets.signsImage.getHeight());
                g.drawImage(assets.signsImage, x - numberWidth, y - assets.signsImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }

            // The lower mark appears only while lines remain beyond the shown window.
            if (assets.firstLine + assets.visibleLines < items.size() - 1)
            {
                numberWidth = assets.signsImage.getWidth() / 6 * 3;
                g.setClip(x, y + assets.lineHeight * (assets.visibleLines + 1), assets.signsImage.getWidth() / 6, assets.signsImage.getHeight());
                g.drawImage(assets.signsImage, x - numberWidth, y + assets.lineHeight * (assets.visibleLines + 1), Graphics.TOP | Graphics.LEFT);
            }
        }
        catch (Exception e)
        {

        }


    }

    /**
     * Maps an uppercased character code to a glyph index. Codes 65 to 90 become 0 to 25, codes 48
     * to 57 become 26 to 35, and each other listed code gets a fixed slot from 36 to 48. Any
     * unlisted code is returned as is and used directly as an index; callers catch a failed
     * lookup.
     */
    private static int charToIndex(final int mc)
    {
        int c = mc;
        if (c >= 48 && c <= 57)
            c -= 22;
        else
        if (c >= 65 && c <= 91)
            c -= 65;
        else
        if (c == 46)
            c = 36;
        else
        if (c == 44)
            c = 37;
        else
        if (c == 58)
            c = 38;
        else
        if (c == 180)
            c = 39;
        else
        if (c == 63)
            c = 40;
        else
        if (c == 196)
            c = 41;
        else
        if (c == 214)
            c = 42;
        else
        if (c == 220)
            c = 43;
        else
        if (c == 64)
            c = 44;
        else
        if (c == 33)
            c = 45;
        else
        if (c == 45)
            c = 46;
        else
        if (c == 61)
            c = 47;
        else
        if (c == 37)
            c = 48;
        return c;
    }

    // measure text function
    private int measureText(final String text) {
        // Sums each glyph's width minus one, using 5 for spaces and unknown characters, the same
        // advance drawText uses. Glyphs 6 and 5 wide plus a space give 5 + 4 + 4 = 13.
        int totalWidth = 0;
        char[] charArray = text.toUpperCase().toCharArray();
        for (int index = 0; index < charArray.length; index++) {
            char currentChar = charArray[index];
            int segmentLength;
            if (currentChar == ' ') {
                segmentLength = 5;
            } else {
                try {
                    int indexInSegment = charToIndex(currentChar);
                    segmentLength = AppData.segmentLengths[indexInSegment];
                } catch (final Exception e) {
                    segmentLength = 5;
                }
            }
            totalWidth += segmentLength - 1;
        }
        return totalWidth;
    }

    /**
     * For each glyph it clips to that glyph's width and draws the whole font image shifted left by
     * the glyph's offset, so only that glyph shows. Spaces only advance. Advancing by width minus
     * one makes neighbours overlap by one column. yOffset moves the image within the clip, and
     * failed draws are skipped.
     */
    private void drawText(final String text, final Graphics g, final int x, final int y, final int yOffset) {
        int currentX = 0;
        char[] charArray = text.toUpperCase().toCharArray();
        for (int index = 0; index < charArray.length; index++) {
            char currentChar = charArray[index];
            int segmentLength;
            if (currentChar == ' ') {
                segmentLength = 5;
            } else {
                try {
                    segmentLength = AppData.segmentLengths[charToIndex(currentChar)];
                } catch (final Exception e) {
                    segmentLength = 5;
                }
                int indexInSegment = charToIndex(currentChar);
                g.setClip(x + currentX, y + 1, segmentLength, assets.lineHeight);
                try {
                    g.drawImage(assets.fontImage, x + currentX - assets.segmentOffsets[indexInSegment], y + 1 + yOffset, Graphics.TOP | Graphics.LEFT);
                } catch (final Exception ex) {
                }
            }
            currentX += segmentLength - 1;
        }
        // Restores the full-canvas clip so later drawing is not cut to the last glyph.
        g.setClip(0, 0, canvasWidth, canvasHeight);
    }

    public final void setScreen(final int screenType)
    {
        // Resetting startTime here makes the new screen's timing start from the switch.
        startTime = System.currentTimeMillis();

        this.screenType = screenType;
        restartThread();
        mainApp.mainCanvas.repaint();
    }

    public final void restartThread()
    {

            // Starts a loop only when workerThread is null; while a thread is stored, this does
            // nothing.
            if (workerThread == null)
            {
                System.out.println("Restarting Thread");
                workerThread = new Thread(this);
                workerThread.start();
            }

    }

    /**
     * Copies the array into a new vector and returns it without storing it in items or labels. It
     * sets the selection, clears scrollOffset, sets itemCount to the array length and itemWidth
     * back to 176.
     */
    public final Vector setItems(final String[] array, final int currentIndex, final boolean isHelp)
    {
        itemWidth = 176;
        final Vector items = new Vector();
        for (int mi = 0; mi < array.length; mi++)
        {
            items.addElement(array[mi]);
        }
        this.selectedIndex = currentIndex;
        if (isHelp && items.size() > itemCount && this.selectedIndex != 0 && this.selectedIndex == items.size() - 1) {
             items.size();
        }
        scrollOffset = 0;
        itemCount = items.size();
        return items;
    }

    public final Vector wrapText(final String s)
    {
        // Greedy word wrap into lines that measure under viewWidth; firstLine resets so the new
        // text shows from its top.
        assets.firstLine = 0;
        String line = "";
        final Vector items = new Vector();
        try
        {
            for (int index = 0, spaceIndex = 0; index >= 0 && (index < s.length() || line.length() > 0); index = spaceIndex + 1)
            {
                spaceIndex = s.indexOf(' ', index);
                try
                {
                    // The second indexOf starts at the space just found, so str is the word up to
                    // that space. For the last word no space follows, so substring throws and the
                    // catch branch handles it.
                    final String str = s.substring(index, s.indexOf(' ', spaceIndex));

                    // A word containing '%' ends the current line and is itself dropped.
                    if (str.indexOf('%') != -1)
                    {
                        items.addElement(line.trim());
                        line = "";
                    }
                    else
                    if (measureText(line + str) < viewWidth)
                    {
                        // The word fits, so it is added with a trailing space. Otherwise the
                        // current line is stored and the word starts the next one.
                        line = line + str + " ";
                    }
                    else
                    {
                        items.addElement(line.trim());
                        line = str.trim() + " ";
                    }
                }
                catch (Exception e)
                {
                    // The rest of the text joins the current line if the pair fits, otherwise it
                    // gets a line of its own; then wrapping stops.
                    final String lastWord = s.substring(index, s.length());
                    if (measureText(line + lastWord) < viewWidth)
                    {
                        items.addElement((line + lastWord + " ").trim());
                    }
                    else
                    {
                        items.addElement(line.trim());
                        items.addElement(lastWord.trim());
                    }
                    break;
                }
            }

        }
        catch (Exception ex)
        {
            // Unexpected failures are logged, and the lines built so far are still returned.
            showError("prepex: " + ex);
        }
        scrollOffset = 0;
        return items;
    }

    private static String formatDuration(final long duration)
    {
        // Formats milliseconds as mm:ss, with minutes not capped at 59: 75300 ms gives "01:15" and
        // 6000000 ms gives "100:00".
        final int elapsedSeconds = (int)duration / 1000;
        final int minutes = elapsedSeconds / 60;
        final int seconds = elapsedSeconds - minutes * 60;
        return (minutes < 10 ? "0" + minutes : "" + minutes) + ":" + (seconds < 10 ? "0" + seconds : "" + seconds);
    }

    private static int randomInt(final int bound)
    {
        // Taking abs of the remainder gives 0 to bound-1, so 255 yields 0..254.
        return Math.abs(random.nextInt() % bound);
    }

    // show error utility function
    private static void showError(final Object obj) {
        // Passes the object to Main.logMessage unchanged.
        Main.logMessage(obj);
    }
}
