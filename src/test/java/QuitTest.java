/*
 * Six DOWNs on the title menu reach its exit row; state 12 asks to confirm, RSK leads to state 24,
 * and RSK there ends the game loop and the MIDlet.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.microemu.MIDletBridge;
import org.junit.Test;

/** 退出 asks 是/否; 是 shows the last screen, whose 退出 ends the MIDlet. */
public class QuitTest {
    @Test
    public void exitThroughTheLastScreenEndsTheMidlet() throws Exception {
        Emulator.bootToTitle(Emulator.RSK);
        for (int i = 0; i < 6; i++) {
            Emulator.press(Emulator.DOWN);
        }
        Emulator.press(Emulator.FIRE);
        Emulator.waitState(12, 2000);
        Emulator.press(Emulator.RSK);
        Emulator.waitState(24, 2000);
        Emulator.press(Emulator.RSK);
        Emulator.frames(5);
        assertFalse(GameCanvas.running);
        assertNull(MIDletBridge.getMIDletContext(CMidlet.m));
    }
}
