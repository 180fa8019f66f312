/*
 * Checks the Midi remix window against a two-track flute song playing live: ticking its numbered
 * checkboxes should silence channels or tracks, seen both in which channels hold voices and in how
 * loud the output file grows. Each test starts with the song in slot 1, the window open and
 * playback running, and ends by stopping and closing the window.
 */
import static org.junit.Assert.*;

import java.awt.Checkbox;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MidiWindowTest extends Program {
  /**
   * Set before each test from the window that the Midi menu item opens; box and the teardown press
   * work on it.
   */
  RemixWindow r;

  @Before
  public void playWithTheWindowOpen() throws Exception {
    // track 0 plays on channel 0, track 1 on channel 1
    Program.load(1, Program.chord("two.mid", 5000, 0, 1));
    r = Program.open("Midi", RemixWindow.class);
    Program.press(w, "Start");
    Thread.sleep(200);
  }

  @After
  public void tearDown() throws Exception {
    Program.press(w, "Stop");
    Program.press(r, "ok");
  }

  void box(int label, boolean on) throws Exception {
    for (Checkbox b : Program.all(r, Checkbox.class))
      if (b.getLabel().equals(String.valueOf(label))) Program.tick(b, on);
    // Gives the player time to act on the tick before the next check reads voices.
    Thread.sleep(100);
  }

  /** Which of channels 0 and 1 sound now, as "01", "0", "1" or "". */
  String sounding() {
    long[] v = new long[16];
    // The first array receives a voice count per channel; only channels 0 and 1 are read, so "01"
    // means each holds at least one voice.
    p.GetActiveVoices(v, new long[16], 0);
    return (v[0] > 0 ? "0" : "") + (v[1] > 0 ? "1" : "");
  }

  double level() throws Exception {
    int from = Program.frames();
    Thread.sleep(200);
    // Only frames written during the 200 ms wait are measured, so earlier output does not dilute
    // the level.
    return Program.rms(Program.output(from));
  }

  @Test
  public void channelMuteAndSolo() throws Exception {
    assertEquals("01", sounding());
    double playing = level();
    box(0, true);
    assertEquals("1", sounding());
    box(0, false);
    box(16, true);
    assertEquals("", sounding());
    // Silence is judged against the level measured while both channels played: it must fall below
    // a tenth of it.
    assertTrue(level() < playing / 10);
    box(16, false);
    box(18, true);
    Thread.sleep(200);
    assertEquals("", sounding());
    // Notes already cut stay silent after this box is ticked, so the song is rewound; only after
    // the restart does channel 1 sound again.
    p.SetPosition(0);
    Thread.sleep(200);
    assertEquals("1", sounding());
    box(18, false);
    box(33, true);
    p.SetPosition(0);
    Thread.sleep(200);
    assertEquals("01", sounding());
    box(33, false);
  }

  @Test
  public void trackMuteAndSolo() throws Exception {
    double playing = level();
    box(35, true);
    assertEquals("0", sounding());
    box(35, false);
    box(50, true);
    assertEquals("", sounding());
    assertTrue(level() < playing / 10);
    box(50, false);
    box(51, true);
    p.SetPosition(0);
    Thread.sleep(200);
    assertEquals("0", sounding());
    box(51, false);
    box(67, true);
    p.SetPosition(0);
    Thread.sleep(200);
    assertEquals("01", sounding());
    box(67, false);
  }

  @Test
  public void voiceAndProgramFieldsFollowTheSong() throws Exception {
    Thread.sleep(300);
    // 73 is the program that chord sets on every channel it plays.
    assertTrue(Integer.parseInt(RemixWindow.activeVoicesField[1].getText()) > 0);
    assertEquals("0", RemixWindow.activeVoicesField[2].getText());
    assertEquals("73", RemixWindow.activeProgramField[1].getText());
  }
}
