/**
 * Polls the shared player about ten times a second while anything is playing, and writes CPU load,
 * active voices, peak voices and position into the main window's fields. It also fills the remix
 * window's sixteen per-channel rows when that window is showing. When playback ends it stops the
 * player and resets the display.
 */
class UpdateThread extends Thread
{
    private int count;
 
    public void run()
    {
        count = 0;
        long voices = 0;
        
        while(  TestPlayer.tPlayer.AnyPlaying() )
        {
            try{ sleep(100); }catch(InterruptedException e){;}
            // The position is in milliseconds, so dividing by 1000 gives whole seconds.
            long elapsed    = TestPlayer.tPlayer.GetPosition() / 1000;
            long loadpercent = TestPlayer.tPlayer.GetCPULoad();    // get CPU load in percent
            // The pass counter is raised before each call, so the first call gets 1.
            voices = TestPlayer.tPlayer.GetActiveVoices( TestPlayer.tPlayer.channelVoices,TestPlayer.tPlayer.activeProgram, ++count );    // get active voices

            TestPlayer.mCPUPercentField.setText          ( new Long( loadpercent ).toString() );
            TestPlayer.mActiveVoicesField.setText        ( new Long( voices ).toString() );
            
            // The peak only ever rises here.
            if(voices > TestPlayer.mPeakVoices)
            {
                TestPlayer.mPeakVoices = (int)voices ;
                TestPlayer.mPeakVoicesField.setText( new Long( TestPlayer.mPeakVoices ).toString() );
            }
                 
            TestPlayer.mCurrentPositionField.setText( new Long( elapsed ).toString() );
   
            if( TestPlayer.mRemixWindow != null && TestPlayer.mRemixWindow.isVisible() )
            {
                for(int i=0; i<16; i++)
                {
                    RemixWindow.activeVoicesField[i].setText( new Long( TestPlayer.tPlayer.channelVoices[i] ).toString() );    //channel voices
            
                    // Negative program numbers are replaced with 0 in the shared array itself
                    // before they are shown.
                    if( TestPlayer.tPlayer.activeProgram[i] < 0 )
                    {
                        TestPlayer.tPlayer.activeProgram[i] = 0;
                    }
                
                    RemixWindow.activeProgramField[i].setText( new Long( TestPlayer.tPlayer.activeProgram[i] ).toString() );
                }
            }
        }
    
        TestPlayer.tPlayer.Stop();
        TestPlayer.resetActiveFields();
    }
}
