/*
 * Lets the user set the renderer's total and sound voice counts. The counts live in static fields,
 * so they carry over from one dialog to the next and fill the text fields when the dialog opens.
 * On ok, both texts are read into those fields and, if a player exists, sent to it. Closing the
 * window any other way keeps the old values.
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

class VoicePoolWindow extends Dialog
                      implements ActionListener
{
    private Button okButton;
    private TextField mDLSTotalVoicesField;
    private TextField mDLSSoundVoicesField;
    /**
     * These defaults are used until ok is pressed with new values.
     */
    public static long maxDLSTotalVoices = 8;
    public static long maxDLSSoundVoices = 1;
    

    VoicePoolWindow( Frame f, String title, boolean modal )
    {
        super(f, title, modal);

        Panel p = new Panel( new BorderLayout() );
        // Both grids have three columns with 10-pixel gaps, so each heading sits above its
        // matching field.
        Panel labels = new Panel( new GridLayout( 0, 3, 10, 10 ) );
        Panel fields = new Panel( new GridLayout( 0, 3, 10, 10 ) );

        labels.add( new Label( "Renderer", Label.CENTER ) );
        labels.add( new Label( "Total Voices", Label.CENTER ) );
        labels.add( new Label( "Sound Voices", Label.CENTER ) );
        p.add( labels, "North" );

        fields.add( new Label( "Voices ", Label.CENTER ) );
        fields.add( mDLSTotalVoicesField = new TextField( ( new Long( maxDLSTotalVoices ) ).toString() ) );
        fields.add( mDLSSoundVoicesField =  new TextField( ( new Long( maxDLSSoundVoices ) ).toString() ) );
        p.add( fields, "Center" );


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
        setBounds( getParent().getBounds().x + ((getParent().getBounds().width) / 4), getParent().getBounds().y, 280, 180 );
    
        setVisible( true );
    }

    public void actionPerformed( ActionEvent e )
    {
        Object source = e.getSource();

        if( source == okButton )
        {
            // Text that is not a whole number throws NumberFormatException here, before dispose,
            // so the dialog stays open. shortValue keeps only the low 16 bits: 70000 becomes 4464.
            maxDLSTotalVoices        = ( new Long( mDLSTotalVoicesField.getText() ) ).shortValue();
            maxDLSSoundVoices        = ( new Long( mDLSSoundVoicesField.getText() ) ).shortValue();
            
            // With no player yet, the values are only stored in the static fields for later use.
            if(TestPlayer.tPlayer != null)
                TestPlayer.tPlayer.SetRendererVoicePoolSizes( false, maxDLSTotalVoices, maxDLSSoundVoices );
            
            dispose();
        }        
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
            comp.setSize( 150, 20 );
        }
        else if( comp instanceof TextField)
        {
            // Text fields and labels share one width, 75 pixels, so they line up in the same
            // column.
            comp.setSize( 75, 20 );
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
