/*
 * Runs the program's -h help in a fresh JVM, swaps the sound bank through the Select Bank menu,
 * and checks shutdown and a start without a bank. The output file must hold exactly what was
 * written before the close.
 */
import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;

public class StartTest extends Program {
  @Test
  public void helpPrintsTheOptions() throws Exception {
    // The child runs the same java binary with the same library and class paths, so TestPlayer and
    // its native library load there too.
    Process h = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-Djava.library.path=" + System.getProperty("java.library.path"),
        "-cp", System.getProperty("java.class.path"), "TestPlayer", "-h").redirectErrorStream(true).start();
    String out = new String(h.getInputStream().readAllBytes());
    assertEquals(0, h.waitFor());
    assertTrue(out, out.contains("-v [turn on verbose mode]") && out.contains("-m [use modal dialogs]"));
  }

  @Test
  public void selectBankTakesASoundFontAndKeepsItForOtherFiles() throws Exception {
    File song = Program.chord("bank.mid", 300, 0);
    Program.choose(() -> Program.menu("Select Bank"), song);
    // A MIDI file is refused as a bank, and the song still sounds with the bank already chosen.
    assertNotEquals(0, TestPlayer.tPlayer.SetDefaultBank(song.getPath()));
    Program.load(1, song);
    assertTrue(Program.rms(Program.play()) > 0.002);
    Program.choose(() -> Program.menu("Select Bank"), new File(Program.BANK));
    assertTrue(Program.rms(Program.play()) > 0.002);
  }

  @Test
  public void quitAndCloseLeaveACompleteOutputFileAndAStartWithoutBankRuns() throws Exception {
    Program.load(1, Program.chord("quit.mid", 2000, 0));
    Program.press(w, "Start");
    Thread.sleep(500);
    TestPlayerJava p = TestPlayer.tPlayer;
    // File > Quit, then the two close handlers, without the exit
    p.DestroySystem();
    p.finalize();
    p.finalize();
    int written = Program.frames();
    assertEquals(0.5, written / 44100.0, 0.15);
    // Each 16-bit mono frame is 2 bytes, and the 44-byte header counts as 22 frames, so the file
    // length matches the frames read.
    assertEquals(written, Program.OUT.length() / 2 - 22);

    // the start, with the default path that holds no bank
    p = TestPlayer.tPlayer = new TestPlayerJava();
    p.Init();
    // The start path holds no bank: CreateSystem returns nonzero, and the song still runs its 0.3
    // s, but silently.
    assertNotEquals(0, p.CreateSystem("/HSB/npatches.hsb", false, (short) 8, (short) 1));
    Program.load(1, Program.chord("nobank.mid", 300, 0));
    double[] silent = Program.play();
    assertEquals(0.3, silent.length / 44100.0, 0.05);
    assertEquals(0, Program.rms(silent), 1e-4);
  }
}
