/*
 * Shows a live camera preview on the main canvas, scaled to fit a given rectangle, and takes a
 * JPEG snapshot on a worker thread that hands the bytes to the callback. The constructor opens the
 * camera once to learn whether the source is landscape, then closes it again. Each preview start
 * builds a new player.
 */
package galmeVia.services;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import galmeVia.MainCanvas;

public final class CameraCapture
{
	private boolean		supported			= false;

	private int			width;
	private int			y;
	private int			x;
	private int			height;
	private byte snapshot[];
	public ByteArrayCallback callback;

	/**
	 * Static, so the control of the most recently built player is shared by every instance and by
	 * the snapshot thread.
	 */
	private static VideoControl	videoControl;
	private Player				player;

	public CameraCapture(int x, int y, int width, int height)
	{
		// Any reported capture content type marks the camera as supported, but the player is built
		// either way.
		String[] type = Manager.getSupportedContentTypes("capture");

		if (type.length > 0)
		{
			this.supported = true;
		}
		this.width = width;
		this.height = height;
		this.x = x;
		this.y = y;
		this.initPlayer();
		try
		{
			// If no control was obtained, the null access lands in the catch and landscape options
			// are assumed.
			int w = CameraCapture.videoControl.getSourceWidth();
			int h = CameraCapture.videoControl.getSourceHeight();
			MainCanvas.instance.chatSettingsPage.cameraTab.setResolutionOptions(w > h);
		}
		catch (Exception e)
		{
			MainCanvas.instance.chatSettingsPage.cameraTab.setResolutionOptions(true);
		}
		this.stop();
	}

	private void initPlayer()
	{
		try
		{
			this.player = Manager.createPlayer("capture://image");
		}
		catch (Exception e)
		{
			try
			{
				this.player = Manager.createPlayer("capture://video");
			}
			catch (Exception e2)
			{
				return;
			}
		}
		try
		{
			this.player.realize();
			CameraCapture.videoControl = (VideoControl) this.player.getControl("VideoControl");
			CameraCapture.videoControl.initDisplayMode(
					VideoControl.USE_DIRECT_VIDEO,
					MainCanvas.instance);
			this.layoutDisplay();
		}
		catch (Exception e)
		{
			return;
		}
	}

	/**
	 * Fits the source into the box with a whole-percent scale taken from the tighter axis, then
	 * centres it. A 640x480 source in a 240x180 box gives 37 percent, a 236x177 display and
	 * offsets of 2 and 1.
	 */
	private void layoutDisplay()
	{
		int w = CameraCapture.videoControl.getSourceWidth();
		int h = CameraCapture.videoControl.getSourceHeight();
		int dw = 0;
		int dh = 0;
		int pw = this.width * 100 / w;
		int ph = this.height * 100 / h;
		int minp = pw < ph ? pw : ph;
		dw = (w * minp) / 100;
		dh = (h * minp) / 100;

		int dx = x + (width - dw) / 2;
		int dy = y + (height - dh) / 2;
		try
		{
			CameraCapture.videoControl.setDisplayLocation(dx, dy);

			CameraCapture.videoControl.setDisplaySize(dw, dh);
		}
		catch (Exception e)
		{
			return;
		}
	}

	private boolean startPreview()
	{
		try
		{
			// stop closes the player and a closed player cannot be started again, so each preview
			// needs a fresh one.
			this.initPlayer();
			CameraCapture.videoControl.setVisible(true);
			this.player.start();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public final boolean startIfSupported()
	{
		if (this.supported)
			return this.startPreview();

		return this.supported;
	}

	public final void stop()
	{
		if (this.player != null)
		{
			try
			{
				if (this.player.getState() == Player.STARTED)
				{
					this.player.stop();
				}
			}
			catch (MediaException e)
			{
			}
			this.player.close();
		}
		if (CameraCapture.videoControl != null)
		{
			try
			{
				CameraCapture.videoControl.setVisible(false);
			}
			catch (Exception e)
			{
				return;
			}
		}
	}
	public final void captureSnapshot()
	{
		// Read once here, so the thread reports to the callback that was set when the capture
		// began.
		final ByteArrayCallback listener=this.callback;
		new Thread()
		{
			private void capture()
			{
				try
				{
					try{
						// Tries the selected resolution with an explicit JPEG encoding first, then
						// the selected value alone.
						snapshot=videoControl.getSnapshot("encoding=jpeg&"+MainCanvas.instance.chatSettingsPage.cameraTab.resolutionList.getSelectedValue());
					}
					catch(Exception e2){
						snapshot=videoControl.getSnapshot(MainCanvas.instance.chatSettingsPage.cameraTab.resolutionList.getSelectedValue());
					}
					if(listener!=null)
					listener.onData(snapshot);
				}
				catch (Exception err)
				{
					// On failure the camera is released and an error dialog leads back to the
					// camera page.
					CameraCapture.this.stop();
					MainCanvas.instance.alertPage.showDialog(LanguageManager.getString("kameraErrText"),MainCanvas.instance.cameraPage,LanguageManager.getString("tamam"),"");
				}
				try{
				CameraCapture.this.stop();
				}
				catch(Exception err)
				{
					MainCanvas.instance.alertPage.showDialog(LanguageManager.getString("kameraErrText"),MainCanvas.instance.cameraPage,LanguageManager.getString("tamam"),"");
				}
			}
			public void run() {
				capture();
			}
		}.start();
	}
}
