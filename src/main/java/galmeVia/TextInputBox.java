package galmeVia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import galmeVia.services.LanguageManager;
import galmeVia.tabPages.ChatPage;

/**
 * A native text editor that hands its text back to a field, a chat page, or both.
 */
public final class TextInputBox extends TextBox implements CommandListener
{
    
	public MultiTapField listener;
    public ChatPage chatPage;
    
    public TextInputBox(ScrollPage parentScreen, MultiTapField listenerScreen, String title, String initialText, int maxSize, int constraints)
	{
		super(title, initialText, maxSize, constraints);
		listener = listenerScreen;
		try
		{
			addCommands();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

    /**
     * OK passes the text to the field and then notifies the chat page. Any other command clears
     * the text. Either way control returns to the main canvas.
     */
    public final void commandAction(final Command command, final Displayable screen) {
        if (command.getCommandType() == Command.OK) {
        	if (listener != null)
        	{
        		String text = getString();
            

        		listener.replaceText(text);
        	}
        	if(chatPage != null)
        	{
        		chatPage.onSubmit();
        	}
		
        }
        else {
            setString("");
        }
        galmeVia_2.setScreen(galmeVia_2.mainCanvas);
        MainCanvas.instance.currentPage.repaintSelf();
    }
    
    private void addCommands() throws Exception {
        this.setCommandListener((CommandListener)this);
        // Types 3 and 4 are CANCEL and OK. Only OK is tested in commandAction.
        this.addCommand(new Command(LanguageManager.getString("vazgec"), 3, 1));
        this.addCommand(new Command(LanguageManager.getString("tamam"), 4, 1));
    }
    
    /**
     * A null argument keeps the current text.
     */
    public final void showWithText(final String s) {
        if (s != null) {
            this.setString(s);
        }
        galmeVia_2.setScreen(this);
    }
    
}
