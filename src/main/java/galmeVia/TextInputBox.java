/*
 * Wraps a platform TextBox with OK and cancel commands that edit text for a MultiTapField or a
 * ChatPage. On OK the typed text replaces the field's text, and then the chat page's onSubmit
 * runs. Any other command clears the text. In every case the display returns to the main canvas
 * and the current page repaints.
 */
package galmeVia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import galmeVia.services.LanguageManager;
import galmeVia.tabPages.ChatPage;

public final class TextInputBox extends TextBox implements CommandListener
{
    
	public MultiTapField targetField;
    /**
     * The constructor never sets this; assign it before showing the box if OK should reach
     * onSubmit.
     */
    public ChatPage chatPage;
    
    /**
     * parentScreen is not stored.
     */
    public TextInputBox(ScrollPage parentScreen, MultiTapField field, String title, String initialText, int maxSize, int constraints)
	{
		super(title, initialText, maxSize, constraints);
		targetField = field;
		try
		{
			addCommands();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

    public final void commandAction(final Command command, final Displayable screen) {
        if (command.getCommandType() == Command.OK) {
        	if (targetField != null)
        	{
        		String text = getString();
            

        		targetField.replaceText(text);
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
        this.setCommandListener(this);
        // Only OK is tested in commandAction.
        this.addCommand(new Command(LanguageManager.getString("vazgec"), Command.CANCEL, 1));
        this.addCommand(new Command(LanguageManager.getString("tamam"), Command.OK, 1));
    }
    
    public final void showWithText(final String text) {
        if (text != null) {
            this.setString(text);
        }
        galmeVia_2.setScreen(this);
    }
    
}
