/*
 * Shows one chosen property of the current sample in a small dialog, beside its parent frame. The
 * constructor builds a list of property names and a read-only text field, asks the shared player
 * to gather sample info, shows the sample rate, then makes the dialog visible. Each later list
 * selection reads the matching field of that same player object into the text field. The ok button
 * and the window close box both dispose the dialog.
 */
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SampleInfoWindow extends Dialog
                       implements ActionListener, ItemListener
{
    private Button okButton;
    private java.awt.List mInfoTypesList;
    private TextField mInfoField;
    /**
     * The constants are list positions, so they must stay in the same order as the names added in
     * initInfoTypesList.
     */
    public final static int GET_SAMPLED_RATE = 0;
    public final static int GET_BIT_SIZE = 1;
    public final static int GET_CHANNELS = 2;
    public final static int GET_BASE_MIDI_PITCH = 3;
    public final static int GET_WAVE_SIZE = 4;
    public final static int GET_WAVE_FRAMES = 5;
    public final static int GET_START_LOOP = 6;
    public final static int GET_END_LOOP = 7;
    
    SampleInfoWindow( Frame f, String title, boolean modal )
    {
        super( f, title, modal );

        // A one-row grid with any number of columns puts the list and the field side by side at
        // equal widths.
        Panel p = new Panel( new GridLayout( 1, 0 ) );
        p.add( mInfoTypesList = new java.awt.List( 8, false ) );
        p.add( mInfoField = new TextField( "0", 10 ) );
        mInfoField.setEditable( false );        
        
        initInfoTypesList();

        mInfoTypesList.addItemListener( this );
        
        okButton = new Button("ok");
        okButton.addActionListener( this );
        addWindowListener( new WindowAdapter()
                           {
                               public void windowClosing( WindowEvent e )
                               {
                                   dispose();
                               }
                           });
        add( p, "Center" );
        add( okButton, "South" );
        // The dialog is placed a quarter of the parent's width to the right of the parent's left
        // edge, level with its top; for a parent at x=100 and 800 wide, it opens at x=300.
        setBounds( getParent().getBounds().x + ((getParent().getBounds().width) / 4),
                   getParent().getBounds().y, 240, 200 );

        TestPlayer.tPlayer.GetSampleInfo();
        // Selecting an entry in code does not fire an item event, so the text for the preselected
        // first entry is set here by hand.
        mInfoField.setText( new Long( TestPlayer.tPlayer.sampleRate ).toString() );
        // When the dialog is modal, setVisible blocks until the dialog is disposed, so it comes
        // after the lines that fill it.
        setVisible( true );
    }

    public void actionPerformed( ActionEvent e )
    {
        Object source = e.getSource();

        if( source == okButton )
        {
            dispose();
        }
    }

    public void itemStateChanged( ItemEvent e )
    {
        Object source = e.getSource();
        int index;
        
        if( source == mInfoTypesList )
        {
            // The list is single-select; with nothing selected the index is -1, no case matches
            // and the field keeps its text.
            index = mInfoTypesList.getSelectedIndex();
            
            // Later selections read the player's fields as they stand, without calling
            // GetSampleInfo again.
            switch( index )
            {
            case GET_SAMPLED_RATE:
                mInfoField.setText( new Long( TestPlayer.tPlayer.sampleRate ).toString() );
                break;
            case GET_BIT_SIZE:
                mInfoField.setText( new Long( TestPlayer.tPlayer.bitSize ).toString() );
                break;
            case GET_CHANNELS:
                mInfoField.setText( new Long( TestPlayer.tPlayer.channels ).toString() );
                break;
            case GET_BASE_MIDI_PITCH:
                mInfoField.setText( new Long( TestPlayer.tPlayer.baseMidiPitch ).toString() );
                break;
            case GET_WAVE_SIZE:
                mInfoField.setText( new Long( TestPlayer.tPlayer.waveSize ).toString() );
                break;
            case GET_WAVE_FRAMES:
                mInfoField.setText( new Long( TestPlayer.tPlayer.waveFrames ).toString() );
                break;
            case GET_START_LOOP:
                mInfoField.setText( new Long( TestPlayer.tPlayer.startLoop ).toString() );
                break;
            case GET_END_LOOP:
                mInfoField.setText( new Long( TestPlayer.tPlayer.endLoop ).toString() );
                break;
            }
        }
    }
    public void initInfoTypesList( )
    {
        mInfoTypesList.add( "SampleRate" );
        mInfoTypesList.add( "BitSize" );
        mInfoTypesList.add( "Channels" );
        mInfoTypesList.add( "BaseMidiPitch" );
        mInfoTypesList.add( "WaveSize" );
        mInfoTypesList.add( "WaveFrames" );
        mInfoTypesList.add( "StartLoop" );
        mInfoTypesList.add( "EndLoop" );
        // Selects index 0 so the list matches the sample rate the constructor puts in the field.
        mInfoTypesList.select( GET_SAMPLED_RATE );
    }
    
    public void setComponentSize( Component comp )
    {
        if( comp instanceof Button )
        {
            comp.setSize( 100, 20 );
        }
        else if( comp instanceof Choice)
        {
            comp.setSize( 150, 20 );
        }
        else if( comp instanceof java.awt.List)
        {
            // A list gets 60% of the dialog's current height; at 200 pixels high that is 120.
            comp.setSize( 150, (int)(getBounds().height * .6));
        }
        else if( comp instanceof TextField)
        {
            comp.setSize( 200, 20 );
        }
        else if( comp instanceof Label )
        {
            comp.setSize( 75, 20 );
        }
        else if( comp instanceof Scrollbar)
        {
            comp.setSize( 150, 20 );
        }
        else if( comp instanceof Checkbox )
        {
            comp.setSize( 40, 20 );
        }
    }
}
