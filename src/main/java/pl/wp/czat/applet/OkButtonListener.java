package pl.wp.czat.applet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The action fires on mouse release, not on press or click.
 */
final class OkButtonListener extends MouseAdapter
{
	private OptionsDialog owner;

	OkButtonListener(OptionsDialog dialog)
	{
		super();
		owner = dialog;
	}

	@Override
	public final void mouseReleased(MouseEvent event)
	{
		OptionsDialog.buttonReleased(owner, event);
	}
}
