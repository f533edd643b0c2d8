/*
 * Plays a video file, either packaged with the application or fetched over HTTP, inside this
 * element's bounds on the main canvas. prepare builds a Player from the path, realizes it, fits
 * its picture into the bounds through layoutVideo and prefetches it; playVideo then starts it once
 * or in a loop. The Player is static and shared by every instance, so preparing in one closes what
 * another was playing. playingId records which instance owns the Player, and stopPlayback ignores
 * calls from any other.
 */
package galmeVia.services;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import galmeVia.MainCanvas;
import galmeVia.ScrollPage;
import galmeVia.UiElement;
import galmeVia.listeners.ReadyListener;

public final class VideoScreen extends UiElement implements ReadyListener
{
    public static Player player = null;
    protected String currentUrl = "";
    private VideoControl videoControl;
    /**
     * Holds the id of the instance whose video is loaded, or -1 once closePlayer runs.
     */
    private static int playingId;
    
    public VideoScreen( int id, ScrollPage parent, int x, int y, int width, int height )
    {
        super( id , parent );
        super.setBounds( x, y, width, height );
    }
    
    private void closePlayer()
    {
        
        synchronized(this) 
    	{
            if( player != null )
            {
                player.close();
                player = null;
                playingId = -1;
            }
            
    	}
    }
    
    public final void onReady()
    {
        // The download is in: the video page plays it, if that page is still shown.
        if (MainCanvas.instance.currentPage == MainCanvas.instance.videoPlayerPage) MainCanvas.instance.videoPlayerPage.play();
    }
    
    /**
     * Fits the source frame inside the bounds, keeping its aspect ratio, and centres it. For
     * example, a 320x240 frame in a 176x144 element gives hRatio 55 and vRatio 60; 55 is used, so
     * the video is 176x132, placed 6 pixels down.
     */
    private void layoutVideo()
        {
            int originX = 0;
            int originY = 0;

            // width of original frame
            int srcWidth = videoControl.getDisplayWidth();
            // height of original frame
            int srcHeight = videoControl.getDisplayHeight();
            // image scale factor which is used for fixing the input stream frame size
            int scaleRelativeToWidthAndHeight = 100;
            // image size after scaling
            int scaledWidth = 1;
            int scaledHeight = 1;
            // location of the image drawing
            int x = parent.scrollX+this.x + this.width / 2;
            int y = parent.scrollY+this.y + this.height / 2;

            // ratio for width * 100
            int hRatio = this.width * 100/ srcWidth;
            // ratio for height * 100
            int vRatio = this.height * 100/ srcHeight;
            // determine in which dimension the image has to be fixed
            boolean fixDimension = hRatio < vRatio;
               
            if( fixDimension )
            {
                scaleRelativeToWidthAndHeight = hRatio;
            }
            else
            {
                scaleRelativeToWidthAndHeight = vRatio;
            }
        
            // calculate the image drawing position
            originX = x - this.width / 2;
            originY = y - this.height / 2;
            scaledWidth =  ( srcWidth * scaleRelativeToWidthAndHeight / 100);
            scaledHeight = ( srcHeight * scaleRelativeToWidthAndHeight / 100);
           
            originX = originX + (this.width - scaledWidth) / 2;
            originY = originY + (this.height - scaledHeight) / 2;

            try
            {
                this.videoControl.setDisplayLocation( originX, originY );
                this.videoControl.setDisplaySize( scaledWidth, scaledHeight );
                videoControl.setVisible(true);
            }
            catch(Exception e)
            {
            }
        }
    
    protected final void layout()
    {
   
    }
    
    /**
     * Returns false when the path has neither prefix's bytes ready or when any step throws; on
     * true the player is realized and prefetched but not started.
     */
    private boolean prepare( String playerPath )
    {
    	closePlayer();
        
        try 
        {
            
    	    synchronized(this) 
    	    {
                if( player == null )
                {
                    InputStream stream = null;

                    if(playerPath.startsWith("local:"))
                    { 
                        Manager.getSupportedContentTypes("http");

                        String streamPath = playerPath.substring("local:".length(), playerPath.length());

                        stream = this.getClass().getResourceAsStream(streamPath);
                    }
                    else if(playerPath.startsWith("http://"))
        		        {
        		            byte [] bytes;
        		            // The bytes may not be loaded yet. prepare then reports false, and
        		            // this element is passed as the listener that loadBytes is given.
        		            if((bytes = MainCanvas.imageCache.loadBytes(playerPath,this)) == null)
        		            	return  false;
        		        	stream = new DataInputStream(new ByteArrayInputStream(bytes));
        		        }
                    // Only the suffix is tested, so stripping six characters from an http URL does
                    // not change the result.
                    String streamPath = playerPath.substring("local:".length());
                    
                    try
                    {
                    	
                    	if (streamPath.endsWith("3gpp") || streamPath.endsWith("3gp"))
                    		player = Manager.createPlayer( stream, "video/3gpp" );
                  		else
                  			player = Manager.createPlayer( stream, "video/mpeg" );                      	
                    }
                    catch(Exception e){}
                }
    	    }
            // If createPlayer failed, player is still null, so this call throws and the outer
            // catch returns false.
            player.realize();
        
            videoControl = (VideoControl)player.getControl("VideoControl");
            if (videoControl != null)
            {
                try
                {
                    // Draws onto the given canvas; a failure here still lets layout run.
                    videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, MainCanvas.instance);
                }
                catch (Exception ex)
                {
                }
            	layoutVideo();
            }
            player.prefetch();
            // Recording the owner and URL lets stopPlayback tell whether this instance owns the
            // player, and lets it replay the same file.
            playingId = id;
            currentUrl = playerPath;
            return true;
        }
        catch( Exception e )
        {
            closePlayer();
            return false;
        }
	}
    
    protected final void paintAt( Graphics g,int offsetX,int offsetY )
    {
        if( !this.isVisible() )
            return;
        
        // Fills the bounds as a backdrop; the video itself is drawn by the VideoControl set up in
        // prepare.
        g.setColor( UiElement.borderColor );
        g.fillRect( this.x+offsetX, this.y+offsetY, this.width, this.height );

        
    }
    
    public final void stopPlayback(boolean shouldLoop)
    {
        // Calls from an instance that does not own the shared player are ignored.
        if(playingId!=id) return;
        if(player!=null)
            try {             
                player.stop();
                // With shouldLoop, currentUrl is prepared again through play, which first closes
                // the stopped player.
                if(shouldLoop) play(currentUrl);
            } catch (MediaException e){}
    }
    
    
    
    private boolean play( String path )
    {
        return prepare(path);
        
    }
    
    protected final boolean handlePress(int x, int y)
    {
        return false;
    }
    
    public final boolean playVideo(String url,boolean shouldLoop)
    {
        boolean ok = play(url);
        // Every path in which prepare returns false leaves player null, so a failed prepare
        // returns false here.
        if(player==null)
            return false;
        try 
        { 
            System.out.println(player.getState());
            if (player.getState() != Player.STARTED)
            {
                if (shouldLoop)
                {
                    // A loop count of -1 makes the player repeat without end.
                    player.setLoopCount(-1);
                }
                else
                {
                    player.setLoopCount(1);
                }
            	player.start();
                System.out.println(player.getState());  
            }
        }
        catch (Exception ex)
        {
            // A failed start drops the player reference, but ok still reports prepare's result.
            player = null;
        }       
        return ok;
    }
    
    protected final void release()
    {
        closePlayer();
    }
}
