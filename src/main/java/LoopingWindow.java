/*
 * A dialog that sends a loop count and a pair of loop points to the shared TestPlayer.tPlayer. The
 * constructor lays out one row with the count field and its button, and one row with the start and
 * end fields and their button. It then positions and shows the dialog. actionPerformed parses only
 * the fields belonging to the pressed button and forwards them; ok and closing the window dispose
 * the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LoopingWindow extends Dialog implements ActionListener {
  private Button okButton;
  private TextField mLoopCountField;
  private Button mSetLoopCountButton;
  private TextField mStartLoopField;
  private TextField mEndLoopField;
  private Button mSetLoopPointsButton;

  LoopingWindow(Frame parent, String title, boolean modal) {
    super(parent, title, modal);
    // Three rows are reserved but only two panels are added, so the bottom grid row stays empty;
    // the vertical gap between rows is 20 pixels.
    Panel p = new Panel(new GridLayout(3, 0, 10, 20));

    Panel secondPanel = new Panel(new GridLayout(0, 2, 10, 10));
    Panel thirdPanel = new Panel(new GridLayout(0, 3, 10, 10));

    secondPanel.add(mLoopCountField = new TextField("0", 5));
    secondPanel.add(mSetLoopCountButton = new Button("Set Loop Count"));
    mSetLoopCountButton.addActionListener(this);
    p.add(secondPanel);

    thirdPanel.add(mStartLoopField = new TextField("0", 10));
    thirdPanel.add(mEndLoopField = new TextField("0", 10));

    thirdPanel.add(mSetLoopPointsButton = new Button("Set Loop Points"));
    mSetLoopPointsButton.addActionListener(this);
    p.add(thirdPanel);

    okButton = new Button("ok");
    okButton.addActionListener(this);

    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        dispose();
      }
    });

    add(p, BorderLayout.CENTER);
    add(okButton, BorderLayout.SOUTH);
    // The width is 4 * 90 = 360 pixels; x is offset from the parent's left edge by a quarter of
    // the parent's width.
    setBounds(
        getParent().getBounds().x + (getParent().getBounds().width / 4),
        getParent().getBounds().y, 4 * 90, 160);
    setVisible(true);
  }

  public void actionPerformed(ActionEvent e) {
    Object obj = e.getSource();
    if (obj == okButton) dispose();
    else if (obj == mSetLoopCountButton) {
      // parseInt throws NumberFormatException on non-numeric text, and then SetLoopCount is not
      // called.
      TestPlayer.tPlayer.SetLoopCount(Integer.parseInt(mLoopCountField.getText()));
    } else if (obj == mSetLoopPointsButton) {
      // Start is parsed before end; if either field is not a valid long, the exception leaves
      // SetLoopPoints uncalled.
      TestPlayer.tPlayer.SetLoopPoints(
          Long.parseLong(mStartLoopField.getText()),
          Long.parseLong(mEndLoopField.getText()));
    }
  }

  /**
   * Sizes a component by its AWT type; types not listed keep their current size.
   */
  public void setComponentSize(Component c) {
    if (c instanceof Button) {
      c.setSize(100, 20);

    } else if (c instanceof Choice) {
      c.setSize(150, 20);

    } else if (c instanceof List) {
      c.setSize(150, 20);

    } else if (c instanceof TextField) {
      c.setSize(75, 20);

    } else if (c instanceof Label) {
      c.setSize(75, 20);

    } else if (c instanceof Scrollbar) {
      c.setSize(150, 20);

    } else if (c instanceof Checkbox) {
      c.setSize(150, 20);
    }
  }
}
