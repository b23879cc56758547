/*
 * Boots with the sound question answered by the right soft key, moves the title cursor down two
 * rows and confirms, then accepts the prompt in state 12 with the left soft key. It catches what
 * the game prints to System.out, then checks that the game loop has stopped and the MIDlet has
 * lost its context.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.microemu.MIDletBridge;
import org.junit.Test;

/** 更多游戏 opens the channel link and ends the game; 退出 → 是 → 退出 ends the MIDlet. */
public class ExitTest {
    private static void selectEntry(int target) throws Exception {
        for (int i = 0; i < target; i++) {
            Emulator.press(Emulator.DOWN);
        }
    }

    @Test
    public void moreGamesOpensTheChannelInTheBackgroundThenEnds() throws Exception {
        Emulator.bootToTitle(Emulator.RSK);
        assertFalse(GameScreen.soundEnabled);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Autoflush puts each println into log at once, and the finally block restores System.out
        // even when a wait fails.
        System.setOut(new PrintStream(log, true));
        try {
            selectEntry(2);
            Emulator.press(Emulator.FIRE);
            Emulator.waitState(12, 2000);
            Emulator.press(Emulator.LSK);
            for (int i = 0; i < 40 && log.toString().indexOf("gamechannel.example") < 0; i++) {
                Emulator.frames(1);
            }
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString(), log.toString().indexOf("http://gamechannel.example/wap/s.do?j=3channel") >= 0);
        Emulator.frames(5);
        assertFalse(GameCanvas.running);
        assertNull(MIDletBridge.getMIDletContext(CMidlet.m));
    }
}
