/*
 * Turns settings in the main window and measures what each does to the rendered sound. Every
 * measurement plays the whole song with Program.play and compares it with a run made before the
 * change. Volumes scale the RMS level, and transpose shifts the pitch found by autocorrelation.
 * The tempo factor changes the length, and zero holds the position still. The lowpass filter
 * lowers brightness. The Fade window ramps the volume, blocking the caller or returning at once.
 */
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.AdjustmentEvent;
import org.junit.Test;

public class SettingsTest extends Program {
  /** Picks a setting in the main window's choice and moves the slider to value. */
  void set(int setting, int value) {
    // set assumes that the first Choice picks the setting by index and the first Scrollbar sets
    // its value.
    Choice c = Program.all(w, Choice.class).get(0);
    Program.pick(c, c.getItem(setting));
    Scrollbar s = Program.all(w, Scrollbar.class).get(0);
    s.setValue(value);
    // Scrollbar.setValue fires no listeners, so the adjustment event is sent by hand.
    s.dispatchEvent(new AdjustmentEvent(s, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, value));
  }

  double loudness() throws Exception {
    return Program.rms(Program.play());
  }

  @Test
  public void volumesScaleTheSong() throws Exception {
    Program.load(1, Program.chord("vol.mid", 500, 0));
    double normal = loudness();
    set(TestPlayer.SONG_VOLUME, 300);
    // A song volume of 300 should make the output about three times as loud.
    assertEquals(3, loudness() / normal, 0.3);
    set(TestPlayer.SONG_VOLUME, 100);
    set(TestPlayer.HW_VOLUME, 50);
    assertEquals(0.5, loudness() / normal, 0.05);
    set(TestPlayer.HW_VOLUME, 100);
    set(TestPlayer.MASTER_SFX_VOLUME, 0);
    // The effects volume leaves a MIDI song untouched, so muting it keeps the level at 1x.
    assertEquals(1, loudness() / normal, 0.05);
    set(TestPlayer.MASTER_VOLUME, 20);
    // With the master volume at 20 the level is about 0.2 of normal, and the getters report 20 and
    // the earlier 0.
    assertEquals(0.2, loudness() / normal, 0.03);
    assertEquals(20, p.GetMasterVolume());
    assertEquals(0, p.GetMasterSoundEffectsVolume());
  }

  @Test
  public void transposeRaisesAndLowersThePitch() throws Exception {
    Program.load(1, Program.chord("pitch.mid", 500, 0));
    double normal = Program.pitch(Program.play(), 44100);
    assertEquals(440, normal, 10);
    set(TestPlayer.TRANSPOSE, 10);
    // Ten semitones up multiplies the frequency by 2^(10/12), about 1.78.
    assertEquals(Math.pow(2, 10 / 12.0), Program.pitch(Program.play(), 44100) / normal, 0.15);
    set(TestPlayer.TRANSPOSE, -10);
    assertEquals(Math.pow(2, -10 / 12.0), Program.pitch(Program.play(), 44100) / normal, 0.1);
  }

  @Test
  public void tempoFactorPlaysFasterAndZeroHolds() throws Exception {
    Program.load(1, Program.chord("tempo.mid", 1000, 0));
    set(TestPlayer.TEMPO_FACTOR, 2);
    // The 1000 ms song played at factor 2 lasts about 0.5 s.
    assertEquals(0.5, Program.play().length / 44100.0, 0.1);
    set(TestPlayer.TEMPO_FACTOR, 0);
    Program.press(w, "Start");
    Thread.sleep(300);
    // With factor 0 the position stays at 0 after Start. Setting it back to 1 moves it past 150
    // within 300 ms.
    assertEquals(0, p.GetPosition());
    set(TestPlayer.TEMPO_FACTOR, 1);
    Thread.sleep(300);
    assertTrue(p.GetPosition() > 150);
    Program.press(w, "Stop");
  }

  @Test
  public void lowpassFilterDullsTheSong() throws Exception {
    // Uses one note of program 81 for one quarter, 480 ticks.
    Program.load(1, Program.song("bright.mid", Program.cat(Program.program(0, 81), Program.note(0, 0, 69, 480))));
    double bright = Program.brightness(Program.play());
    set(TestPlayer.FREQUENCY, 600);
    set(TestPlayer.RESONANCE, 20);
    set(TestPlayer.LOWPASS, 255);
    assertEquals(600, p.GetFilterCutoffFreq());
    assertEquals(20, p.GetFilterResonance());
    assertEquals(255, p.GetFilterLowpass());
    // Brightness is the RMS of sample-to-sample differences over the RMS; a 600 cutoff must cut it
    // to under 70%.
    assertTrue(Program.brightness(Program.play()) < bright * 0.7);
    set(TestPlayer.LOWPASS, 0);
    // Lowpass 0 turns the filter off, and brightness returns to within 5% of the unfiltered value.
    assertEquals(bright, Program.brightness(Program.play()), bright * 0.05);
  }

  @Test
  public void fadeMovesTheVolumeSyncAndAsync() throws Exception {
    Program.load(1, Program.chord("fade.mid", 4000, 0));
    FadeWindow f = Program.open("Fade", FadeWindow.class);
    java.util.List<TextField> fields = Program.all(f, TextField.class);
    fields.get(0).setText("0");
    fields.get(1).setText("1");
    int from = Program.frames();
    Program.press(w, "Start");
    long t = System.currentTimeMillis();
    Program.press(f, "Fade");
    // Without the checkbox, Fade blocks: with the second field at 1, the press returns after about
    // 1000 ms.
    assertEquals(1000, System.currentTimeMillis() - t, 150);
    Thread.sleep(300);
    double[] faded = Program.output(from);
    // Frames 4410 to 8820 are 0.1 to 0.2 s into the 44.1 kHz output, before the fade ends, so they
    // still sound. The last 0.1 s must be silent.
    assertTrue(Program.rms(java.util.Arrays.copyOfRange(faded, 4410, 8820)) > 0.002);
    assertEquals(0, Program.rms(java.util.Arrays.copyOfRange(faded, faded.length - 4410, faded.length)), 1e-4);

    fields.get(0).setText("100");
    Program.tick(Program.all(f, Checkbox.class).get(0), true);
    t = System.currentTimeMillis();
    Program.press(f, "Fade");
    // With the checkbox ticked, Fade returns in under 100 ms, and the ramp back to 100 makes the
    // final 0.1 s audible.
    assertTrue(System.currentTimeMillis() - t < 100);
    Thread.sleep(1300);
    faded = Program.output(Program.frames() - 4410);
    assertTrue(Program.rms(faded) > 0.002);
    Program.press(w, "Stop");
    Program.press(f, "ok");
  }
}
