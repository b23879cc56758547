import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
  private GameScreen gameLogic;

  static boolean running;

  /**
   *  Minimum frame length in milliseconds.
   */
  private static int frameDelay;
  private static Graphics graphics;

  public static int pointerX;
  public static int pointerY;

  static int screenWidth;
  static int screenHeight;
  static int centerX;
  static int centerY;
  static Font font;

  private int stage;

  private boolean painting;
  private static boolean paused;
  private static boolean visible;
  private boolean unsupportedOrientation;
  private static int[] stateBits;
  private static int[] maskBuffer;
  private static int[] lookup;
  private static byte[] stateMap;
  private static byte[][] rowTable;
  public static short[] hitAreas;
  public static short[] keyAreas;
  /** The key of the area the pointer is on, released when it leaves that area or lifts. */
  private static int pointerKey = 63;

  static {
    GameCanvas.running = true;
    GameCanvas.frameDelay = 60;
    GameCanvas.paused = false;
    GameCanvas.visible = true;
    GameCanvas.stateBits = new int [6];
    GameCanvas.maskBuffer = new int [2];
    GameCanvas.lookup = new int [16];
    GameCanvas.stateMap = new byte[7];
    GameCanvas.rowTable = new byte[][] { { 1, 3, 2, 1, 1, 1, 1, 2, 4 }, { 1, 2, 3, 4, 5, 6, 7 }, { 1, 6, 2, 5, 20, 21,
      22 }, { 1, 2, 3, 4, 5, 21, 22 }, { 15, 16, 17, 18, 24, 22, 21 } };
  }

  public GameCanvas(){
    stage=0;
    painting=false;
    gameLogic=new GameScreen();
  }

  /**
   * Frame loop: a repaint is requested only while the canvas is shown, then the thread yields
   * until frameDelay ms have passed since the frame began. With frameDelay 60 that is about 16
   * frames a second, or fewer if a frame runs long.
   */
  public void run() {
    while (running) {
      final long startTime = System.currentTimeMillis();
      boolean skipSleep;
      if (skipSleep = GameCanvas.visible) {
        repaint();
      }
      while (true) {
        if (!skipSleep) {
          Thread.yield();
          skipSleep = true;
        }
        else {
          if (System.currentTimeMillis() - startTime >= GameCanvas.frameDelay) {
            break;
          }
          skipSleep = false;
        }
      }
    }
    // Reached only after running is cleared, so leaving the loop is what ends the MIDlet.
    CMidlet.m.destroyApp(true);
  }

  /**
   * Hiding clears the key state and sets paused, so no key held at that moment stays down. Play
   * resumes only when KEY_STAR (*) is consumed on the pause screen.
   */
  protected final void hideNotify() {
    GameScreen.stopSound();
    GameCanvas.paused = true;
    clearKeys();
    GameCanvas.visible = false;
  }

  protected final void showNotify() {
    GameCanvas.visible=true;
  }

  /**
   * Re-entry guard: a paint that arrives while one is still running returns at once, so a frame's
   * key-state update and drawing never overlap.
   */
  protected final void paint(final Graphics graphics) {
    if(painting)
      return;
    painting=true;
    GameCanvas.graphics= graphics;
    // Stage 0 sets things up, stages 1 to 4 only count up through the default branch, stage 5 sets
    // the screen size and starts the game logic, and stage 6 runs every frame after that.
    switch(stage){
      case 0:
        setFullScreenMode(true);
        GameCanvas.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // rowTable[0][0] is 1, so this copies rowTable[1] into stateMap. stateMap is what key
        // numbers with bit 0x4000 set are mapped through.
        System.arraycopy(GameCanvas.rowTable[GameCanvas.rowTable[0][0]], 0, GameCanvas.stateMap, 0, GameCanvas.stateMap.length);
        stage++;
      break;
      case 5:
        screenWidth=360;
        screenHeight=360;
        centerX=screenWidth>>1;
        centerY=screenHeight>>1;
        unsupportedOrientation=(getWidth() != getHeight());
        gameLogic.init();
        clearKeys();
        stage++;
      break;
      case 6:{
        // Per-frame key update. Words 0-1 hold keys that are down, words 2-3 hold presses since
        // the last frame, and words 4-5 hold releases. A press becomes held, and a release clears
        // both held and pressed. A press and release in the same frame still leave the key held
        // for this frame; its release is kept for the next one.
        for (int i = 0; i < 2; ++i) {
          GameCanvas.stateBits[i + 0] |= GameCanvas.stateBits[i + 2];
          final int tapped = GameCanvas.stateBits[i + 2] & GameCanvas.stateBits[i + 4];
          GameCanvas.stateBits[i + 0] &= ~(GameCanvas.stateBits[i + 0] & GameCanvas.stateBits[i + 4] & ~tapped);
          GameCanvas.stateBits[i + 2] &= ~GameCanvas.stateBits[i + 4];
          GameCanvas.stateBits[i + 4] = tapped;
          GameCanvas.maskBuffer[i] = 0;
        }
        if(unsupportedOrientation){
          graphics.setColor(0);
          graphics.fillRect(0, 0, screenWidth, screenHeight);
          graphics.setColor(16777215);
          graphics.drawString("不支持横屏",screenWidth>>1,centerY-30,Graphics.TOP|Graphics.HCENTER);
          graphics.drawString("按任意键继续",centerX,centerY,Graphics.TOP|Graphics.HCENTER);
          // Key 32768 with op 7 tests every bit of words 0-1 ("any key"). The two op-6 calls then
          // clear what was seen, so the same press does not also act on the next screen.
          final boolean anyKey = checkFlag(stateBits, 0, 32768, 7);
          checkFlag(stateBits, 0, 32768, 6);
          checkFlag(stateBits, 2, 32768, 6);
          if(anyKey){
            unsupportedOrientation=false;
          }
          break;
        }
        if (paused) {
          if (consumeKey(KEY_STAR)) {
            if (GameScreen.soundEnabled) {
              if (GameScreen.isVisible) {
                GameScreen.applySound(1, -1);
              }
              else {
                GameScreen.applySound(0, -1);
              }
            }
            GameCanvas.paused = false;
          }
          fillBackground(0);
          graphics.setColor(16777215);
          graphics.drawString("请按C键恢复游戏",centerX,centerY,Graphics.TOP|Graphics.HCENTER);
          break;
        }
        gameLogic.drawState(graphics);
        break;
      }
      default:
      stage++;
      break;
    }
    painting = false;
  }

  protected final void keyPressed(final int keyCode) {
    handleKey(2, keyCode);
  }

  protected final void keyReleased(final int keyCode) {
    handleKey(4, keyCode);
  }

  protected final void pointerPressed(final int x, final int y) {
    GameCanvas.pointerX = x;
    GameCanvas.pointerY = y;
    handleKey(2, pointerKey = hitTest(x, y));
  }

  protected final void pointerDragged(final int x, final int y) {
    GameCanvas.pointerX = x;
    GameCanvas.pointerY = y;
    final int key = hitTest(x, y);
    if (key != pointerKey) {
      handleKey(4, pointerKey);
    }
    handleKey(2, pointerKey = key);
  }

  protected final void pointerReleased(final int x, final int y) {
    handleKey(4, pointerKey);
  }

  public static void handleKey(final int action, final int key) {
    checkFlag(GameCanvas.stateBits, action, key, 0);
  }

  public static void clearKeys() {
    for (int i = 0; i < 2; ++i) {
      GameCanvas.stateBits[i + 0] = 0;
      GameCanvas.stateBits[i + 2] = 0;
    }
  }

  /**
   * Decodes a key number. The sign is dropped, and bit 0x4000 maps the rest through stateMap. Bit
   * 0x8000 picks a 64-bit row of lookup: row r uses lookup[2r] and lookup[2r+1] as masks for
   * array[offset] and array[offset+1]. Otherwise the number is a single bit: for example 42 is word
   * offset+1, bit 10; numbers from 64 up (a PC keyboard's letters) are no key of the game. Op 0
   * means assign for a row but OR-in (op 3) for a single bit.
   */
  private static boolean checkFlag(final int[] array, final int offset, int key, final int op) {
    final int magnitude = (key < 0) ? (-key) : key;
    key = ((magnitude & 0x4000) != 0x0) ? GameCanvas.stateMap[magnitude & ~0x4000] : magnitude;
    int result = 0;
    if ((key & 0x8000) != 0x0) {
      final int row = (key & ~0x8000) << 1;
      for (int i = 0; i < 2; ++i) {
        result |= bitOperation(array, offset + i, GameCanvas.lookup[row + i], op);
      }
    }
    else if (key < 64) {
      result = bitOperation(array, offset + (key >> 5), 1 << (key & 0x1F), (op == 0) ? 3 : op);
    }
    return result != 0;
  }

  // Applies operation op to array[n] with mask; returns the tested bits for the query operations.
  private static int bitOperation(final int[] array, final int n, int mask, final int op) {
    int result = 0;
    switch (op) {
      case 5: {
        result |= array[n];
        break;
      }
      case 4: {
        result |= (array[n] & mask);
        break;
      }
      case 2: {
        // maskBuffer[n % 2] keeps word 0's bits in slot 0 and word 1's in slot 1. Word 2 then
        // shares slot 0 and word 3 slot 1, so op 6 on words 2-3 clears the bits found in words
        // 0-1.
        GameCanvas.maskBuffer[n % 2] = (array[n] & mask);
        result |= (array[n] & mask);
        break;
      }
      case 3: {
        array[n] |= mask;
        break;
      }
      case 1: {
        array[n] = 0;
        break;
      }
      case 0: {
        array[n] = mask;
        break;
      }
      case 6: {
        array[n] &= ~GameCanvas.maskBuffer[n % 2];
        break;
      }
      case 7: {
        mask = -1;
        GameCanvas.maskBuffer[n % 2] = (array[n] & mask);
        result |= (array[n] & mask);
        break;
      }
    }
    return result;
  }

  public static void scaleCoords(final short[][] layers) {
    for (int i = 0; i < layers.length; ++i) {
      final short[] areas = layers[i];
      // Each record is 6 shorts: a header, four coordinates and an id. Header nibbles, top nibble
      // first, pick what is added to each coordinate: 1 width, 2 height, 3 centerX, 4 centerY,
      // anything else nothing. For example, header 0x1200 with coordinates 10,20,0,0 at 360×360
      // gives 370,380,0,0.
      for (int j = 0; j < areas.length; j += 6) {
        for (int k = 0; k < 4; ++k) {
          int shift = 0;
          switch (areas[j] >> (3 - k << 2) & 0xF) {
            case 1: {
              shift = screenWidth;
              break;
            }
            case 2: {
              shift = screenHeight;
              break;
            }
            case 3: {
              shift = centerX;
              break;
            }
            case 4: {
              shift = centerY;
              break;
            }
          }
          areas[j + k + 1] += shift;
        }
      }
    }
  }

  /**
   * Uses the same 6-short layout as scaleCoords and returns the id in the last short of the first
   * area that matches. 63 means no area.
   */
  private static int hitTest(final int x, final int y) {
    if (GameCanvas.hitAreas != null) {
      for (int i = 0; i < GameCanvas.hitAreas.length; i += 6) {
        if (MathUtil.inRange(GameCanvas.hitAreas, i + 1, x, y)) {
          return GameCanvas.hitAreas[i + 5];
        }
      }
    }
    return 63;
  }

  /**
   * Clears the given row of lookup, then sets each listed key in it. Each key is decoded by
   * checkFlag, so a plain number sets that one bit.
   */
  public static void applyRowMask(final int row, final int[] keys) {
    final int offset = row << 1;
    checkFlag(GameCanvas.lookup, offset, 32768, 1);
    for (int i = 0; i < keys.length; ++i) {
      checkFlag(GameCanvas.lookup, offset, keys[i], 0);
    }
  }

  public static boolean isKeyPressed(final int key) {
    return checkFlag(GameCanvas.stateBits, 0, key, 4);
  }

  /**
   * Returns whether the key is held, then clears it from both held and pressed so it fires only
   * once.
   */
  public static boolean consumeKey(final int key) {
    final boolean held = checkFlag(GameCanvas.stateBits, 0, key, 2);
    checkFlag(GameCanvas.stateBits, 0, key, 6);
    checkFlag(GameCanvas.stateBits, 2, key, 6);
    return held;
  }

  /**
   * Record IDs start at 1. A write first adds empty records until record recordId exists and
   * returns numBytes. A read of a missing record returns 0. Any exception also gives 0, and the
   * store stays open if the exception is thrown before the close.
   */
  public static int readWriteRecord(final String storeName, final boolean write, final int recordId, final byte[] data, final int off, final int numBytes) {
    int result = 0;
    try {
      final RecordStore store = RecordStore.openRecordStore(storeName, true);
      if (write) {
        while (store.getNumRecords() < recordId) {
          store.addRecord(data, 0, 0);
        }
        store.setRecord(recordId, data, 0, numBytes);
        result = numBytes;
      }
      else if (store.getNumRecords() >= recordId) {
        result = store.getRecord(recordId, data, 0);
      }
      store.closeRecordStore();
    }
    catch (Exception ex) {}
    return result;
  }

  public static Image loadImage(final String path) {
    try {
      return Image.createImage(path);
    }
    catch (Exception ex) {
      return null;
    }
  }

  public static void setClipArea(final Graphics graphics) {
    graphics.setClip(0, 0, screenWidth, screenHeight);
  }

  public static void fillBackground(final int color) {
    GameCanvas.graphics.setColor(color);
    GameCanvas.graphics.fillRect(0, 0, screenWidth, screenHeight);
  }
}
