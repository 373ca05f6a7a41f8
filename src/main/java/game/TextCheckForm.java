/*
 * Shows a form with one default line of text and two commands. Back returns the display to the
 * main screen, and Clear removes every item from the form.
 */
package game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class TextCheckForm extends Form implements CommandListener {
	private Command backCommand;
	private Command clearCommand;
	private static String defaultText = "Kiem tra van ban";

	public TextCheckForm(String title) {
		super(title);
		backCommand = new Command("Back", Command.BACK, 1);
		clearCommand = new Command("Clear", Command.ITEM, 1);
		append(defaultText);
		addCommand(backCommand);
		addCommand(clearCommand);
		// The form handles its own commands through commandAction.
		setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			Display.getDisplay(MID.instance).setCurrent(MID.mainScreen);
		} else if (command == clearCommand) {
			deleteAll();
		}

	}
}
