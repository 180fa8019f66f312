/*
 * Loads generated MIDI files into the two song slots and checks the main window's fields and the
 * player's transport. It covers duration from tempo changes, and fields that update during play
 * and reset when the song ends by itself. It also covers stop, pause, resume and set position, two
 * slots playing together, and a file that is not a song.
 */
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.TextField;
import java.io.File;
import java.util.List;
import org.junit.Test;

public class SongsTest extends Program {
  @Test
  public void loadsBothSongsWithNameAndDurationFromTempoChanges() throws Exception {
    // a quarter at 120 bpm (500 ms), then a quarter at 60 bpm (1000 ms)
    File one = Program.song("tempo.mid", Program.cat(Program.tempo(480, 1000000), Program.tempo(480, 500000)));
    File two = Program.chord("two.mid", 2500, 0);
    Program.load(1, one);
    List<TextField> fields = Program.all(w, TextField.class);
    assertEquals("tempo.mid", fields.get(0).getText());
    // The duration field shows whole seconds cut down: 1500 ms shows "1" and 2500 ms shows "2".
    assertEquals(1500, p.GetDuration());
    assertEquals("1", TestPlayer.mDurationField.getText());

    Program.load(2, two);
    assertEquals("two.mid", fields.get(1).getText());
    assertEquals("2", TestPlayer.mDurationField.getText());

    List<Checkbox> boxes = Program.all(w, Checkbox.class);
    // Ticking each slot's checkbox changes which song GetDuration reports: slot 1 gives 1500, slot
    // 2 gives 2500.
    Program.tick(boxes.get(0), true);
    assertEquals(1500, p.GetDuration());
    Program.tick(boxes.get(1), true);
    assertEquals(2500, p.GetDuration());
  }

  @Test
  public void startUpdatesTheFieldsUntilTheSongEndsByItself() throws Exception {
    Program.load(1, Program.chord("chord.mid", 1500, 0, 1, 2));
    int from = Program.frames();
    Program.press(w, "Start");
    int peak = 0;
    long[] voices = new long[16], programs = new long[16];
    // Samples ten times over about a second and keeps the largest peak shown, since the field
    // changes while the song plays.
    for (int i = 0; i < 10; i++) {
      Thread.sleep(100);
      peak = Math.max(peak, Integer.parseInt(TestPlayer.mPeakVoicesField.getText()));
      p.GetActiveVoices(voices, programs, 0);
    }
    assertTrue("peak " + peak, peak >= 3);
    assertTrue(Integer.parseInt(TestPlayer.mCurrentPositionField.getText()) >= 0);
    // The chord uses channels 0 to 2, so channel 3 must be empty and channel 2 carries the flute
    // program 73.
    assertTrue(voices[0] > 0 && voices[1] > 0 && voices[3] == 0);
    assertEquals(73, programs[2]);
    assertTrue(p.AnyPlaying());
    Program.waitEnd(5000);
    assertFalse(p.AnyPlaying());
    // After a natural end, the update thread resets the voice and peak fields to "0" and the
    // position to 0.
    assertEquals("0", TestPlayer.mActiveVoicesField.getText());
    assertEquals("0", TestPlayer.mPeakVoicesField.getText());
    assertEquals(0, p.GetPosition());
    double[] out = Program.output(from);
    assertTrue(Program.rms(out) > 0.01);
    // written in real time: about 1.5 s of sound
    assertEquals(1.5, out.length / 44100.0, 0.15);
  }

  @Test
  public void stopPauseResumeAndSetPosition() throws Exception {
    Program.load(1, Program.chord("long.mid", 6000, 0));
    Program.press(w, "Start");
    Thread.sleep(500);
    Program.press(w, "Pause");
    long held = p.GetPosition();
    // After 500 ms of play the position is at least 400. During the pause it holds still, yet
    // AnyPlaying stays true.
    assertTrue(held >= 400);
    Thread.sleep(300);
    assertEquals(held, p.GetPosition());
    assertTrue(p.AnyPlaying());
    Program.press(w, "Resume");
    Thread.sleep(300);
    assertTrue(p.GetPosition() > held + 200);

    // Puts nonzero text in the fields so that Stop's reset to "0" can be seen.
    TestPlayer.mPeakVoicesField.setText("5");
    TestPlayer.mCurrentPositionField.setText("5");
    Program.press(w, "Stop");
    assertFalse(p.AnyPlaying());
    assertEquals(0, p.GetPosition());
    assertEquals("0", TestPlayer.mPeakVoicesField.getText());
    assertEquals("0", TestPlayer.mCurrentPositionField.getText());

    // The fourth text field holds seconds, so "4" places the song at 4000 ms.
    Program.all(w, TextField.class).get(3).setText("4");
    Program.press(w, "Set Position (seconds)");
    assertEquals(4000, p.GetPosition());
    Program.press(w, "Start");
    Thread.sleep(300);
    assertTrue(p.GetPosition() > 4200);
    Program.press(w, "Stop");
  }

  @Test
  public void bothSlotsPlayAtOnce() throws Exception {
    Program.load(1, Program.chord("a.mid", 1000, 0));
    Program.press(w, "Start");
    Program.load(2, Program.chord("b.mid", 1000, 0));
    Program.press(w, "Start");
    Thread.sleep(300);
    long[] v = new long[16];
    // Both songs play only on channel 0, yet the returned total must exceed the channel 0 entry of
    // v.
    assertTrue(p.GetActiveVoices(v, new long[16], 0) > v[0]);
    // Switches to slot 1 to show that the first song is still advancing.
    p.SetCurrentSong(0);
    assertTrue(p.GetPosition() > 0);
    Program.waitEnd(3000);
  }

  @Test
  public void aFileThatIsNotASongLoadsAndPlaysNothing() throws Exception {
    Program.load(1, Program.chord("good.mid", 1000, 0));
    // The bytes start with the "MThd" tag but hold no valid header. Load returns nonzero, the
    // duration is 0, and Start writes no frames.
    File bad = Program.write("bad.mid", "MThd but not a song".getBytes());
    Program.load(1, bad);
    assertNotEquals(0, p.Load(bad.getPath()));
    assertEquals(0, p.GetDuration());
    int from = Program.frames();
    Program.press(w, "Start");
    assertFalse(p.AnyPlaying());
    Thread.sleep(200);
    assertEquals(from, Program.frames());
  }
}
