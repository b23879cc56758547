import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A screen that is not square shows "不支持横屏" until a key is pressed. */
public class OrientationTest {
    @Test
    public void aWideScreenWaitsForAnyKey() throws Exception {
        // 480 x 360 is not square; 20 frames give the canvas time to paint the notice.
        Emulator.launch(480, 360);
        Emulator.frames(20);
        assertTrue(((Boolean) Emulator.read(GameCanvas.class, Emulator.canvas, "unsupportedOrientation")).booleanValue());
        // Any key clears the notice; '1' serves here.
        Emulator.press('1');
        assertFalse(((Boolean) Emulator.read(GameCanvas.class, Emulator.canvas, "unsupportedOrientation")).booleanValue());
    }
}
