/*
 * A dialog for muting and soloing the 16 channels and 16 tracks of the shared TestPlayer.tPlayer,
 * each section with an extra "all" column. The constructor builds 17 columns of read-only program
 * and voice fields and four rows of checkboxes, each labelled with a unique number, and registers
 * this object on every box. itemStateChanged recovers the row and column from that number and
 * calls ChannelMute, ChannelSolo, TrackMute or TrackSolo. An "all" box applies its state to
 * indices 0 to 15 in a loop. Only ok or closing the window disposes the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class RemixWindow extends Dialog implements ActionListener, ItemListener {
  private Label label[];
  // checkbox arrays for mute and solo for each of 16 channels + "all" checkbox
  private Checkbox channelMuteBox[];
  private Checkbox channelSoloBox[];
  private Checkbox trackMuteBox[];
  private Checkbox trackSoloBox[];
  /**
   * These are public static and not editable, one per column, created showing -1 programs and 0
   * voices; building another RemixWindow replaces them.
   */
  public static TextField activeVoicesField[];
  public static TextField activeProgramField[];
  private Button okButton;

  RemixWindow(Frame parent, String title, boolean modal) {
    super(parent, title, modal);
    Panel dialogPanel = new Panel(new GridLayout(0, 1, 0, 10));

    Panel channelHeaderPanel = new Panel();
    // Seventeen columns holding 34 fields give two rows: all program fields first, then all voice
    // fields.
    Panel activeVoicesPanel = new Panel(new GridLayout(0, 17));
    // Eighteen columns for 17 boxes keep each row on one line, with an empty last cell.
    Panel channelMutePanel = new Panel(new GridLayout(0, 18));
    Panel channelSoloPanel = new Panel(new GridLayout(0, 18));
    Panel trackHeaderPanel = new Panel();
    Panel trackMarkerPanel = new Panel(new GridLayout(0, 18));
    Panel trackMutePanel = new Panel(new GridLayout(0, 18));
    Panel trackSoloPanel = new Panel(new GridLayout(0, 18));

    // Labels 0 to 15 plus "all" form the header row above the columns.
    label = new Label[18];
    for (int i = 0; i < 16; i++) {
      label[i] = new Label(new Integer(i).toString(), Label.CENTER);
    }
    label[16] = new Label("all", Label.CENTER);
    for (int i = 0; i < 17; i++) trackMarkerPanel.add(label[i]);

    channelHeaderPanel.add(new Label("Channels Mute/Solo", Label.CENTER));
    trackHeaderPanel.add(new Label("Tracks Mute/Solo", Label.CENTER));

    activeVoicesField = new TextField[17];
    activeProgramField = new TextField[17];
    channelMuteBox = new Checkbox[17];
    channelSoloBox = new Checkbox[17];
    trackMuteBox = new Checkbox[17];
    trackSoloBox = new Checkbox[17];
    // checkbox labels run consecutively so itemStateChanged can tell the boxes apart
    int j = 0;
    // j runs from 0 to 67 across the four loops: channel mute 0 to 16, channel solo 17 to 33,
    // track mute 34 to 50 and track solo 51 to 67, with the last number in each range being that
    // row's "all" box.
    for (int i = 0; i < 17; i++) {
      activeVoicesField[i] = new TextField("0", 5);
      activeVoicesField[i].setEditable(false);
      activeProgramField[i] = new TextField("-1", 5);
      activeProgramField[i].setEditable(false);
      channelMuteBox[i] = new Checkbox(new Integer(j++).toString(), false);
    }
    for (int i = 0; i < 17; i++) channelSoloBox[i] = new Checkbox(new Integer(j++).toString(), false);
    for (int i = 0; i < 17; i++) trackMuteBox[i] = new Checkbox(new Integer(j++).toString(), false);
    for (int i = 0; i < 17; i++) trackSoloBox[i] = new Checkbox(new Integer(j++).toString(), false);

    for (int i = 0; i < 17; i++) {
      activeVoicesPanel.add(activeProgramField[i]);
    }
    for (int i = 0; i < 17; i++) {

      activeVoicesPanel.add(activeVoicesField[i]);
      channelMutePanel.add(channelMuteBox[i]);
      channelSoloPanel.add(channelSoloBox[i]);
      trackMutePanel.add(trackMuteBox[i]);
      trackSoloPanel.add(trackSoloBox[i]);

      channelMuteBox[i].addItemListener(this);
      channelSoloBox[i].addItemListener(this);
      trackMuteBox[i].addItemListener(this);
      trackSoloBox[i].addItemListener(this);
    }

    // The order in which panels are added sets the on-screen order: column headers, fields, then
    // the channel and track sections.
    dialogPanel.add(trackMarkerPanel);
    dialogPanel.add(activeVoicesPanel);
    dialogPanel.add(channelHeaderPanel);
    dialogPanel.add(channelMutePanel);
    dialogPanel.add(channelSoloPanel);

    dialogPanel.add(trackHeaderPanel);
    dialogPanel.add(trackMutePanel);
    dialogPanel.add(trackSoloPanel);

    okButton = new Button("ok");
    okButton.addActionListener(this);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        dispose();
      }
    });
    add(dialogPanel, BorderLayout.CENTER);
    add(okButton, BorderLayout.SOUTH);
    setBounds(
        getParent().getBounds().x + (getParent().getBounds().width / 4),
        getParent().getBounds().y, 500, 400);
    setVisible(true);
  }

  public void actionPerformed(ActionEvent e) {
    Object obj = e.getSource();
    if (obj == okButton) dispose();
  }

  public void itemStateChanged(ItemEvent e) {
    Object obj = e.getSource();
    if (obj instanceof Checkbox) {
      // The label is the box's number from the constructor; for example, label 20 falls in the
      // channel solo range and solos channel 20 - 17 = 3.
      int boxNumber = Integer.parseInt(((Checkbox) obj).getLabel());

      if (boxNumber < 16) TestPlayer.tPlayer.ChannelMute(boxNumber, ((Checkbox) obj).getState());
      else if (boxNumber == 16) {
        // An "all" box pushes its state to channels 0 to 15 but leaves the individual boxes' ticks
        // as they are.
        for (int i = 0; i < 16; i++)
          TestPlayer.tPlayer.ChannelMute(i, ((Checkbox) obj).getState());
        return;
      } else if (boxNumber < 33)
        TestPlayer.tPlayer.ChannelSolo(boxNumber - 17, ((Checkbox) obj).getState());
      else if (boxNumber == 33) {
        for (int i = 0; i < 16; i++)
          TestPlayer.tPlayer.ChannelSolo(i, ((Checkbox) obj).getState());
        return;
      } else if (boxNumber < 50)
        TestPlayer.tPlayer.TrackMute(boxNumber - 34, ((Checkbox) obj).getState());
      else if (boxNumber == 50) {
        for (int i = 0; i < 16; i++) TestPlayer.tPlayer.TrackMute(i, ((Checkbox) obj).getState());
        return;
      } else if (boxNumber < 67)
        TestPlayer.tPlayer.TrackSolo(boxNumber - 51, ((Checkbox) obj).getState());
      else if (boxNumber == 67) {
        for (int i = 0; i < 16; i++)
          TestPlayer.tPlayer.TrackSolo(i, ((Checkbox) obj).getState());
        return;
      }
    }
  }

  /**
   * Gives every text field, label and checkbox a size of 20 by 20; other types keep their current
   * size.
   */
  public void setComponentSize(Component c) {
    if (c instanceof TextField) {
      c.setSize(20, 20);

    } else if (c instanceof Label) {
      c.setSize(20, 20);

    } else if (c instanceof Checkbox) {
      c.setSize(20, 20);
    }
  }
}
